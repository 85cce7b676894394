/*
 * Holds a home-banner response: a success string, an error message and a list of banner items,
 * each with an activity URL, type, image URL and snapshot image URL, read through getters and
 * setters.
 */
package com.norsavan.yami.home;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeBannerRequest implements Serializable {
	public String success;
	public String errorMessage;
	public ArrayList<HomeBannerItem> data;
	/**
	 * An inner class without static, so each item is tied to an enclosing HomeBannerRequest
	 * instance.
	 */
	public class HomeBannerItem implements Serializable {
		String activityUrl;
		String activityType;
		String activityImageUrl;
		String activitySnapImageUrl;
		
		
		public String getActivityUrl() {
			return activityUrl;
		}
		public void setActivityUrl(String activityUrl) {
			this.activityUrl = activityUrl;
		}
		public String getActivityType() {
			return activityType;
		}
		public void setActivityType(String activityType) {
			this.activityType = activityType;
		}
		public String getActivityImageUrl() {
			return activityImageUrl;
		}
		public void setActivityImageUrl(String activityImageUrl) {
			this.activityImageUrl = activityImageUrl;
		}
		public String getActivitySnapImageUrl() {
			return activitySnapImageUrl;
		}
		public void setActivitySnapImageUrl(String activitySnapImageUrl) {
			this.activitySnapImageUrl = activitySnapImageUrl;
		}
		
	}
}
