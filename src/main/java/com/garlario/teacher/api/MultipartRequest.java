/*
 * Volley POST request that uploads one file or an array of files, plus an optional JSON-serialized
 * bean, as a multipart body built with Apache MultipartEntity. getBody rebuilds the entity from
 * the stored parts each time, and getHeaders adds device, version and bearer token headers. The
 * first line of the response is handed to the listener. Errors are rewritten by deliverError so a
 * 403 reports the server's Message text. setBean must be called before the request is sent for the
 * bean part to be included.
 */
package com.garlario.teacher.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.garlario.teacher.AppContext;
import com.garlario.teacher.bean.UserBean;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class MultipartRequest extends Request<String> {
	private MultipartEntity entity = new MultipartEntity();

	
	/**
	 * Timeout in milliseconds (50 seconds), used by both the constructors and getRetryPolicy.
	 */
	int SOCKET_TIMEOUT = 50000;

	public static final String PARAM_ACCESS_TOKEN = "Authorization";
	private static final String PARAM_VERSION_CODE = "x-client-version";
	private static final String PARAM_DEVICES_FAMILY = "x-device-family";

	private File mFilePart;
	private final Response.Listener<String> mListener;
	private final String mStringPart;
	private File[] mFileParts;
	/**
	 * Every file part, single or multiple, is sent under this same name.
	 */
	private static final String FILE_PART_NAME = "file";
	private static final String STRING_PART_NAME = "text";
	protected String mRequestBody;
	protected String mRequestKey;
	/**
	 * The original error, saved by deliverError and read by getErrorMessage.
	 */
	private VolleyError error;
	
	protected Gson gson;
	
	/**
	 * 单文件上传
	 */
	public MultipartRequest(String url, Response.ErrorListener errorListener,
			Response.Listener<String> listener, File file, String stringPart) {
		super(Method.POST, url, errorListener);
		super.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
			        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		
		// Gson with a Date adapter, used by setBean to serialize the bean.
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(Date.class, new DateDeserializer()); 
		gson = builder.create();
		
		mListener = listener;
		mFilePart = file;
		this.mStringPart = stringPart;
	}
	
	/**
	 * 多文件上传
	 */
	public MultipartRequest(String url, Response.ErrorListener errorListener,
			Response.Listener<String> listener, File[] files, String stringPart) {
		super(Method.POST, url, errorListener);
		super.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
			        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(Date.class, new DateDeserializer()); 
		gson = builder.create();
		mListener = listener;
		mFileParts = files;
		this.mStringPart = stringPart;
	}

	@Override
	public RetryPolicy getRetryPolicy() {
	    return new DefaultRetryPolicy(SOCKET_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
	        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
	}
	
	/**
	 * Builds a new entity on each call, so a retried request sends each part once. getBody runs
	 * before getBodyContentType, which then reads the new entity's boundary.
	 */
	private void buildMultipartEntity() {
		entity = new MultipartEntity();
		// The bean part is added only after setBean has produced non-empty JSON, under the key
		// given there.
		if( mRequestBody != null && !mRequestBody.equals("")) {
			
			try {
				entity.addPart(mRequestKey, new StringBody(mRequestBody,	Charset.forName("utf-8")));
			} catch (UnsupportedEncodingException e) {
				VolleyLog.e("UnsupportedEncodingException");
			}
		}
		
		// Both file fields are checked, though each constructor sets only one of them.
		if (mFilePart != null) {
			entity.addPart(FILE_PART_NAME, new FileBody(mFilePart));
		}
		if (mFileParts != null) {
			for (File file : mFileParts) {
				entity.addPart(FILE_PART_NAME, new FileBody(file));
			}
		}
		
	}

	@Override
	public String getBodyContentType() {
		// Carries the boundary of the current entity, which must be the one whose bytes getBody
		// produced.
		return entity.getContentType().getValue();
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// The inherited headers are not merged; only the headers put here are sent, and the token
		// only when a user is logged in.
		super.getHeaders();
		Map<String, String> headers = new HashMap<String, String>();
		headers.put(PARAM_DEVICES_FAMILY, "Android");
		headers.put(PARAM_VERSION_CODE, AppContext.getInstance().getVersionCode());
		UserBean userBean = AppContext.getInstance().getLoggedUser();
		if (userBean != null) {
			headers.put(PARAM_ACCESS_TOKEN, "Bearer "
					+ userBean.getAccess_token());
		}
		return headers;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// The whole body is buffered in memory; on an IOException the bytes written so far are
		// still returned.
		buildMultipartEntity();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			entity.writeTo(bos);
		} catch (IOException e) {
			VolleyLog.e("IOException writing to ByteArrayOutputStream");
		}
		return bos.toByteArray();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String result = "Uploaded";
		InputStream is;
		InputStreamReader isr;

		try {
			is = new ByteArrayInputStream(response.data);
			isr = new InputStreamReader(is, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			result = br.readLine();
			
			br.close();
			isr.close();
			is.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return Response.success(result, getCacheEntry());
	}

	@Override
	public void deliverError(VolleyError error) {
		// The listener receives a new VolleyError carrying just the text from getErrorMessage, not
		// the original response.
		this.error = error;
	    super.deliverError(new VolleyError(getErrorMessage()));
	}

	public String getErrorMessage() {
		String info = null;
		try {
			// For a 403 the body is read, and its Message field is used if it is JSON, otherwise
			// the raw body; for example, {"Message":"Token expired"} yields Token expired. With no
			// network response the exception is caught and the fallback below applies.
			if( 403 == error.networkResponse.statusCode ) {
				info = new String( error.networkResponse.data );
				try {
					JSONObject jo = new JSONObject(info);
					info = "" + jo.getString("Message");
				} catch (JSONException e) {
				}
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		// Falls back to the original error's message when no text was found.
		if(info == null || info.equals("") ) {
			info = error.getMessage();
		}
		return info;
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}

	public void setBean(String parentName, Serializable bean) {
		// Serializes the bean now, so later changes to it are not sent; buildMultipartEntity adds
		// it under parentName.
		mRequestKey = parentName;
		mRequestBody = gson.toJson(bean);
	}
	/**
	 * Uses "body" as the part name.
	 */
	public void setBean(Serializable bean) {
		setBean("body", bean);
	}

}
