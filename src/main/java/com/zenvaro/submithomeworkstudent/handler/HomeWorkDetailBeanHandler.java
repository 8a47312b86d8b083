/*
 * Parses the homework-detail response. A true "success" flag sends the raw JSON through Gson into
 * a HomeWorkDetailBean. A false one yields an ErrorBean holding the server's "message" text.
 */
package com.zenvaro.submithomeworkstudent.handler;

import com.google.gson.Gson;
import com.zenvaro.submithomeworkstudent.bean.ErrorBean;
import com.zenvaro.submithomeworkstudent.bean.HomeWorkDetailBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取作业详情handler
 */
public class HomeWorkDetailBeanHandler extends BaseJSONObjectHandler {

    @Override
    public Object parseJSON(String json) {
        Object object = null;
        try {
            JSONObject jObject = new JSONObject(json);
            boolean success = jObject.getBoolean("success");
            if (success) {
                HomeWorkDetailBean homeWorkDetailBean = new HomeWorkDetailBean();

                Gson gson = new Gson();
                homeWorkDetailBean = gson.fromJson(json, HomeWorkDetailBean.class);
                object = homeWorkDetailBean;
            } else {
                // 错误处理
                ErrorBean err = new ErrorBean();
                String message = jObject.getString("message");
                err.message = message;
                object = err;
            }
        } catch (JSONException e) {
            // 错误处理
            ErrorBean err = new ErrorBean();
            object = err;
        }
        return object;
    }
}
