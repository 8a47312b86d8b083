/*
 * Shows the details of one pending homework passed in as a serialized "bean" extra and lets the
 * student start submitting it. onCreate binds the views, reads the bean, then lists page and topic
 * rows for the objective and subjective parts, hiding empty sections. The submit button branches
 * on the bean. A question-provider homework opens a picture dialog for a result and, on OK, moves
 * to the upload screen; otherwise a "timeout" homework shows a toast and closes, and any other
 * opens the submit screen in "ready" mode. Every forward navigation finishes this screen.
 */
package com.zenvaro.submithomeworkstudent.ui.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.bean.HomeWorkBean;
import com.zenvaro.submithomeworkstudent.bean.NewObjective;
import com.zenvaro.submithomeworkstudent.bean.NewSubjective;
import com.zenvaro.submithomeworkstudent.ui.ActivitySupport;
import com.zenvaro.submithomeworkstudent.util.CustomToast;
import com.zenvaro.submithomeworkstudent.util.StringUtil;
import com.zenvaro.submithomeworkstudent.util.TimestampUtil;

public class WaitSubmitHomeWorkDetailActivity extends ActivitySupport implements View.OnClickListener
{
    private TextView submit_homework_btn;
    private TextView workbookTv;
    private TextView createTimeTv;
    private TextView lastTimeTv;
    private TextView otherWorkTv;
    private TextView workbookTitle;
    private TextView otherbookTitle;
    private TextView waitsubjectiveTitle;
    private View objectiveLine;
    private View subjectiveLine;
    private View otherLine;
    LinearLayout sujectiveLayout;
    LinearLayout objectiveLayout;
    LinearLayout otherLayout;
    private String workbook;
    /**
     * The homework shown here; every section and both navigation paths read from it.
     */
    private HomeWorkBean bean;
    protected TextView headerBackTv;
    protected TextView headerTitleTv;
    private String homeworkId;
    /**
     * Always "ready", the mode passed to the submit screen.
     */
    private String homeworkType;
    private String createTime;
    private String lastTime;
    private String objective;
    private String subjective;
    private String otherWork;
    /**
     * Copied from the bean; only the value "timeout" changes the submit button's behavior.
     */
    private String status;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wait_submit_homework_detail);
        // The views must be bound and the bean read before setDatas writes into them.
        initView();
        initData();
        setDatas();
    }
    
    @Override
    public void initView() {
        headerBackTv = (TextView)findViewById(R.id.header_tv_back);
        headerTitleTv = (TextView)findViewById(R.id.header_tv_title);
        headerTitleTv.setText("待交作业详情");
        headerBackTv.setOnClickListener(this);
        submit_homework_btn = (TextView)findViewById(R.id.submit_homework_btn);
        submit_homework_btn.setOnClickListener(this);
        workbookTv = (TextView)findViewById(R.id.workbook_tv);
        createTimeTv = (TextView)findViewById(R.id.createdTime_tv);
        lastTimeTv = (TextView)findViewById(R.id.latestSubmitTime_tv);
        workbookTv = (TextView)findViewById(R.id.book_name_title);
        otherWorkTv = (TextView)findViewById(R.id.wait_other_title);
        workbookTitle = (TextView)findViewById(R.id.book_name_tv);
        otherbookTitle = (TextView)findViewById(R.id.wait_other_tv);
        objectiveLayout = (LinearLayout)findViewById(R.id.wait_choice_list);
        sujectiveLayout = (LinearLayout)findViewById(R.id.wait_subjective_list);
        waitsubjectiveTitle = (TextView)findViewById(R.id.wait_subjective_title);
        otherLayout = (LinearLayout)findViewById(R.id.wait_other_list);
        objectiveLine = findViewById(R.id.view_line1);
        subjectiveLine = findViewById(R.id.view_line2);
        otherLine = findViewById(R.id.view_line3);
    }
    
    @Override
    public void initData() {
        homeworkType = "ready";
        bean = (HomeWorkBean)getIntent().getSerializableExtra("bean");
        homeworkId = bean.homeworkId;
        status = bean.status;
    }
    
    private void setDatas() {
        // Wraps the workbook title in Chinese book-title marks, e.g. a title Math shows as 《Math》.
        workbookTv.setText("《" + bean.origin.workbook.title + "》");
        // An empty other-work value hides that section's list, divider and title, yet the text is
        // still set below.
        if (!StringUtil.notEmpty(bean.origin.otherWork)) {
            otherLayout.setVisibility(View.GONE);
            otherLine.setVisibility(View.GONE);
            otherbookTitle.setVisibility(View.GONE);
        }
        otherWorkTv.setText("" + bean.origin.otherWork);
        createTimeTv.setText("" + TimestampUtil.formatDateToHHMM(bean.createdTime));
        lastTimeTv.setText("" + TimestampUtil.formatDateToHHMM(bean.latestSubmitTime));
        initObjectiveLayout();
        initSubjectiveLayout();
        
    }
    
    /**
     * A null or empty objective list hides the section and its divider. Rows are added only when
     * StringUtil.notEmpty accepts the list, one inflated row per item, e.g. page 12 topic 3 reads
     * "12页第3题".
     */
    private void initObjectiveLayout() {
        if (bean.origin.objective == null || bean.origin.objective.size() == 0) {
            objectiveLayout.setVisibility(View.GONE);
            objectiveLine.setVisibility(View.GONE);
        }
        if (StringUtil.notEmpty(bean.origin.objective)) {
            for (int i = 0; i < bean.origin.objective.size(); i++) {
                NewObjective objective = bean.origin.objective.get(i);
                // Each item gets a fresh row view because a view can be added to only one parent.
                View v = LayoutInflater.from(this).inflate(R.layout.wait_submit_homework_detail_item, null);
                TextView pageTv = (TextView)v.findViewById(R.id.page_number_tv);
                
                pageTv.setText(objective.page + "页" + "第" + objective.topic + "题");
                
                objectiveLayout.addView(v);
                
            }
        }
    }
    
    /**
     * Same as the objective section, except an empty subjective list also hides the section title.
     */
    private void initSubjectiveLayout() {
        if (bean.origin.subjective == null || bean.origin.subjective.size() == 0) {
            sujectiveLayout.setVisibility(View.GONE);
            subjectiveLine.setVisibility(View.GONE);
            waitsubjectiveTitle.setVisibility(View.GONE);
        }
        if (StringUtil.notEmpty(bean.origin.subjective)) {
            for (int i = 0; i < bean.origin.subjective.size(); i++) {
                
                NewSubjective subjective = bean.origin.subjective.get(i);
                View v = LayoutInflater.from(this).inflate(R.layout.wait_submit_homework_detail_item, null);
                TextView pageTv = (TextView)v.findViewById(R.id.page_number_tv);
                
                pageTv.setText(subjective.page + "页" + "第" + subjective.topic + "题");
                sujectiveLayout.addView(v);
                
            }
        }
    }
    
    @Override
    public void getDataFromServer() {
        
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_tv_back:
                finish();
                
                break;
            case R.id.submit_homework_btn:
                // Question-provider homework goes through the picture dialog first; request code 1
                // is matched in onActivityResult.
                if (bean.isThemeProvider) {
                    Intent intent = new Intent(WaitSubmitHomeWorkDetailActivity.this, QuestionPicDialogActivity.class);
                    startActivityForResult(intent, 1);
                }
                else {
                    // Comparing from the literal keeps a null status from throwing and sends it to
                    // the submit branch.
                    if ("timeout".equals(status)) {
                        CustomToast.showToast(this, "该题已过期！", Toast.LENGTH_SHORT);
                        finish();
                    }
                    else {
                        Intent intent = new Intent(WaitSubmitHomeWorkDetailActivity.this, SubmitHomeworkActivity.class);
                        intent.putExtra("homeworkId", homeworkId);
                        intent.putExtra("homeworkType", homeworkType);
                        startActivity(intent);
                        finish();
                    }
                    
                }
                
                break;
            
            default:
                break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with request code 1 continues to the upload screen, carrying the
        // homework id and workbook title; a cancelled dialog leaves this screen open.
        if (resultCode == Activity.RESULT_OK) {
            
            switch (requestCode) {
                
                case 1:
                    Intent intent = new Intent(WaitSubmitHomeWorkDetailActivity.this, UploadQuestionPicActivity.class);
                    intent.putExtra("homeworkId", homeworkId);
                    intent.putExtra("workBook", bean.origin.workbook.title);
                    startActivity(intent);
                    finish();
                    break;
                
                default:
                    
                    break;
            }
        }
    }
}
