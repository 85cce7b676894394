/*
 * Holds the user's profile as strings with getters and setters. PersonalInfoItemRequest wraps it
 * as data.
 */
package com.norsavan.yami.personal;

import java.io.Serializable;

/**
 * 个人信息：用户 id、昵称、关注数、评论数、头像地址、手机号，都按字符串保存。
 */
public class PersonalInfoItem implements Serializable {

    /**
     * 个人信息接口的返回：data 为个人信息。
     */
    public static class PersonalInfoItemRequest implements Serializable {

        public PersonalInfoItem data;
    }

    private String id;
    private String userName;
    /**
     * The counts are stored as strings, so any arithmetic needs Integer.parseInt, which throws on
     * null or on text that is not a number.
     */
    private String focusCount;
    private String commentCount;
    private String avatarImage;
    private String userTel;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFocusCount() {
        return focusCount;
    }

    public void setFocusCount(String focusCount) {
        this.focusCount = focusCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * Holds an image address, not pixel data.
     */
    public String getAvatarImage() {
        return avatarImage;
    }

    public void setAvatarImage(String avatarImage) {
        this.avatarImage = avatarImage;
    }

    /**
     * The phone number is kept as text, so leading zeros and a plus sign are preserved.
     */
    public String getUserTel() {
        return userTel;
    }

    public void setUserTel(String userTel) {
        this.userTel = userTel;
    }
}
