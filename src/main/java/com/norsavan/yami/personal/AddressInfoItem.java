/*
 * Holds one delivery address with getters only. AdressInfoItemRequest wraps the user's addresses
 * as data.
 */
package com.norsavan.yami.personal;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一条收货地址：id、联系人、手机号、邮编、地址，defaultFlag 为 "1" 表示默认地址。
 * 编辑时整条放进 Intent，所以要能序列化。
 */
public class AddressInfoItem implements Serializable {

    /**
     * 地址列表接口的返回：data 为该用户的全部地址。
     */
    public static class AdressInfoItemRequest implements Serializable {

        /**
         * Both the outer type and the nested type are Serializable, so the whole reply can go into
         * an Intent extra.
         */
        public ArrayList<AddressInfoItem> data;
    }

    private String id;
    private String name;
    private String phoneNo;
    private String zipCode;
    private String address;
    /**
     * Kept as a string, so checks must compare it with "1" rather than parse a number.
     */
    private String defaultFlag;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getAddress() {
        return address;
    }

    public String getDefaultFlag() {
        return defaultFlag;
    }
}
