/*
 * Plays a web page in Robolectric tests. call finds the object registered as injs on a WebView,
 * invokes its public method with the given name and argument count by reflection, then calls
 * TestSupport.idle. play reads the first window.injs call from HTML fetched by get, parses its
 * string and integer arguments with ARG, and passes them to call. lastUrl reports the URL the
 * WebView last loaded.
 */
package com.norsavan.yami.web;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.norsavan.yami.TestSupport;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 扮演网页：按名字调用页面注入的 injs 对象（和 WebView 里的 JavaScript 一样），然后让主线程处理；
 * 或照服务器页面里写的 window.injs.*(…) 调用去调
 */
final class WebPage {

	/** 一个实参：'字符串'（可有 \' 转义）或整数 */
	private static final Pattern ARG = Pattern.compile("\\s*,?\\s*(?:'((?:[^'\\\\]|\\\\.)*)'|(-?\\d+))");

	private WebPage() {
	}

	static void call(WebView webView, String name, Object... args) {
		Object injs = shadowOf(webView).getJavascriptInterface("injs");
		for (Method m : injs.getClass().getMethods()) {
			// Matching uses only the name and the parameter count, so among overloads with the
			// same count, the first one that getMethods yields is used; invoke unboxes the Integer
			// arguments that play builds when the parameters are int.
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

	/** 服务器页面的 HTML（实体已还原，便于读出脚本和 onclick） */
	static String get(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			// &amp; is replaced last, so &amp;lt; ends up as the text &lt; and is not decoded a
			// second time into <.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("&quot;", "\"").replace("&#39;", "'")
					.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
		}
	}

	/** 照页面第一处 window.injs.HEAD…(…) 的写法调用；HEAD 是方法名，可带实参开头以挑出某一处，如 "bridgeShowNavRightInfo(1" */
	static void play(WebView webView, String html, String head) {
		int at = html.indexOf("window.injs." + head + (head.contains("(") ? "" : "("));
		assertTrue("page has no window.injs." + head, at >= 0);
		int open = html.indexOf('(', at);
		List<Object> args = new ArrayList<>();
		Matcher m = ARG.matcher(html).region(open + 1, html.length());
		while (m.lookingAt()) {
			args.add(m.group(1) != null ? m.group(1).replaceAll("\\\\(.)", "$1") : (Object) Integer.valueOf(m.group(2)));
			m.region(m.end(), html.length());
		}
		assertTrue("call not closed: " + head, html.charAt(m.regionStart()) == ')');
		// Skipping the 12 characters of window.injs. leaves the method name up to the opening
		// parenthesis.
		call(webView, html.substring(at + 12, open), args.toArray());
	}
}
