/*
 * Adapts a Volley request's two callbacks into one set of overridable hooks. onResponse forwards
 * the parsed result to onSuccess, and onErrorResponse turns the VolleyError into a code and a
 * message for both onFailure overloads. Both paths end with onComplete, so a subclass can clean up
 * in one place. processResultStatus hands response text to the ResultStatusListener that each
 * adapter creates for itself.
 */
package com.garlario.teacher.api;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.garlario.teacher.AppContext;
import com.garlario.teacher.utils.StringUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VolleyResponseAdapter<T extends Serializable>
		implements Response.Listener<T>, Response.ErrorListener {

	private Context mContext;
	private boolean mDebug = false;
	private ResultStatusListener mResultStatusListener;

	public VolleyResponseAdapter(Context context) {
		mContext = context;
		mResultStatusListener = new ResultStatusListener();
	}

	public String processResultStatus(String content) throws VolleyError {
		return mResultStatusListener.process(content);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The code starts out as the readable message and is replaced by the HTTP status below
		String errorCode;
		// The offline message wins over timeout and other errors, unless a subclass returns true
		// from suppressNetworkWarning.
		if (!AppContext.getInstance().isNetworkConnected() && !suppressNetworkWarning()) {
			errorCode = "当前网络不可用，请检查网络设置";
		} else if (error instanceof TimeoutError) {
			errorCode = "网络不给力,请求超时了 :( ";
		} else {
			errorCode = error.getMessage();
		}

		String errorMessage = errorCode;
		if (!StringUtils.isEmpty(errorMessage)) {

		}

		// The HTTP body is read only when no message was found. If the body is JSON with a Message
		// field, that field becomes the message; otherwise the raw body text stays.
		if (errorMessage == null && error.networkResponse != null) {
			errorCode = String.valueOf(error.networkResponse.statusCode);
			String data = new String(error.networkResponse.data);
			errorMessage = data;
			try {
				JSONObject jsonObject = new JSONObject(data);
				errorMessage = jsonObject.getString("Message") + "";
			} catch (JSONException e) {
			}
		}
		// Both failure overloads run with the same code, then onComplete, so a subclass may
		// override either overload.
		onFailure(errorCode);
		onFailure(errorCode, errorMessage);
		onComplete();
	}

	protected boolean suppressNetworkWarning() {
		return false;
	}

	@Override
	public void onResponse(T response) {
		onSuccess(response);
		onComplete();
	}

	public abstract void onSuccess(T t);

	public void onFailure(String data) {

	}

	public void onFailure(String statusCode, String data) {

	}

	public void onComplete() {
	}
}
