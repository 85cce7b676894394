/*
 * Volley POST request that uploads a user id and one image file as a multipart/form-data body,
 * then parses the JSON reply into the caller's class with Gson. getBody builds the body from three
 * string builders plus the file bytes, all split by the same BOUNDARY that getBodyContentType
 * announces, so the two must stay in step. Volley runs parseNetworkResponse off the main thread. A
 * parsed result then goes to deliverResponse, which forwards it to the listener; parse failures go
 * to the error listener instead.
 */
package com.norsavan.yami.personal;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;

public class CommitPersonalImageRequest<T> extends Request<T>{
	private final Response.Listener<T> listener;
	private final Gson gson = new Gson();
	private final Class<T> clazz;
	private int MAX_RETRIES = 1;
	
	/**
	 * Separates the parts of the body; if it appeared inside the image bytes or the user id, the
	 * server would split the body in the wrong place.
	 */
	private static final String BOUNDARY = "----WebKitFormBoundaryooknsNVGAEqLssSh";
	/**
	 * Multipart framing needs CRLF line ends, not a bare newline.
	 */
	private static final String NEW_LINE = "\r\n";
	private static final String TAG = "CommitShareWallpaperRequest";
	private static final String KEY_USERID = "userId";
	private static final String KEY_FILE = "image";
	
	private final String userId;
	private final String filePath;

	/**
	 * The file at filePath is not read here but each time getBody runs, so it must still exist
	 * when Volley sends the request.
	 */
	public CommitPersonalImageRequest(String url,String filePath,Class<T> clazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener,String userid) {
		super(Method.POST, url, errorListener);
		this.clazz = clazz;
		this.listener = listener;
		this.filePath = filePath;
		this.userId = userid;
	}
	
	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary="+BOUNDARY; 
	}
	
	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}
	
	@Override
	public byte[] getBody() throws AuthFailureError {
		// Parts are written in this order: the userId field, the image part header, the raw bytes,
		// then the closing delimiter. String.getBytes uses the platform default charset for the
		// text parts.
		byte[] userIdData = getTextData(KEY_USERID, userId).getBytes();
		byte[] fileBefore = getFileData().getBytes();
		// Null when the file can't be read; writing null then throws inside the try below, which
		// is caught, so getBody returns null.
		byte[] fileData = fileToBytes();
		byte[] end = getEnd().getBytes();
		
		ByteArrayOutputStream bos = null;
		byte[] data = null;
        try {
            // 将多段数据组合到一起
            bos = new ByteArrayOutputStream();
            bos.write(userIdData);
            bos.write(fileBefore);
            bos.write(fileData);
            bos.write(end);

            data = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bos != null) {
                	bos.close();
                }
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
		return data;
	}
	
	/**
	 * Builds one text field: key userId with value 42 gives --BOUNDARY, the Content-Disposition
	 * line with name="userId", an empty line, then 42 and CRLF.
	 */
	private String getTextData(String KEY,String value) {
		
		StringBuffer buff = new StringBuffer();

	    buff.append("--").append(BOUNDARY).append(NEW_LINE);
	    buff.append("Content-Disposition: form-data; name=\"")
	            .append(KEY).append("\"").append(NEW_LINE);
	    buff.append(NEW_LINE).append(value).append(NEW_LINE);
	    
	    return buff.toString();
	}
	
	/**
	 * Builds only the header of the image part; the file bytes follow straight after its blank
	 * line. The filename sent always comes from getFileName, not from filePath.
	 */
	private String getFileData() {
		StringBuffer buff = new StringBuffer();
	    buff.append("--").append(BOUNDARY).append(NEW_LINE);
	    buff.append("Content-Disposition: form-data; name=\"")
	            .append(KEY_FILE).append("\"; filename=\"")
	            .append(getFileName()).append("\"").append(NEW_LINE);
	    buff.append("Content-Type: application/octet-stream").append(NEW_LINE);
	    buff.append(NEW_LINE);
	    
	    return buff.toString();
	}
	
	/**
	 * The leading CRLF ends the image bytes, and the trailing -- after the boundary marks the last
	 * part.
	 */
	private String getEnd() {

	    StringBuffer buff = new StringBuffer();

	    buff.append(NEW_LINE).append("--").append(BOUNDARY).append("--")
	            .append(NEW_LINE).append(NEW_LINE);

	    return buff.toString();
	}
	
	/**
	 * Reads the whole file into memory in 4 KB chunks, stopping when read returns -1; on any
	 * exception it prints the trace and returns null.
	 */
	private byte[] fileToBytes() {
		FileInputStream in = null;
        ByteArrayOutputStream out = null;
        byte[] data = null;
        try {
        	in = new FileInputStream(new File(this.filePath));
        	out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            data = out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
            	if(in != null) {
            		in.close();
            	}
            	if(out != null) {
            		out.close();
            	}
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
        return data;
	}
	
	private String getFileName() {
		return "test.jpg";
	}
	
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> result = null;
        try {
            // Decodes with the charset named in the Content-Type header, falling back to Volley's
            // default when none is named.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            Log.d(TAG, "response json = " + jsonString);
            // An unknown charset name or malformed JSON becomes a ParseError sent to the error
            // listener; other exceptions are not caught here.
            result = Response.success(gson.fromJson(jsonString, clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "response error UnsupportedEncodingException:  " + e);
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "response error JsonSyntaxException:  " + e);
            result = Response.error(new ParseError(e));
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "response error IllegalArgumentException:  " + e);
            result = Response.error(new ParseError(e));
        }
        return result;
	}
}
