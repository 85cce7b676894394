/*
 * Holds a cook's profile as a Serializable bean: names, images, titles with colours, counts kept
 * as strings, a location and share details. Most fields are public and also have a getter and
 * setter, so both routes reach the same value. CookerInfoItemRequest wraps one item with an error
 * message and a success flag as a response.
 */
package com.norsavan.yami.cooker;

import java.io.Serializable;

public class CookerInfoItem implements Serializable {

    /**
     * Static nested, so it can be built without an outer item; success is a String here, while
     * CookerListItemRequest uses an int.
     */
    public static class CookerInfoItemRequest implements Serializable{

        public String errorMessage;
        public String success;
        public CookerInfoItem data;
        
    }
    

    /**
     * Fixed so the serial form doesn't depend on a computed id; StoreInfoItem uses the same
     * number, which causes no clash because each id is matched only against its own class.
     */
    private static final long serialVersionUID = -7060210544600464481L;
    
    public String name;
    public String cookId;
    public String type;
    
    public String avatarImage;
    
    public String originX;
    /**
     * infoUrl is also public, so this getter and direct field access return the same value.
     */
    public String getInfoUrl() {
        return infoUrl;
    }

    public void setInfoUrl(String infoUrl) {
        this.infoUrl = infoUrl;
    }

    /**
     * The only private field in this class, so code that reads fields directly cannot see it; use
     * getOriginY and setOriginY.
     */
    private String originY;
    
    public String storyCount;
    
    public String coverImage;
    
    public String title1;
    
    public String title1BgColor;
    
    public String getCookId() {
        return cookId;
    }

    public void setCookId(String cookId) {
        this.cookId = cookId;
    }

    public String getTitle1BgColor() {
        return title1BgColor;
    }

    public void setTitle1BgColor(String title1BgColor) {
        this.title1BgColor = title1BgColor;
    }

    public String getTitle2() {
        return title2;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public String latestStoryId;
    
    public String fansCount;
    
    /**
     * An int that reads 0 when never set, unlike the count fields, which are Strings and read
     * null.
     */
    public int focusFlag;
    
    public String servicePeopleCount;
    
    /**
     * Holds an inner ShareInfo, which keeps a reference to the item that created it.
     */
    public ShareInfo shareInfo;
    
    /**
     * 服务的类型
     */
    public String cookType;
    
    public String orderCount;

    public String infoUrl;

    public String title1Color;

    public String title2;
    
    public int getFocusFlag() {
        return focusFlag;
    }

    public void setFocusFlag(int focusFlag) {
        this.focusFlag = focusFlag;
    }

    public String getServicePeopleCount() {
        return servicePeopleCount;
    }

    public void setServicePeopleCount(String servicePeopleCount) {
        this.servicePeopleCount = servicePeopleCount;
    }

    public String getTitle1() {
        return title1;
    }

    public void setTitle1(String title1) {
        this.title1 = title1;
    }

    public Location location;

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getTitle1Color() {
        return title1Color;
    }

    public void setTitle1Color(String title1Color) {
        this.title1Color = title1Color;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
    
    /**
     * Not static: each Location must be made through an outer item, as in item.new Location(), and
     * serializing it also writes that enclosing item, which is why the outer class must stay
     * Serializable.
     */
    public class Location implements Serializable{
        
        public String address;
        
        public String longitude;
        
        public String latitude;
        
        public String addressName;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getAddressName() {
            return addressName;
        }

        public void setAddressName(String addressName) {
            this.addressName = addressName;
        }
        
    }
    
    /**
     * Inner like Location, with the same tie to its enclosing item; the field and its accessors
     * keep the spelling shareImageURl.
     */
    public class ShareInfo implements Serializable{
        
        public String shareTitle;
        
        public String shareUrl;
        
        public String shareDesc;
        
        public String shareImageURl;

        public String getShareTitle() {
            return shareTitle;
        }

        public void setShareTitle(String shareTitle) {
            this.shareTitle = shareTitle;
        }

        public String getShareUrl() {
            return shareUrl;
        }

        public void setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
        }

        public String getShareDesc() {
            return shareDesc;
        }

        public void setShareDesc(String shareDesc) {
            this.shareDesc = shareDesc;
        }

        public String getShareImageURl() {
            return shareImageURl;
        }

        public void setShareImageURl(String shareImageURl) {
            this.shareImageURl = shareImageURl;
        }
        
    }

    public String getLatestStoryId() {
        return latestStoryId;
    }

    public void setLatestStoryId(String latestStoryId) {
        this.latestStoryId = latestStoryId;
    }

    public String getCookType() {
        return cookType;
    }

    public void setCookType(String cookType) {
        this.cookType = cookType;
    }

    public String getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(String orderCount) {
        this.orderCount = orderCount;
    }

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

    

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the held object itself, so changes made through it change this item's share details.
     */
    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public String getFansCount() {
        return fansCount;
    }

    public void setFansCount(String fansCount) {
        this.fansCount = fansCount;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }
    
    

}
