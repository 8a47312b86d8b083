/*
 * Shows one of two homework lists, chosen by the "type" extra. Type 2 fetches the newest corrected
 * homework from the server with the app token and fills a pull-to-refresh list. Type 4 reads the
 * current user's drafts from local storage on a background thread and shows them in a swipe list,
 * where swiping a row reveals a delete action that a dialog confirms. Every load goes through
 * getDataFromServer(int): 0 is a first load that shows the loading animation and sends failures to
 * a full-frame error view, while 1 (refresh) and 2 (load more) send failures to a toast. A
 * broadcast receiver registered in initData reloads the list on draft or homework-state updates
 * and is unregistered in onDestroy.
 */
package com.zenvaro.submithomeworkstudent.ui.homework;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaro.submithomeworkstudent.MainApplication;
import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.adapter.HomeWorkListAdapter;
import com.zenvaro.submithomeworkstudent.bean.DraftHomeWorkInfoBean;
import com.zenvaro.submithomeworkstudent.bean.ErrorBean;
import com.zenvaro.submithomeworkstudent.bean.HomeWorkInfoBean;
import com.zenvaro.submithomeworkstudent.bean.HomeWorkMessageListBean;
import com.zenvaro.submithomeworkstudent.bean.UserBean;
import com.zenvaro.submithomeworkstudent.handler.HomeWorkMessageBeanHandler;
import com.zenvaro.submithomeworkstudent.manager.DraftManager;
import com.zenvaro.submithomeworkstudent.manager.UserManager;
import com.zenvaro.submithomeworkstudent.ui.ActivitySupport;
import com.zenvaro.submithomeworkstudent.util.DateUtil;
import com.zenvaro.submithomeworkstudent.view.XListView;
import com.zenvaro.submithomeworkstudent.view.delslideListview.SwipeMenu;
import com.zenvaro.submithomeworkstudent.view.delslideListview.SwipeMenuCreator;
import com.zenvaro.submithomeworkstudent.view.delslideListview.SwipeMenuItem;
import com.zenvaro.submithomeworkstudent.view.delslideListview.SwipeMenuListView;
import com.zenvaro.submithomeworkstudent.xutils.HttpUtils;
import com.zenvaro.submithomeworkstudent.xutils.ViewUtils;
import com.zenvaro.submithomeworkstudent.xutils.exception.HttpException;
import com.zenvaro.submithomeworkstudent.xutils.http.RequestParams;
import com.zenvaro.submithomeworkstudent.xutils.http.ResponseInfo;
import com.zenvaro.submithomeworkstudent.xutils.http.callback.RequestCallBack;
import com.zenvaro.submithomeworkstudent.xutils.http.client.HttpRequest;
import com.zenvaro.submithomeworkstudent.xutils.view.annotation.ViewInject;

import java.util.Date;
import java.util.List;

public class WaitSubmitHomeWorkActivity extends ActivitySupport implements View.OnClickListener, XListView.IXListViewListener
{
    private TextView headerLeft;
    private TextView headerTitle;
    
    private XListView listView;
    @ViewInject(R.id.frame)
    private FrameLayout frame_box;
    
    @ViewInject(R.id.loading)
    private View loadbox;
    
    private UpdateDraftReceiver receiver;
    
    @ViewInject(R.id.loadingImageView)
    private ImageView loadingImageView;
    
    private AnimationDrawable animationDrawable;
    private HomeWorkListAdapter adapter;
    
    /**
     * Holds the last list bean parsed from a successful server response.
     */
    private HomeWorkMessageListBean homeWorkMessageListBean;
    /**
     * Read from the "type" extra with default 1; setTitle, getDataFromServer and the corrections
     * list click handler branch only on 2 and 4.
     */
    private int homeworkType;
    private SwipeMenuListView draftListView;
    private SwipeMenu menu;
    private SwipeMenuCreator menuCreator;
    private Dialog alertDialog;
    private TextView okTv;
    private TextView cancelTv;
    /**
     * Row index stored by the swipe menu click and read by the dialog's OK button, so it always
     * names the row the confirmation was opened for.
     */
    private int position;
    /**
     * Draft rows filled by LoadDraft on a background thread; stays null until the first draft load
     * finishes.
     */
    private List<DraftHomeWorkInfoBean> list;
    /**
     * Set before the first draft load so the draft list's click handler casts rows to draft beans
     * instead of homework beans.
     */
    private boolean isDraft;
    private int index;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waitsubmit_homework);
        // Fills the @ViewInject fields; it must run before initView, which reads
        // loadingImageView's background.
        ViewUtils.inject(this);
        initView();
        initData();
        setTitle();
        initDialog();
        // 填充listview的数据
        getDataFromServer(0);
        setOnclick();
        // A draft row opens the submit screen in "ready" mode for that homework id; the row's bean
        // type depends on isDraft because the draft adapter serves DraftHomeWorkInfoBean items.
        draftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(WaitSubmitHomeWorkActivity.this, SubmitHomeworkActivity.class);
                String homeworkId = null;
                if (isDraft) {// 草稿箱
                    DraftHomeWorkInfoBean dateBean = (DraftHomeWorkInfoBean)parent.getAdapter().getItem(position);
                    homeworkId = dateBean.homeworkId;
                }
                else {
                    HomeWorkInfoBean dateBean = (HomeWorkInfoBean)parent.getAdapter().getItem(position);
                    homeworkId = dateBean.homeworkId;
                }
                intent.putExtra("homeworkId", homeworkId);
                intent.putExtra("homeworkType", "ready");
                WaitSubmitHomeWorkActivity.this.startActivity(intent);
                
            }
        });
    }
    
    @Override
    public void initView() {
        // The loading image's background must be an AnimationDrawable; it is started and stopped
        // around every first load.
        animationDrawable = (AnimationDrawable)loadingImageView.getBackground();// 等待加载图片
        headerLeft = (TextView)findViewById(R.id.header_tv_back);
        headerTitle = (TextView)findViewById(R.id.header_tv_title);
        headerLeft.setOnClickListener(this);
        
        listView = (XListView)findViewById(R.id.homework_list);
        listView.setXListViewListener(this);
        // The corrections list starts with pull-to-refresh on and load-more off; handleFail can
        // later turn both off.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        draftListView = (SwipeMenuListView)findViewById(R.id.draft_listview);
        // Called for each swipe menu and adds a single red delete item 90 dp wide, so that item is
        // always index 0 in the click listener below.
        menuCreator = new SwipeMenuCreator() {
            
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        draftListView.setMenuCreator(menuCreator);
        draftListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the delete item: the position is saved before the dialog is shown
                // because the dialog's callback has no other way to learn the row.
                switch (index) {
                    case 0:
                        WaitSubmitHomeWorkActivity.this.position = position;
                        alertDialog.show();
                        break;
                    default:
                        break;
                }
            }
            
        });// 监听菜单项的点击
    }
    
    /**
     * Builds the initial adapter with homeworkType and a false flag, then shares it between both
     * lists; LoadDraft later replaces it for the draft list.
     */
    @Override
    public void initData() {
        // 获取作业类型
        homeworkType = getIntent().getIntExtra("type", 1);
        adapter = new HomeWorkListAdapter(this, homeworkType, false);
        listView.setAdapter(adapter);
        draftListView.setAdapter(adapter);
        receiver = new UpdateDraftReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenvaro.submithomeworkstudent.action_update_draft");
        filter.addAction("com.zenvaro.submithomeworkstudent.action_update_homeworkstate");
        // Listens for both update actions until onDestroy unregisters the receiver.
        registerReceiver(receiver, filter);
    }
    
    /**
     * Type 4 swaps the visible list from the corrections list to the swipe draft list; other types
     * keep the layout's default title.
     */
    private void setTitle() {
        switch (homeworkType) {
            case 2:
                headerTitle.setText("最新批改");
                break;
            case 4:// 草稿箱
                headerTitle.setText("草稿箱");
                listView.setVisibility(View.GONE);
                draftListView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
    
    /**
     * Unused no-argument form; every load goes through the int overload below.
     */
    @Override
    public void getDataFromServer() {
        
    }
    
    /**
     * type 0 shows the loading box first; offline, every type stops the pull indicators, hides the
     * loading box and shows the full-frame error view with error type 1 and no message.
     */
    private void getDataFromServer(final int type) {
        if (type == 0) {
            loadbox.setVisibility(View.VISIBLE);
            animationDrawable.start();
        }
        if (!hasInternetConnected()) {
            onStopLoad();
            animationDrawable.stop();
            loadbox.setVisibility(View.GONE);
            errorShow(null, 1);
        }
        else {// 请求网络
            if (homeworkType == 2) {// 最新批改
                getHomeWorkMessage(type);
            }
            else if (homeworkType == 4) {// 草稿箱
                // Marked before the load starts so row clicks that happen later cast correctly.
                isDraft = true;// 是草稿箱
                LoadDraft();
            }
        }
    }
    
    private void initDialog() {
        alertDialog = new Dialog(this, R.style.ConfirmDialog);
        alertDialog.setContentView(R.layout.delete_alert_dialog);
        alertDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        // Centers the dialog and sizes it to 90% of the screen width, e.g. 648 px on a 720 px wide
        // phone.
        alertDialog.getWindow().getAttributes().width = (int)(getPhoneWith() * 0.9);
        okTv = (TextView)alertDialog.findViewById(R.id.ok_tv);
        cancelTv = (TextView)alertDialog.findViewById(R.id.cancel_tv);
        okTv.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                
                // Removes the draft from storage by its homework id before dropping the row, since
                // the id is read from the row being removed; e.g. with three drafts and position 1
                // the second draft is deleted and two remain.
                DraftManager dm = DraftManager.getInstance(WaitSubmitHomeWorkActivity.this);
                dm.delete(list.get(position).homeworkId);
                list.remove(position);
                // After the last draft is deleted the empty-list error view replaces the list, as
                // on a first load.
                if (list.size() == 0) {
                    handleFail(getString(R.string.empty_list), 0, 2);
                }
                adapter.refresh(null, list);
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
    
    /**
     * 获取作业信息
     */
    private void getHomeWorkMessage(final int type) {
        // Pull-to-refresh is re-enabled on each request because a failed first load turns both
        // pull modes off.
        listView.setPullLoadEnable(false);// 不能加载
        listView.setPullRefreshEnable(true);
        RequestParams params = new RequestParams();
        // The app-wide token is sent as a query parameter.
        params.addQueryStringParameter("token", MainApplication.token);
        HttpUtils.getInstance().send(HttpRequest.HttpMethod.GET, "https://service.example/api/student/homework/message", params,
                new RequestCallBack<String>() {
                    
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The body is parsed only when validateToken accepts it.
                        if (validateToken(responseInfo.result)) {
                            handleMessageSuccess(type, responseInfo.result);
                        }
                    }
                    
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Passing type through means a failed first load shows the error view,
                        // while a failed refresh or load-more only shows a toast.
                        handleFail(getString(R.string.server_net_error), type, 0);
                    }
                });
    }
    
    /**
     * The parser returns either a list bean or an ErrorBean. A non-empty list replaces the adapter
     * data. An empty list gives an empty notice only for type 0 (error view) or type 1 (toast);
     * for load-more, type 2, nothing is shown.
     */
    private void handleMessageSuccess(int type, String result) {
        if (type == 0) {
            animationDrawable.stop();
            loadbox.setVisibility(View.GONE);
        }
        HomeWorkMessageBeanHandler handler = new HomeWorkMessageBeanHandler();
        Object resultObject = handler.parseJSON(result);
        if (resultObject instanceof HomeWorkMessageListBean) {// 成功
            homeWorkMessageListBean = (HomeWorkMessageListBean)resultObject;
            if (homeWorkMessageListBean != null && homeWorkMessageListBean.data.size() > 0) {
                adapter.refresh(homeWorkMessageListBean.data, null);
            }
            else if (homeWorkMessageListBean != null && homeWorkMessageListBean.data.size() == 0 && type < 2) {
                handleFail(getString(R.string.empty_list), type, 2);// 空
            }
        }
        else if (resultObject instanceof ErrorBean) {// 错误
            ErrorBean errorBean = (ErrorBean)resultObject;
            
            handleFail(errorBean.message, type, 2);
        }
        // The pull indicators are stopped on every parsed response, success or error.
        onStopLoad();
    }
    
    /**
     * Always stops the animation, hides the loading box and ends the pull indicators. An inittype
     * of 0 disables both pull modes and shows the full-frame error view with errortype; any other
     * inittype shows only a toast, e.g. handleFail(msg, 1, 0) from a failed refresh shows a toast.
     */
    private void handleFail(String message, int inittype, int errortype) {
        animationDrawable.stop();
        loadbox.setVisibility(View.GONE);
        if (inittype == 0) {
            listView.setPullLoadEnable(false);
            listView.setPullRefreshEnable(false);
            errorShow(message, errortype);
        }
        else {
            showToast(message);
        }
        onStopLoad();
    }
    
    /**
     * Refresh is disabled because drafts come from local storage, not the server.
     */
    private void LoadDraft() {
        listView.setPullRefreshEnable(false);// 不能刷新
        new AsyncTask<String, Integer, String>() {
            
            @Override
            protected String doInBackground(String... params) {
                DraftManager dm = DraftManager.getInstance(WaitSubmitHomeWorkActivity.this);
                UserManager dao = UserManager.getInstance(WaitSubmitHomeWorkActivity.this);
                UserBean userBean = dao.queryByisCurrent();
                // Drafts are read for the user that UserManager marks as current.
                list = dm.query(userBean.getUserId());// 从数据库中读取数据
                return null;
            }
            
            @Override
            protected void onPostExecute(String result) {
                // Runs on the UI thread. The shared adapter field is replaced by a draft adapter,
                // so the delete dialog's refresh targets this adapter.
                adapter = new HomeWorkListAdapter(WaitSubmitHomeWorkActivity.this, 2, true);// 草稿箱数据
                // No drafts shows the empty-list view; otherwise only the loading box is hidden.
                if (list.size() == 0) {
                    handleFail(getString(R.string.empty_list), 0, 2);// 空
                }
                else {
                    animationDrawable.stop();
                    loadbox.setVisibility(View.GONE);
                }
                draftListView.setAdapter(adapter);// 草稿箱适配器设置
                adapter.refresh(null, list);
            }
        }.execute();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_tv_back:
                finish();
                break;
            default:
                break;
        }
    }
    
    /**
     * Results from started screens are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
    }
    
    @Override
    public void onRefresh() {
        getDataFromServer(1);
    }
    
    @Override
    public void onLoadMore() {
        // Load-more uses type 2; an empty server list then shows no notice.
        getDataFromServer(2);
    }
    
    /**
     * Ends both pull indicators and stamps the header with the current time.
     */
    private void onStopLoad() {
        listView.stopLoadMore();
        listView.stopRefresh();
        listView.setRefreshTime(DateUtil.date2Str(new Date(), "kk:mm:ss"));// 刷新时间
    }
    
    /**
     * <p>
     * Description:设置视图加载提示
     * </p>
     */
    private void errorShow(String message, int type) {
        // The error view sits inside frame_box; its retry callback removes it and repeats a first
        // load (type 0).
        showExceptionView(frame_box, message, type, new SetText() {
            
            @Override
            public void onClick() {
                removeErrorView(frame_box);
                animationDrawable.start();
                loadbox.setVisibility(View.VISIBLE);
                getDataFromServer(0);
            }
        });
    }
    
    /**
     * Converts dp to pixels with the display density and truncates, e.g. 90 dp at density 2.0
     * gives 180 px.
     */
    private int dp2px(int dp) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
    
    private void setOnclick() {
        // Only type 2 rows navigate: they open the submit screen in "finished" mode with
        // isNewCorrect set; clicks in other modes do nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                if (homeworkType == 2) {// 最新批改
                    intent.setClass(WaitSubmitHomeWorkActivity.this, SubmitHomeworkActivity.class);
                    HomeWorkInfoBean dateBean = (HomeWorkInfoBean)parent.getAdapter().getItem(position);
                    intent.putExtra("homeworkId", dateBean.homeworkId);// 作业id
                    intent.putExtra("homeworkType", "finished");
                    intent.putExtra("isNewCorrect", true);
                    startActivity(intent);
                }
            }
        });
    }
    
    /**
     * Both actions trigger a type 0 reload, so the loading box reappears and a failure shows the
     * full error view; in draft mode the drafts are read again from storage.
     */
    class UpdateDraftReceiver extends BroadcastReceiver
    {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zenvaro.submithomeworkstudent.action_update_draft")
                    || intent.getAction().equals("com.zenvaro.submithomeworkstudent.action_update_homeworkstate"))
            {
                getDataFromServer(0);
            }
        }
        
    }
    
    @Override
    public void onDestroy() {
        // Unregisters once and clears the field so a second call skips unregisterReceiver, which
        // throws for a receiver that is not registered.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }
}
