/*
 * Holds the user table's name, column names and schema, and the static create and upgrade hooks
 * that run that SQL. New databases get every column from DATABASE_CREATE. Older ones gain the
 * columns they lack through ALTER TABLE steps in onUpgrade, with existing rows kept.
 */
package com.drasano.emojipop.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class UserTable {
	
  public static final String TABLE_USER = "user";
  public static final String COLUMN_ID = "_id";
  public static final String COLUMN_SOLVED = "solved";
  public static final String COLUMN_LV = "lv";
  public static final String COLUMN_STARCOUNT = "starCount";
  public static final String COLUMN_DELETECOUNT = "deleteCount";
  public static final String COLUMN_SOUND = "sound";
  
  public static final String COLUMN_KEYHASH = "keyHash";
  public static final String COLUMN_FBAWARD = "fbAward";
  public static final String COLUMN_SKIPCOUNT = "skipCount";
  public static final String COLUMN_PAIDUSER = "paidUser";
  public static final String COLUMN_CURRENT_QUIZ = "currentQuiz";

  /**
   * Schema for new databases: an autoincrement _id key plus nine integer columns, all not null.
   */
  private static final String DATABASE_CREATE = "create table "
      + TABLE_USER 
      + "(" 
      + COLUMN_ID + " integer primary key autoincrement, "
      + COLUMN_SOLVED + " integer not null, "
      + COLUMN_LV + " integer not null, "      
      + COLUMN_STARCOUNT + " integer not null, "
      + COLUMN_DELETECOUNT + " integer not null, "            
      + COLUMN_SOUND + " integer not null, "
      + COLUMN_KEYHASH + " integer not null, "      
      + COLUMN_FBAWARD + " integer not null, "
      + COLUMN_SKIPCOUNT + " integer not null, "
      + COLUMN_PAIDUSER + " integer not null"      
      + ");";


  public static void onCreate(SQLiteDatabase database) {
    database.execSQL(DATABASE_CREATE);
  }

  /**
   * The version checks are separate ifs, not else-ifs, so an old database runs every step newer
   * than itself. For example, oldVersion 1 runs all three blocks and adds keyHash, fbAward,
   * skipCount and paidUser. oldVersion 3 or 4 runs only the last block. newVersion appears only in
   * the log.
   */
  public static void onUpgrade(SQLiteDatabase database, int oldVersion,
      int newVersion) {
    Log.w("UserTable", "Upgrading database from version "
        + oldVersion + " to " + newVersion + ", which will destroy all old data");

	if(oldVersion < 2) {
	
		Log.i("UserTable", "add column: " + COLUMN_KEYHASH);
		Log.i("UserTable", "add column: " + COLUMN_FBAWARD);		
		// Columns added by ALTER TABLE have no not null or default, so rows that already exist
		// hold NULL in them.
		database.execSQL("ALTER TABLE " + TABLE_USER + " ADD " + COLUMN_KEYHASH + " integer;");		
		database.execSQL("ALTER TABLE " + TABLE_USER + " ADD " + COLUMN_FBAWARD + " integer;");	
	}
	
	if(oldVersion < 3) {

		Log.i("UserTable", "add column: " + COLUMN_SKIPCOUNT);
		database.execSQL("ALTER TABLE " + TABLE_USER + " ADD " + COLUMN_SKIPCOUNT + " integer;");		
	}	

	if(oldVersion < 5) {
	
		Log.i("UserTable", "add column: " + COLUMN_PAIDUSER);
		database.execSQL("ALTER TABLE " + TABLE_USER + " ADD " + COLUMN_PAIDUSER + " integer;");		
	}
  }
}
