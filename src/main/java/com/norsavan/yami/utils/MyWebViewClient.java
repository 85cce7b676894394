package com.norsavan.yami.utils;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页加载完成时给 handler 发 1011，加载失败时发 1012，由页面关闭加载框并显示或隐藏 WebView
 */
public class MyWebViewClient extends WebViewClient {

	private static final int LOADSUCCESS = 1011;
	private static final int LOADFAILED = 1012;

	private Handler mHandler;

	public MyWebViewClient(Context context, Handler handler) {
		mHandler = handler;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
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
