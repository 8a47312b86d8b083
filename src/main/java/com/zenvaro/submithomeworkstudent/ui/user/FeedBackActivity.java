/*
 * Lists the user's earlier feedback with its replies and lets the user send a new message.
 * onCreate fetches the list once and fills the adapter. Sending posts the text together with a
 * Gson-built JSON of phone number, app version, device model and OS release. On success it appends
 * a local entry stamped with the current time and does not fetch the list again. Input is shaped
 * by a space-stripping filter, a 51-character length filter and a watcher that cuts text past 50.
 * One list field holds both fetched and sent entries and is handed to the adapter after each
 * change.
 */
package com.zenvaro.submithomeworkstudent.ui.user;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenvaro.submithomeworkstudent.MainApplication;
import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.adapter.FeedBackAdapter;
import com.zenvaro.submithomeworkstudent.bean.FeedBackBean;
import com.zenvaro.submithomeworkstudent.manager.UserManager;
import com.zenvaro.submithomeworkstudent.ui.ActivitySupport;
import com.zenvaro.submithomeworkstudent.util.CustomToast;
import com.zenvaro.submithomeworkstudent.util.LogUtil;
import com.zenvaro.submithomeworkstudent.view.LodingDialog;
import com.zenvaro.submithomeworkstudent.xutils.HttpUtils;
import com.zenvaro.submithomeworkstudent.xutils.exception.HttpException;
import com.zenvaro.submithomeworkstudent.xutils.http.HttpHandler;
import com.zenvaro.submithomeworkstudent.xutils.http.RequestParams;
import com.zenvaro.submithomeworkstudent.xutils.http.ResponseInfo;
import com.zenvaro.submithomeworkstudent.xutils.http.callback.RequestCallBack;
import com.zenvaro.submithomeworkstudent.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 * 
 */
public class FeedBackActivity extends ActivitySupport implements View.OnClickListener {

	private TextView header_tv_back;
	private TextView header_tv_title;
	private TextView btn_submit;
	private ListView feedUpListView;
	private EditText commentTv;
	/**
	 * Added as a list header in initView, before initData sets the adapter.
	 */
	View listViewHeader;
	private FeedBackAdapter adapter;
	private UserManager dao = null;
	/**
	 * Used only to build the systemInfo JSON in sendData; the success callback builds its own
	 * local entry.
	 */
	private FeedBackBean bean = null;
	private LodingDialog lodingDialog;
	private SimpleDateFormat formatter;
	private Date curDate;
	/**
	 * Backs the adapter; fetched items and sent items are both appended here in the order their
	 * replies arrive.
	 */
	private List<FeedBackBean> list;
	private HttpHandler<String> httpHandler;
	/**
	 * Read at send time and reused in the success callback, so the appended entry shows the posted
	 * text even though the box is cleared at once.
	 */
	private String message;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.user_feed_back_activity);
        initView();
		initData();
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_tv_back:
			hideKeyBoard();
			finish();
			break;

		case R.id.feed_up_ib_submit:
			// Trimmed so that text made only of whitespace counts as empty.
			message = commentTv.getText().toString().trim();  
			if(TextUtils.isEmpty(message)){
				CustomToast.showToast(FeedBackActivity.this,"请填写具体的内容.", Toast.LENGTH_SHORT);
			    return;
			}
			if (hasInternetConnected()) {
				sendData();
				// Cleared right after the request starts, before any reply arrives; message still
				// holds the sent text.
				commentTv.setText("");
			}
			break;
		default:
			break;
		}
	}
	TextWatcher textWatcher= new TextWatcher() {  
        // Set in beforeTextChanged to the CharSequence it receives, whose length afterTextChanged
        // tests against 50.
        private CharSequence temp;//监听前的文本  
        private int editStart;//光标开始位置  
        private int editEnd;//光标结束位置  
      
       @Override  
        public void onTextChanged(CharSequence s, int start, int before, int count) {  
            
        }                   
        @Override  
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {  
            temp = s;                 
        }                   
        @Override  
        public void afterTextChanged(Editable s) { 
            editStart = commentTv.getSelectionStart();  
            editEnd = commentTv.getSelectionEnd();  
            if (temp.length() > 50) {  
            	CustomToast.showToast(FeedBackActivity.this,"你输入的字数已经超过了限制！", Toast.LENGTH_SHORT);
                // Removes from one character before the selection start to the selection end:
                // typing a 51st character at the end gives editStart 51, and delete(50, 51) drops
                // it so 50 remain.
                s.delete(editStart-1, editEnd);  
                int tempSelection = editStart;  
                commentTv.setText(s);  
                commentTv.setSelection(tempSelection);  
            }  
        }  
    };  

	@Override
	public void initView() {
		header_tv_back = (TextView) findViewById(R.id.header_tv_back);
		header_tv_back.setOnClickListener(this);
		header_tv_title = (TextView) findViewById(R.id.header_tv_title);
		header_tv_title.setText("意见反馈");
		btn_submit = (TextView) findViewById(R.id.feed_up_ib_submit);
		btn_submit.setOnClickListener(this);
		commentTv = (EditText) findViewById(R.id.comment_et);
		commentTv.addTextChangedListener(textWatcher);
		// setFilters replaces the whole filter array, so the call below sets this length filter again
		// after its space filter. The watcher then trims the 51st character to keep 50.
		commentTv.setFilters( new InputFilter[]{new InputFilter.LengthFilter(51)});
		feedUpListView = (ListView) findViewById(R.id.feed_up_listview);
		listViewHeader = LayoutInflater.from(this).inflate(R.layout.back_head, null);
		feedUpListView.addHeaderView(listViewHeader);
		commentTv.setFilters(new InputFilter[] { 
			    new InputFilter() {
				
			    @Override  
			    public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
			        // An empty source is a deletion; returning null lets it through unchanged.
			        if (src.length() >= 1) {  
			        char[] temp = src.toString().toCharArray(); 
			        char[] tmp = new char[temp.length];
			        int j = 0; 
			        for (int i = 0; i < temp.length; i++) {  
			        if(temp[i] != 0x20){//去掉全部的空格  
			        	tmp[j] = temp[i];
			        	j++;
			        }
			     }
			        // Unfilled slots of tmp stay '\0', which trim removes with other leading and
			        // trailing control characters: "a b" becomes "ab\0" and then "ab".
			        return String.valueOf(tmp).trim(); 
		        }  
			        return null;  
		    }  
		}, new InputFilter.LengthFilter(51)}); 
	}

	@Override
	public void initData() {
		dao = UserManager.getInstance(FeedBackActivity.this);
		adapter = new FeedBackAdapter(FeedBackActivity.this);
		// The header was added in initView before this setAdapter call, an order that older
		// Android versions require.
		feedUpListView.setAdapter(adapter);
		// The pattern has four spaces between date and time. curDate is taken again when a sent
		// entry is appended, so it shows the time it was sent.
		formatter = new SimpleDateFormat("yyyy-MM-dd    HH:mm");
		curDate = new Date(System.currentTimeMillis());
		list = new ArrayList<FeedBackBean>();
	}
	
	/**
	 * Called once from onCreate; its handler is not stored, so onDestroy does not cancel this
	 * fetch.
	 */
	private void getData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", MainApplication.token);
		HttpUtils.getInstance().send(HttpRequest.HttpMethod.GET, "https://homework.server.example/api/feedback/lists", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(validateToken(responseInfo.result)){
					try {
						JSONObject result =  new JSONObject(responseInfo.result);
						if (result.getBoolean("success")) {
							// Each item must have all four string keys; a missing one throws,
							// items parsed before it stay in list, and setDatas is skipped.
							JSONArray data = result.getJSONArray("data");
							for(int i = 0;i<data.length();i++){
								FeedBackBean bean = new FeedBackBean();
								JSONObject object = data.getJSONObject(i);
								bean.createdTime = object.getString("createdTime");
								bean.message = object.getString("message");
								bean.reply = object.getString("reply");
								bean.replyTime = object.getString("replyTime");
								list.add(bean);
							}
							adapter.setDatas(list);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed fetch is only logged; the screen shows no message for it.
				LogUtil.i("yxj", msg);

			}
		});
	}	

	/**
	 * Left empty; loading goes through getData and sending through sendData.
	 */
	@Override
	public void getDataFromServer() {

	}
	
    public void sendData() {
		bean = new FeedBackBean();
		// The current user is looked up on each send to supply the phone number.
		bean.mobile = dao.queryByisCurrent().getMobile();
		bean.versionName = getApkVersion();
		bean.model = Build.MODEL;
		bean.osVersion = Build.VERSION.RELEASE;
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", MainApplication.token);
		// Gson omits null fields by default, so only the four fields set above appear in
		// systemInfo.
		params.addBodyParameter("systemInfo", toJson(bean));
		params.addBodyParameter("message", message);
		lodingDialog = LodingDialog.createDialog(this);
		httpHandler = HttpUtils.getInstance().send(HttpRequest.HttpMethod.POST,
				                   "https://homework.server.example/api/feedback/add", 
				                   params, new RequestCallBack<String>() {
			
					@Override
					public void onStart() {
						lodingDialog.show();
					}
							        
							        @Override
							        public void onSuccess(ResponseInfo<String> responseInfo) {
							        	lodingDialog.dismiss();
							        	if(validateToken(responseInfo.result)){
								        	String result = responseInfo.result;
								        	try {
												JSONObject object = new JSONObject(result);
												if(object.getBoolean("success")){
													 // The appended entry carries only message and
													 // createdTime; its reply fields stay unset.
													 FeedBackBean bean = new FeedBackBean();
													 bean.message = message;
													 curDate = new Date(System.currentTimeMillis());
													 bean.createdTime = formatter.format(curDate);
													 list.add(bean);
													 adapter.setDatas(list);
													 hideKeyBoard();
												}else{
													CustomToast.showToast(FeedBackActivity.this,"提交失败,请重新提交" , Toast.LENGTH_SHORT);
												}
											} catch (JSONException e) {
												e.printStackTrace();
												CustomToast.showToast(FeedBackActivity.this, "解析异常", Toast.LENGTH_SHORT);
											}
							        	}
							        }
							
							        @Override
							        public void onFailure(HttpException error, String msg) {
							            lodingDialog.dismiss();
							        	CustomToast.showToast(FeedBackActivity.this, "", Toast.LENGTH_SHORT);
							        }
							    });
		  
	}

	/** 将要发送的对象，转换为json串 */
	private String toJson(Object obj) {
		// A new Gson is built on each call.
		Gson gson = new Gson();
		String str = gson.toJson(obj);
		return str;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the latest send is held here, so that is the request cancelled.
		if(httpHandler!=null){
			httpHandler.cancel();
			httpHandler = null;
		}
		if(lodingDialog!=null){
			lodingDialog.cancel();
			lodingDialog = null;
		}
	}
	
    /**
     * 隐藏输入键盘
     */
	public void hideKeyBoard(){
		// The window token is taken from the feedback box, so no focused view is needed.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commentTv.getWindowToken(),0);
	}
}
