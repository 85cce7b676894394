/*
 * Routes navigation and reports load results for a WebView to the Handler it was built with.
 */
package com.norsavan.yami.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页加载完成时给 handler 发 1011，加载失败时发 1012，由页面关闭加载框并显示或隐藏 WebView；
 * 页面里跳往本站（yami.server）以外的链接交给系统浏览器，不在带 injs 桥的 WebView 里打开
 */
public class MyWebViewClient extends WebViewClient {

	private static final int LOADSUCCESS = 1011;
	private static final int LOADFAILED = 1012;

	private Context mContext;
	private Handler mHandler;

	public MyWebViewClient(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		String host = Uri.parse(url).getHost();
		if (host != null && !host.equalsIgnoreCase(Uri.parse(OnlineUtils.URL_OF_BASE).getHost())) {
			mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}
		return false;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Sent for every finished page, with no check of which URL finished.
		mHandler.sendEmptyMessage(LOADSUCCESS);
	}

	/**
	 * 只在主页面出错时回调（子资源出错不算）
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		mHandler.sendEmptyMessage(LOADFAILED);
	}
}
