/*
 * Two AndroidTestCase methods try parsing a sample place response. testsub maps it through Gson
 * into a UserPlaceBean and prints its school array. test builds a JSONObject and checks a present
 * key and an absent one. Neither method asserts, so each passes unless parsing throws.
 */
package com.zenvaro.submithomeworkstudent.junitest;

import android.test.AndroidTestCase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvaro.submithomeworkstudent.bean.UserPlaceBean;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DemoTest extends AndroidTestCase {

    public void testsub(){
        Gson gson = new Gson();
        String json = "{\"success\":true,\"province\":[\"北京\",\"辽宁\",\"江苏\"],\"city\":[\"北京市\",\"南京市\",\"上海市\"],\"district\":[\"海淀区\",\"朝阳区\"],\"school\":[\"北京初级中学\",\"xxx中学\"]}";
        TypeToken<UserPlaceBean> type = new TypeToken<UserPlaceBean>() {
        };
        UserPlaceBean userPlaceBean = gson.fromJson(json, type.getType());
        List<String> schoolList = null;
        if (userPlaceBean != null) {
            // Arrays.asList wraps the array from getSchool in a fixed-size list so println shows
            // its elements; schoolList stays null if Gson returned null.
            schoolList = Arrays.asList(userPlaceBean.getSchool());
        }
        System.out.println(schoolList);


    }

    public void test() throws JSONException {
        String json = "{\"success\":true,\"province\":[\"北京\",\"辽宁\",\"江苏\"],\"city\":[\"北京市\",\"南京市\",\"上海市\"],\"district\":[\"海淀区\",\"朝阳区\"],\"school\":[\"北京初级中学\",\"xxx中学\"]}";
        JSONObject jsonObject = new JSONObject(json);
        jsonObject.has("success");
        jsonObject.has("oooo");
    }
}
