/*
 * Creates the game's database file at version 4 with a raw SQLiteOpenHelper, then opens it through
 * the game's handlers so that their helper upgrades it. The test then checks what survives. The
 * player row keeps its values and gains a paidUser field, the quiz table starts empty, and the
 * words-map table accepts new rows.
 */
package com.drasano.emojipop.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aVersionFourDatabaseKeepsItsPlayerAndGetsNewQuizAndWordsMapTables() {
        // the game's database as version 4 left it, with a player and a quiz
        SQLiteOpenHelper old = new SQLiteOpenHelper(context, "QuizSet.db", null, 4) {
            // Opening the same file name at version 4 means the handlers later find an older
            // version and run their upgrade.
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table user(_id integer primary key autoincrement, solved integer not null,"
                        + " lv integer not null, starCount integer not null, deleteCount integer not null,"
                        + " sound integer not null, keyHash integer, fbAward integer, skipCount integer)");
                db.execSQL("insert into user(solved, lv, starCount, deleteCount, sound, keyHash, fbAward, skipCount)"
                        + " values (12, 3, 5, 6, 0, 4, 1, 2)");
                db.execSQL("create table quiz(_id integer primary key autoincrement, qid text)");
                db.execSQL("insert into quiz(qid) values ('old')");
                db.execSQL("create table wordsmap(_id integer primary key autoincrement, mapping text, words text)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // getWritableDatabase runs onCreate. Both the database and the helper are closed so that
        // the next helper can open the file.
        old.getWritableDatabase().close();
        old.close();

        UserDataHandler users = new UserDataHandler(context);
        users.open();
        User user = users.findUser();
        users.close();
        // The values match the inserted row column by column: solved 12, lv 3, starCount 5,
        // deleteCount 6, skipCount 2, keyHash 4.
        assertEquals(12, user.getSolved());
        assertEquals(3, user.getLv());
        assertEquals(5, user.getStarCount());
        assertEquals(6, user.getDeleteCount());
        assertEquals(2, user.getSkipCount());
        assertEquals(4, user.getKeyHash());
        // The version 4 table had no paidUser column, so the upgraded row reads 0.
        assertEquals(0, user.getPaidUser());

        user.setPaidUser(1);
        users.open();
        // updateUser returns the number of rows changed. A result of 1 shows the new column can be
        // written.
        assertEquals(1, users.updateUser(user));
        assertEquals(1, users.findUser().getPaidUser());
        users.close();

        QuizDataHandler quizzes = new QuizDataHandler(context);
        // The 'old' quiz row is gone after the upgrade, so the count starts at 0.
        assertEquals(0, quizzes.getGlobalQuizCount());
        quizzes.createQuiz(QuizDataHandlerTest.quiz("q1", "CAKE", 1, 1));
        assertEquals("CAKE", quizzes.findQuizByQid("q1").getAnswer());

        WordsMap map = new WordsMap();
        map.setMapping("a");
        map.setWords("x\ny");
        // A positive id shows the words-map table accepts inserts after the upgrade.
        assertTrue(new WordsMapHandler(context).batchCreate(new ArrayList<>(Arrays.asList(map))).get(0) > 0);
    }
}
