/*
 * Parses the response that supplies the next objective question into a NextQuestionBean when
 * "success" is true. When it is false, the result is an ErrorBean carrying the server's "message".
 * Only JSONException is caught, and it yields an ErrorBean without a message.
 */
package com.zenvaro.submithomeworkstudent.handler;

import com.google.gson.Gson;
import com.zenvaro.submithomeworkstudent.bean.ErrorBean;
import com.zenvaro.submithomeworkstudent.bean.NextQuestionBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客观题下一题数据handler
 */
public class NextQuestionBeanHandler extends BaseJSONObjectHandler {
    @Override
    public Object parseJSON(String json) {
        Object object = null;
        try {
            JSONObject jObject = new JSONObject(json);
            boolean success = jObject.getBoolean("success");
            if (success) {
                NextQuestionBean nextQuestionBean = new NextQuestionBean();
                Gson gson = new Gson();
                // fromJson reads the original string, not jObject, so bean fields are matched
                // against the response's top-level keys by name.
                nextQuestionBean = gson.fromJson(json, NextQuestionBean.class);
                object = nextQuestionBean;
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
        }
        return object;
    }
}
