/*
 * Builds the server endpoints as constants from one base address when the class loads, and adds
 * three request helpers that report through a caller's Handler. uploadImage posts the avatar file
 * and maps the outcome to 2011 or 2012. delComment and delReplyComment both go through delete,
 * which posts userId and commentId and sends 2011 with the caller's arguments. Each request is
 * tagged with the Application object and queued on RequestManager's shared queue. The callbacks
 * therefore arrive on Volley's delivery thread, the main thread by default.
 */
package com.norsavan.yami.utils;

import android.content.Context;
import android.os.Handler;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norsavan.yami.personal.CommitPersonalImageRequest;
import com.norsavan.yami.personal.CommitPersonalImageResult;
import com.norsavan.yami.volley.GsonRequest;
import com.norsavan.yami.volley.RequestManager;
import java.util.HashMap;
import java.util.Map;

/**
 * 服务器地址与接口常量。
 * 所有地址由同一个根地址拼出，根地址取系统属性 yami.server，缺省为本机 8080 端口。
 */
public class OnlineUtils {

	/** 短信验证服务的应用凭据 */
	public static final String APPKEY = "YOUR_SMSSDK_APPKEY";
	public static final String APPSECRET = "YOUR_SMSSDK_APPSECRET";

	/** 服务器根地址，以 / 结尾 */
	public static final String URL_OF_BASE = System.getProperty("yami.server", "http://127.0.0.1:8080/");

	// 首页
	public static final String URL_OF_CITY_LIST = URL_OF_BASE + "api/city/list";
	public static final String URL_OF_COOKER_LIST = URL_OF_BASE + "api/cook/list";
	public static final String URL_OF_COOKER_INFO = URL_OF_BASE + "api/cook/info";
	public static final String URL_OF_STORE_INFO = URL_OF_BASE + "api/store/info";
	public static final String URL_OF_ACTIVITY_INFO = URL_OF_BASE + "api/activity/info";
	public static final String URL_OF_HOMEDIALOG_BANNER = URL_OF_BASE + "api/banner/list";
	public static final String URL_OF_PLACE_RED_POINT = URL_OF_BASE + "api/point/list";
	public static final String URL_OF_ADDDRESS_SEARCH = URL_OF_BASE + "api/search";
	public static final String URL_OF_FOCUS_LIST = URL_OF_BASE + "api/focus/list";
	public static final String URL_OF_ADD_FOCUS_COOK = URL_OF_BASE + "api/focus/add";
	public static final String URL_OF_CANCLEFOCUS_COOK = URL_OF_BASE + "api/focus/cancel";

	// 个人
	public static final String URL_OF_PERSONAL_LOGIN = URL_OF_BASE + "api/user/login";
	public static final String URL_OF_PERSONAL_LOGOUT = URL_OF_BASE + "api/user/logout";
	public static final String URL_OF_PERSONAL_INFO = URL_OF_BASE + "api/user/info";
	public static final String URL_OF_PERSONANAME_CHANGE = URL_OF_BASE + "api/user/nickname";
	public static final String URL_OF_UPDATE_TEL = URL_OF_BASE + "api/user/tel";
	public static final String URL_OF_UPLOAD_AVATAR = URL_OF_BASE + "api/user/avatar";
	public static final String URL_OF_ADRESS_LIST = URL_OF_BASE + "api/address/list";
	public static final String URL_OF_ADDDRESS = URL_OF_BASE + "api/address/add";
	public static final String URL_OF_ADDDRESS_EDIT = URL_OF_BASE + "api/address/edit";
	public static final String URL_OF_ADRESS_DEL = URL_OF_BASE + "api/address/del";

	// 评论
	public static final String URL_OF_COMMNET_LIST = URL_OF_BASE + "api/comment/list";
	public static final String URL_OF_COMMENT_UPLOAD = URL_OF_BASE + "api/comment/upload";
	public static final String URL_OF_MYCOMMENT_LIST = URL_OF_BASE + "api/comment/mine";
	public static final String URL_OF_PLACE_MYCOMMENTDETAIL = URL_OF_BASE + "api/comment/detail";
	public static final String URL_OF_COMMENT_REPLY = URL_OF_BASE + "api/comment/reply";
	public static final String URL_OF_COMMENT_DEL = URL_OF_BASE + "api/comment/del";
	public static final String URL_OF_REPLY_DEL = URL_OF_BASE + "api/comment/reply/del";

	// 订单与支付
	public static final String URL_OF_ORDERRATIO = URL_OF_BASE + "api/order/ratio";
	public static final String URL_OF_BALANCE = URL_OF_BASE + "api/wallet/balance";
	public static final String URL_OF_GOODS_INFO = URL_OF_BASE + "api/goods/info";
	public static final String URL_OF_GOODS_SEND = URL_OF_BASE + "api/goods/send";
	public static final String URL_OF_1421_MEMBER = URL_OF_BASE + "api/member/1421";
	public static final String URL_OF_WK_MEMBER = URL_OF_BASE + "api/member/wk";
	public static final String URL_OF_PLACE_QUICK_ORIDER = URL_OF_BASE + "api/order/quick";
	public static final String URL_OF_PLACE_MENU_ORIDER = URL_OF_BASE + "api/order/menu";
	public static final String URL_OF_PLACE_GOODS_ORIDER = URL_OF_BASE + "api/order/goods";
	public static final String URL_OF_PLACE_1421_ORIDER = URL_OF_BASE + "api/order/1421";
	public static final String URL_OF_PLACE_WK_ORIDER = URL_OF_BASE + "api/order/wk";
	public static final String URL_OF_ORDER_STATUS = URL_OF_BASE + "api/order/status";
	public static final String URL_OF_API_ORDER_INFO = URL_OF_BASE + "api/order/info";
	public static final String URL_OF_ORDERLISET = URL_OF_BASE + "api/order/list";
	public static final String URL_OF_CELLAR_LIST = URL_OF_BASE + "api/cellar/list";

	// 网页
	public static final String URL_OF_ORDERINFO_BASE = URL_OF_BASE + "page/order";
	public static final String URL_OF_ORDER_UNDERLINE_PAY = URL_OF_BASE + "page/offlinepay";
	public static final String URL_OF_WALLET = URL_OF_BASE + "page/wallet";
	public static final String URL_OF_CARDLIST = URL_OF_BASE + "page/cards";
	public static final String URL_OF_PLACE_PERSONALTXY = URL_OF_BASE + "page/agreement/personal";
	public static final String URL_OF_PLACE_1421XY = URL_OF_BASE + "page/agreement/1421";
	public static final String URL_OF_PLACE_WKXY = URL_OF_BASE + "page/agreement/wk";
	public static final String URL_OF_PLACE_WALLETXY = URL_OF_BASE + "page/agreement/wallet";

	/**
	 * 上传头像文件；服务器回 success 为 0 时给 handler 发 2011，否则发 2012
	 */
	public static void uploadImage(Context context, String filePath, final Handler handler) {
		// The user id goes in as the last constructor argument alongside the file path. URL,
		// parsing class and listeners follow the same order as GsonRequest.
		CommitPersonalImageRequest<CommitPersonalImageResult> request = new CommitPersonalImageRequest<CommitPersonalImageResult>(
				URL_OF_UPLOAD_AVATAR, filePath, CommitPersonalImageResult.class,
				new Response.Listener<CommitPersonalImageResult>() {
					@Override
					public void onResponse(CommitPersonalImageResult response) {
						// Success means the success field equals the string "0". A null response,
						// a missing field or any other value maps to 2012, as does a network or
						// parse error.
						handler.sendEmptyMessage(response != null && "0".equals(response.success) ? 2011 : 2012);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handler.sendEmptyMessage(2012);
					}
				}, ConstantUtils.getUserId());
		RequestManager.addRequest(request, AppData.getInstance());
	}

	/**
	 * 删除自己的评论；删除成功后给 handler 发 2011，arg2 为 position
	 */
	public static void delComment(Context context, String commentId, Handler handler, int position) {
		// arg1 is fixed at 0, so the handler reads the list position from arg2 alone.
		delete(URL_OF_COMMENT_DEL, commentId, handler, 0, position);
	}

	/**
	 * 删除自己的回复；删除成功后给 handler 发 2011，arg1、arg2 原样带回（arg2 为回复在列表中的位置）
	 */
	public static void delReplyComment(Context context, String commentId, Handler handler, int arg1,
			int position) {
		// arg1 is passed through unchanged, so the caller can mark which comment the reply belongs
		// to.
		delete(URL_OF_REPLY_DEL, commentId, handler, arg1, position);
	}

	private static void delete(String url, String commentId, final Handler handler, final int arg1,
			final int arg2) {
		// Both delete endpoints take the same two form fields: the current user id and the id to
		// delete.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", ConstantUtils.getUserId());
		params.put("commentId", commentId);
		GsonRequest<BaseRequest> request = new GsonRequest<BaseRequest>(url, BaseRequest.class, null,
				new Response.Listener<BaseRequest>() {
					@Override
					public void onResponse(BaseRequest response) {
						// Any non-null parsed body leads to message 2011 carrying arg1 and arg2 as
						// given, so the handler knows which row to remove.
						if (response != null) {
							handler.obtainMessage(2011, arg1, arg2).sendToTarget();
						}
					}
				}, null, params);
		RequestManager.addRequest(request, AppData.getInstance());
	}
}
