/*
 * Builds QuizQA objects for sample quizzes in several languages and checks the tiles they produce:
 * the answer's characters plus rubbish characters that pad them out to full rows. Latin answers
 * take their rubbish from a letter string for their language. Chinese answers take it from
 * WordsMap rows stored for the quiz's image ids and category, and from a fallback string when no
 * row matches. storeMaps seeds those rows through WordsMapHandler before a QuizQA is built, and
 * assertTiles is the check every test shares.
 */
package com.drasano.emojipop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drasano.emojipop.db.Quiz;
import com.drasano.emojipop.db.WordsMap;
import com.drasano.emojipop.db.WordsMapHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuizQATest {
    /**
     * The letters English rubbish is expected to come from.
     */
    private static final String EN_LETTERS = "SUNGLAEBOKWRMTVCHPIXYFDJZQ";
    /**
     * The characters Chinese rubbish must come from when no WordsMap row matches.
     */
    private static final String CN_FALLBACK = "死火够字加多些先好玩无臭蟲一係就用我眼不见为洁";
    private final Context context = RuntimeEnvironment.getApplication();

    private static Quiz quiz(String answer, String imgids, String category) {
        Quiz q = new Quiz();
        q.setAnswer(answer);
        q.setImgids(imgids);
        q.setCategory(category);
        return q;
    }

    /** Checks that the tiles hold every answer character and the rubbish, and nothing else. */
    private static void assertTiles(QuizQA qa, String answer, int count) {
        // Works on a copy, so removing matched tiles leaves qa's own list untouched.
        List<String> tiles = new ArrayList<>(qa.getAnswerList());
        assertEquals(count, tiles.size());
        // Whitespace is stripped first because spaces get no tile. Each character is removed once,
        // so a repeated letter, such as the two Cs in ICECREAM, needs a tile of its own.
        for (String ch : answer.replaceAll("\\s", "").split("")) {
            assertTrue(ch, tiles.remove(ch));
        }
        for (String ch : qa.getRubbishList()) {
            assertTrue(ch, tiles.remove(ch));
        }
        // Anything left over is a tile that is neither part of the answer nor rubbish.
        assertTrue(tiles.isEmpty());
    }

    private static void assertAllIn(List<String> chars, String allowed) {
        for (String ch : chars) {
            assertTrue(ch, allowed.contains(ch));
        }
    }

    @Test
    public void latinTilesFillTwoOrThreeRowsWithThatLanguagesRubbish() {
        QuizQA two = new QuizQA("en", quiz("ICE CREAM", "", ""), context);
        assertEquals("ICECREAM", two.getNormalizedAnswer());
        // Eight letters fill two rows of seven, so of the 14 tiles, 6 are rubbish.
        assertTiles(two, "ICE CREAM", 14);
        assertAllIn(two.getRubbishList(), EN_LETTERS);

        QuizQA three = new QuizQA("de", quiz("SCHMETTERLINGSNETZ", "", ""), context);
        // Eighteen letters overflow two rows, so the answer takes three rows: 21 tiles, 3 of them
        // rubbish.
        assertTiles(three, "SCHMETTERLINGSNETZ", 21);
        // The German answer's rubbish comes only from its own letter set.
        assertAllIn(three.getRubbishList(), "ERDBISMLCHKUFTANPGWÜOJÖXZVÄYß");
    }

    @Test
    public void anAnswerOfMoreThanThreeRowsGetsNoRubbish() {
        String answer = "ABCDEFGHIJKLMNOPQRSTUVWXY";
        QuizQA qa = new QuizQA("en", quiz(answer, "", ""), context);
        // The 25 letters exceed three rows of seven (21 tiles), so the tile count equals the
        // answer's length.
        assertTiles(qa, answer, 25);
        assertEquals(0, qa.getRubbishList().size());
    }

    @Test
    public void aLanguageWithoutItsOwnRubbishFallsBackToEnglish() {
        QuizQA qa = new QuizQA("nl", quiz("KAAS", "", ""), context);
        // Four letters still get two full rows: 14 tiles, 10 of them rubbish.
        assertTiles(qa, "KAAS", 14);
        // "nl" has no letter set of its own, so its rubbish comes from the English letters.
        assertAllIn(qa.getRubbishList(), EN_LETTERS);
    }

    private void storeMaps(String... mappingAndWords) {
        ArrayList<WordsMap> maps = new ArrayList<>();
        for (int i = 0; i < mappingAndWords.length; i += 2) {
            WordsMap map = new WordsMap();
            map.setMapping(mappingAndWords[i]);
            // The regex puts a newline after every character except the last, so "甲乙丙" is stored
            // one character per line. A single character is left as it is.
            map.setWords(mappingAndWords[i + 1].replaceAll("(.)(?!$)", "$1\n"));
            maps.add(map);
        }
        List<Long> ids = new WordsMapHandler(context).batchCreate(maps);
        // Distinct ids show that each map was stored as its own row.
        assertEquals(maps.size(), new HashSet<>(ids).size());
    }

    @Test
    public void chineseRubbishComesFromTheImagesWordsWithoutTheAnswer() {
        storeMaps("img1", "甲乙丙丁戊己庚辛壬癸", "img2", "子丑寅卯辰巳午未申火", "food", "鱼");
        QuizQA qa = new QuizQA("cn", quiz("火锅", "img1,img2", "food"), context);
        // Chinese answers are expected to get three rows even with two characters: 21 tiles, 19 of
        // them rubbish.
        assertTiles(qa, "火锅", 21);
        // The two image maps hold 20 characters. 火 is part of the answer and is left out, which
        // leaves exactly 19 rubbish characters, so nothing is taken from the "food" map.
        assertEquals(new HashSet<>(Arrays.asList("甲乙丙丁戊己庚辛壬癸子丑寅卯辰巳午未申".split(""))),
                new HashSet<>(qa.getRubbishList()));
    }

    @Test
    public void shortImageWordsAreJoinedByTheCategorysWords() {
        storeMaps("img1", "甲乙丙", "food", "子丑寅卯辰巳午未申酉戌亥天地玄黄");
        QuizQA qa = new QuizQA("tw", quiz("火鍋", "img1", "food"), context);
        assertTiles(qa, "火鍋", 21);
        // img1 gives only 3 characters, so the 16 from the category fill the other 16 of the 19
        // rubbish slots.
        assertEquals(new HashSet<>(Arrays.asList("甲乙丙子丑寅卯辰巳午未申酉戌亥天地玄黄".split(""))),
                new HashSet<>(qa.getRubbishList()));
    }

    @Test
    public void withoutWordsMapsTheRubbishComesFromTheFallbackString() {
        // This test stores no maps, so the rubbish must come from CN_FALLBACK.
        QuizQA qa = new QuizQA("cn", quiz("火锅", "img1", "food"), context);
        assertTiles(qa, "火锅", 21);
        assertAllIn(qa.getRubbishList(), CN_FALLBACK);
    }
}
