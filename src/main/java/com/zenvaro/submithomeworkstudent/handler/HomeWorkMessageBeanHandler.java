/*
 * Reads the homework-message response: when the boolean "success" is true, Gson fills a
 * HomeWorkMessageListBean from the whole string; otherwise an ErrorBean gets the "message" value.
 * Malformed JSON, a missing "success" or "message", and any runtime failure from Gson all end in
 * an ErrorBean with no message.
 */
package com.zenvaro.submithomeworkstudent.handler;

import com.google.gson.Gson;
import com.zenvaro.submithomeworkstudent.bean.ErrorBean;
import com.zenvaro.submithomeworkstudent.bean.HomeWorkMessageListBean;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeWorkMessageBeanHandler extends BaseJSONObjectHandler {


    @Override
    public Object parseJSON(String json) {
        Object object = null;
        try {
            JSONObject jObject = new JSONObject(json);
            boolean success = jObject.getBoolean("success");
            if (success) {
                HomeWorkMessageListBean homeWorkMessageListBean = new HomeWorkMessageListBean();
                Gson gson = new Gson();
                homeWorkMessageListBean = gson.fromJson(json, HomeWorkMessageListBean.class);
                object = homeWorkMessageListBean;
            } else {
                // 错误处理
                ErrorBean errorBean = new ErrorBean();
                // A false "success" without a "message" key throws here and falls into the
                // JSONException branch.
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
