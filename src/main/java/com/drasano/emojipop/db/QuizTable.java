/*
 * Holds the quiz table's name, its column names and its create statement. DBHelper calls its
 * static onCreate when the database is first built and its onUpgrade on any version change.
 */
package com.drasano.emojipop.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class QuizTable {

    //  Database table name.
    public static final String TABLE_QUIZ = "quiz";

    //  Database column names.
    public static final String COLUMN_ID = "_id";
    /**
     * qid, word, answer, display and imgids are declared not null, so an insert with any of them
     * null fails; level, done, qnum and category accept null.
     */
    public static final String COLUMN_QID = "qid";
    public static final String COLUMN_WORD = "word";
    public static final String COLUMN_ANSWER = "answer";
    public static final String COLUMN_DISPLAY = "display";
    public static final String COLUMN_LEVEL = "level";
    public static final String COLUMN_DONE = "done";
    public static final String COLUMN_IMGIDS = "imgids";
    public static final String COLUMN_QNUM = "qnum";
    public static final String COLUMN_CATEGORY = "category";

    //  Database creation SQL statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_QUIZ
            + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_QID + " text not null, "
            + COLUMN_WORD + " text not null, "
            + COLUMN_ANSWER + " text not null, "
            + COLUMN_DISPLAY + " text not null, "
            + COLUMN_LEVEL + " integer, "
            + COLUMN_DONE + " integer, "
            + COLUMN_IMGIDS + " text not null, "
            + COLUMN_QNUM + " integer, "
            + COLUMN_CATEGORY + " text"
            + ");";

    /**
     * SQLiteOpenHelper runs this only when the database file is first created.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Drops and rebuilds the table whatever the versions are, so an upgrade from 4 to 5 discards
     * every quiz row.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("QuizTable",
                "Upgrading database from version " + oldVersion + " to " + newVersion
                        + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUIZ);
        onCreate(db);
    }
}
