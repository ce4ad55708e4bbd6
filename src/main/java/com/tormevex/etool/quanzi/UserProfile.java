/*
 * Plain data holder for one user's id, gold and silver coin counts and two friend counts, each
 * field reached through its own getter and setter. The @Expose marks let a Gson instance that
 * honours them read and write every field.
 */
package com.tormevex.etool.quanzi;

import com.google.gson.annotations.Expose;

public class UserProfile {
    /**
     * All fields are primitives, so a JSON object that lacks a key leaves that field at 0.
     */
    @Expose
    private long userId;
    @Expose
    private int goldCoins;
    @Expose
    private int silverCoins;
    @Expose
    private int friendCount;
    @Expose
    private int toFriendCount;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getGoldCoins() {
        return goldCoins;
    }

    public void setGoldCoins(int goldCoins) {
        this.goldCoins = goldCoins;
    }

    public int getSilverCoins() {
        return silverCoins;
    }

    public void setSilverCoins(int silverCoins) {
        this.silverCoins = silverCoins;
    }

    public int getFriendCount() {
        return friendCount;
    }

    public void setFriendCount(int friendCount) {
        this.friendCount = friendCount;
    }

    public int getToFriendCount() {
        return toFriendCount;
    }

    public void setToFriendCount(int toFriendCount) {
        this.toFriendCount = toFriendCount;
    }

}
