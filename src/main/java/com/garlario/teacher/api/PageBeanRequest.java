/*
 * GET request that parses the JSON body into the first type argument of the response adapter's
 * generic superclass.
 */
package com.garlario.teacher.api;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class PageBeanRequest<T extends Serializable> extends BeanRequest<T> {

	public PageBeanRequest(String path, VolleyResponseAdapter<T> respListener) {
		super(path, respListener, Method.GET);
	}

	@Override
	protected T parse(String content) {
		// 通过反射获取GT泛型的真实类型
		Type listenerClass = mResponseAdapter.getClass().getGenericSuperclass();
		
		// The adapter must subclass a parameterized type; otherwise the cast throws.
		Type pageBeanType = ((ParameterizedType) listenerClass).getActualTypeArguments()[0];

		return gson.fromJson(content, pageBeanType);
	}

}
