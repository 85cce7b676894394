package com.norsavan.yami.web;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.norsavan.yami.TestSupport;

import java.lang.reflect.Method;

/**
 * 扮演网页：按名字调用页面注入的 injs 对象（和 WebView 里的 JavaScript 一样），然后让主线程处理
 */
final class WebPage {

	private WebPage() {
	}

	static void call(WebView webView, String name, Object... args) {
		Object injs = shadowOf(webView).getJavascriptInterface("injs");
		for (Method m : injs.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				try {
					m.setAccessible(true);
					m.invoke(injs, args);
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
				TestSupport.idle();
				return;
			}
		}
		fail("injs has no " + name);
	}

	static String lastUrl(WebView webView) {
		return shadowOf(webView).getLastLoadedUrl();
	}
}
