/*
 * Gson model of a user's circle page header: comment and follow counts, name, photo, the page
 * owner's id and the viewer's own id. QuanziDataMan builds it only from a reply that has a userId
 * key, and self() compares the two ids to tell whether the page is the viewer's own.
 */
package com.tormevex.etool.quanzi;

import com.google.gson.annotations.Expose;

public class IndexSummary {
    @Expose
    private int myCommentCount;
    @Expose
    private int toMyCommentCount;
    @Expose
    private int friendCount;
    @Expose
    private int toFriendCount;
    @Expose
    private int personCommentCount;
    @Expose
    private String userName;
    @Expose
    private String userPhotoUrl;
    @Expose
    private int type;
    /**
     * Boxed, so it can be null when the reply lacks it; self() then returns false.
     */
    @Expose
    private Long userId;
    /**
     * Primitive, so it defaults to 0 when absent.
     */
    @Expose
    private long selfUserId;

    public int getMyCommentCount() {
        return myCommentCount;
    }

    public void setMyCommentCount(int myCommentCount) {
        this.myCommentCount = myCommentCount;
    }

    public int getToMyCommentCount() {
        return toMyCommentCount;
    }

    public void setToMyCommentCount(int toMyCommentCount) {
        this.toMyCommentCount = toMyCommentCount;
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

    public int getPersonCommentCount() {
        return personCommentCount;
    }

    public void setPersonCommentCount(int personCommentCount) {
        this.personCommentCount = personCommentCount;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhotoUrl() {
        return userPhotoUrl;
    }

    public void setUserPhotoUrl(String userPhotoUrl) {
        this.userPhotoUrl = userPhotoUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public long getSelfUserId() {
        return selfUserId;
    }

    public void setSelfUserId(long selfUserId) {
        this.selfUserId = selfUserId;
    }

    /**
     * The page shown is the viewer's own.
     */
    public boolean self() {
        // Example: userId 42 with selfUserId 42 gives true, while userId 43 or a null userId gives
        // false; the null check keeps the unboxing from throwing.
        return userId != null && userId.longValue() == selfUserId;
    }

}
