/*
 * Stores and looks up WordsMap rows in the wordsmap table. open and close are private. Each public
 * method opens a writable database itself and closes it before returning, so callers need no
 * setup. batchCreate inserts a list inside one transaction, and findByMapping fetches one row by
 * its unique mapping key.
 */
package com.drasano.emojipop.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class WordsMapHandler {

  private SQLiteDatabase database;
  private DBHelper dbHelper;
  private String[] allColumns = { WordsMapTable.COLUMN_ID,
  	                              WordsMapTable.COLUMN_MAPPING,
	                                WordsMapTable.COLUMN_WORDS};

  public WordsMapHandler(Context context) {
    dbHelper = new DBHelper(context);
  }

  private void open() throws SQLException {
    database = dbHelper.getWritableDatabase();
  }

  private void close() {
    dbHelper.close();
  }


  /**
   * Expects the database to be open already, which batchCreate ensures. Returns -1 when the insert
   * fails, for example on a duplicate mapping that breaks the UNIQUE constraint.
   */
  private long create(WordsMap wordsMap) {
  
    ContentValues values = new ContentValues();
    values.put(WordsMapTable.COLUMN_MAPPING, wordsMap.getMapping());
    values.put(WordsMapTable.COLUMN_WORDS, wordsMap.getWords());
    
    long id = database.insert(WordsMapTable.TABLE, null,
        values);
    
    return id;
  }

  
  /**
   * Insert all entries into the words map table in one transaction
   * 
   * @param wordsMapList
   * @return row ids of the inserted entries
   */
  public ArrayList<Long> batchCreate(ArrayList<WordsMap> wordsMapList) {
  	
  	open();
  
  	ArrayList<Long> result = new ArrayList<Long>();
  	
  	// setTransactionSuccessful runs before endTransaction, so the batch commits. Rows that fail
  	// only give -1 and do not roll back the others. The result list has one id per input, in input
  	// order.
  	database.beginTransaction();
  	
  	for(WordsMap mapping : wordsMapList) {
  		result.add(this.create(mapping));
  	}
  	
		database.setTransactionSuccessful();
		database.endTransaction();
	  	
		close();
  	
  	return result;
  }
   
  /**
   * A null mapping returns null without opening the database. Otherwise the mapping is bound as a
   * "?" argument and the query is limited to "1" row. Returns null when nothing matches or the
   * query throws. finally closes the cursor and the database on every path after open().
   */
  public WordsMap findByMapping(String mapping) {
  	
  	WordsMap wordsMap = null;
  	
  	if(mapping == null) {
  		return wordsMap;
  	}
  	
  	open();
  	
  	Cursor cursor = null;
  	
  	try {
  		
	  	cursor =
				database.query(WordsMapTable.TABLE,
		    allColumns, WordsMapTable.COLUMN_MAPPING + " = ?",
		    new String[]{mapping}, null,
		    null, null, "1");
				
			cursor.moveToFirst();
		
			if(cursor.getCount() > 0) {
				wordsMap = cursorToWordsMap(cursor);				
			}
			
  	} catch(Exception e) {
  		e.printStackTrace();
  	} finally {
  		if(cursor != null) {
  			cursor.close();
  		}
  		close();
  	}

  	return wordsMap;
  }  
  
  /**
   * Cursor columns:
   * 
   * map[0] = _id
   * map[1] = mapping
   * map[2] = words 
   * 
   * @param cursor
   * @return
   */
  private WordsMap cursorToWordsMap(Cursor cursor) {
    WordsMap wordsMap = new WordsMap();
    // These positions follow the order of allColumns. Reordering that array would put values into
    // the wrong fields.
    wordsMap.setId(cursor.getLong(0));
    wordsMap.setMapping(cursor.getString(1));
    wordsMap.setWords(cursor.getString(2));

    return wordsMap;
  }

}
