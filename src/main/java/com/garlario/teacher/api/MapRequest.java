/*
 * Volley request that reads a response body into a MapBean of string properties, using GET unless
 * another method is given.
 */
package com.garlario.teacher.api;

import com.garlario.teacher.bean.MapBean;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class MapRequest extends BeanRequest<MapBean> {

	public MapRequest(String path, VolleyResponseAdapter<MapBean> respListener) {
		super(path, respListener, Method.GET);
	}

	public MapRequest(String path, VolleyResponseAdapter<MapBean> respListener, int httpMethod) {
		super(path, respListener, httpMethod);
	}

	public MapRequest(String path, VolleyResponseAdapter<MapBean> respListener, int httpMethod, String contentType) {
		super(path, respListener, httpMethod, contentType);
	}

	@Override
	protected MapBean parse(String content) {
		MapBean mb = new MapBean();
		try {
			if( content.equals("") ) {
				content = "{\"Message\": \"\"}";
			}
			Type type = new TypeToken<Map<String, String>>(){}.getType();
			Map<String, String> data = gson.fromJson(content, type);
			mb.setProps(data);
		} catch ( Exception e ) {
			Map<String, String> p = new HashMap<String, String>();
			p.put("data", content);
			mb.setProps(p);
		}
		return mb;
	}

}
