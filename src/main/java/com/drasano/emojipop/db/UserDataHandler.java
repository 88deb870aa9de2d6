/*
 * Stores and reads the single player record in the user table. open() must run before createUser,
 * updateUser, deleteUser or findUser, because they all use the database field that open() sets.
 * close() hands cleanup to dbHelper. Rows are matched by their _id value. findUser reads back
 * whichever row the query returns first.
 */
package com.drasano.emojipop.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class UserDataHandler {

  /**
   * Stays null until open() runs, so calling any data method first throws NullPointerException.
   */
  private SQLiteDatabase database;
  private DBHelper dbHelper;
  /**
   * Projection used by findUser. cursorToUser looks each column up by name, so the order of this
   * array does not matter.
   */
  private String[] allColumns = 
  	{ UserTable.COLUMN_ID, 
  	  UserTable.COLUMN_SOLVED,
  	  UserTable.COLUMN_LV,
  	  UserTable.COLUMN_STARCOUNT, 
      UserTable.COLUMN_DELETECOUNT,   	  
      UserTable.COLUMN_SOUND, 
      UserTable.COLUMN_KEYHASH,
      UserTable.COLUMN_FBAWARD,
      UserTable.COLUMN_SKIPCOUNT,
      UserTable.COLUMN_PAIDUSER};

  public UserDataHandler(Context context) {
    dbHelper = new DBHelper(context);
  }

  public void open() throws SQLException {
    database = dbHelper.getWritableDatabase();
  }

  public void close() {
    dbHelper.close();
  }

  /**
   * Leaves out _id so SQLite's autoincrement assigns it. All nine columns are declared not null,
   * so each must be given. Returns the new row id, or -1 if the insert failed.
   */
  public long createUser(User user) {
  
    ContentValues values = new ContentValues();
    values.put(UserTable.COLUMN_SOLVED, user.getSolved());
    values.put(UserTable.COLUMN_LV, user.getLv());
    values.put(UserTable.COLUMN_STARCOUNT, user.getStarCount());   
    values.put(UserTable.COLUMN_SKIPCOUNT, user.getSkipCount());        
    values.put(UserTable.COLUMN_DELETECOUNT, user.getDeleteCount());    
    values.put(UserTable.COLUMN_SOUND, user.getSound()); 
    values.put(UserTable.COLUMN_KEYHASH, user.getKeyHash());    
    values.put(UserTable.COLUMN_FBAWARD, user.getFbAward());      
    values.put(UserTable.COLUMN_PAIDUSER, user.getPaidUser());    
    
    long id = database.insert(UserTable.TABLE_USER, null,
        values);
    
    return id;
  }

  /**
   * Rewrites every value column of the row whose _id equals user.getId(). Returns the number of
   * rows changed, which is 0 when no row has that id. For example, a User that was never inserted
   * gives 0.
   */
  public long updateUser(User user) {
  	    
	    ContentValues values = new ContentValues();
	    values.put(UserTable.COLUMN_SOLVED, user.getSolved());
	    values.put(UserTable.COLUMN_LV, user.getLv());
	    values.put(UserTable.COLUMN_STARCOUNT, user.getStarCount());   
	    values.put(UserTable.COLUMN_SKIPCOUNT, user.getSkipCount());        
	    values.put(UserTable.COLUMN_DELETECOUNT, user.getDeleteCount());    
	    values.put(UserTable.COLUMN_SOUND, user.getSound());   
	    values.put(UserTable.COLUMN_KEYHASH, user.getKeyHash());    
	    values.put(UserTable.COLUMN_FBAWARD, user.getFbAward());            
	    values.put(UserTable.COLUMN_PAIDUSER, user.getPaidUser());   
	    
	    long id = user.getId();
	      
	    // The id is a long, so concatenating it gives a plain numeric clause such as "_id = 3".
	    return database.update(UserTable.TABLE_USER, values, UserTable.COLUMN_ID + " = " + id, null);
  }  
  
  /**
   * Returns the number of rows deleted: 1 when the id exists, otherwise 0.
   */
  public int  deleteUser(User user) {
  	
	    long id = user.getId();
	   
    return database.delete(UserTable.TABLE_USER, UserTable.COLUMN_ID
        + " = " + id, null);
  }  
  
  /**
   * Queries the whole table with no filter or order and maps only the first row. Returns null when
   * the table is empty or the query throws; the exception is printed and not rethrown. The cursor
   * is closed in finally on every path.
   */
  public User findUser() {
  	
  	Cursor cursor = null;
	User userFound = null;
  	
  	try {
	  	cursor =
			database.query(UserTable.TABLE_USER,
			    allColumns, null, null, null,
			    null, null);
			// The boolean result is ignored. The getCount check below covers the empty case, where
			// no first row exists.
			cursor.moveToFirst();
	
			if(cursor.getCount() > 0) {
				userFound = cursorToUser(cursor);	
			}
  	} catch(Exception e) {
  		e.printStackTrace();
  	} finally {
  		if(cursor != null) {
  			cursor.close();
  		}
  	}
		return userFound;
  }  
 
  /**
   * Resolves each column by name through getColumnIndex and reads every column, including sound
   * and paidUser, as a long.
   */
  private User cursorToUser(Cursor cursor) {
    User user = new User();
    user.setId(cursor.getLong(cursor.getColumnIndex(UserTable.COLUMN_ID)));
    user.setSolved(cursor.getLong(cursor.getColumnIndex(UserTable.COLUMN_SOLVED)));
    user.setLv(cursor.getLong(cursor.getColumnIndex(UserTable.COLUMN_LV)));
    user.setStarCount(cursor.getLong(cursor.getColumnIndex(UserTable.COLUMN_STARCOUNT)));
    user.setDeleteCount(cursor.getLong(cursor.getColumnIndex(UserTable.COLUMN_DELETECOUNT)));
    user.setSound(cursor.getLong(cursor.getColumnIndex(UserTable.COLUMN_SOUND)));
    user.setKeyHash(cursor.getLong(cursor.getColumnIndex(UserTable.COLUMN_KEYHASH)));
    user.setFbAward(cursor.getLong(cursor.getColumnIndex(UserTable.COLUMN_FBAWARD)));
    user.setSkipCount(cursor.getLong(cursor.getColumnIndex(UserTable.COLUMN_SKIPCOUNT)));
    user.setPaidUser(cursor.getLong(cursor.getColumnIndex(UserTable.COLUMN_PAIDUSER)));

    return user;
  }

}
