/*
 * Holds the single reply returned after posting, as public data.
 */
package com.norsavan.yami.comment;

/**
 * 发表回复的返回：data 为新加的那条回复
 */
public class ReplyDetailRequest {
	public MyCommentDetailItem.ReplyListItem data;
}
