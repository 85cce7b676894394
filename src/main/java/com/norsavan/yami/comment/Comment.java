/*
 * Holds one comment on the comment wall: the author, their avatar, the text, the time and the
 * attached pictures. GetCommentsRequest wraps a list of them as data.
 */
package com.norsavan.yami.comment;

import java.util.ArrayList;

/**
 * 厨师评论墙上的一条评论
 */
public class Comment {

	/** 评论列表的返回；关注、取消关注的返回也用它 */
	public static class GetCommentsRequest {
		public ArrayList<Comment> data;
	}

	private String commentId;
	private String userId;
	private String userNickName;
	private String userHeadImage;
	private String content;
	private String createTime;
	/**
	 * Uses the picture type of the detail model, so the wall and the detail screen read image
	 * addresses the same way.
	 */
	private ArrayList<MyCommentDetailItem.ImageListItem> imageList;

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

	public ArrayList<MyCommentDetailItem.ImageListItem> getImageList() {
		return imageList;
	}
}
