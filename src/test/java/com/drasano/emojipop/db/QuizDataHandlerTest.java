/*
 * Exercises QuizDataHandler's create, find, update, delete and query methods on Robolectric's
 * database. quiz() builds a fully filled Quiz, and DBHelperTest uses it too. qids reduces query
 * results to their qids so they can be compared as lists.
 */
package com.drasano.emojipop.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.drasano.emojipop.db.Quiz;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuizDataHandlerTest {
    private final QuizDataHandler quizzes = new QuizDataHandler(RuntimeEnvironment.getApplication());

    /**
     * word is the lowercased answer, so a round trip checks that both fields are stored
     * separately.
     */
    static Quiz quiz(String qid, String answer, long level, long qnum) {
        Quiz q = new Quiz();
        q.setQid(qid);
        q.setWord(answer.toLowerCase());
        q.setAnswer(answer);
        q.setDisplay("{0}");
        q.setLevel(level);
        q.setImgids("a,b");
        q.setQnum(qnum);
        q.setCategory("food");
        return q;
    }

    private static List<String> qids(List<Quiz> list) {
        List<String> qids = new ArrayList<>();
        for (Quiz q : list) {
            qids.add(q.getQid());
        }
        return qids;
    }

    @Test
    public void storesFindsUpdatesAndDeletesQuizzes() {
        long id = quizzes.createQuiz(quiz("q1", "CAKE", 1, 3));
        assertEquals(1, quizzes.getGlobalQuizCount());
        List<Long> ids = quizzes.createQuizes(Arrays.asList(quiz("q2", "TEA", 1, 1), quiz("q3", "PIE", 2, 2)));
        // Batch inserts return their ids in input order, each one greater than the previous
        // insert's id by one.
        assertEquals(Arrays.asList(id + 1, id + 2), ids);
        assertEquals(3, quizzes.getGlobalQuizCount());

        Quiz found = quizzes.findQuizByQid("q1");
        assertEquals(id, found.getId());
        assertEquals("CAKE", found.getAnswer());
        assertEquals("cake", found.getWord());
        assertEquals("{0}", found.getDisplay());
        assertEquals(1, found.getLevel());
        assertEquals(3, found.getQnum());
        assertEquals("a,b", found.getImgids());
        assertEquals("food", found.getCategory());
        // An unknown qid gives null, not an empty Quiz.
        assertNull(quizzes.findQuizByQid("none"));

        found.setDone(1);
        assertEquals(1, quizzes.updateQuiz(found));
        assertEquals(1, quizzes.findQuizByQid("q1").getDone());
        Quiz q2 = quizzes.findQuizByQid("q2");
        q2.setAnswer("TEAS");
        Quiz missing = quiz("q9", "X", 1, 9);
        missing.setId(999);
        // updateQuizes returns one changed-row count per quiz, in order: 1 for q2, and 0 for id
        // 999, which no row has.
        assertEquals(Arrays.asList(1L, 0L), quizzes.updateQuizes(Arrays.asList(q2, missing)));
        assertEquals("TEAS", quizzes.findQuizByQid("q2").getAnswer());

        assertEquals(3, quizzes.getGlobalQuizCount());
        assertEquals(1, quizzes.deleteQuiz(found));
        // Deleting q1 drops the count from 3 to 2, which leaves q2 and q3.
        assertEquals(2, quizzes.getGlobalQuizCount());
        assertNull(quizzes.findQuizByQid("q1"));
        assertEquals(Arrays.asList("q2", "q3"), qids(quizzes.getAllQuizes()));

        quizzes.removeAllQuiz();
        assertEquals(0, quizzes.getAllQuizes().size());
        assertEquals(0, quizzes.getGlobalQuizCount());
    }

    @Test
    public void findsOneQuizPerQidAtALevelAndAllInQnumOrder() {
        // q1 is stored twice with different qnum values, to test how each query treats a repeated
        // qid.
        quizzes.createQuizes(Arrays.asList(quiz("q1", "CAKE", 1, 3), quiz("q1", "CAKES", 1, 4),
                quiz("q2", "TEA", 1, 1), quiz("q3", "PIE", 2, 2)));

        // Level 1 holds both q1 rows and q2, but only one quiz per qid comes back. The list is
        // sorted because its order is not part of the check.
        List<String> levelOne = qids(quizzes.findAllNewQuiz(1));
        java.util.Collections.sort(levelOne);
        assertEquals(Arrays.asList("q1", "q2"), levelOne);
        assertEquals(Arrays.asList("q3"), qids(quizzes.findAllNewQuiz(2)));
        assertEquals(0, quizzes.findAllNewQuiz(5).size());

        // Ordered by qnum across all levels: q2 (1), q3 (2), q1 (3), q1 (4). Here both q1 rows
        // appear.
        assertEquals(Arrays.asList("q2", "q3", "q1", "q1"), qids(quizzes.findOrderedNewQuiz()));
    }
}
