/*
 * Holds one search hit and the response wrapper that GsonRequest parses into in SearchActivity.
 * Both are Serializable so the result list can travel in an Intent bundle.
 */
package com.norsavan.yami.search;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchRequestItem implements Serializable {

	public String cookId;
	public String cityCode;
	public String cityName;
	public String infoUrl;
	public String type;
	public String name;
	public String title1;
	public String title2;
	public String avatarImage;

	public static class SearchRequestItemRequest implements Serializable {
		public String success;
		public String errorMessage;
		public ArrayList<SearchRequestItem> data;
	}
}
