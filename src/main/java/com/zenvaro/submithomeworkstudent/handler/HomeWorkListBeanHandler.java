/*
 * Converts the homework-list response into a HomeWorkListBean when the boolean "success" is true,
 * otherwise into an ErrorBean carrying the response's "message". Malformed JSON, a missing key,
 * and any failure while mapping all end in an ErrorBean with no message, so this method returns a
 * bean rather than throwing.
 */
package com.zenvaro.submithomeworkstudent.handler;

import com.google.gson.Gson;
import com.zenvaro.submithomeworkstudent.bean.ErrorBean;
import com.zenvaro.submithomeworkstudent.bean.HomeWorkListBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业列表信息
 */
public class HomeWorkListBeanHandler extends BaseJSONObjectHandler {

    @Override
    public Object parseJSON(String json) {
        Object object = null;
        try {
            JSONObject jObject = new JSONObject(json);
            boolean success = jObject.getBoolean("success");
            if (success) {
                HomeWorkListBean homeWorkListBean = new HomeWorkListBean();
                Gson gson = new Gson();
                homeWorkListBean = gson.fromJson(json, HomeWorkListBean.class);
                object = homeWorkListBean;
            } else {
                // 错误处理
                ErrorBean errorBean = new ErrorBean();
                String message = jObject.getString("message");
                errorBean.message = message;
                object = errorBean;
            }
        } catch (JSONException e) {
            // 错误处理
            ErrorBean errorBean = new ErrorBean();
            object = errorBean;
        } catch (Exception e){
            ErrorBean errorBean = new ErrorBean();
            object = errorBean;
        }
        return object;
    }
}
