/*
 * Loads one homework's detail from the server by id and shows its multiple-choice, photo-answer
 * and "other" sections, with a layout chosen by the homework status. While the status is "ready",
 * the student can also pick choices, upload answer photos and submit. Control runs onCreate →
 * initView → initDialog → initData → getDataFromServer → handlerSuccess, which builds the title,
 * then the choice, subjective and other sections, in that order. Tapping an add-picture button
 * stores that row's views and question id in fields; onActivityResult and uploadHeadFile later
 * read those fields, and isComplete blocks a second pick while an upload is running.
 * MainApplication.submitQuestionMap records which photo questions have an answer, and the static
 * isAnswer flag decides whether leaving the screen offers to save a draft through DraftManager.
 */
package com.zenvaro.submithomeworkstudent.ui.homework;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenvaro.submithomeworkstudent.MainApplication;
import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.adapter.HomeWorkChoiceListAdapter;
import com.zenvaro.submithomeworkstudent.bean.CorrectAudioBean;
import com.zenvaro.submithomeworkstudent.bean.CorrectTextBean;
import com.zenvaro.submithomeworkstudent.bean.ErrorBean;
import com.zenvaro.submithomeworkstudent.bean.HomeWorkDetailBean;
import com.zenvaro.submithomeworkstudent.bean.HomeworkDraftBean;
import com.zenvaro.submithomeworkstudent.bean.Objective;
import com.zenvaro.submithomeworkstudent.bean.ObjectiveBean;
import com.zenvaro.submithomeworkstudent.bean.OtherWorkBean;
import com.zenvaro.submithomeworkstudent.bean.SubjectiveBean;
import com.zenvaro.submithomeworkstudent.bean.UserBean;
import com.zenvaro.submithomeworkstudent.handler.HomeWorkDetailBeanHandler;
import com.zenvaro.submithomeworkstudent.manager.DraftManager;
import com.zenvaro.submithomeworkstudent.manager.NoticeManager;
import com.zenvaro.submithomeworkstudent.manager.UserManager;
import com.zenvaro.submithomeworkstudent.ui.ActivitySupport;
import com.zenvaro.submithomeworkstudent.ui.ImageDetailActivity;
import com.zenvaro.submithomeworkstudent.util.BitmapHelp;
import com.zenvaro.submithomeworkstudent.util.ClickUtil;
import com.zenvaro.submithomeworkstudent.util.CustomToast;
import com.zenvaro.submithomeworkstudent.util.LogUtil;
import com.zenvaro.submithomeworkstudent.util.StringUtil;
import com.zenvaro.submithomeworkstudent.util.Utility;
import com.zenvaro.submithomeworkstudent.view.JustifyTextView;
import com.zenvaro.submithomeworkstudent.view.LodingDialog;
import com.zenvaro.submithomeworkstudent.view.SelectPicPopupWindow;
import com.zenvaro.submithomeworkstudent.xutils.BitmapUtils;
import com.zenvaro.submithomeworkstudent.xutils.HttpUtils;
import com.zenvaro.submithomeworkstudent.xutils.exception.HttpException;
import com.zenvaro.submithomeworkstudent.xutils.http.RequestParams;
import com.zenvaro.submithomeworkstudent.xutils.http.ResponseInfo;
import com.zenvaro.submithomeworkstudent.xutils.http.callback.RequestCallBack;
import com.zenvaro.submithomeworkstudent.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SubmitHomework
 * @Description: 交作业
 */

public class SubmitHomeworkActivity extends ActivitySupport implements OnClickListener {

	// 头部
	private TextView headerBackTv;
	private TextView headerTitleTv;
	private TextView headerRightTv;
	// 客观题
	private LinearLayout choice_answer_list;
	private TextView objective_title;
	// 主观题
	private LinearLayout subjectivity_answer_list;
	private TextView subjective_title;
	// 其他
	private LinearLayout other_answer_list;
	private TextView other_title;
	// 题目分割线
	private View objectiveLine;
	private View subjectiveLine;
	// 接收服务器数据
	private HomeWorkDetailBean homeWorkDetailBean;
	// 未选答案的选择题位置
	private ArrayList<Integer> emptyChoices;
	/**
	 * Shows the server's rightRate; initTitle makes it visible only for statuses other than
	 * "ready" and "submitted".
	 */
	private LinearLayout resultLayout;
	// 作业名称
	private JustifyTextView workbookName;
	// 正确率
	private TextView correctResul;
	// InflateView
	private LayoutInflater mInflater;
	// 用户实体
	private UserBean userBean;
	// 已上传图片地址
	private Map<String, String> uploadPicMap;
	// manager
	private UserManager dao;
	// 作业id
	private String homeworkId;
	// 当前批改状态
	private String homeWorkStatus;
	// 导入加载相关
	private View loadbox;
	private AnimationDrawable animationDrawable;
	private FrameLayout frame_box;
	private ImageView loadingImageView;
	// 是否正在上传图片
	private boolean isComplete;
	// 当前批改状态
	private TextView correct_statues_tv;
	// 当前点击的加图按钮
	private ImageView selAddimg;
	// 当前显示的图片
	private ImageView selectImg;
	// 图片上传加载
	private ImageView loadingImg;
	/**
	 * Taken from the current loadingImg background at the start of each upload, so it always
	 * animates the row that started the upload.
	 */
	private AnimationDrawable animationUpload;
	// Bitmap
	private Bitmap bm;
	/**
	 * Path of the picked image file; set in the background task in onActivityResult and reused on
	 * upload success as the image view's tag.
	 */
	private String smallPath;
	/**
	 * Id of the question whose add button was tapped last; it is sent with the upload and used as
	 * the key in uploadPicMap and submitQuestionMap.
	 */
	private String questionId;
	/**
	 * Only the subjective add-picture handler assigns this, which is why the upload's onStart
	 * null-checks it before showing it.
	 */
	private RelativeLayout answerLaout;
	// 答题卡图片
	private BitmapUtils bitmapUtils;
	// 批改状态值
	public static final int RIGHTSTATUS_UNCORRECT = 0;
	public static final int RIGHTSTATUS_WRONG = 1;
	public static final int RIGHTSTATUS_RIGHT = 2;
	// 提交加载框
	private LodingDialog lodingDialog;
	// ListView
	private ListView correct_choice_answer_list;
	/**
	 * In the "ready" state this adapter holds the choice questions; getSelcetion(i) returns the
	 * answer chosen for row i, and both submit and saveDraft read it.
	 */
	private HomeWorkChoiceListAdapter choiceListAdapter;
	/* 用于判断是否被修改*/
	public static boolean isAnswer = false;
	// 弹出对话框
	private Dialog saveAlert;
	// 提示对话框相关
	private Button alertSaveBtn;
	private Button cancelBtn;
	// 消息过来发了一个新的广播
	private boolean isNewCorrect;
	private LinearLayout ansWerLayout;

	/**
	 * initView must run before initData, because initData's fetch and its callbacks use the cached
	 * views; emptyChoices must exist before any submit calls getSelectChoices.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submit_homework_detail);
		initView();
		initDialog();
		emptyChoices = new ArrayList<Integer>();
		initData();
	}

	@Override
	public void initView() {
		// 图片加载
		bitmapUtils = BitmapHelp.getPhotoBitmap(this);
		mInflater = LayoutInflater.from(this);
		// 头部
		headerBackTv = (TextView) findViewById(R.id.header_tv_back);
		headerTitleTv = (TextView) findViewById(R.id.header_tv_title);
		headerRightTv = (TextView) findViewById(R.id.header_tv_right);
		headerBackTv.setOnClickListener(this);
		headerRightTv.setText("提交");
		// The submit button stays hidden until handlerSuccess sees the server status "ready".
		headerRightTv.setVisibility(View.GONE);
		headerRightTv.setOnClickListener(this);
		// 题目分割线
		objectiveLine = findViewById(R.id.objective_line);
		subjectiveLine = findViewById(R.id.subjective_line);
		// 展示正确情况
		resultLayout = (LinearLayout) findViewById(R.id.result_layout);
		correct_statues_tv = (TextView) findViewById(R.id.correct_statues_tv);
		// 选择题
		correct_choice_answer_list = (ListView) findViewById(R.id.correct_choice_answer_list);
		choice_answer_list = (LinearLayout) findViewById(R.id.choice_answer_list);
		objective_title = (TextView) findViewById(R.id.objective_title);
		// 主观题
		subjectivity_answer_list = (LinearLayout) findViewById(R.id.subjectivity_answer_list);
		subjective_title = (TextView) findViewById(R.id.subjective_title);
		// 其他
		other_answer_list = (LinearLayout) findViewById(R.id.other_answer_list);
		other_title = (TextView) findViewById(R.id.other_title);
		// 加载
		loadbox = findViewById(R.id.loading_box);
		frame_box = (FrameLayout) findViewById(R.id.frame_box);
		loadingImageView = (ImageView) findViewById(R.id.loadingImageView);
		animationDrawable = (AnimationDrawable) loadingImageView.getBackground();
		// 作业信息
		workbookName = (JustifyTextView) findViewById(R.id.workbook_name_tv);
		correctResul = (TextView) findViewById(R.id.correct_result_tv);
	}

	@Override
	public void initData() {
		dao = UserManager.getInstance(this);
		userBean = dao.queryByisCurrent();
		// Reset on every initData so a change flag left by an earlier instance does not trigger
		// the save dialog here.
		isAnswer = false;
		// 接受作业id
		homeworkId = getIntent().getStringExtra("homeworkId");
		// 接收作业状态
		homeWorkStatus = getIntent().getStringExtra("homeworkType");
		// 收到是否更新批改的广播
		isNewCorrect = getIntent().getBooleanExtra("isNewCorrect", false);
		// The title comes from the status passed in the intent; handlerSuccess later replaces
		// homeWorkStatus with the server's value but does not retitle the header.
		if ("submitted".equals(homeWorkStatus)) {
			headerTitleTv.setText("已交作业详情");
		} else if ("ready".equals(homeWorkStatus)) {
			headerTitleTv.setText("交作业");
		} else if ("finished".equals(homeWorkStatus)) {
			headerTitleTv.setText("已批作业详情");
		} else if ("partCorrect".equals(homeWorkStatus)) {
			headerTitleTv.setText("部分批改作业详情");
		} else if ("notCorrect".equals(homeWorkStatus)) {
			headerTitleTv.setText("未批改作业详情");
		}
		choiceListAdapter = new HomeWorkChoiceListAdapter(this);
		correct_choice_answer_list.setAdapter(choiceListAdapter);
		// Maps questionId to the URL the upload response returned, so the delete-photo screen can
		// open a photo whose bean has no answer URL yet.
		uploadPicMap = new HashMap<String, String>();
		// 每次初始化数据都会初始化主观题跟其他题目的情况
		MainApplication.initSubmitQuestionMap();
		// 开始从服务器获取数据
		getDataFromServer();
	}

	/**
	 * 
	 * @Title: initDialog
	 * @Description: 初始化对话框
	 * @return void
	 * @throws
	 */
	private void initDialog() {
		// The dialog is 90% of getPhoneWith() wide, for example 1080 → (int)(1080 * 0.9) = 972;
		// Save calls saveDraft, which finishes the activity, and Cancel dismisses and finishes
		// without saving.
		saveAlert = new Dialog(this, R.style.SaveDialog);
		saveAlert.setContentView(R.layout.save_alert_dialog);
		saveAlert.getWindow().getAttributes().gravity = Gravity.CENTER;
		saveAlert.getWindow().getAttributes().width = (int) (getPhoneWith() * 0.9);
		alertSaveBtn = (Button) saveAlert.findViewById(R.id.save_btn);
		cancelBtn = (Button) saveAlert.findViewById(R.id.cancel_btn);
		alertSaveBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				saveDraft(SubmitHomeworkActivity.this);
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				saveAlert.dismiss();
				finish();
			}
		});
	}

	@Override
	public void getDataFromServer() {
		// With no connection the method does nothing: no loading view and no error view is shown.
		if (hasInternetConnected()) {
			loadbox.setVisibility(View.VISIBLE);
			animationDrawable.start();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("token", MainApplication.token);
			params.addQueryStringParameter("homeworkId", homeworkId);
			// The request carries the session token, the homework id and setRead=1 as query
			// parameters.
			params.addQueryStringParameter("setRead", "1");
			// 发送HTTP请求
			HttpUtils http = HttpUtils.getInstance();
			http.send(HttpRequest.HttpMethod.GET, "http://homework.school.example/api/student/homework/detail", params,
					new RequestCallBack<String>() {
				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// 判断Token是否有效
					if (validateToken(responseInfo.result)) {
						// The state-update broadcast goes out only when the activity was opened
						// with isNewCorrect and the token is valid; it repeats on every later
						// successful fetch, including retries and the reload after a photo
						// deletion.
						if (isNewCorrect) {
							Intent intent = new Intent();
							intent.setAction("com.zenvaro.submithomeworkstudent.action_update_homeworkstate");
							sendBroadcast(intent);
						}
						// Parsing and rendering happen only after validateToken accepts the body;
						// when it does not, the loading animation here is not stopped.
						handlerSuccess(responseInfo.result);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtil.e("SERVER_NET_ERROR", msg, error);
					// A network failure reaches handleFail with type 0, and server or data errors
					// use type 2.
					handleFail(getString(R.string.server_net_error), 0);
				}
			});
		}
	}

	/**
	 * 
	 * @Title: handlerSuccess
	 * @Description: 处理获取作业详情成功
	 * @param @param result
	 * @return void
	 * @throws
	 */

	protected void handlerSuccess(String result) {
		// HomeWorkDetailBeanHandler.parseJSON returns either a HomeWorkDetailBean or an ErrorBean;
		// any other result only hides the loading view.
		animationDrawable.stop();
		loadbox.setVisibility(View.GONE);
		HomeWorkDetailBeanHandler handler = new HomeWorkDetailBeanHandler();
		Object resultObject = handler.parseJSON(result);
		if (resultObject instanceof HomeWorkDetailBean) {
			homeWorkDetailBean = (HomeWorkDetailBean) resultObject;
			// All init methods read this field, so from here on the server's status, not the
			// intent extra, decides what each section shows.
			homeWorkStatus = homeWorkDetailBean.data.status;
			if ("ready".equals(homeWorkStatus)) {
				headerRightTv.setVisibility(View.VISIBLE);
			}
			if (homeWorkDetailBean == null) {
				handleFail("亲,加载出错了", 2);
			} else {
				// Order matters: initOtherAnswerList runs last and hides subjectiveLine when there
				// is no other work, overriding what initSubjectiveAnswerList set.
				initTitle();
				initChoiceAnswerList();
				initSubjectiveAnswerList();
				initOtherAnswerList();
			}
		} else if (resultObject instanceof ErrorBean) {
			ErrorBean errorBean = (ErrorBean) resultObject;
			handleFail(errorBean.message, 2);
		}
	}

	/**
	 * 
	 * @Title: handleFail
	 * @Description: 获取作业详情时处理失败信息
	 * @param @param message
	 * @param @param errortype
	 * @return void
	 * @throws
	 */
	protected void handleFail(String message, int errortype) {
		// The type code is passed unchanged to showExceptionView; the retry callback removes the
		// error view, restarts the loading animation and fetches again.
		animationDrawable.stop();
		loadbox.setVisibility(View.GONE);
		showExceptionView(frame_box, message, errortype, new SetText() {

			@Override
			public void onClick() {
				removeErrorView(frame_box);
				animationDrawable.start();
				loadbox.setVisibility(View.VISIBLE);
				// 从服务器重新加载数据
				getDataFromServer();
			}
		});
	}

	/**
	 * 
	 * @Title: initTitle
	 * @Description: 初始化头部信息
	 * @return void
	 * @throws
	 */
	private void initTitle() {
		// Reads data.origin.workbook.title and wraps it in 《》, e.g. "Math" becomes "《Math》".
		HomeWorkDetailBean.Origin originBean = homeWorkDetailBean.data.origin;
		String titleStr = "《" + originBean.workbook.title + "》";
		workbookName.setText(titleStr);
		// For "ready", the result layout is hidden and the status text shown; for "submitted",
		// both are hidden; for any other status, the correct rate is shown.
		if ("ready".equals(homeWorkStatus)) {
			resultLayout.setVisibility(View.GONE);
			correct_statues_tv.setVisibility(View.VISIBLE);
		} else {
			workbookName.setText(titleStr);
			if (!"submitted".equals(homeWorkStatus)) {
				resultLayout.setVisibility(View.VISIBLE);
				correct_statues_tv.setVisibility(View.GONE);
				correctResul.setText(homeWorkDetailBean.data.rightRate);
			} else {
				resultLayout.setVisibility(View.GONE);
				correct_statues_tv.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 
	 * @Title: initChoiceAnswerList
	 * @Description: 初始化客观题信息
	 * @return void
	 * @throws
	 */
	private void initChoiceAnswerList() {
		// Works in two modes: outside "ready", it builds read-only rows with the student's answer
		// and the correction; in "ready", it gives the list to the adapter so the student can
		// choose answers.
		int state = 0;
		List<ObjectiveBean> objectiveBeanList = homeWorkDetailBean.data.objective;
		if (objectiveBeanList == null || objectiveBeanList.size() == 0) {
			choice_answer_list.setVisibility(View.GONE);
			objectiveLine.setVisibility(View.GONE);
			objective_title.setVisibility(View.GONE);
		} else {
			// Only nulls are checked here, so an empty subjective list together with an empty or
			// null other work leaves the divider visible.
			if (homeWorkDetailBean.data.subjective == null && homeWorkDetailBean.data.otherWork == null) {
				objectiveLine.setVisibility(View.GONE);
			}
			if (!"ready".equals(homeWorkStatus)) {
				choice_answer_list.removeAllViews();
				for (int i = 0; i < objectiveBeanList.size(); i++) {
					final ObjectiveBean objectiveBean = objectiveBeanList.get(i);
					View v = mInflater.inflate(R.layout.homework_detail_choice_item, null);
					// 题号
					TextView choice_question_page = (TextView) v.findViewById(R.id.choice_question_name);
					choice_question_page.setText(objectiveBean.page + "页" + "第" + objectiveBean.problem + "题");
					// 正确答案
					LinearLayout rightAnswer = (LinearLayout) v.findViewById(R.id.choice_right_answers);
					ImageView answer_state = (ImageView) v.findViewById(R.id.choice_answer_state);
					// Reset for each row; an empty rightStatus counts as uncorrected, and a value
					// that is not numeric makes Integer.parseInt throw NumberFormatException.
					state = RIGHTSTATUS_UNCORRECT;
					if (StringUtil.notEmpty(objectiveBean.rightStatus)) {
						state = Integer.parseInt(objectiveBean.rightStatus);
					}
					if (RIGHTSTATUS_RIGHT == state) {
						answer_state.setImageDrawable(getResources().getDrawable(R.drawable.homework_student_work_right));
						rightAnswer.setVisibility(View.GONE);
					} else if (RIGHTSTATUS_WRONG == state) {
						// For a wrong answer, each character of the correct answer gets its own
						// chip, so "AC" becomes chips "A" and "C".
						answer_state.setImageDrawable(getResources().getDrawable(R.drawable.homework_student_work_wrong));
						rightAnswer.setVisibility(View.VISIBLE);
						String rightaAnswer = objectiveBean.correct;
						char chr[] = rightaAnswer.toCharArray();
						for (int j = 0; j < chr.length; j++) {
							View choice_answer_item_tv =
									mInflater.inflate(R.layout.homework_correct_choice_right_answer_item_textview, null);
							TextView question_choice_item_tv =
									(TextView) choice_answer_item_tv.findViewById(R.id.question_choice_item_tv);
							question_choice_item_tv.setText(String.valueOf(chr[j]));
							rightAnswer.addView(choice_answer_item_tv);
						}
					} else {
						// Uncorrected rows hide both the state icon and the right-answer chips.
						answer_state.setVisibility(View.GONE);
						rightAnswer.setVisibility(View.GONE);
					}
					// 你的答案
					LinearLayout choice_student_answers = (LinearLayout) v.findViewById(R.id.choice_student_answers);
					String answer = objectiveBean.answer;
					// An empty student answer stops this method with the "expired" error; rows
					// already added stay, and handlerSuccess still builds the subjective and other
					// sections after it.
					if (StringUtil.isEmpty(answer)) {
						handleFail("该作业已过期！", 2);
						return;
					}
					// The student's answer is split the same way as the correct one, one chip per
					// character.
					char chr[] = answer.toCharArray();
					for (int j = 0; j < chr.length; j++) {
						View choice_answer_item_tv = mInflater.inflate(R.layout.homework_correct_choice_answer_item_textview, null);
						TextView question_choice_item_tv =
								(TextView) choice_answer_item_tv.findViewById(R.id.question_choice_item_tv);
						question_choice_item_tv.setText(String.valueOf(chr[j]));
						choice_student_answers.addView(choice_answer_item_tv);
					}
					choice_answer_list.addView(v);
				}

			} else {
				if (objectiveBeanList != null && objectiveBeanList.size() > 0) {
					// The adapter receives the list together with homeworkId, and the ListView
					// height helper is called after refresh so it measures the new rows.
					choiceListAdapter.refresh(objectiveBeanList, homeworkId);
					Utility.setListViewHeightBasedOnChildren(correct_choice_answer_list);
				} else if (objectiveBeanList != null && objectiveBeanList.size() == 0) {
					choiceListAdapter.refresh(objectiveBeanList, homeworkId);
					handleFail(getString(R.string.empty_list), 2);
				}
			}
		}

	}

	/**
	 * 
	 * @Title: initSubjectiveAnswerList
	 * @Description: 初始化主观题信息
	 * @return void
	 * @throws
	 */
	private void initSubjectiveAnswerList() {
		// Builds one row per subjective question; each row shows the answer photo, the correction
		// state and a button that opens the correction detail, and in "ready" it also allows
		// uploading.
		int state = 0;
		subjectivity_answer_list.removeAllViews();
		List<SubjectiveBean> subjectiveBeanList = homeWorkDetailBean.data.subjective;
		if (subjectiveBeanList == null || subjectiveBeanList.size() == 0) {
			subjectivity_answer_list.setVisibility(View.GONE);
			subjectiveLine.setVisibility(View.GONE);
			subjective_title.setVisibility(View.GONE);
		} else {
			// The divider under this section is hidden only when the objective list is null, not
			// when it is empty.
			if (homeWorkDetailBean.data.objective == null) {
				subjectiveLine.setVisibility(View.GONE);
			}
			for (int i = 0; i < subjectiveBeanList.size(); i++) {
				final SubjectiveBean subjectiveBean = subjectiveBeanList.get(i);
				final View v = mInflater.inflate(R.layout.homework_detail_noanswer_choice_item, null);
				RelativeLayout answer_rlayout = (RelativeLayout) v.findViewById(R.id.answer_rlayout);
				// 页面数
				TextView choice_question_page = (TextView) v.findViewById(R.id.choice_question_page_tv);
				choice_question_page.setText(subjectiveBean.page + "页" + "第" + subjectiveBean.problem + "题");
				// 加照片
				final ImageView addPicImg = (ImageView) v.findViewById(R.id.add_pic_iv);
				final ImageView answerImg = (ImageView) v.findViewById(R.id.answer_pic_iv);
				final TextView checkCorrectTv = (TextView) v.findViewById(R.id.check_correct_tv);
				// In "ready", the add button shows and the answer container hides; in "submitted",
				// only the check button hides; any other status shows the photo, the check button
				// and the container.
				if ("ready".equals(homeWorkStatus)) {
					addPicImg.setVisibility(View.VISIBLE);
					answer_rlayout.setVisibility(View.GONE);
				} else if ("submitted".equals(homeWorkStatus)) {
					checkCorrectTv.setVisibility(View.GONE);
				} else {
					answerImg.setVisibility(View.VISIBLE);
					checkCorrectTv.setVisibility(View.VISIBLE);
					answer_rlayout.setVisibility(View.VISIBLE);
				}
				// 正确情况
				ImageView subjectivity_answer_state = (ImageView) v.findViewById(R.id.subjectivity_answer_state);
				subjectivity_answer_state.setVisibility(View.VISIBLE);
				state = RIGHTSTATUS_UNCORRECT;
				if (StringUtil.notEmpty(subjectiveBean.rightStatus)) {
					state = Integer.parseInt(subjectiveBean.rightStatus);
				}
				// A state of 3 uses the half-credit drawable; any value not handled here leaves
				// the indicator visible with the layout's default image.
				if (state == RIGHTSTATUS_UNCORRECT) {
					subjectivity_answer_state.setVisibility(View.GONE);
				} else if (RIGHTSTATUS_RIGHT == state) {
					subjectivity_answer_state.setVisibility(View.VISIBLE);
					subjectivity_answer_state.setImageDrawable(getResources().getDrawable(R.drawable.homework_student_detail_right));
				} else if (RIGHTSTATUS_WRONG == state) {
					subjectivity_answer_state.setVisibility(View.VISIBLE);
					subjectivity_answer_state.setImageDrawable(getResources().getDrawable(R.drawable.homework_student_detail_wrong));
				} else if (state == 3) {
					subjectivity_answer_state.setVisibility(View.VISIBLE);
					subjectivity_answer_state.setImageDrawable(getResources().getDrawable(R.drawable.homework_student_detail_dimidiate));
				}

				// 显示图片
				if (StringUtil.notEmpty(subjectiveBean.answer)) {
					answerImg.setVisibility(View.VISIBLE);
					addPicImg.setVisibility(View.GONE);
					answer_rlayout.setVisibility(View.VISIBLE);
				}
				// Each question starts as true only when the server already holds an answer; a
				// successful upload later sets it to true, and submitHomeWrok refuses while any
				// entry is false.
				if (StringUtil.notEmpty(subjectiveBean.answer)) {
					MainApplication.submitQuestionMap.put(subjectiveBean.questionId, true);
				} else {
					MainApplication.submitQuestionMap.put(subjectiveBean.questionId, false);
				}
				final CorrectAudioBean[] audioBeans = subjectiveBean.correctAudio;
				final CorrectTextBean[] textStrings = subjectiveBean.correctText;
				// Called even when the answer is empty; the loading of the image is left to
				// bitmapUtils.
				bitmapUtils.display(answerImg, subjectiveBean.answer);
				subjectivity_answer_list.addView(v);

				checkCorrectTv.setBackgroundResource(R.drawable.homework_detail_check_btn1);
				checkCorrectTv.setTextColor(getResources().getColor(R.color.nav_bg));

				// The flag is true when any audio or text correction exists; when there is none
				// and correct is empty, the button reads "查看我的作答" instead. The flag and the bean
				// go to HomeWorkAnswerPhotoActivity.
				final boolean hasInstructions;
				if ((audioBeans != null && audioBeans.length > 0) || (textStrings != null && textStrings.length > 0)) {
					hasInstructions = true;
				} else {
					hasInstructions = false;
					if (TextUtils.isEmpty(subjectiveBean.correct)) {
						checkCorrectTv.setText("查看我的作答");
					}
				}

				checkCorrectTv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SubmitHomeworkActivity.this, HomeWorkAnswerPhotoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("hasInstructions", hasInstructions);
						bundle.putSerializable("subjectiveBean", subjectiveBean);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				// 加号选择图片上传
				choice_question_page.setTag(subjectiveBean.problem);
				// The result of the picture picker arrives in onActivityResult, so this handler
				// stores the row's views and question id in fields first; request code 3 routes
				// the result to the upload branch.
				addPicImg.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 防快速点击
						if (!ClickUtil.isFastClick()) {
							// While an upload is running, isComplete is true and the tap is
							// dropped silently; the toast below appears only when
							// ClickUtil.isFastClick() reports true.
							if (!isComplete) {
								questionId = subjectiveBean.questionId;
								View parentView = (View) v.getParent();
								// The other views are found through the add button's parent, so
								// add_pic_iv, answer_pic_iv, the loading view and answer_rlayout
								// must share that direct parent.
								selectImg = (ImageView) parentView.findViewById(R.id.answer_pic_iv);
								selAddimg = (ImageView) v;
								loadingImg = (ImageView) parentView.findViewById(R.id.subjective_upload_loadingIv);
								answerLaout = (RelativeLayout) parentView.findViewById(R.id.answer_rlayout);
								Intent intent = new Intent(SubmitHomeworkActivity.this, SelectPicPopupWindow.class);
								intent.putExtra("key_photo_index", true);
								startActivityForResult(intent, 3);
							}
						} else {
							CustomToast.showToast(SubmitHomeworkActivity.this, "请等待上一张图片上传完成！", Toast.LENGTH_SHORT);
						}
					}
				});
				// 查看大图
				if ("ready".equals(homeWorkStatus)) {
					answerImg.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(SubmitHomeworkActivity.this, DeletePhotoActivity.class);
							if (StringUtil.notEmpty(subjectiveBean.answer)) {
								intent.putExtra("IMAGE_URL", subjectiveBean.answer);
							} else {
								// A photo uploaded in this session has no URL in the bean, so the
								// URL stored by uploadHeadFile is used instead.
								intent.putExtra("IMAGE_URL", uploadPicMap.get(subjectiveBean.questionId));
							}
							intent.putExtra("homeworkId", homeworkId);
							intent.putExtra("questionId", subjectiveBean.questionId);
							intent.putExtra("type", 1);
							startActivityForResult(intent, 1);
						}
					});
				} else {
					answerImg.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(SubmitHomeworkActivity.this, ImageDetailActivity.class);
							intent.putExtra("IMAGE_URL", subjectiveBean.answer);
							startActivity(intent);
						}
					});
				}
			}
		}

	}

	/**
	 * 
	 * @Title: initOtherAnswerList
	 * @Description: 初始化其他
	 * @return void
	 * @throws
	 */
	private void initOtherAnswerList() {
		// Other work is a single bean, not a list, so at most one row is built.
		other_answer_list.removeAllViews();
		int state = 0;
		final OtherWorkBean otherBean = homeWorkDetailBean.data.otherWork;
		if (otherBean == null) {
			other_answer_list.setVisibility(View.GONE);
			other_title.setVisibility(View.GONE);
			// Hiding subjectiveLine here overrides initSubjectiveAnswerList, because this method
			// runs after it.
			subjectiveLine.setVisibility(View.GONE);
		} else {
			if (StringUtil.notEmpty(otherBean.answer)) {
				MainApplication.submitQuestionMap.put(otherBean.questionId, true);
			} else {
				MainApplication.submitQuestionMap.put(otherBean.questionId, false);
			}
			final View v = mInflater.inflate(R.layout.homework_student_detail_other_item, null);
			final ImageView addOtherHWPic = (ImageView) v.findViewById(R.id.add_other_homework_pic_iv);
			final ImageView otherAnswerImg = (ImageView) v.findViewById(R.id.other_homework_answer_pic_iv);
			final TextView checkCorrectTv = (TextView) v.findViewById(R.id.check_correct_tv);
			final TextView otherHWNameTv = (TextView) v.findViewById(R.id.other_homework_name);
			final ImageView uploadLoading = (ImageView) v.findViewById(R.id.other_upload_loadingIv);
			otherHWNameTv.setText(otherBean.problem);
			ImageView otherHomewrok_answer_state = (ImageView) v.findViewById(R.id.other_homework_answer_state);
			otherHomewrok_answer_state.setVisibility(View.VISIBLE);
			// Unlike the other sections, state is not reset, but it only starts at 0 once per
			// call, so an empty rightStatus still means uncorrected.
			if (StringUtil.notEmpty(otherBean.rightStatus)) {
				state = Integer.parseInt(otherBean.rightStatus);
			}
			if (state == RIGHTSTATUS_UNCORRECT) {
				otherHomewrok_answer_state.setVisibility(View.GONE);
			} else if (RIGHTSTATUS_RIGHT == state) {
				otherHomewrok_answer_state.setVisibility(View.VISIBLE);
				otherHomewrok_answer_state.setImageDrawable(getResources().getDrawable(R.drawable.homework_student_detail_right));
			} else if (RIGHTSTATUS_WRONG == state) {
				otherHomewrok_answer_state.setVisibility(View.VISIBLE);
				otherHomewrok_answer_state.setImageDrawable(getResources().getDrawable(R.drawable.homework_student_detail_wrong));
			} else if (state == 3) {
				otherHomewrok_answer_state.setVisibility(View.VISIBLE);
				otherHomewrok_answer_state.setImageDrawable(getResources().getDrawable(R.drawable.homework_student_detail_dimidiate));
			}
			// Unlike the subjective rows, the correction button and its flag are wired only for
			// statuses other than "ready" and "submitted".
			if ("ready".equals(homeWorkStatus)) {
				addOtherHWPic.setVisibility(View.VISIBLE);
			} else if ("submitted".equals(homeWorkStatus)) {
				checkCorrectTv.setVisibility(View.GONE);
			} else {
				addOtherHWPic.setVisibility(View.GONE);
				otherAnswerImg.setVisibility(View.VISIBLE);
				checkCorrectTv.setVisibility(View.VISIBLE);
				final CorrectAudioBean[] audioBeans = otherBean.correctAudio;
				final CorrectTextBean[] textBeans = otherBean.correctText;

				final boolean other_hasInstructions;
				if ((audioBeans != null && audioBeans.length > 0) || (textBeans != null && textBeans.length > 0)) {
					other_hasInstructions = true;
				} else {
					other_hasInstructions = false;
					if (TextUtils.isEmpty(otherBean.correct)) {
						checkCorrectTv.setText("查看我的作答");
					}
				}

				checkCorrectTv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SubmitHomeworkActivity.this, HomeWorkAnswerPhotoActivity.class);
						Bundle bundle = new Bundle();
						// This assignment compiles only because OtherWorkBean is a subtype of
						// SubjectiveBean, which lets the same answer-photo screen and bundle key
						// serve both sections.
						SubjectiveBean subjectiveBean = otherBean;
						bundle.putBoolean("hasInstructions", other_hasInstructions);
						bundle.putSerializable("subjectiveBean", subjectiveBean);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}

			if (StringUtil.notEmpty(otherBean.answer)) {
				otherAnswerImg.setVisibility(View.VISIBLE);
				addOtherHWPic.setVisibility(View.GONE);
			}
			bitmapUtils.display(otherAnswerImg, otherBean.answer);
			other_answer_list.addView(v);
			addOtherHWPic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 防快速点击
					if (!ClickUtil.isFastClick()) {
						if (!isComplete) {
							// The row's own views are stored directly, not found through a parent,
							// and answerLaout keeps whatever value it already had.
							questionId = otherBean.questionId;
							selectImg = otherAnswerImg;
							selAddimg = addOtherHWPic;
							loadingImg = uploadLoading;
							Intent intent = new Intent(SubmitHomeworkActivity.this, SelectPicPopupWindow.class);
							intent.putExtra("key_photo_index", true);
							startActivityForResult(intent, 3);
						}
					} else {
						CustomToast.showToast(SubmitHomeworkActivity.this, "请等待上一张图片上传完成！", Toast.LENGTH_SHORT);
					}
				}
			});
			// Same split as the subjective rows: delete screen with request code 1 in "ready",
			// view-only screen otherwise.
			if ("ready".equals(homeWorkStatus)) {
				// 查看大图
				otherAnswerImg.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SubmitHomeworkActivity.this, DeletePhotoActivity.class);
						if (StringUtil.notEmpty(otherBean.answer)) {
							intent.putExtra("IMAGE_URL", otherBean.answer);
						} else {
							intent.putExtra("IMAGE_URL", uploadPicMap.get(otherBean.questionId));
						}
						intent.putExtra("homeworkId", homeworkId);
						intent.putExtra("questionId", otherBean.questionId);
						intent.putExtra("type", 1);
						startActivityForResult(intent, 1);
					}
				});
			} else {
				// 查看大图
				otherAnswerImg.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SubmitHomeworkActivity.this, ImageDetailActivity.class);
						intent.putExtra("IMAGE_URL", otherBean.answer);
						startActivity(intent);
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The back button follows the same rule as onBackPressed.
		switch (v.getId()) {
		// 返回
		case R.id.header_tv_back:
			if (!isAnswer) {
				finish();
			} else {
				if (homeWorkDetailBean != null && "ready".equals(homeWorkDetailBean.data.status)) {
					// 弹出对话框
					saveAlert.show();
				} else {
					finish();
				}
			}
			break;
		// 提交
		case R.id.header_tv_right:
			// A "timeout" status blocks submission; otherwise the progress dialog is stored in a
			// field first, because submitHomeWrok dismisses it on every path.
			if ("timeout".equals(homeWorkDetailBean.data.status)) {
				CustomToast.showToast(this, "该作业已过期，无法提交!", Toast.LENGTH_SHORT);
			} else {
				lodingDialog = getProgressDialog();
				lodingDialog.show();
				submitHomeWrok();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; a cancelled pick or delete changes nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// 照片删除之后再次请求
				getDataFromServer();
				break;

			// 上传
			case 3:
				// 开启一个线程生产Bitmap
				new AsyncTask<String, Integer, String>() {
					@Override
					protected String doInBackground(String... params) {
						// The picker returns the image path under key_upload_pic_path; the decoded
						// bitmap is kept in bm so it can be shown once the upload succeeds.
						smallPath = data.getStringExtra("key_upload_pic_path");
						bm = BitmapFactory.decodeFile(smallPath);
						return null;
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						if (hasInternetConnected()) {
							// 如果当前网络是连接的
							if (hasInternetConnected()) {
								selAddimg.setVisibility(View.GONE);
								uploadHeadFile(smallPath);
							}
						}
					}
				}.execute();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 
	 * @Title: uploadHeadFile
	 * @Description: 上传答案图片
	 * @param @param path
	 * @return void
	 * @throws
	 */
	private void uploadHeadFile(String path) {
		// Sends a multipart POST with the token, homeworkId, the stored questionId and the file;
		// if the file is missing, only a toast appears and isComplete stays false.
		File file = new File(path);
		animationUpload = (AnimationDrawable) loadingImg.getBackground();
		if (file.exists()) {
			// Set before sending and cleared on every callback path, so a new pick is allowed
			// again after success, rejection or failure.
			isComplete = true;
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", MainApplication.token);
			params.addBodyParameter("homeworkId", homeworkId);
			params.addBodyParameter("questionId", questionId);
			params.addBodyParameter("file", file);
			HttpUtils httpUtils = HttpUtils.getInstance();
			// Sets the timeout to 10 * 1000 = 10000 ms on the instance returned by getInstance
			// before this upload.
			httpUtils.configTimeout(10 * 1000);
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://homework.school.example/api/student/uploadFile", params,
					new RequestCallBack<String>() {
				@Override
				public void onStart() {
					if (answerLaout != null) {
						answerLaout.setVisibility(View.VISIBLE);
					}
					loadingImg.setVisibility(View.VISIBLE);
					// 开始动画
					animationUpload.start();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// 停止动画
					loadingImg.setVisibility(View.GONE);
					animationUpload.stop();
					// When validateToken rejects the body, the add button comes back and no local
					// state changes.
					if (!validateToken(responseInfo.result)) {
						selAddimg.setVisibility(View.VISIBLE);
						isComplete = false;
					} else {
						// Marked as changed whenever the token is valid, even if the server then
						// reports success false.
						isAnswer = true;
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							boolean success = jsonObject.getBoolean("success");
							if (success) {
								// On success the row shows the locally decoded bitmap, tagged with
								// its path, while the server URL is stored for the delete screen
								// and the question is marked answered.
								selectImg.setTag(smallPath);
								selectImg.setVisibility(View.VISIBLE);
								((RelativeLayout) selectImg.getParent()).setVisibility(View.VISIBLE);
								selectImg.setImageBitmap(bm);
								JSONObject data = jsonObject.getJSONObject("data");
								uploadPicMap.put(questionId, data.getString("url"));
								// 修改完成打个标记
								MainApplication.submitQuestionMap.put(questionId, true);
								CustomToast.showToast(SubmitHomeworkActivity.this, "上传成功", Toast.LENGTH_SHORT);
							} else {
								selAddimg.setVisibility(View.VISIBLE);
								CustomToast.showToast(SubmitHomeworkActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							selAddimg.setVisibility(View.VISIBLE);
							CustomToast.showToast(SubmitHomeworkActivity.this, R.string.server_net_error, Toast.LENGTH_SHORT);
						}
						isComplete = false;
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// 停止动画
					loadingImg.setVisibility(View.GONE);
					animationUpload.stop();
					selAddimg.setVisibility(View.VISIBLE);
					LogUtil.e("SERVER_NET_ERROR", msg, error);
					isComplete = false;
					CustomToast.showToast(SubmitHomeworkActivity.this, R.string.server_net_error, Toast.LENGTH_SHORT);
				}
			});
		} else {
			CustomToast.showToast(this, "图片不存在", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 
	 * @Title: submitHomeWrok
	 * @Description: 完成作业(提交作业)
	 * @return void
	 * @throws
	 */
	private void submitHomeWrok() {
		// getSelectChoices is called once to check and again to build the request; each call
		// rebuilds emptyChoices and the params, and a null result means some choice is still
		// unanswered.
		if (getSelectChoices() != null) {
			// Any photo question still marked false blocks the submit and dismisses the progress
			// dialog.
			for (Map.Entry<String, Boolean> entry : MainApplication.submitQuestionMap.entrySet()) {
				// 如果存在一个为false则直接找个提示需要完成答题才能提交
				if (!entry.getValue()) {
					CustomToast.showToast(this, "请给所有题目设置答案", Toast.LENGTH_SHORT);
					lodingDialog.dismiss();
					return;
				}
			}
			HttpUtils.getInstance().send(HttpRequest.HttpMethod.POST, "http://homework.school.example/api/student/homework/submit",
					getSelectChoices(), new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							lodingDialog.dismiss();
							// 判断Token是否有效
							if (validateToken(responseInfo.result)) {
								try {
									JSONObject obj = new JSONObject(responseInfo.result);
									boolean res = obj.getBoolean("success");
									if (res) {
										// After a successful submit, the local draft for this
										// homework is deleted, the notification with id 2016 is
										// cleared, a draft-update broadcast is sent and the screen
										// closes.
										DraftManager manager = DraftManager.getInstance(SubmitHomeworkActivity.this);
										manager.delete(homeworkId);
										// 交作业清除作业通知
										NoticeManager.getInstance(SubmitHomeworkActivity.this).clearNotifationWithID(2016);
										CustomToast.showToast(SubmitHomeworkActivity.this, "提交成功", Toast.LENGTH_SHORT);
										Intent intent = new Intent();
										intent.setAction("com.zenvaro.submithomeworkstudent.action_update_draft");
										sendBroadcast(intent);
										finish();
									} else {
										String message = obj.getString("message");
										CustomToast.showToast(SubmitHomeworkActivity.this, message, Toast.LENGTH_SHORT);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									CustomToast.showToast(SubmitHomeworkActivity.this, R.string.server_net_error, Toast.LENGTH_SHORT);
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							lodingDialog.dismiss();
							CustomToast.showToast(SubmitHomeworkActivity.this, R.string.server_net_error, Toast.LENGTH_SHORT);
						}
					});
		} else {
			CustomToast.showToast(this, "请给所有题目设置答案", Toast.LENGTH_SHORT);
			lodingDialog.dismiss();
		}
	}

	/**
	 * 
	 * @Title: getSelectChoices
	 * @Description: 获取选择题目
	 * @param @return
	 * @return RequestParams
	 * @throws
	 */
	private RequestParams getSelectChoices() {
		// Reads each adapter row's selection; empty rows are collected in emptyChoices, and if any
		// exist the adapter gets that list, redraws and null is returned. Example: selections "A"
		// and "" give emptyChoices [1] and null; "A" and "BD" give an optionsData JSON array of
		// two objects, each with keys answer and questionId. With zero rows the params are always
		// built.
		int count = choiceListAdapter.getCount();
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		RequestParams params = new RequestParams();
		emptyChoices.clear();
		for (int i = 0; i < count; i++) {
			HashMap<String, String> hs = new HashMap<String, String>();
			String answer = choiceListAdapter.getSelcetion(i);
			if (TextUtils.isEmpty(answer)) {
				emptyChoices.add(i);
			} else {
				ObjectiveBean bean = (ObjectiveBean) choiceListAdapter.getItem(i);
				hs.put("answer", answer);
				hs.put("questionId", bean.questionId);
				list.add(hs);
			}
		}
		if (emptyChoices != null && emptyChoices.size() > 0) {
			choiceListAdapter.emptyChoices = emptyChoices;
			choiceListAdapter.notifyDataSetChanged();
			params = null;
		} else {
			params.addBodyParameter("token", MainApplication.token);
			// The homework id sent here comes from the server bean, not from the intent extra.
			params.addBodyParameter("homeworkId", homeWorkDetailBean.data.homeworkId);
			params.addBodyParameter("optionsData", toJson(list));
		}
		return params;
	}

	/**
	 * 
	 * @Title: toJson
	 * @Description: 转换JSON
	 * @param @param obj
	 * @param @return
	 * @return String
	 * @throws
	 */
	private String toJson(Object obj) {
		// A new Gson is built per call; a list of HashMaps serializes to a JSON array of objects.
		Gson gson = new Gson();
		String str = gson.toJson(obj);
		return str;
	}

	@Override
	public void onBackPressed() {
		// Leaving without changes, or when the status is not "ready", closes at once; otherwise
		// the save dialog asks whether to keep a draft.
		if (!isAnswer) {
			finish();
		} else {
			if (homeWorkDetailBean != null && "ready".equals(homeWorkDetailBean.data.status)) {
				// 弹出对话框
				saveAlert.show();
			} else {
				finish();
			}
		}
	}

	/**
	 * 
	 * @Title: saveDraft
	 * @Description: 保存草稿
	 * @param @param context
	 * @return void
	 * @throws
	 */
	public void saveDraft(Context context) {
		// With no loaded detail, nothing happens and the dialog stays open. The draft header
		// concatenates page and topic pairs with no separator, for example page 3 topic 5 and then
		// page 4 topic 1 give "3页第5题4页第1题".
		if (homeWorkDetailBean != null) {
			DraftManager dm = DraftManager.getInstance(context);
			HomeworkDraftBean homeworkDraftBean = new HomeworkDraftBean();
			homeworkDraftBean.homeWorkInfoBean.homeworkId = homeWorkDetailBean.data.homeworkId;
			homeworkDraftBean.homeWorkInfoBean.workbook = homeWorkDetailBean.data.origin.workbook.title;
			// 收集草稿信息
			homeworkDraftBean.homeWorkInfoBean.createdTime = homeWorkDetailBean.data.createdTime;
			homeworkDraftBean.homeWorkInfoBean.submittedTime = homeWorkDetailBean.data.latestSubmitTime;
			String objectiveStr = "";
			String subjectiveStr = "";
			// 客观题
			if (StringUtil.notEmpty(homeWorkDetailBean.data.origin.objective)) {
				for (int i = 0; i < homeWorkDetailBean.data.origin.objective.size(); i++) {
					objectiveStr =
							objectiveStr + homeWorkDetailBean.data.origin.objective.get(i).page + "页"
									+ "第"
									+ homeWorkDetailBean.data.origin.objective.get(i).topic
									+ "题";
				}
				homeworkDraftBean.homeWorkInfoBean.objective = objectiveStr;
			}
			// 主观题
			if (StringUtil.notEmpty(homeWorkDetailBean.data.origin.subjective)) {
				for (int i = 0; i < homeWorkDetailBean.data.origin.subjective.size(); i++) {
					subjectiveStr =
							subjectiveStr + homeWorkDetailBean.data.origin.subjective.get(i).page + "页"
									+ "第"
									+ homeWorkDetailBean.data.origin.subjective.get(i).topic
									+ "题";
				}
				homeworkDraftBean.homeWorkInfoBean.subjective = subjectiveStr;
			}
			// userBean comes from UserManager.queryByisCurrent in initData.
			homeworkDraftBean.userId = userBean.getUserId();
			if (homeWorkDetailBean.data.otherWork != null) {
				homeworkDraftBean.homeWorkInfoBean.otherWork = homeWorkDetailBean.data.otherWork.problem;
			}
			// 如果草稿已经存在就不需要再更新草稿箱数据
			if (!dm.isExistsByField(homeworkId)) {
				dm.add(homeworkDraftBean);
			}
			// 记录客观题选择情况
			int count = choiceListAdapter.getCount();
			for (int i = 0; i < count; i++) {
				Objective objective = new Objective();
				String answer = choiceListAdapter.getSelcetion(i);
				ObjectiveBean bean = (ObjectiveBean) choiceListAdapter.getItem(i);
				objective.objectiveName = String.valueOf(i);
				objective.objectiveAnswer = answer;
				objective.questionId = bean.questionId;
				// 选中才进行保存
				if (StringUtil.notEmpty(objective.objectiveAnswer) && !dm.isExistsByQustionId("objective", bean.questionId)) {
					dm.addObjective(objective, homeworkId);
				} else {
					dm.updateObjective(objective, bean.questionId);
				}
			}
			// saveDraft always finishes the activity after saving, and onDestroy then cancels the
			// dialog.
			finish();
		}
	}

	@Override
	public void onDestroy() {
		// The dialog is cancelled before the activity is destroyed so its window does not outlive
		// the activity.
		if (saveAlert != null) {
			saveAlert.cancel();
		}
		super.onDestroy();
	}
}
