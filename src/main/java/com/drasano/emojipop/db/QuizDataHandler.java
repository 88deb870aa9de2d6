/*
 * Reads and writes quiz rows through DBHelper. Every public method opens the writable database,
 * does its work, then closes both the database and the helper, so no connection outlives a call.
 * Batch inserts and updates each run in one transaction, and the single-quiz forms wrap a one-item
 * list. Query rows become Quiz objects through cursorToQuiz, which depends on the column order in
 * allColumns. Every write clears the cached row count.
 */
package com.drasano.emojipop.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuizDataHandler {
    private SQLiteDatabase database;
    private DBHelper dbHelper;

    /**
     * The order must match the indexes 0 to 9 read in cursorToQuiz.
     */
    private String[] allColumns = { QuizTable.COLUMN_ID,
            QuizTable.COLUMN_QID, QuizTable.COLUMN_WORD,
            QuizTable.COLUMN_ANSWER, QuizTable.COLUMN_DISPLAY,
            QuizTable.COLUMN_LEVEL, QuizTable.COLUMN_DONE,
            QuizTable.COLUMN_IMGIDS, QuizTable.COLUMN_QNUM,
            QuizTable.COLUMN_CATEGORY };

    /**
     * 0 means "not cached", so an empty table is counted again on every call. Every insert,
     * update and delete resets it.
     */
    private int globalQuizCount = 0;

    public QuizDataHandler(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * getWritableDatabase creates or upgrades the file through DBHelper when needed.
     */
    private void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Closing the helper too means the next open() reopens the file from scratch.
     */
    private void close() {
        database.close();
        dbHelper.close();
    }

    /**
     * createQuizes returns one id per quiz, so this is the new row id, or -1 when
     * SQLiteDatabase.insert fails.
     */
    public long createQuiz(Quiz q) {
        ArrayList<Long> ids = createQuizes(Arrays.asList(q));
        if (ids.size() > 0) {
            return ids.get(0).longValue();
        }
        return 0;
    }



    private long doCreateQuiz(Quiz q) {
        ContentValues values = new ContentValues();
        values.put(QuizTable.COLUMN_QID, q.getQid());
        values.put(QuizTable.COLUMN_WORD, q.getWord());
        values.put(QuizTable.COLUMN_ANSWER, q.getAnswer());
        values.put(QuizTable.COLUMN_DISPLAY, q.getDisplay());
        values.put(QuizTable.COLUMN_LEVEL, q.getLevel());
        values.put(QuizTable.COLUMN_DONE, q.getDone());
        values.put(QuizTable.COLUMN_IMGIDS, q.getImgids());
        values.put(QuizTable.COLUMN_QNUM, q.getQnum());
        values.put(QuizTable.COLUMN_CATEGORY, q.getCategory());
        long insertId = database.insert(QuizTable.TABLE_QUIZ, null, values);

        // Any insert clears the cached count, so the next getGlobalQuizCount recounts.
        globalQuizCount = 0;

        return insertId;
    }

    public ArrayList<Long> createQuizes(List<Quiz> quizList) {
        open();

        ArrayList<Long> insertIdList = new ArrayList<>();
        // All inserts commit together; an empty list commits nothing and returns an empty list.
        database.beginTransaction();
        for (Quiz q : quizList) {
            long insertId = doCreateQuiz(q);
            insertIdList.add(insertId);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        close();

        return insertIdList;
    }

    private long doUpdateQuiz(Quiz q) {
        ContentValues values = new ContentValues();
        values.put(QuizTable.COLUMN_QID, q.getQid());
        values.put(QuizTable.COLUMN_WORD, q.getWord());
        values.put(QuizTable.COLUMN_ANSWER, q.getAnswer());
        values.put(QuizTable.COLUMN_DISPLAY, q.getDisplay());
        values.put(QuizTable.COLUMN_LEVEL, q.getLevel());
        values.put(QuizTable.COLUMN_DONE, q.getDone());
        values.put(QuizTable.COLUMN_IMGIDS, q.getImgids());
        values.put(QuizTable.COLUMN_QNUM, q.getQnum());
        values.put(QuizTable.COLUMN_CATEGORY, q.getCategory());

        // Rows are matched by _id alone, so qid and every other column are overwritten from the
        // Quiz.
        String where = QuizTable.COLUMN_ID + " = " + q.getId();
        // update returns the number of rows changed: 0 when no row has this _id, and 1 otherwise,
        // since _id is the primary key.
        long result = database.update(QuizTable.TABLE_QUIZ, values, where, null);

        globalQuizCount = 0;

        return result;
    }

    public long updateQuiz(Quiz q) {
        ArrayList<Long> ids = updateQuizes(Arrays.asList(q));
        if (ids.size() > 0) {
            return ids.get(0).longValue();
        }
        return 0;
    }

    public ArrayList<Long> updateQuizes(List<Quiz> quizList) {
        open();

        ArrayList<Long> resultList = new ArrayList<>();
        database.beginTransaction();
        for (Quiz q : quizList) {
            long result = doUpdateQuiz(q);
            resultList.add(result);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        close();

        return resultList;
    }

    //  Delete the q
    public int deleteQuiz(Quiz q) {
        open();

        int result = 0;
        long id = q.getId();
        // Returns the number of rows deleted, 0 or 1, because _id is unique.
        String where = QuizTable.COLUMN_ID + " = " + id;
        result = database.delete(QuizTable.TABLE_QUIZ, where, null);
        globalQuizCount = 0;

        close();
        return result;
    }

    public Quiz findQuizByQid(String qid) {
        open();

        Quiz foundQuiz = null;

        Cursor cursor = null;
        try {
            // qid is bound as an argument; when several rows share it, only the first returned is
            // used.
            String where = QuizTable.COLUMN_QID + " = ?";
            cursor = database.query(QuizTable.TABLE_QUIZ, allColumns,
                    where, new String[]{qid}, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                foundQuiz = cursorToQuiz(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            close();
        }

        return foundQuiz;
    }

    public List<Quiz> findAllNewQuiz(long level) {
        open();

        Cursor cursor = null;

        List<Quiz> newQuizes = new ArrayList<Quiz>();

        try {
            String where = QuizTable.COLUMN_LEVEL + " = ?";
            // Grouping by qid yields one row per distinct qid within the level, even when the
            // table holds duplicates.
            cursor = database.query(QuizTable.TABLE_QUIZ, allColumns,
                    where, new String[]{Long.toString(level)}, QuizTable.COLUMN_QID, null, null);

            // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Quiz q = cursorToQuiz(cursor);
                newQuizes.add(q);
                cursor.moveToNext();
            }
            cursor.close();
            close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            close();
        }

        return newQuizes;
    }

    public List<Quiz> findOrderedNewQuiz() {
        open();

        Cursor cursor = null;

        List<Quiz> newQuizes = new ArrayList<Quiz>();

        try {
            cursor = database.query(QuizTable.TABLE_QUIZ, allColumns,
                    null, null, null, null, "qnum ASC");

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Quiz q = cursorToQuiz(cursor);
                newQuizes.add(q);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            close();
        }

        return newQuizes;
    }

    public List<Quiz> getAllQuizes() {
        open();

        Cursor cursor = null;

        List<Quiz> quizes = new ArrayList<Quiz>();

        try {
            cursor = database.query(QuizTable.TABLE_QUIZ, allColumns, null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Quiz q = cursorToQuiz(cursor);
                quizes.add(q);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            close();
        }

        return quizes;
    }

    /**
     * Indexes 0 to 9 assume the cursor used the allColumns projection.
     */
    private Quiz cursorToQuiz(Cursor cursor) {
        Quiz q = new Quiz();

        q.setId(cursor.getLong(0));
        q.setQid(cursor.getString(1));
        q.setWord(cursor.getString(2));
        q.setAnswer(cursor.getString(3));
        q.setDisplay(cursor.getString(4));
        q.setLevel(cursor.getInt(5));
        q.setDone(cursor.getInt(6));
        q.setImgids(cursor.getString(7));
        q.setQnum(cursor.getInt(8));
        q.setCategory(cursor.getString(9));

        return q;
    }

    /**
     * Counts once, then serves the cache until a write through this instance clears it. For
     * example, 120 rows are counted on the first call; a second call returns 120 with no query;
     * after createQuiz the next call counts 121 again.
     */
    public int getGlobalQuizCount() {
        if (globalQuizCount == 0) {
            open();

            String countQuery = "select count(*) from " + QuizTable.TABLE_QUIZ;
            // count(*) always returns one row, so moveToFirst succeeds even on an empty table.
            Cursor cursor = database.rawQuery(countQuery, new String[0]);
            cursor.moveToFirst();
            globalQuizCount = (int) cursor.getLong(0);
            cursor.close();

            close();
        }

        return globalQuizCount;
    }

    public void removeAllQuiz() {
        open();

        try {
            // Clears every row, but AUTOINCREMENT keeps its sequence, so new _id values continue
            // past the old ones; a SQLException is logged and leaves the cache as it was.
            database.execSQL("delete from " + QuizTable.TABLE_QUIZ);
            globalQuizCount = 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        close();
    }
}
