/*
 * Holds one row of the user's own comment list: the id, the author's nickname, the avatar, the
 * text and the time. All are strings with getters only, and MyCommentItemRequest wraps the list as
 * data.
 */
package com.norsavan.yami.comment;

import java.util.ArrayList;

/**
 * 我的评论列表中的一条
 */
public class MyCommentItem {

	/** 我的评论列表的返回 */
	public static class MyCommentItemRequest {
		public ArrayList<MyCommentItem> data;
	}

	private String commentId;
	private String userNickName;
	private String content;
	private String createTime;
	private String userHeadImage;

	public String getCommentId() {
		return commentId;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getUserHeadImage() {
		return userHeadImage;
	}
}
