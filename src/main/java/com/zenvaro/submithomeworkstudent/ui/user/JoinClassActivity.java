/*
 * Lets a student search for a class by a 6-character class number and then join it. The search
 * button sends a GET request with the token and the number, then turns the "data" object of the
 * reply into a ClassListBean with Gson. The result card is filled from that bean and shows either
 * the join button or the "added" marker. The join button posts the class number from that card
 * together with the current user's name. On success it sets RESULT_OK and finishes the activity.
 * Both requests share one non-cancelable loading dialog created in initView.
 */
package com.zenvaro.submithomeworkstudent.ui.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvaro.submithomeworkstudent.MainApplication;
import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.bean.ClassListBean;
import com.zenvaro.submithomeworkstudent.manager.UserManager;
import com.zenvaro.submithomeworkstudent.ui.ActivitySupport;
import com.zenvaro.submithomeworkstudent.util.BitmapHelp;
import com.zenvaro.submithomeworkstudent.util.CustomToast;
import com.zenvaro.submithomeworkstudent.util.LogUtil;
import com.zenvaro.submithomeworkstudent.view.LodingDialog;
import com.zenvaro.submithomeworkstudent.xutils.BitmapUtils;
import com.zenvaro.submithomeworkstudent.xutils.HttpUtils;
import com.zenvaro.submithomeworkstudent.xutils.exception.HttpException;
import com.zenvaro.submithomeworkstudent.xutils.http.RequestParams;
import com.zenvaro.submithomeworkstudent.xutils.http.ResponseInfo;
import com.zenvaro.submithomeworkstudent.xutils.http.callback.RequestCallBack;
import com.zenvaro.submithomeworkstudent.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加入班级主界面
 */
public class JoinClassActivity extends ActivitySupport {

    /**
     * The class fields are filled from the latest search result, and classNum is also the value
     * the join request sends.
     */
    private TextView headerTitle, headerBack, classNum, teacherName,
            className, subjectName, school;
    private Button joinClassBtn;
    private ImageView searchBtn, avatar;
    private EditText classNumInput;
    private View resultView, hintText, added;
    private LodingDialog loadDialog = null;
    private BitmapUtils headBitmapUtils;
    /**
     * Set from the latest search result and used only in the join-success toast.
     */
    private String joinClassName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join_class);
        this.initView();
        this.initData();
    }

    @Override
    public void onDestroy() {
        // The shared dialog is cancelled before super.onDestroy so it does not outlive the window.
        if (loadDialog != null) {
            loadDialog.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void initView() {
        headerTitle = (TextView) this.findViewById(R.id.header_tv_title);
        headerBack = (TextView) this.findViewById(R.id.header_tv_back);
        joinClassBtn = (Button) this.findViewById(R.id.join_class);
        added = this.findViewById(R.id.added);

        searchBtn = (ImageView) this.findViewById(R.id.search);
        classNumInput = (EditText) this.findViewById(R.id.class_num_input);

        resultView = this.findViewById(R.id.result);
        hintText = this.findViewById(R.id.hint_text);

        avatar = (ImageView) this.findViewById(R.id.avatar);
        classNum = (TextView) this.findViewById(R.id.class_num);
        teacherName = (TextView) this.findViewById(R.id.class_teacher_name);
        className = (TextView) this.findViewById(R.id.class_name);
        subjectName = (TextView) this.findViewById(R.id.class_subject_name);
        school = (TextView) this.findViewById(R.id.school);

        headBitmapUtils = BitmapHelp.getHeadPortrait(this);
        // The dialog is created once here and shown or dismissed by both requests, and the user
        // cannot cancel it.
        loadDialog = LodingDialog.createDialog(this);
        loadDialog.setCancelable(false);
    }

    @Override
    public void initData() {
        headerTitle.setText(R.string.join_class_title);
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JoinClassActivity.this.finish();
            }
        });

        joinClassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpUtils httpUtils = HttpUtils.getInstance();
                // A 10 000 ms timeout is set on the HttpUtils instance before each request.
                httpUtils.configTimeout(1000 * 10);
                if (!hasInternetConnected()) {
                    CustomToast.showToast(JoinClassActivity.this, R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT);
                } else {
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("token", MainApplication.token);
                    // The class number comes from the result card's TextView, not the input box,
                    // so the join always targets the class last shown by a search.
                    params.addBodyParameter("classNum", classNum.getText().toString());
                    UserManager dao = UserManager.getInstance(JoinClassActivity.this);
                    // The user name comes from UserManager's current-user query, and the result is
                    // dereferenced directly.
                    params.addBodyParameter("userName", dao.queryByisCurrent().getUserName());
                    httpUtils.send(HttpRequest.HttpMethod.POST, "https://homework.example/api/theClass/inJoin", params, new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            loadDialog.dismiss();
                            String result = responseInfo.result;
                            // Runs only when validateToken accepts the body. On "success" true the
                            // activity returns RESULT_OK with no intent data. Otherwise the
                            // server's "message" is shown. JSON errors are only logged.
                            if (validateToken(result)) {
                                try {
                                    JSONObject obj = new JSONObject(responseInfo.result);
                                    boolean ret = obj.getBoolean("success");
                                    if (ret) {
                                        CustomToast.showToast(JoinClassActivity.this, "成功加入" + joinClassName + "班级", Toast.LENGTH_SHORT);
                                        JoinClassActivity.this.setResult(Activity.RESULT_OK, null);
                                        JoinClassActivity.this.finish();
                                    } else {
                                        String errorMsg = obj.getString("message");
                                        CustomToast.showToast(JoinClassActivity.this, errorMsg, Toast.LENGTH_SHORT);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            loadDialog.dismiss();
                            LogUtil.e("SERVER_NET_ERROR", msg, error);
                            CustomToast.showToast(JoinClassActivity.this, R.string.server_net_error, Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onStart() {
                            loadDialog.show();
                        }
                    });
                }
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The soft keyboard is hidden first, so the toast or the result card is not
                // covered.
                inputMethodManager.hideSoftInputFromWindow(classNumInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Length is counted on the raw text. For example, "12345" or " 12345" with a
                // leading space fails this check in the first case and passes it in the second.
                if (classNumInput.getText().length() != 6) {
                    CustomToast.showToast(JoinClassActivity.this, R.string.class_input_first, Toast.LENGTH_SHORT);
                } else {
                    String classNumString = classNumInput.getText().toString();
                    HttpUtils httpUtils = HttpUtils.getInstance();
                    httpUtils.configTimeout(1000 * 10);
                    if (!hasInternetConnected()) {
                        CustomToast.showToast(JoinClassActivity.this, R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT);
                    } else {// 有网络
                        RequestParams params = new RequestParams();
                        params.addQueryStringParameter("token", MainApplication.token);
                        params.addQueryStringParameter("classNum", classNumString);
                        // Token and class number are sent as query parameters of a GET request.
                        httpUtils.send(HttpRequest.HttpMethod.GET, "https://homework.example/api/theClass/find", params, new RequestCallBack<String>() {

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                loadDialog.dismiss();
                                String result = responseInfo.result;
                                if (validateToken(result)) {
                                    try {
                                        JSONObject obj = new JSONObject(responseInfo.result);
                                        boolean ret = obj.getBoolean("success");
                                        if (ret) {

                                            Gson gson = new Gson();
                                            TypeToken<ClassListBean> type = new TypeToken<ClassListBean>() {
                                            };
                                            // Only the "data" object is turned into the bean, so
                                            // the success and message fields never reach Gson.
                                            JSONObject data = obj.getJSONObject("data");
                                            ClassListBean bean = gson.fromJson(data.toString(), type.getType());

                                            // Avatar, teacher name and school come from the class
                                            // creator nested in the bean.
                                            headBitmapUtils.display(avatar, bean.getCreator().getPortrait());
                                            classNum.setText(bean.getClassNum());
                                            teacherName.setText(bean.getCreator().getUserName());
                                            subjectName.setText(bean.getSubjectName());
                                            className.setText(bean.getClassName());
                                            joinClassName = bean.getClassName();
                                            school.setText(bean.getCreator().getSchool());

                                            // isJoined 0 shows only the join button and 1 shows
                                            // only the added marker. Any other value hides both.
                                            joinClassBtn.setVisibility(bean.getIsJoined() == 0 ? View.VISIBLE : View.GONE);
                                            added.setVisibility(bean.getIsJoined() == 1 ? View.VISIBLE : View.GONE);

                                            resultView.setVisibility(View.VISIBLE);
                                            hintText.setVisibility(View.GONE);
                                        } else {
                                            // An unsuccessful search hides the result card and
                                            // shows the hint text instead.
                                            resultView.setVisibility(View.GONE);
                                            hintText.setVisibility(View.VISIBLE);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                // A network failure is logged and toasted and leaves the previous
                                // result card unchanged.
                                loadDialog.dismiss();
                                LogUtil.e("SERVER_NET_ERROR", msg, error);
                                CustomToast.showToast(JoinClassActivity.this, R.string.server_net_error, Toast.LENGTH_SHORT);

                            }

                            @Override
                            public void onStart() {
                                loadDialog.show();
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * Requests here start from the click listeners set in initData, so this override does nothing.
     */
    @Override
    public void getDataFromServer() {

    }

}
