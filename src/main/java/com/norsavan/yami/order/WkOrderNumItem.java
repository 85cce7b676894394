/*
 * Plain data holder for an order reply, with every value kept as a string. WkOrderNumItemRequest
 * is the envelope, holding errorMessage and success strings and one WkOrderNumItem under data.
 * Each item carries its order fields plus a nested LocationItem for coordinates and address text.
 */
package com.norsavan.yami.order;

import com.alipay.sdk.pay.BaseOrderRequestItem;

import java.io.Serializable;

/**
 * order response body
 */
public class WkOrderNumItem extends BaseOrderRequestItem {

    public WkOrderNumItem() {

    }
    
    /**
     * The data field has the outer item type, so one reply reads as two status strings plus a
     * single order item.
     */
    public class WkOrderNumItemRequest implements Serializable {
        public String errorMessage;
        public String success;
        public WkOrderNumItem data;
    }

    class LocationItem {
        public String latitude;
        public String longitude;
        public String address;
        public String addressName;
    }
    
    public String createTime;
    public String title;
    public String deadline;
    public String memberNo;
    public String contactName;
    public String contactTel;
    public String serviceTel;
    public String memberTypeName;
    public String partActivityTimes;
    public LocationItem location;
}
