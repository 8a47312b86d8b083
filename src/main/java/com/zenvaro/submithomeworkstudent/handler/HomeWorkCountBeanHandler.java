/*
 * Turns a server response into either a HomeWorkCountBean or an ErrorBean. If the top-level
 * boolean "success" is true, Gson maps the whole string onto the bean; if it is false, the
 * response's "message" is copied into an ErrorBean. Because the return type is Object, the caller
 * has to tell the two results apart by type.
 */
package com.zenvaro.submithomeworkstudent.handler;

import com.google.gson.Gson;
import com.zenvaro.submithomeworkstudent.bean.ErrorBean;
import com.zenvaro.submithomeworkstudent.bean.HomeWorkCountBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业答题卡bean 解析
 */
public class HomeWorkCountBeanHandler extends BaseJSONObjectHandler {

    @Override
    public Object parseJSON(String json) {
        Object object = null;
        try {
            JSONObject jObject = new JSONObject(json);
            boolean success = jObject.getBoolean("success");
            if (success) {
                HomeWorkCountBean homeWorkCountBean = new HomeWorkCountBean();
                Gson gson = new Gson();
                homeWorkCountBean = gson.fromJson(json, HomeWorkCountBean.class);
                object = homeWorkCountBean;
            } else {
                // 错误处理
                ErrorBean errorBean = new ErrorBean();
                // getString throws JSONException when "message" is absent, so that case ends in
                // the catch and returns an ErrorBean with no message.
                String message = jObject.getString("message");
                errorBean.message = message;
                object = errorBean;
            }
        } catch (JSONException e) {
            // 错误处理
            ErrorBean errorBean = new ErrorBean();
            object = errorBean;
        }
        return object;
    }
}
