/*
 * Holds one comment with its author, its cook, its replies and its pictures, and
 * GetCommentsDetailRequest wraps it as data. ReplyListItem models one reply and ImageListItem
 * models one picture. All fields are read through getters only.
 */
package com.norsavan.yami.comment;

import java.util.ArrayList;

/**
 * 评论详情：评论本身、所评的厨师、回复列表和图片列表
 */
public class MyCommentDetailItem {

	/** 评论详情的返回 */
	public static class GetCommentsDetailRequest {
		public MyCommentDetailItem data;
	}

	/** 一条回复；replyUserNickName 是被回复的人，直接回复评论时为空 */
	public static class ReplyListItem {
		private String commentId;
		private String userId;
		private String userNickName;
		private String replyUserNickName;
		private String content;

		public String getCommentId() {
			return commentId;
		}

		public String getUserId() {
			return userId;
		}

		public String getUserNickName() {
			return userNickName;
		}

		public String getReplyUserNickName() {
			return replyUserNickName;
		}

		public String getContent() {
			return content;
		}
	}

	/** 一张评论图片，location 为图片地址 */
	public static class ImageListItem {
		private String location;

		/**
		 * This address string is passed straight to the image loaders and to the full-screen
		 * viewer.
		 */
		public String getLocation() {
			return location;
		}
	}

	private String commentId;
	private String userId;
	private String userNickName;
	private String userHeadImage;
	private String content;
	private String createTime;
	private String cookId;
	private String cookName;
	private ArrayList<ReplyListItem> replyList;
	private ArrayList<ImageListItem> imageList;

	public String getCommentId() {
		return commentId;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public String getUserHeadImage() {
		return userHeadImage;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getCookId() {
		return cookId;
	}

	public String getCookName() {
		return cookName;
	}

	/** 服务器没给回复列表时当作空列表，第一条回复加在这里 */
	public ArrayList<ReplyListItem> getReplyList() {
		// The list is created and stored on the first call, so a reply added to it stays in this
		// object and later calls return the same list.
		if (replyList == null) {
			replyList = new ArrayList<ReplyListItem>();
		}
		return replyList;
	}

	public ArrayList<ImageListItem> getImageList() {
		// Unlike the replies, this list gets no empty default, so it may return null.
		return imageList;
	}
}
