/*
 * Opens the QuizSet SQLite file and hands table creation and upgrades to the quiz, user and
 * word-map table classes, always in that order.
 */
package com.drasano.emojipop.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices holding an older file;
     * the quiz table's upgrade drops it and all its rows.
     */
    public static final int DATABASE_VERSION = 5;
    private static final String DATABASE_NAME = "QuizSet.db";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        QuizTable.onCreate(database);
        UserTable.onCreate(database);
        WordsMapTable.onCreate(database);
    }
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        QuizTable.onUpgrade(database, oldVersion, newVersion);
        UserTable.onUpgrade(database, oldVersion, newVersion);
        WordsMapTable.onUpgrade(database, oldVersion, newVersion);
    }
}
