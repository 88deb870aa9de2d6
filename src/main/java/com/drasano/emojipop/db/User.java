/*
 * Plain data holder for one user's progress and settings, kept as ten long fields with a getter
 * and setter for each. It holds no database logic and no validation: every field starts at 0, and
 * any value passed to a setter is stored exactly as given.
 */
package com.drasano.emojipop.db;

public class User {

    private long id;
    private long solved;
    private long lv;
    private long skipCount;
    private long starCount;
    private long deleteCount;
    /**
     * sound, paidUser and fbAward are longs, not booleans; the class sets no range on them.
     */
    private long sound;
    private long keyHash;
    private long paidUser;
    private long fbAward;

    public long getPaidUser() {
        return this.paidUser;
    }

    public void setPaidUser(long paidUser) { this.paidUser = paidUser; }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSolved() {
        return this.solved;
    }

    public void setSolved(long solved) {
        this.solved = solved;
    }

    public long getLv() {
        return this.lv;
    }

    public void setLv(long lv) {
        this.lv = lv;
    }

    public long getSkipCount() {
        return this.skipCount;
    }

    public void setSkipCount(long skipCount) {
        this.skipCount = skipCount;
    }

    public long getStarCount() {
        return this.starCount;
    }

    public void setStarCount(long starCount) {
        this.starCount = starCount;
    }

    public long getDeleteCount() {
        return this.deleteCount;
    }

    public void setDeleteCount(long deleteCount) {
        this.deleteCount = deleteCount;
    }

    public long getSound() {
        return this.sound;
    }

    public void setSound(long sound) {
        this.sound = sound;
    }

    public long getKeyHash() {
        return this.keyHash;
    }

    public void setKeyHash(long keyHash) {
        this.keyHash = keyHash;
    }


    public long getFbAward() {
        return this.fbAward;
    }

    public void setFbAward(long fbAward) { this.fbAward = fbAward; }
}
