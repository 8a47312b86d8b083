/*
 * Runs the student login screen: a phone number and password are posted to the logon endpoint, and
 * on success the returned token goes into MainApplication.token while the user row is rewritten in
 * the UserManager store and marked current, before the user moves on to either the
 * profile-completion screen or MainActivity. On start, initData fills the fields from up to five
 * stored accounts and decrypts the first one's saved password. The drop-down popup lets the user
 * pick another stored account. The QQ and WeChat buttons hand off to their SDKs and set a flag in
 * MainApplication so later callbacks know the login began here. Back opens an exit dialog that
 * ends the whole process.
 */
package com.zenvaro.submithomeworkstudent.ui.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvaro.submithomeworkstudent.MainApplication;
import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.adapter.LoginListAdapter;
import com.zenvaro.submithomeworkstudent.bean.UserBean;
import com.zenvaro.submithomeworkstudent.listener.BaseUIListener;
import com.zenvaro.submithomeworkstudent.manager.UserManager;
import com.zenvaro.submithomeworkstudent.ui.ActivitySupport;
import com.zenvaro.submithomeworkstudent.ui.MainActivity;
import com.zenvaro.submithomeworkstudent.util.CustomToast;
import com.zenvaro.submithomeworkstudent.util.DES;
import com.zenvaro.submithomeworkstudent.util.LogUtil;
import com.zenvaro.submithomeworkstudent.util.StringUtil;
import com.zenvaro.submithomeworkstudent.view.LodingDialog;
import com.zenvaro.submithomeworkstudent.xutils.HttpUtils;
import com.zenvaro.submithomeworkstudent.xutils.exception.HttpException;
import com.zenvaro.submithomeworkstudent.xutils.http.HttpHandler;
import com.zenvaro.submithomeworkstudent.xutils.http.RequestParams;
import com.zenvaro.submithomeworkstudent.xutils.http.ResponseInfo;
import com.zenvaro.submithomeworkstudent.xutils.http.callback.RequestCallBack;
import com.zenvaro.submithomeworkstudent.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the header, buttons and drop-down arrow, and as the item
 * listener for the stored-account list shown inside the popup.
 */
public class LoginActivity extends ActivitySupport implements View.OnClickListener, AdapterView.OnItemClickListener{

	protected static final String TAG = "LoginActivity";

	/**布局组件*/
	private TextView header_tv_back = null;//返回文字
	private TextView header_tv_register = null;//注册文字
	private TextView header_tv_title = null;//标题文字
	private ImageView ib_down = null;//下拉小箭头按钮
	private EditText et_telephone = null;//手机号输入框
	private EditText et_pwd = null;//密码输入框
	private Button btn_submit = null;//登录提交按钮
	private TextView tv_forget = null;//忘记密码文字
	private ImageButton ib_weixin = null;//微信登录按钮
	private ImageButton ib_qq = null;//qq登录按钮

	/**qq登录回调*/
	private BaseUIListener uiListener = null;
	/**
	 * Created when the QQ button is pressed; onActivityResult hands the returned login data to it
	 * together with uiListener.
	 */
	private Tencent mTencent;// qq请操作类
	/**弹出窗口*/
	private PopupWindow pw = null;
	/**弹出窗口布局*/
	private View loginwindow;
	/**数据库*/
	private UserManager dao = null;
	/**加密解密*/
	private DES des = null;
	/**mainApp范文*/
	private MainApplication app = null;
	/**意图对象*/
	private Intent intent = null;
	/**所有登录过的用户*/
	private List<UserBean> userlist1 = null;
	/**电话号码*/
	private String telephone;
	/**密码*/
	private String pwd;
	/**等待对话框*/
	private LodingDialog lodingDialog = null;
	/**网络访问句柄*/
	private HttpHandler<String> httpHander = null;
	/**微信登录*/
	private IWXAPI api;

//================================================自带类----------------------------------------------------//*
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.user_login);

		 // initView must run first because initData writes into et_telephone and hides ib_down,
		 // which are both looked up in initView.
		 initView();//初始化组件控件
		 initData();//初始化数据
	 }

	//----------------------------初始化----------------------------------------->///*

	 /**初始化qq登录*/
	 private void initTencentSDK() {
		 // Tencent类是SDK的主要实现类，开发者可通过Tencent类访问腾讯开放的OpenAPI。
		 // 其中APP_ID是分配给第三方应用的appid，类型为String。    
		 mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",this.getApplicationContext());
	 }

	 /**微信登录准备*/
	 private void regToWx() {
		 // 通过WXAPIFactory工厂，获取IWXAPI的实例
		 api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		 // 将应用的appId注册到微信
		 api.registerApp("YOUR_WX_APP_ID");
	 }
	//----------------------------监听事件----------------------------------------->///*

	 @Override
	 public void onClick(View v) {
		 // A fresh local Intent is built per click; the field of the same name is only assigned in
		 // handlerSuccess.
		 Intent intent = new Intent();
		 switch (v.getId()) {
		 case R.id.header_tv_right://注册
			 intent.setClass(this, RegistActivity.class);
			 startActivity(intent);
			 break;

		 case R.id.login_ib_telephone_list://列表
			 showSelectNumberDialog();//显示选择电话号码的对话框
			 forceCloseInput(et_telephone);
			 break;

		 case R.id.login_ib_submit://登录提交
			 // Stored in fields because getDataFromServer and handlerSuccess read telephone and
			 // pwd from there rather than from the views.
			 telephone = et_telephone.getText().toString();
			 pwd = et_pwd.getText().toString();
			 // Validation comes first, so the empty-field toast appears even when offline;
			 // hasInternetConnected is only consulted once both fields are filled.
			 if(checkInputContent(telephone,pwd) && hasInternetConnected()){
				 getDataFromServer();
			 }

			 break;

		 case R.id.login_tv_forget_pwd://忘记密码
			 intent.setClass(this, GetBackPwdActivity.class);
			 startActivity(intent);
			 break;

		 case R.id.login_ib_weixin://微信

			 // Runs on every press, creating and registering the WeChat API object that loginInWx
			 // then reads through api.
			 regToWx();
			 if(hasInternetConnected()){
				 loginInWx();
			 }
			 break;

		 case R.id.login_ib_qq://qq

			 // Runs on every press so mTencent exists before loginInQQ and before any result
			 // reaches onActivityResult.
			 initTencentSDK();
			 if(hasInternetConnected()){
				 loginInQQ();
			 }
			 break;
		 }
	 }

	 /**qq登录*/
	 private void loginInQQ() {
		 // Kept in a field because onActivityResult passes the same listener to handleLoginData
		 // when the QQ result comes back.
		 uiListener = new BaseUIListener(mTencent, this);//qq登录回调对象
		 mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
		 // An already valid session is logged out first, so a fresh login with scope "all" is
		 // started in both branches.
		 if (!mTencent.isSessionValid()) {
			 mTencent.login(this, "all", uiListener);
		 } else {
			 mTencent.logout(this);
			 mTencent.login(this, "all", uiListener);
		 }
		 //设置标志，判断是从登录界面进行的qq登录
		 MainApplication.getInstance().setQqFrom(0);
	 }

	 /**微信登录*/
	 private void loginInWx() {
		 // Without the WeChat client only a toast is shown, and the origin flag in MainApplication
		 // is left unchanged.
		 if (!api.isWXAppInstalled()) {
			 CustomToast.showToast(this, "请先安装微信客户端", Toast.LENGTH_SHORT);
		 }else if(hasInternetConnected()){
			 //发送微信请求
			 SendAuth.Req req = new SendAuth.Req();
			 // Asks for the user-info scope; the state string travels with the request and is
			 // returned with the response.
			 req.scope = "snsapi_userinfo";
			 req.state = "JDSubmitHomeworkStudent";
			 api.sendReq(req);
			 //设置标志，判断是从登录界面进行的微信登录
			 MainApplication.getInstance().setWeixinFrom(0);
		 }
	 }

	 /**
	  * 判断用户输入的用户名和密码是否为空
	  * @param telephone2
	  * @param pwd2
	  * @return
	  */
	 private boolean checkInputContent(String telephone2, String pwd2) {
		 // Reads the views directly and trims them, so a phone number made only of spaces counts
		 // as empty and triggers the hint toast.
		 if(!TextUtils.isEmpty(et_telephone.getText().toString().trim()) ) {
			 if(!TextUtils.isEmpty(et_pwd.getText().toString().trim())) {
				 return true;
			 }
		 }
		 CustomToast.showToast(LoginActivity.this, R.string.login_hint_empty, Toast.LENGTH_SHORT);
		 return false;

	 }

	 /**弹出下拉选择框*/
	 @SuppressLint("NewApi") 
	 private void showSelectNumberDialog()
	 {
		 // The list lives inside loginwindow, which is inflated once in initView, so the same
		 // ListView and popup are reused on every open.
		 ListView listView = (ListView) loginwindow.findViewById(R.id.list);//查找列表
		 ListView Lv = initListView(listView);

		 if (Lv != null) {   
			 Lv.setSelector(new ColorDrawable(Color.TRANSPARENT));//设置按下的背景 透明色
			 Lv.setDivider(null); //去分割线
			 // Anchored directly under the phone field with no offset; its width was taken from
			 // that field in initListView.
			 pw.showAsDropDown(et_telephone, 0, 0);//显示位置
		 }
	 }

	 /**初始化listview弹框*/
	 private ListView initListView(ListView lv) {
		 lv.setBackgroundResource(R.drawable.gray_square_bottom_corner_bg);//设置背景
		 lv.setOnItemClickListener(this);//设置选项监听
		 // The popup is built only on the first open and takes et_telephone's width at that
		 // moment; later opens keep that width.
		 if(pw == null){
			 pw = new PopupWindow(loginwindow, et_telephone.getWidth(),
					 ViewGroup.LayoutParams.WRAP_CONTENT);
			 pw.setOutsideTouchable(true);
			 pw.setBackgroundDrawable(new BitmapDrawable());//让pw点击自身以外的地方消失
			 pw.setFocusable(true);//获取焦点
		 }
		 // A new adapter is bound on each open so it reflects userlist1 as it is now; it also
		 // receives pw, dao and both input fields.
		 lv.setAdapter(new LoginListAdapter(userlist1, LoginActivity.this, pw, dao, et_telephone, et_pwd));//绑定
		 return lv;
	 }
	 /**
	  * 初始化组件
	  */
	 @Override
	 public void initView() {
		 header_tv_back = (TextView) findViewById(R.id.header_tv_back);
		 // The back label is hidden; leaving this screen goes through onBackPressed and its exit
		 // dialog instead.
		 header_tv_back.setVisibility(View.GONE);
		 header_tv_register = (TextView) findViewById(R.id.header_tv_right);
		 header_tv_register.setVisibility(View.VISIBLE);
		 header_tv_register.setText(R.string.login_header_register);//注册
		 header_tv_register.setOnClickListener(this);
		 header_tv_title = (TextView) findViewById(R.id.header_tv_title);//标题
		 header_tv_title.setText(R.string.login_header_title);
		 ib_down = (ImageView) findViewById(R.id.login_ib_telephone_list);
		 ib_down.setOnClickListener(this);
		 et_telephone = (EditText) findViewById(R.id.login_et_telephone);//用户名
		 et_pwd = (EditText) findViewById(R.id.login_et_pwd);//密码
		 btn_submit = (Button) findViewById(R.id.login_ib_submit);
		 btn_submit.setOnClickListener(this);
		 tv_forget = (TextView) findViewById(R.id.login_tv_forget_pwd);//忘记密码
		 tv_forget.setOnClickListener(this);
		 ib_weixin = (ImageButton) findViewById(R.id.login_ib_weixin);//微信登录
		 ib_weixin.setOnClickListener(this);
		 ib_qq = (ImageButton) findViewById(R.id.login_ib_qq); //qq登录
		 ib_qq.setOnClickListener(this);
		 // 输入不能有空格，且限制输入长度为：最多20个字符
		 et_pwd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20),new InputFilter() {

			 @Override
			 public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				 // Only an insertion that is exactly one space is caught: typing a space is
				 // dropped, but pasting "a b" passes this check as one chunk.
				 if (source.toString().equals(" ")) {
					 CustomToast.showToast(LoginActivity.this, "密码不能含有空格", Toast.LENGTH_SHORT);
					 // The cursor is put back at the insertion point because the inserted text is
					 // being rejected.
					 et_pwd.setSelection(dstart);
					 return "";
				 }
				 // StringUtil.isCN judges the whole inserted chunk, so a rejection drops that
				 // entire chunk, not just one character.
				 if (StringUtil.isCN(source.toString())) {
					 et_pwd.setSelection(dstart);
					 CustomToast.showToast(LoginActivity.this, "密码不能含有中文",Toast.LENGTH_SHORT);
					 return "";
				 }
				 // Returning source unchanged accepts it; the LengthFilter ahead of this one has
				 // already capped the total at 20 characters.
				 return source;
			 }
		 }});

		 // Inflated only once, so the popup created in initListView and every later open share
		 // this one view.
		 if (loginwindow == null) {
			 loginwindow = this.getLayoutInflater().inflate(R.layout.login_select_listview, null);//从布局加载VIEW
		 }
		 // Any change to the phone number, including setText in initData and onItemClick, clears
		 // the password through filterTextWatcher.
		 et_telephone.addTextChangedListener(filterTextWatcher);
		 et_pwd.setOnKeyListener(new View.OnKeyListener() {

			 @Override
			 public boolean onKey(View v, int keyCode, KeyEvent event) {
				 // Reacts only to the key-down half of Enter, so one press starts at most one
				 // login.
				 if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
					 telephone = et_telephone.getText().toString();
					 pwd = et_pwd.getText().toString();
					 // Unlike the button path, emptiness is tested here without trimming.
					 if (!TextUtils.isEmpty(telephone) && !TextUtils.isEmpty(pwd) && hasInternetConnected()) {
						 getDataFromServer();
					 } else {
						 if (TextUtils.isEmpty(telephone)) {
							 et_telephone.requestFocus();
							 CustomToast.showToast(LoginActivity.this, getResources().getString(R.string.login_input_count1),Toast.LENGTH_SHORT);
							 return false;
						 }
						 if (TextUtils.isEmpty(pwd)) {
							 et_pwd.requestFocus();
							 CustomToast.showToast(LoginActivity.this, getResources().getString(R.string.login_input_psw1),Toast.LENGTH_SHORT);
							 return false;
						 }
					 }
					 // Enter is consumed whenever both fields are filled, including when offline,
					 // in which case this block shows no toast of its own.
					 return true;
				 }
				 return false;
			 } 
		 });

	 }


	 /**
	  * 刷新数据库信息，初始化数据
	  */
	 @Override
	 public void initData() {
		 app = getMainApplication();
		 dao = UserManager.getInstance(this);
		 try {
			 // If the instance cannot be created, the stack trace is printed and des stays unset.
			 des = DES.getInstance("YOUR_DES_KEY");//加密解密工具类
		 } catch (Exception e1) {
			 e1.printStackTrace();
		 }
		 // findAll's order decides which account is prefilled, because index 0 is treated as the
		 // latest.
		 List<UserBean> list = dao.findAll();
		 if(list != null){
			 if(list.size() == 0) {//本地只无数据
				 ib_down.setVisibility(View.INVISIBLE);
			 } else {
				 // Keeps at most five: for example, eight stored rows give subList(0, 5), which is
				 // a view backed by the original list.
				 if(list.size() > 5) {//本地有几条数据
					 userlist1 = list.subList(0, 5);
				 } else {
					 userlist1 = list;
				 }
				 // 显示最新电话号码
				 et_telephone.setText(userlist1.get(0).getMobile());
				 // The password is filled after the phone number because setting the phone number
				 // fires filterTextWatcher, which clears et_pwd.
				 String authcodepsw = des.authcode(userlist1.get(0).getPassword(), "DECODE", "YOUR_DES_KEY");//对上次登录的用户密码解密
				 et_pwd.setText(authcodepsw);
			 }
		 } else {
			 userlist1 = new ArrayList<UserBean>();
		 }
	 }

	 /**成功回调数据*/
	 private void handlerSuccess(ResponseInfo<String> responseInfo) {
		 // validateToken checks the raw body first; when it returns false, nothing else happens in
		 // this method.
		 if(validateToken(responseInfo.result)){
			 try {
				 JSONObject jsonObject = new JSONObject(responseInfo.result);
				 // getBoolean throws JSONException if "success" is missing, which ends in the JSON
				 // error toast below.
				 boolean success = jsonObject.getBoolean("success");
				 if(success) {//登录成功
					 // The token is stored statically before data is parsed, so it stays set even
					 // if the later steps fail.
					 MainApplication.token = jsonObject.getString("token");//保存token
					 String data = jsonObject.getString("data");//登录返回的数据
					 Gson gson = new Gson();
					 UserBean httpUserBean = gson.fromJson(data, new TypeToken<UserBean>(){}.getType());
					 //有网络时，需判断数据库中是否存在此用户的信息，如果存在则删除，再插入
					 UserBean localUser = dao.query(httpUserBean.getUserId());//查询当前用户是否存在
					 if(httpUserBean != null && localUser != null){
						 dao.delete(httpUserBean.getUserId());
					 }
					 // The saved password is the pwd the user typed, encrypted, not anything taken
					 // from the response.
					 String password = des.encrypt(pwd, "YOUR_DES_KEY");//加密后的用户密码
					 // Every row loses its current mark before add passes 1, so queryByisCurrent
					 // below finds this user.
					 dao.alterAllNotCurrent();
					 dao.add(httpUserBean.getUserId(), httpUserBean.getEasyId(), password, 
							 httpUserBean.getMobile(), 1, httpUserBean.getUserName(), 
							 httpUserBean.getPortrait(),System.currentTimeMillis()+"",MainApplication.token,
							 httpUserBean.getUnionId(),httpUserBean.getQqOpenId());
					 app.userBean = dao.queryByisCurrent();//获取保存到本地的此用户的信息

					 // An empty user name opens CompleteUserInfoActivity with from_login set;
					 // otherwise MainActivity opens with login set.
					 if(app.userBean != null && TextUtils.isEmpty(app.userBean.getUserName())) {
						 //如果返回的用户名为空，则为新用户，跳转到完善信息页面
						 intent = new Intent(this, CompleteUserInfoActivity.class);
						 intent.putExtra("from_login", true);
						 startActivity(intent);
					 } else {
						 //否则跳转到主界面
						 intent = new Intent(this, MainActivity.class);
						 intent.putExtra("login", true);
						 startActivity(intent);
					 }
				 } else {
					 CustomToast.showToast(this, jsonObject.getString("message"), Toast.LENGTH_SHORT);
				 }
			 } catch (JSONException e) {
				 e.printStackTrace();
				 CustomToast.showToast(this, R.string.gson_json_error, Toast.LENGTH_SHORT);
			 }
		 } 
	 }
	 /**
	  * 连接服务器获取数据
	  */
	 @Override
	 public void getDataFromServer() {
		 RequestParams params = new RequestParams();
		 params.addBodyParameter("mobile", telephone);
		 // The identity is fixed to student for every request from this screen.
		 params.addBodyParameter("identity", "student");
		 try {
			 // The password is URL-encoded before being added as a body parameter; UTF-8 is always
			 // supported by Java, so the catch below does not normally run.
			 params.addBodyParameter("password", URLEncoder.encode(pwd, "UTF-8"));//密码特殊处理
			 // A new dialog is created for each request; onDestroy cancels whichever one is
			 // current.
			 lodingDialog = LodingDialog.createDialog(this);//等待对话框
			 // The handle is kept so that onDestroy can cancel a request that is still running.
			 httpHander = HttpUtils.getInstance().send(HttpRequest.HttpMethod.POST, 
					 "https://homework.example/api/logon", params, new RequestCallBack<String>() {
				 @Override
				 public void onStart() {//开始时显示等待框
					 lodingDialog.show();
				 }
				 @Override
				 public void onSuccess(ResponseInfo<String> responseInfo) {
					 // The dialog is dismissed before handling, so it closes even when
					 // handlerSuccess only shows a toast.
					 lodingDialog.dismiss();
					 handlerSuccess(responseInfo);//处理成功返回数据
				 }
				 @Override
				 public void onFailure(HttpException error, String msg) {//失败提示服务器出错
					 LogUtil.e("SERVER_NET_ERROR", msg,error);
					 lodingDialog.dismiss();
					 CustomToast.showToast(LoginActivity.this, R.string.server_net_error, Toast.LENGTH_SHORT);
				 }
			 });
		 } catch (UnsupportedEncodingException e) {
			 e.printStackTrace();
		 }
	 }

	 //下边是电话的显示界面
	 @Override
	 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		 // position indexes userlist1 directly, matching the list that was handed to
		 // LoginListAdapter.
		 String telephone = userlist1.get(position).getMobile();//电话号码设置
		 et_telephone.setText(telephone);
		 // As in initData, the password is set after the phone number, since the phone-number
		 // change has just cleared et_pwd.
		 String psw = userlist1.get(position).getPassword();//密码设置，判断是否为空，不为空解密后显示
		 // A stored account without a password leaves et_pwd empty, as the watcher left it.
		 if(!TextUtils.isEmpty(psw)) {
			 String authcodepsw = des.authcode(psw, "DECODE", "YOUR_DES_KEY");
			 et_pwd.setText(authcodepsw);
		 }
		 pw.dismiss();
	 }

	 /**
	  * 监听 back 键事件
	  */
	 @Override
	 public void onBackPressed() {
		 // Back never simply closes this screen; it always asks for confirmation through
		 // exitDialog.
		 exitDialog();
	 }

	 /**
	  * 退出应用程序的提示对话框
	  */
	 private void exitDialog() {
		 final AlertDialog dialog = new AlertDialog.Builder(this).create();
		 // show() comes before setContentView because the custom layout is placed on the dialog's
		 // window, which is set up when the dialog is shown.
		 dialog.show();
		 Window window = dialog.getWindow();
		 window.setContentView(R.layout.exit_app_dialog);
		 Button btn_ok = (Button) window.findViewById(R.id.exit_btn);
		 btn_ok.setOnClickListener(new View.OnClickListener() {//退出程序
			 @Override
			 public void onClick(View v) {
				 // Ends the whole app, not only this screen: after finish and app.exit, the
				 // process is killed.
				 dialog.dismiss();
				 finish();
				 app.exit();
				 android.os.Process.killProcess(android.os.Process.myPid());
				 System.exit(1);
			 }
		 });
		 Button btn_cancel = (Button) window.findViewById(R.id.cancel_btn);
		 btn_cancel.setOnClickListener(new View.OnClickListener() {//取消退出
			 @Override
			 public void onClick(View v) {
				 dialog.dismiss();
			 }
		 });
	 }

	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Results with this request code are passed to the QQ SDK only when the result code also
		 // matches.
		 if (requestCode == 10100) {//请求码判断
			 if (resultCode == 10101) {//结果码判断
				 mTencent.handleLoginData(data, uiListener);
			 }
		 	super.onActivityResult(requestCode, resultCode, data);
		 }
	 }

	 @Override
	 public void onDestroy() {//删除句柄和等待对话框
		 super.onDestroy();
		 // Cancels the loading dialog and any login request started by getDataFromServer that is
		 // still running.
		 if(lodingDialog != null){
			 lodingDialog.cancel();
			 lodingDialog = null;
		 }
		 if(httpHander != null){
			 httpHander.cancel();
			 httpHander = null;
		 }
	 }
	 /**手机号改变时清空密码*/
	 private TextWatcher filterTextWatcher = new TextWatcher() {

		 @Override
		 public void onTextChanged(CharSequence s, int start, int before, int count) {
			 // Fires on every change, including setText from code, so any code that fills both
			 // fields must set the password after the phone number.
			 et_pwd.setText("");
		 }
		 @Override
		 public void beforeTextChanged(CharSequence s, int start, int count,
				 int after) {

		 }

		 @Override
		 public void afterTextChanged(Editable s) {

		 }
	 };

}
