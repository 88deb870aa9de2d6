/*
 * Quiz is a plain holder for one stored quiz, filled by GameActivity from the asset and read back
 * for the tiles and the hint service. It has no checks: every field takes any value.
 */
package com.drasano.emojipop.db;

/**
 * One quiz row of QuizTable. imgids holds the quiz's image ids separated by commas.
 */
public class Quiz {

    private long id;
    /**
     * A text id such as "en001", separate from the numeric id.
     */
    private String qid;
    private String word;
    private String answer;
    private String display;
    private long level;
    /**
     * GameActivity treats 0 as not yet done; any other value counts as done.
     */
    private int done;
    private String imgids;
    private long qnum;
    private String category;

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getQid() {
        return this.qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public String getWord() {
        return this.word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getAnswer() {
        return this.answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getDisplay() {
        return this.display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public long getLevel() {
        return this.level;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    public int getDone() {
        return this.done;
    }

    public void setDone(int done) {
        this.done = done;
    }

    public String getImgids() {
        return this.imgids;
    }

    public void setImgids(String imgids) {
        this.imgids = imgids;
    }

    /**
     * Splits on commas with String.split, so "a,b" gives ["a", "b"], trailing empty entries are
     * dropped ("a,b," also gives two), an empty string gives [""], and null imgids throws
     * NullPointerException.
     */
    public String[] getImgIdArray() {
        return this.imgids.split(",");
    }

    public long getQnum() {
        return this.qnum;
    }

    public void setQnum(long qnum) {
        this.qnum = qnum;
    }

    public String getCategory() {
        return this.category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
