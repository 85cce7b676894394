/*
 * Sends a new comment as a Volley multipart/form-data POST. The body holds three text fields
 * (userId, cookId and content), then one JPEG file part for each non-null bitmap in Bimp.bmp, then
 * the closing boundary. Images are read from Bimp.bmp when getBody runs, not when the request is
 * constructed, so the list must still hold them at that point. The JSON reply is parsed with Gson
 * into clazz and handed to the listener.
 */
package com.norsavan.yami.comment;

import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.norsavan.yami.gallery.Bimp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class CommitCommentRequest<T> extends Request<T>{
	private static final String TAG = "CommitShareWallpaperRequest";

	/**
	 * Multipart bodies use CRLF line endings, both between headers and after each part's data.
	 */
	private static final String NEW_LINE = "\r\n";

	private final Gson gson = new Gson();

	private final Class<T> clazz;
	private final Response.Listener<T> listener;
	/* 测试下驱动参数 */

	private static final String KEY_CONTENT = "content";
	private String content;
	private static final String KEY_USERID = "userId";
	private final String userId;
	/**
	 * The replyId value is sent under the form field name "cookId".
	 */
	private static final String KEY_REPLYID = "cookId";
	private final String replyId;
	/* 待上传的文件 */
	@SuppressWarnings("unused")
	private final ArrayList<String> list;
	private ArrayList<byte[]> byteList;
	private static final String KEY_FILE = "images";
	/* 最大的请求次数 */
	private int MAX_RETRIES = 1;

	/* 数据边界 */
	private static final String BOUNDARY = "----WebKitFormBoundaryooknsNVGAEqLssSh";

	/**
	 * The request is always a POST; errors go to errorListener through the superclass.
	 */
	public CommitCommentRequest(String url, ArrayList<String> list, String content, 
			String replyId, Class<T> clazz, Response.Listener<T> listener,
			Response.ErrorListener errorListener, String userid) {
			// Responses are delivered through the listener field here.
			super(Method.POST, url, errorListener);
		this.clazz = clazz;
		this.listener = listener;
		this.list = new ArrayList<String>();
		// 添加文本字符串
		this.replyId = replyId;
		this.userId = userid;
		this.content = content;
		Log.d("xxx5", "content = " + content);
		Log.d("xxx5", "Bimp.tempSelectBitmap.size() = " + Bimp.bmp.size());
		Log.d("xxx5", "replyId = " + replyId);
	}

	/**
	 * Builds each part's text as a string first, then writes them in order into one byte stream. A
	 * text part looks like "--BOUNDARY\r\nContent-Disposition: form-data;
	 * name=\"userId\"\r\n\r\n42\r\n".
	 */
	@Override
	public byte[] getBody() throws AuthFailureError {
		// 开头的文本信息
		byte[] data1 = getTextData(KEY_USERID, userId).getBytes();
		// Calling getBytes() with no charset uses the platform's default encoding for the field
		// names and values.
		byte[] data2 = getTextData(KEY_REPLYID, replyId).getBytes();
		byte[] data3 = getTextData(KEY_CONTENT, content).getBytes();
		// 图片信息
		byteList = new ArrayList<byte[]>();

		// The file-part header is built once, so every image in one request carries the same
		// timestamped filename.
		byte[] data4 = getFileData().getBytes();
		for (int i = 0; i < Bimp.bmp.size(); i++) {
			// Null entries in Bimp.bmp are skipped and produce no file part.
			if (Bimp.bmp.get(i) == null) {
				continue;
			}
			byteList.add(bitmapToBytes(Bimp.bmp.get(i)));
		}
		// 结尾的文本信息
		byte[] data6 = getEnd().getBytes();
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			out.write(data1);
			out.write(data2);
			out.write(data3);
			// Each image is written as that shared header followed by its JPEG bytes.
			for (int i = 0; i < byteList.size(); i++) {
				Log.d("xxx5", "out.write(data4)");
				out.write(data4);
				out.write(byteList.get(i));
				// The NEW_LINE before the next "--" boundary ends this image's data.
				out.write(NEW_LINE.getBytes());
			}
			out.write(data6);
			return out.toByteArray();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		// This point is reached only after a write fails, in which case the body is null.
		return null;
	}

	/* 获取文本数据格式 */
	private String getTextData(String Key, String value) {
		// The field value is written unescaped between a blank line and a CRLF.
		StringBuffer sb = new StringBuffer();
		sb.append("--").append(BOUNDARY).append(NEW_LINE)
				.append("Content-Disposition: form-data; name=\"").append(Key)
				.append("\"").append(NEW_LINE).append(NEW_LINE).append(value)
				.append(NEW_LINE);
		return sb.toString();
	}

	/* File文件格式 */
	private String getFileData() {
		StringBuffer sb = new StringBuffer();
		sb.append("--").append(BOUNDARY).append(NEW_LINE)
				.append("Content-Disposition: form-data; name=\"")
				.append(KEY_FILE).append("\"; filename=\"")
				.append(getFileName()).append("\"").append(NEW_LINE)
				.append("Content-Type: application/octet-stream")
				.append(NEW_LINE).append(NEW_LINE);
		return sb.toString();
	}

	/* 结尾数据格式 */
	private String getEnd() {
		StringBuffer sb = new StringBuffer();
		// The closing delimiter is the boundary followed by "--". Every part before it already
		// ends with NEW_LINE.
		sb.append("--").append(BOUNDARY).append("--")
				.append(NEW_LINE).append(NEW_LINE);
		return sb.toString();
	}

	@Override
	public String getBodyContentType() {
		// The boundary here must match the one written into getBody's delimiters, or the server
		// cannot split the parts.
		return "multipart/form-data;" + " boundary=" + BOUNDARY;
	}

	/**
	 * Reads the whole file in 4 KB chunks into memory. It returns null if opening or reading
	 * fails.
	 */
	private byte[] fileToBytes(String filePath) {
		byte[] data = null;
		FileInputStream in = null;
		ByteArrayOutputStream out = null;
		try {
			in = new FileInputStream(new File(filePath));
			out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];// 每次读取4K
			int n = 0;
			while (-1 != (n = in.read(buffer))) {
				out.write(buffer, 0, n);
			}
			data = out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	private byte[] bitmapToBytes(Bitmap mBitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 is the highest JPEG quality, so the upload size follows the bitmap's size.
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	private String getFileName() {
		// The name is "test" followed by the current time in milliseconds and ".jpg".
		return "test" + System.currentTimeMillis() + ".jpg";
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> resp = null;
		try {
			// The body is decoded with the charset named in the response headers before Gson
			// parses it.
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			Log.d(TAG, "response json = " + json);
			// A decoding or JSON error becomes a ParseError response instead of an exception, so
			// it reaches the error listener.
			resp = Response.success(gson.fromJson(json, clazz),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "response error UnsupportedEncodingException:  " + e);
			resp = Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			Log.e(TAG, "response error JsonSyntaxException:  " + e);
			resp = Response.error(new ParseError(e));
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "response error IllegalArgumentException:  " + e);
			resp = Response.error(new ParseError(e));
		}
		return resp;
	}
}
