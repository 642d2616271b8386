/*
 * Hook for pre-processing an upload response; the base version returns it unchanged.
 */
package com.garlario.teacher.api;

import com.android.volley.VolleyError;

public class ResultStatusListener {

    /**
     * 上传图片有返回错误时，子类重写该方法事先处理后返回
     */
    public String process(String jsonString) throws VolleyError {
        return jsonString;
    }

}
