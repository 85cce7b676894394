/*
 * Holds a home-page promotion: the cover image, the activity id and the page address, as public
 * strings. ActivityInfoItemRequest adds the reply's success flag and error message.
 */
package com.norsavan.yami.cooker;

import java.io.Serializable;

/**
 * 首页活动页：封面图、活动id和活动网页地址
 */
public class ActivityInfoItem implements Serializable {

	public static class ActivityInfoItemRequest implements Serializable {

		public String errorMessage;
		public String success;
		public ActivityInfoItem data;
	}

	public String coverImage;

	public String activityId;

	public String url;

	public String getCoverImage() {
		return coverImage;
	}

	public String getActivityId() {
		return activityId;
	}

	public String getUrl() {
		return url;
	}
}
