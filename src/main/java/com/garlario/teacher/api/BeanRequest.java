/*
 * Builds a Volley request against the API host, collects body data through addParam and setBean,
 * and adds device, version and token headers. On the network thread it decodes the answer, lets
 * the adapter check its status, then parses it with Gson into the adapter's declared type, which
 * goes back to the same adapter on delivery. Body data must be set before the request is queued,
 * since Volley reads it when sending.
 */
package com.garlario.teacher.api;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.garlario.teacher.AppConfig;
import com.garlario.teacher.AppContext;
import com.garlario.teacher.bean.UserBean;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to the school's web API: the path is relative to AppConfig.getHostUrl(), the body is
 * the params as a form, or the bean (else the params) as JSON, and the answer is parsed into the
 * adapter's type.
 */
public class BeanRequest<T extends Serializable> extends Request<T> {

	protected Gson gson;
	protected VolleyResponseAdapter<T> mResponseAdapter;
	private final String mContentType;
	/**
	 * Form fields keep insertion order; adding a key again overwrites its value.
	 */
	private final Map<String, String> mParams = new LinkedHashMap<String, String>();
	private Serializable mBean;

	public BeanRequest(String path, VolleyResponseAdapter<T> respListener, int httpMethod) {
		this(path, respListener, httpMethod, "json");
	}

	/**
	 * contentType is "json" or "x-www-form-urlencoded".
	 */
	public BeanRequest(String path, VolleyResponseAdapter<T> respListener, int httpMethod, String contentType) {
		// The path is appended as is, so it should not begin with "/", as the host already ends in
		// one.
		super(httpMethod, AppConfig.getHostUrl() + path, respListener);
		mResponseAdapter = respListener;
		mContentType = contentType;
		// Dates in answers go through DateDeserializer; the pattern set here shapes dates written
		// into JSON bodies.
		gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer())
				.setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
	}

	public void addParam(String key, String value) {
		mParams.put(key, value);
	}

	public void addParam(String key, int value) {
		mParams.put(key, String.valueOf(value));
	}

	public void setBean(Serializable bean) {
		mBean = bean;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return mParams;
	}

	@Override
	public String getBodyContentType() {
		return "application/" + mContentType + "; charset=utf-8";
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// In form mode the bean is ignored and Volley encodes getParams; in JSON mode a set bean
		// wins, otherwise the params go out as a flat JSON object.
		if (!"json".equals(mContentType)) {
			return super.getBody();
		}
		try {
			return gson.toJson(mBean != null ? mBean : mParams).getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * The same headers as MultipartRequest sends: the token only when a user is logged in.
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A fresh map each call, so the token follows whatever login is stored when the request is
		// sent.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("x-device-family", "Android");
		headers.put("x-client-version", AppContext.getInstance().getVersionCode());
		UserBean userBean = AppContext.getInstance().getLoggedUser();
		if (userBean != null) {
			headers.put(MultipartRequest.PARAM_ACCESS_TOKEN, "Bearer " + userBean.getAccess_token());
		}
		return headers;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// Falls back to UTF-8 when the response headers name no charset.
			String content = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
			// The adapter may rewrite the body or throw a VolleyError, which is passed on as this
			// request's error; any other failure, including a bad cast in parse, becomes a
			// ParseError.
			content = mResponseAdapter.processResultStatus(content);
			return Response.success(parse(content), HttpHeaderParser.parseCacheHeaders(response));
		} catch (VolleyError e) {
			return Response.error(e);
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	/**
	 * Turns the body into the type that the adapter's subclass fixes; a String adapter gets the
	 * body as it is.
	 */
	@SuppressWarnings("unchecked")
	protected T parse(String content) {
		// Needs the adapter to be a direct subclass with a concrete type argument, such as an
		// anonymous VolleyResponseAdapter<KGBean>; otherwise the cast to ParameterizedType fails.
		Type type = ((ParameterizedType) mResponseAdapter.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		if (type == String.class) {
			return (T) content;
		}
		return gson.fromJson(content, type);
	}

	@Override
	protected void deliverResponse(T response) {
		mResponseAdapter.onResponse(response);
	}
}
