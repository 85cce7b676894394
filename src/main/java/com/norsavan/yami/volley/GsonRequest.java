/*
 * Sends a form-encoded POST through Volley and turns the reply into a caller-chosen class with one
 * shared Gson. parseNetworkResponse runs on a Volley worker thread and decodes the body with the
 * charset from the response headers. deliverResponse then hands the object to the listener.
 * Charset and JSON syntax failures become a ParseError.
 */
package com.norsavan.yami.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

/**
 * 以表单 POST 参数，用 Gson 把返回的 JSON 解析成 clazz；解析不了的返回交给 errorListener。
 */
public class GsonRequest<T> extends Request<T> {

	/**
	 * Gson is thread-safe, so all requests share one instance across Volley's worker threads.
	 */
	private static final Gson mGson = new Gson();
	private final Class<T> mClazz;
	private final Map<String, String> mHeaders;
	private final Map<String, String> mParams;
	private final Response.Listener<T> mListener;

	public GsonRequest(String url, Class<T> clazz, Map<String, String> headers,
			Response.Listener<T> listener, Response.ErrorListener errorListener,
			Map<String, String> params) {
		super(Method.POST, url, errorListener);
		mClazz = clazz;
		mHeaders = headers;
		mListener = listener;
		mParams = params;
		// 缓存键只有 URL，不含表单参数：不缓存，也不让同一 URL 的请求排队等前一个的缓存
		setShouldCache(false);
	}

	@Override
	public Map<String, String> getHeaders() {
		return mHeaders != null ? mHeaders : Collections.<String, String> emptyMap();
	}

	@Override
	protected Map<String, String> getParams() {
		// Volley form-encodes this map as the body, and a null map sends no body.
		return mParams;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// parseCharset falls back to ISO-8859-1 when the Content-Type header names no charset.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// An empty body makes Gson return null, which reaches the listener as a null response,
			// so listeners check for null.
			return Response.success(mGson.fromJson(json, mClazz),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}
}
