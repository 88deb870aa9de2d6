/*
 * Holds the wordsmap table's schema and its create and upgrade hooks. mapping is UNIQUE, so each
 * key appears at most once.
 */
package com.drasano.emojipop.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class WordsMapTable {
	
  public static final String TABLE = "wordsmap";	
	
  public static final String COLUMN_ID = "_id";	
  public static final String COLUMN_MAPPING = "mapping";
  public static final String COLUMN_WORDS = "words";

  private static final String DATABASE_CREATE = "create table "
      + TABLE 
      + "("
      + COLUMN_ID + " integer primary key autoincrement, "
      + COLUMN_MAPPING + " text not null, "
      + COLUMN_WORDS + " text not null,"
      + "UNIQUE (" + COLUMN_MAPPING + ")"
      + ");";


  public static void onCreate(SQLiteDatabase database) {
    database.execSQL(DATABASE_CREATE);
  }

  public static void onUpgrade(SQLiteDatabase database, int oldVersion,
      int newVersion) {
    Log.w("UserTable", "Upgrading database from version "
        + oldVersion + " to " + newVersion
        + ", which will destroy all old data");
    // Any version change drops the table and recreates it empty. No rows are migrated, so the
    // mappings must be inserted again, for example through batchCreate.
    database.execSQL("DROP TABLE IF EXISTS " + TABLE);
    onCreate(database);
  }
}
