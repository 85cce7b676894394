/*
 * Holds one membership offer as parsed from the server's JSON: price, member id, description,
 * title, cover image, and the limit and remaining counts.
 */
package com.norsavan.yami.cooker;

import java.io.Serializable;

public class ViperItem implements Serializable {
    public int getLimitCount() {
        return limitCount;
    }

    public void setLimitCount(int limitCount) {
        this.limitCount = limitCount;
    }

    public	int limitCount;
    public	String desc;
    /**
     * A whole number. The apply screens format it into their price labels and send
     * String.valueOf(price) as the order total.
     */
    public	int price;
    public	int memberId;
    public	int remainCount;
    public	String memberTitle;
    public	String coverImage;
    public String getDesc() {
        return desc;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }
    public int getPrice() {
        return price;
    }
    public void setPrice(int price) {
        this.price = price;
    }
    public int getMemberId() {
        return memberId;
    }
    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }
    public int getRemainCount() {
        return remainCount;
    }
    public void setRemainCount(int remainCount) {
        this.remainCount = remainCount;
    }
    public String getMemberTitle() {
        return memberTitle;
    }
    public void setMemberTitle(String memberTitle) {
        this.memberTitle = memberTitle;
    }
    public String getCoverImage() {
        return coverImage;
    }
    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    /**
     * Response envelope that the apply screens parse into. They read only data and treat a null
     * data as no offer.
     */
    class ViperItemRequest implements Serializable{
        public ViperItem data;
        public String success;
        public String errorMessage;
    }
}
