/*
 * Holds one side-menu badge: a type code and an unread count, both strings. RedPointRequest wraps
 * the list with the reply's success flag and error message.
 */
package com.norsavan.yami.home;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 侧边栏红点：type 1关注 2评论 3订单 4账户 5酒窖 6礼品 7会员，msgCount 为未读数
 */
public class RedPointItem implements Serializable {

	public static class RedPointRequest implements Serializable {

		public String errorMessage;
		public String success;
		public ArrayList<RedPointItem> data;
	}

	public String type;

	public String msgCount;

	public String getType() {
		return type;
	}

	public String getMsgCount() {
		return msgCount;
	}
}
