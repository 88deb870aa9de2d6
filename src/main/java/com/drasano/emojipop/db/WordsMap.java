/*
 * Plain holder for one wordsmap row: its id, a mapping key, and newline-separated words that
 * getWordSet turns into a set.
 */
package com.drasano.emojipop.db;

import java.util.HashSet;

public class WordsMap {

	
	private long id;
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	private String mapping;
	private String words;
	
	public String getWords() {
		return this.words;
	}
	
	/**
	 * Splits on "\n" only, so duplicates collapse: "a\nb\na" gives {a, b}. A null words value
	 * throws NullPointerException.
	 */
	public HashSet<String> getWordSet() {
		HashSet<String> wordSet = new HashSet<String>();
		
		String[] words = this.words.split("\n");
		
		
		for(String word : words) {
			wordSet.add(word);
		}
		
		return wordSet;
	}
	
	public void setWords(String words) {
		this.words = words;
	}
	
	public String getMapping() {
		return this.mapping;
	}
	
	public void setMapping(String mapping) {
		this.mapping = mapping;
	}
	

}
