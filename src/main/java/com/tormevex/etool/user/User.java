/*
 * Mutable bean of a user's profile: open and union ids, nickname, a sex code, city, province,
 * country, avatar link, login type, product and numeric user id, each with a plain getter and
 * setter. Every one of its eleven fields carries @Expose. That annotation only takes effect when
 * the Gson instance is built with excludeFieldsWithoutExposeAnnotation, and then all of them are
 * both written and read.
 */
package com.tormevex.etool.user;

import com.google.gson.annotations.Expose;

/**
 * No constructor is declared, so Gson or a caller starts from the implicit no-argument one with
 * every field null.
 */
public class User {
    @Expose
    private String openId;
    @Expose
    private String nickname;
    /**
     * A boxed Integer keeps a missing value as null rather than 0; the code gives no meaning to
     * particular numbers.
     */
    @Expose
    private Integer sex;
    @Expose
    private String city;
    @Expose
    private String province;
    @Expose
    private String country;
    @Expose
    private String headImgUrl;
    @Expose
    private String unionid;
    @Expose
    private String loginType;
    @Expose
    private String product;
    /**
     * A boxed Long that stays null until set, so callers that unbox it must check for null first.
     */
    @Expose
    private Long userId;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

}
