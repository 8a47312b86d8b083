/*
 * Shows the detail of one recommended answer and lets the student like it or comment on it. The
 * answer is loaded by a GET request keyed on the "answerId" intent extra; the parsed record is
 * kept in bean, and handleSuccess then fills the header, image, like names and comment rows.
 * doLike and sendComment post to the server, which returns the full updated like list or comment
 * list, and the same views are redrawn from it. The triangle marker and like_comment_layout
 * container are shown whenever either the like section or the comment section has content. Both
 * requests depend on bean being loaded first.
 */
package com.zenvaro.submithomeworkstudent.ui.interaction;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvaro.submithomeworkstudent.MainApplication;
import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.bean.InterActionBean;
import com.zenvaro.submithomeworkstudent.bean.InterActionBean.InterActionData;
import com.zenvaro.submithomeworkstudent.bean.InterActionBean.InterActionData.Comments;
import com.zenvaro.submithomeworkstudent.bean.InterActionBean.InterActionData.Praises;
import com.zenvaro.submithomeworkstudent.ui.ActivitySupport;
import com.zenvaro.submithomeworkstudent.ui.ImageDetailActivity;
import com.zenvaro.submithomeworkstudent.util.BitmapHelp;
import com.zenvaro.submithomeworkstudent.util.CustomToast;
import com.zenvaro.submithomeworkstudent.util.LogUtil;
import com.zenvaro.submithomeworkstudent.util.TimestampUtil;
import com.zenvaro.submithomeworkstudent.view.LodingDialog;
import com.zenvaro.submithomeworkstudent.xutils.BitmapUtils;
import com.zenvaro.submithomeworkstudent.xutils.HttpUtils;
import com.zenvaro.submithomeworkstudent.xutils.exception.HttpException;
import com.zenvaro.submithomeworkstudent.xutils.http.HttpHandler;
import com.zenvaro.submithomeworkstudent.xutils.http.RequestParams;
import com.zenvaro.submithomeworkstudent.xutils.http.ResponseInfo;
import com.zenvaro.submithomeworkstudent.xutils.http.callback.RequestCallBack;
import com.zenvaro.submithomeworkstudent.xutils.http.client.HttpRequest.HttpMethod;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailActivity extends ActivitySupport {
	private TextView headerTitle;

	private ImageView loadingImageView;

	private View loadbox ;

	private TextView headerBack;

	private AnimationDrawable animationDrawable;

	private FrameLayout frame_box ;
	
	/**
	 * Loader for the poster's avatar, created from BitmapHelp in initView.
	 */
	BitmapUtils headIconBitmapUtils;
	
	/**
	 * Loader for the answer photo, kept apart from the avatar loader so each can use its own
	 * BitmapHelp settings.
	 */
	BitmapUtils answerBitmapUtils;
	
	/**
	 * Set to true once a like request succeeds on this screen, so a second tap is refused even
	 * though bean's own praise flag is not updated.
	 */
	private boolean isPraise ;

	ImageView avatar;
	
	TextView teacherName;
	
	TextView time;
	
	TextView question;
	
	TextView recommand;
	
	ImageView answer;
	
	ImageView btnLike;
	
	ImageView btnComment;
	
	TextView likes;
	
	LinearLayout commentList;
	
	/**
	 * Answer record parsed from the detail response; stays null until the first successful load,
	 * and doLike and sendComment read its answerId.
	 */
	InterActionBean.InterActionData bean;
	
	ImageView interactionTriangle;
	
	private RelativeLayout like_comment_layout;
	
	private LinearLayout likeBtnLayout;
	
	private LinearLayout commentBtnLayout;
	
	View likeLayout;
	
	View commentLayout;
	
	private LayoutInflater mInflater;
	
	private EditText commentInput ;
	
	private TextView commentSend ;
	
	/**
	 * Bottom-anchored comment input dialog, built once in initDialog and reused for every comment.
	 */
	private Dialog input;
	
	/**
	 * Non-cancelable progress dialog shown while a comment is being sent.
	 */
	private LodingDialog loadDialog;
	
	private HttpHandler<String> httpHandler; // xutils中的Http请求，用于取消http操作
	
	View zan_comment_line;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interaction_message_detail);
		// 初始化视图
		this.initView();
		// 初始化数据
		this.initData();
		// initView must run before this call, because the request shows loadbox and starts
		// animationDrawable, which initView looks up.
		this.getDataFromServer();
	}

	@Override
	public void initView() {
		headerTitle = (TextView) this.findViewById(R.id.header_tv_title);
		headerBack = (TextView) this.findViewById(R.id.header_tv_back);
		headerTitle.setText(R.string.interaction);
		headerBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				finish();
			}
		});

		loadingImageView = (ImageView) findViewById(R.id.loadingImageView);
		// The loading image's background must be an AnimationDrawable in the layout, or this cast
		// fails.
		animationDrawable = (AnimationDrawable) loadingImageView.getBackground();
		loadbox = findViewById(R.id.loading);
		frame_box = (FrameLayout) findViewById(R.id.frame);

		// The dialog is built here, once, so doComment can show it at any time without a null
		// check.
		this.initDialog();
		
		// 头像BitmapUtils获取
		headIconBitmapUtils = BitmapHelp.getHeadPortrait(this);
		answerBitmapUtils = BitmapHelp.getPhotoBitmap(this);
		// 用于加载评论条目布局
		mInflater = LayoutInflater.from(this);
	
		loadDialog = LodingDialog.createDialog(this);
		// Back cannot dismiss the sending dialog; only the request callbacks close it.
		loadDialog.setCancelable(false);
		
		teacherName=(TextView) findViewById(R.id.teacher_name);
		avatar=(ImageView) findViewById(R.id.avatar);
		time=(TextView) findViewById(R.id.time);
		question=(TextView) findViewById(R.id.question);
		recommand=(TextView) findViewById(R.id.recommand);
		answer=(ImageView) findViewById(R.id.answer);
		btnLike=(ImageView) findViewById(R.id.btn_like);
		btnComment=(ImageView) findViewById(R.id.btn_comment);
		likes=(TextView) findViewById(R.id.likes);
		
		
		//点赞和评论
		interactionTriangle=(ImageView) findViewById(R.id.interaction_triangle);
		like_comment_layout=(RelativeLayout) findViewById(R.id.like_comment_layout);
		likeBtnLayout=(LinearLayout) findViewById(R.id.like_btn_layout);
		commentBtnLayout=(LinearLayout) findViewById(R.id.comment_btn_layout);
		//点赞列表
		likeLayout=findViewById(R.id.like_layout);
		//评论列表
		commentList=(LinearLayout) findViewById(R.id.comment_list);
		commentLayout=findViewById(R.id.comment_layout);
		
		// All like and comment sections start hidden and are revealed only when the loaded data
		// has likes or comments.
		interactionTriangle.setVisibility(View.GONE);
		like_comment_layout.setVisibility(View.GONE);
		commentLayout.setVisibility(View.GONE);
		likeLayout.setVisibility(View.GONE);
	}

	@Override
	public void initData() {

	}

	@Override
	public void getDataFromServer() {
		HttpUtils httpUtils = HttpUtils.getInstance();
		// The shared HttpUtils instance is set to a 10 000 ms timeout before each request.
		httpUtils.configTimeout(10 * 1000);
		// 判断是否联网
		if (!this.hasInternetConnected()) {
			// When offline no request is sent; the spinner is stopped and error view type 1 is
			// shown, with a retry action.
			this.stopAnimation();
			this.dataError(1);
		} else {
			loadbox.setVisibility(View.VISIBLE);
			animationDrawable.start();

			RequestParams params = new RequestParams();
			params.addQueryStringParameter("token", MainApplication.token);
			params.addQueryStringParameter("answerId", getIntent().getStringExtra("answerId"));
			httpUtils.send(HttpMethod.GET, "http://api.school.example/api/student/recommend/detail", params,
					new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					stopAnimation();
					String result = responseInfo.result;
					// If validateToken rejects the response, the method returns without showing
					// data or an error view.
					if (!validateToken(result)) {
						return;
					}
					try {
						JSONObject obj = new JSONObject(responseInfo.result);
						boolean ret = obj.getBoolean("success"); // 如果请求成功，返回相应的数据，否则提示错误信息
						if (ret) {
							Gson gson = new Gson();
							TypeToken<InterActionData> type = new TypeToken<InterActionData>() {
							};
							JSONObject data = obj.getJSONObject("data");
							// Gson maps the "data" object onto InterActionData through the
							// TypeToken; the result is stored in bean for the later like and
							// comment calls.
							bean = gson.fromJson(data.toString(), type.getType());
							handleSuccess(bean);
						} else {
							stopAnimation();
							// A response with success false and a body that fails to parse both
							// lead to error view type 0.
							dataError(0);
						}
					} catch (JSONException e) {
						stopAnimation();
						dataError(0);
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					stopAnimation();
					dataError(0);
					LogUtil.e("SERVER_NET_ERROR", msg, error);
				}

				@Override
				public void onStart() {

				}
			});
		}
	}
	
	/**
	 * Called only after a successful load; interActionItem is the same object stored in bean.
	 */
	protected void handleSuccess(final InterActionBean.InterActionData interActionItem) {
		// 头像部分
		headIconBitmapUtils.display(avatar, interActionItem.getPortrait());
		
		// 答案
		answerBitmapUtils.display(answer, interActionItem.getAnswer());
		// The URL is kept as the view's tag so the click listener below can pass it as "IMAGE_URL"
		// to ImageDetailActivity.
		answer.setTag(interActionItem.getAnswer()); 
		answer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 点击图片跳转到详情页面，讲图片url传入
				Intent imgIntent = new Intent(MessageDetailActivity.this, ImageDetailActivity.class);
				imgIntent.putExtra("IMAGE_URL", (String)v.getTag());
				MessageDetailActivity.this.startActivity(imgIntent);
			}
		});
		
		// 赞标记
		if (interActionItem.getIsPraise() == 0)
			btnLike.setImageResource(R.drawable.interaction_zan_normal);
		else
			btnLike.setImageResource(R.drawable.interaction_zan_icon);
		
		// 评论标记
		if (interActionItem.isCommented== 0)
			btnComment.setImageResource(R.drawable.interaction_coment_normal);
		else
			btnComment.setImageResource(R.drawable.interaction_conment_icon);
		
		teacherName.setText(interActionItem.getUserName());
		
		time.setText(TimestampUtil.formatDateToHHMM(interActionItem.getCreatedTime()));
		
		recommand.setText(interActionItem.getRecommendText());
		
		likeBtnLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A like is refused either when the server already marked it as liked or when a
				// like succeeded earlier on this screen; otherwise doLike sends one.
				if (interActionItem.getIsPraise() != 0 || isPraise) {
					btnLike.setImageResource(R.drawable.interaction_zan_icon);
					CustomToast.showToast(MessageDetailActivity.this, R.string.liked_already, Toast.LENGTH_SHORT);
				} else
					doLike();
			}
		});
		
		commentBtnLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The triangle and container are revealed before the input dialog opens, even
				// while the lists are still empty.
				interactionTriangle.setVisibility(View.VISIBLE);
				like_comment_layout.setVisibility(View.VISIBLE);
				doComment();
			}
		});
		
		List<Praises> appreciations = interActionItem.getPraises();
		// 点赞部分
		if (appreciations != null && appreciations.size() > 0 ) {
			likeLayout.setVisibility(View.VISIBLE);
			interactionTriangle.setVisibility(View.VISIBLE);
			like_comment_layout.setVisibility(View.VISIBLE);
			addItemZans(likes, appreciations);
		}
		
		
		// 评论部分
		List<Comments> comments = interActionItem.getComments();
		// 先清空，在添加评论
		commentList.removeAllViews();
		// 遍历评论列表，依次添加子View
		if ( comments != null && comments.size() > 0 ) {
			// Each comment becomes one inflated row, added in list order below the previous one.
			for (int i = 0; i < comments.size(); i++) {
				addItemComments(commentList, comments.get(i).getUserName(),
						comments.get(i).getComment(), 
						comments.get(i).getCreatedTime(),
						comments.get(i).getPortrait() );
			}
			commentLayout.setVisibility(View.VISIBLE);
			like_comment_layout.setVisibility(View.VISIBLE);
			interactionTriangle.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * Joins the likers' names with " , " and no trailing separator; for names A, B, C the loop
	 * appends "A", then " , B", then " , C", giving "A , B , C". An empty list gives "".
	 */
	private void addItemZans(TextView likes, List<Praises> appreciations) {
		likes.setText("");
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < appreciations.size(); i++) {
			sb.append(appreciations.get(i).getUserName());
			if (i < appreciations.size() - 1)
				sb.append(" , ");
		}
		likes.setText(sb.toString());
	}
	
	public void addItemComments(LinearLayout commentslist, String userName, String content, String date, String url) {
		// Rows are inflated without a parent and then added to commentslist, so each call appends
		// one row.
		View interactionItemComment = mInflater.inflate(R.layout.interaction_item_comment, null);
		// 用户名
		TextView itemName =  (TextView) interactionItemComment.findViewById(R.id.item_name);
		itemName.setText(userName);
		
		// 评论内容
		TextView itemContent = (TextView) interactionItemComment.findViewById(R.id.item_content);
		itemContent.setText(content);
		
		// 评论时间
		TextView itemDate = (TextView) interactionItemComment.findViewById(R.id.item_date);
		// The comment date goes through the same HH:MM formatter as the answer's time.
		itemDate.setText(TimestampUtil.formatDateToHHMM(date));
		commentslist.addView(interactionItemComment); 
	}
	
	/**
	 * Reads bean directly, so it must only be called after a successful load; every caller is a
	 * listener set after the load.
	 */
	public void doLike() {
		String answerId = bean.getAnswerId();
		HttpUtils httpUtils = HttpUtils.getInstance();
		httpUtils.configTimeout(10 * 1000);
		// 判断是否联网
		if (this.hasInternetConnected()) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", MainApplication.token);
			params.addBodyParameter("answerId", answerId);
			// The handler is kept so onDestroy can cancel a like request that is still in flight.
			httpHandler = httpUtils.send(HttpMethod.POST, "http://api.school.example/api/student/recommend/praise", params,
					new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					if (!validateToken(result)) {
						return;
					}
					try {
						JSONObject obj = new JSONObject(responseInfo.result);
						boolean ret = obj.getBoolean("success"); // 如果请求成功，返回相应的数据，否则提示错误信息
						if (ret) {
							isPraise = true;
							Gson gson = new Gson();
							TypeToken<List<Praises>> type = new TypeToken<List<Praises>>() {
							};
							// On success "data" holds the whole updated list of likers, not only
							// the new one, so it replaces the displayed list and bean's list.
							JSONArray data = obj.getJSONArray("data");
							List<InterActionBean.InterActionData.Praises> list = gson.fromJson(data.toString(), type.getType());
							refreshLike(list, true);
							bean.setPraises(list);
						} else {
							// A refused like restores the unliked state with the existing list and
							// then shows the server's "message" text.
							removeLike();
							String errorMsg = obj.getString("message");
							CustomToast.showToast(MessageDetailActivity.this, errorMsg, Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// A failed request is treated the same as a refused one: the button goes back
					// to its unliked state.
					removeLike();
					LogUtil.e("SERVER_NET_ERROR", msg, error);
					CustomToast.showToast(MessageDetailActivity.this,
							R.string.server_net_error, Toast.LENGTH_SHORT);
				}

				@Override
				public void onStart() {

				}
			});
		}
	}
	
	/**
	 * Clears bean's praise flag and redraws the like section with the current list in unliked
	 * mode.
	 */
	private void removeLike() {
		List<InterActionBean.InterActionData.Praises> likeList = bean.getPraises();
		bean.setIsPraise(0);
		refreshLike(likeList, false);
	}
	
	/**
	 * add selects between the liked state (filled icon, tap only shows a toast) and the unliked
	 * state (normal icon, tap calls doLike again); the list then decides whether the names line is
	 * shown.
	 */
	private void refreshLike(List<InterActionBean.InterActionData.Praises> list, boolean add) {
		if (add) {
			btnLike.setImageResource(R.drawable.interaction_zan_icon);
			interactionTriangle.setVisibility(View.VISIBLE);
			like_comment_layout.setVisibility(View.VISIBLE);
			btnLike.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CustomToast.showToast(MessageDetailActivity.this, R.string.liked_already, Toast.LENGTH_SHORT);
				}
			});
		} else {
			interactionTriangle.setVisibility(View.GONE);
			like_comment_layout.setVisibility(View.GONE);
			btnLike.setImageResource(R.drawable.interaction_zan_normal);
			btnLike.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					doLike();
				}
			});
		}
		// The list check runs after the add branch, so a non-empty list shows the triangle and
		// container again even after the unliked branch has hidden them.
		if (list != null && list.size() > 0) {
			likeLayout.setVisibility(View.VISIBLE);
			interactionTriangle.setVisibility(View.VISIBLE);
			like_comment_layout.setVisibility(View.VISIBLE);
			addItemZans(likes, list);
		} else {
			likeLayout.setVisibility(View.GONE);
			// With no likes, the triangle and container copy the comment section's visibility, so
			// they stay visible only while comments are shown.
			interactionTriangle.setVisibility(commentLayout.getVisibility());
			like_comment_layout.setVisibility(commentLayout.getVisibility());
		}
	}
	
	public void doComment() {
		// The shown dialog keeps whatever text was typed earlier until a send succeeds.
		input.show();
	}
	
	private void initDialog() {
		// The anonymous Dialog overrides dismiss so the soft keyboard is closed whenever the
		// dialog goes away, including through the back key.
		input = new Dialog(this, R.style.InputDialog) {
			
			@Override
			public void onBackPressed() {
				dismiss();
				super.onBackPressed();
			}

			@Override
			public void dismiss() {
				if (getCurrentFocus() != null) {
					// 隐藏输入法
					((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).
						hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				super.dismiss();
			}
		};
		input.setContentView(R.layout.comment_input_dialog);
		View layout = input.findViewById(R.id.rlayout);
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// Measuring with UNSPECIFIED on both axes gives the layout's natural height, which then
		// becomes the window height.
		layout.measure(w, h);
		input.getWindow().getAttributes().gravity = Gravity.BOTTOM;
		input.getWindow().getAttributes().height = layout.getMeasuredHeight();
		// The window is pinned to the bottom of the screen and made as wide as getPhoneWith
		// reports.
		input.getWindow().getAttributes().width = getPhoneWith();

		commentInput = (EditText)input.findViewById(R.id.comment_et);
		commentSend = (TextView) input.findViewById(R.id.comment_send_tv);
		commentSend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is trimmed before checking and before sending; "  ok " is sent as "ok",
				// while input of only spaces shows a prompt instead.
				if (commentInput.getText().toString().trim().length() == 0)
					CustomToast.showToast(MessageDetailActivity.this,
							R.string.comment_input_first, Toast.LENGTH_SHORT);
				else
					sendComment(commentInput.getText().toString().trim());
			}
		});
	}
	
	/**
	 * Like doLike, this needs bean to be loaded and does nothing when offline.
	 */
	public void sendComment(String comment) {
		String answerId = bean.getAnswerId();
		HttpUtils httpUtils = HttpUtils.getInstance();
		httpUtils.configTimeout(10 * 1000);
		// 判断是否联网
		if (this.hasInternetConnected()) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", MainApplication.token);
			params.addBodyParameter("answerId", answerId);
			params.addBodyParameter("comment", comment);
			httpUtils.send(HttpMethod.POST, "http://api.school.example/api/student/recommend/comment", params,
					new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// The progress dialog opened in onStart is dismissed first on both success and
					// failure paths.
					loadDialog.dismiss();
					String result = responseInfo.result;
					if (!validateToken(result)) {
						return;
					}
					try {
						JSONObject obj = new JSONObject(responseInfo.result);
						boolean ret = obj.getBoolean("success"); // 如果请求成功，返回相应的数据，否则提示错误信息
						if (ret) {
							Gson gson = new Gson();
							TypeToken<List<Comments>> type = new TypeToken<List<Comments>>() {
							};
							// As with likes, "data" is the full comment list after the new
							// comment, so the rows are cleared and rebuilt from it.
							JSONArray data = obj.getJSONArray("data");
							List<InterActionBean.InterActionData.Comments> comments = gson.fromJson(data.toString(), type.getType());

							// 先清空，在添加评论
							commentList.removeAllViews();
							// 遍历评论列表，依次添加子View
							if ( comments != null && comments.size() > 0 ) {
								for (int i = 0; i < comments.size(); i++) {
									addItemComments(commentList, comments.get(i).getUserName(),
											comments.get(i).getComment(), 
											comments.get(i).getCreatedTime(),
											comments.get(i).getPortrait() );
								}
								commentLayout.setVisibility(View.VISIBLE);
								interactionTriangle.setVisibility(View.VISIBLE);
								like_comment_layout.setVisibility(View.VISIBLE);
								btnComment.setImageResource(R.drawable.interaction_conment_icon);
							}
							// The input is cleared and the dialog closed only on success; on a
							// refusal the text stays so it can be sent again.
							bean.setComments(comments);
							commentInput.setText("");
							input.dismiss();
						} else {
							String errorMsg = obj.getString("message");
							CustomToast.showToast(MessageDetailActivity.this, errorMsg, Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					loadDialog.dismiss();
					LogUtil.e("SERVER_NET_ERROR", msg, error);
					CustomToast.showToast(MessageDetailActivity.this,
							R.string.server_net_error, Toast.LENGTH_SHORT);
				}

				@Override
				public void onStart() {
					loadDialog.show();
				}
			});
		}
	}
	
	/**
	 * type is passed on to showExceptionView: 1 for no connection, 0 for server or parse failures;
	 * the retry callback removes the error view, shows the spinner and repeats the detail request.
	 */
	private void dataError(int type) {
		this.showExceptionView(frame_box, null, type, new ActivitySupport.SetText() {
			@Override
			public void onClick() {
				removeErrorView(frame_box);
				animationDrawable.start();
				loadbox.setVisibility(View.VISIBLE);
				getDataFromServer();
			}
		});
	}

	/**
	 * Stops the spinner frames and hides the loading box; called on every outcome of the detail
	 * request.
	 */
	private void stopAnimation() {
		animationDrawable.stop();
		loadbox.setVisibility(View.GONE);
	}
	
	@Override
	public void onDestroy() {

		// Both dialogs are cancelled so neither stays attached to the finishing activity's window.
		if (loadDialog != null)
			loadDialog.cancel();
		if (input != null)
			input.cancel();
		// Only the like request's handler is stored, so a detail or comment request still running
		// is not cancelled here.
		if (httpHandler != null) { // 取消http请求
			httpHandler.cancel();
			httpHandler = null;
		}
		
		super.onDestroy();
	}

}
