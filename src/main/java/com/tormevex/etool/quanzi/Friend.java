/*
 * Gson model of one follow-list row: the other user's id, name and avatar, plus a type that
 * QuanziFriendListAdapter reads as followed by the viewer when 0 and as not followed otherwise.
 */
package com.tormevex.etool.quanzi;

import com.google.gson.annotations.Expose;

public class Friend {
    @Expose
    private Long toUserId;
    @Expose
    private String toUserName;
    @Expose
    private String toUserImgUrl;
    /**
     * Any value other than 0 makes the adapter offer follow instead of unfollow.
     */
    @Expose
    private int type;

    public Long getToUserId() {
        return toUserId;
    }

    public void setToUserId(Long toUserId) {
        this.toUserId = toUserId;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public String getToUserImgUrl() {
        return toUserImgUrl;
    }

    public void setToUserImgUrl(String toUserImgUrl) {
        this.toUserImgUrl = toUserImgUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
