/*
 * Holds a parsed goods-send list reply: message, success string, items.
 */
package com.alipay.sdk.pay;

import java.io.Serializable;
import java.util.ArrayList;

class GoodsSendRequest implements Serializable {
	public String errorMessage;
	public String success;
	public ArrayList<GoodsSendItem> data;
}
