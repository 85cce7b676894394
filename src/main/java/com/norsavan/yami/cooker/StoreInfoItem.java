/*
 * Holds a store's profile as a Serializable bean, with the same name, image, title and location
 * fields as CookerInfoItem plus a merchantId. Most fields are public and have accessors, and
 * StoreInfoItemItemRequest wraps one item with an error message and a success string.
 */
package com.norsavan.yami.cooker;

import java.io.Serializable;

public class StoreInfoItem implements Serializable{

    
    public static class StoreInfoItemItemRequest implements Serializable{

        public String errorMessage;
        public String success;
        public StoreInfoItem data;

    }
    
    /**
     * A separate type from CookerInfoItem.Location despite matching fields, so one can't be
     * assigned to the other; it has no accessors and, being an inner class, is tied to its
     * enclosing item.
     */
    public class Location implements Serializable{
        public String address;
        
        public String longitude;
        
        public String latitude;
        
        public String addressName;
    }

    /**
     * Matches CookerInfoItem's number; there is no clash, as a stream's id is checked only against
     * the class being read.
     */
    private static final long serialVersionUID = -7060210544600464481L;
    
    public String name;
    
    public String avatarImage;
    
    public String originX;
    
    /**
     * Public here, unlike the private originY in CookerInfoItem.
     */
    public String originY;
    
    public String title1;
    
    public String getInfoUrl() {
        return infoUrl;
    }

    public void setInfoUrl(String infoUrl) {
        this.infoUrl = infoUrl;
    }

    public String storyCount;
    
    public String coverImage;
    
    public String getStoryCount() {
        return storyCount;
    }

    public void setStoryCount(String storyCount) {
        this.storyCount = storyCount;
    }

    public String getOriginY() {
        return originY;
    }

    public void setOriginY(String originY) {
        this.originY = originY;
    }

    public String getTitle1BgColor() {
        return title1BgColor;
    }

    public void setTitle1BgColor(String title1BgColor) {
        this.title1BgColor = title1BgColor;
    }

    public String title1BgColor;
    
    public String infoUrl;

    public String getOriginX() {
        return originX;
    }

    public void setOriginX(String originX) {
        this.originX = originX;
    }

    public String getAvatarImage() {
        return avatarImage;
    }

    public void setAvatarImage(String avatarImage) {
        this.avatarImage = avatarImage;
    }

    public String getTitle1() {
        return title1;
    }

    public void setTitle1(String title1) {
        this.title1 = title1;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String title1Color;

    public String getTitle1Color() {
        return title1Color;
    }

    public void setTitle1Color(String title1Color) {
        this.title1Color = title1Color;
    }

    public Location location;
    
    /**
     * Present here and not in CookerInfoItem; reachable through the field or getMerchantId.
     */
    public String merchantId;

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String latestStoryId;
    
    
    public String getLatestStoryId() {
        return latestStoryId;
    }

    public void setLatestStoryId(String latestStoryId) {
        this.latestStoryId = latestStoryId;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    /**
     * Static, returning the constant above without needing an instance.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
