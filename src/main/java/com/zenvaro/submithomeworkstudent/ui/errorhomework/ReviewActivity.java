/*
 * Shows one error-homework item for review: a question image and a workbook title line on top, and
 * a four-page pager below with the correction text, correction image, correction audio and answer
 * image. onCreate builds or restores the four fragments. initView wires the header, the tab views
 * and the pager. initData then reads the ErrorHomeworkBean from the launching intent and hands
 * each fragment its content. Tabs and pager stay in step: a tab tap moves the pager, and
 * TabOnPageChangeListener then highlights the matching tab and underline, with index 0 to 3
 * meaning text, draw, voice and answer everywhere.
 */
package com.zenvaro.submithomeworkstudent.ui.errorhomework;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.bean.ErrorHomeworkBean;
import com.zenvaro.submithomeworkstudent.ui.ActivitySupport;
import com.zenvaro.submithomeworkstudent.ui.ImageDetailActivity;
import com.zenvaro.submithomeworkstudent.util.BitmapHelp;
import com.zenvaro.submithomeworkstudent.xutils.BitmapUtils;

import java.util.ArrayList;

public class ReviewActivity extends ActivitySupport {
    /**
     * tab
     */
    private TextView tabText, tabDraw, tabVoice,tabAnswer;
    /**
     * tab line
     */
    private View tabTextLine, tabDrawLine, tabVoiceLine,tabAnswerLine;
    /**
     * viewpager
     */
    private ViewPager mPager;

    /**
     * data
     */
    ReviewTextFrag textFrag;
    ReviewDrawFrag drawFrag;
    ReviewVoiceFrag voiceFrag;
    ReviewAnswerFrag answerFrag;
    /**
     * The pager pages in fixed order (text, draw, voice, answer). The list is filled in initView
     * and read by TabViewPagerAdapter, so these positions must agree with the TabOnClickListener
     * indices and the switch in onPageSelected.
     */
    private ArrayList<Fragment> fragmentList;
    /**
     * current_Index
     */
    private int currentIndex = 0;

    private TextView title;
    private ImageView question;

    /**
     * Read from the intent extra "bean" in initData; the question image, the title and all four
     * fragments' content come from it, and the question click handler reads it again when tapped.
     */
    ErrorHomeworkBean bean;
    //问题图片
    private BitmapUtils headBitmapUtils;

    private TextView headerTitle, headerBack;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error_review_activity);
        // A fresh start creates the four fragments. After recreation, the manager hands back the
        // instances stored under the same class-name keys in onSaveInstanceState, so the pager
        // keeps the fragments the system restored.
        if (savedInstanceState == null) {
            textFrag = (ReviewTextFrag) Fragment.instantiate(this, ReviewTextFrag.class.getName());
            drawFrag = (ReviewDrawFrag) Fragment.instantiate(this, ReviewDrawFrag.class.getName());
            voiceFrag = (ReviewVoiceFrag) Fragment.instantiate(this, ReviewVoiceFrag.class.getName());
            answerFrag = (ReviewAnswerFrag) Fragment.instantiate(this, ReviewAnswerFrag.class.getName());
        } else {
            textFrag = (ReviewTextFrag) getSupportFragmentManager().getFragment(savedInstanceState, ReviewTextFrag.class.getName());
            drawFrag = (ReviewDrawFrag) getSupportFragmentManager().getFragment(savedInstanceState, ReviewDrawFrag.class.getName());
            voiceFrag = (ReviewVoiceFrag) getSupportFragmentManager().getFragment(savedInstanceState, ReviewVoiceFrag.class.getName());
            answerFrag = (ReviewAnswerFrag) getSupportFragmentManager().getFragment(savedInstanceState, ReviewAnswerFrag.class.getName());
        }
        // initView must run first, because initData writes to the title and question views and
        // uses the photo loader that initView sets up.
        initView();
        initData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the getFragment keys in onCreate, or restoring returns null
        // fragments.
        getSupportFragmentManager().putFragment(outState, ReviewTextFrag.class.getName(), textFrag);
        getSupportFragmentManager().putFragment(outState, ReviewDrawFrag.class.getName(), drawFrag);
        getSupportFragmentManager().putFragment(outState, ReviewVoiceFrag.class.getName(), voiceFrag);
        getSupportFragmentManager().putFragment(outState, ReviewAnswerFrag.class.getName(), answerFrag);
    }

    @Override
    public void initView() {
        headerTitle = (TextView) findViewById(R.id.header_tv_title);
        headerBack = (TextView) findViewById(R.id.header_tv_back);
        headerTitle.setText(R.string.review_errors_title);//设置头部名称
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//返回
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        question = (ImageView) findViewById(R.id.question);
        // The photo loader is created here and used by initData to show the question image.
        headBitmapUtils = BitmapHelp.getPhotoBitmap(this);
        // 头部
        tabText = (TextView) findViewById(R.id.text_tab);
        tabDraw = (TextView) findViewById(R.id.draw_tab);
        tabVoice = (TextView) findViewById(R.id.voice_tab);
        tabAnswer = (TextView) findViewById(R.id.answer_tab);
        tabTextLine = findViewById(R.id.text_tab_bottom_line);
        tabDrawLine = findViewById(R.id.draw_tab_bottom_line);
        tabVoiceLine = findViewById(R.id.voice_tab_bottom_line);
        tabAnswerLine = findViewById(R.id.answer_tab_bottom_line);
        fragmentList = new ArrayList<Fragment>();

        // 设置tab监听
        tabText.setOnClickListener(new TabOnClickListener(0));
        tabDraw.setOnClickListener(new TabOnClickListener(1));
        tabVoice.setOnClickListener(new TabOnClickListener(2));
        tabAnswer.setOnClickListener(new TabOnClickListener(3));

        // fragment
        fragmentList.add(textFrag);
        fragmentList.add(drawFrag);
        fragmentList.add(voiceFrag);
        fragmentList.add(answerFrag);

        // viewpager
        mPager = (ViewPager) findViewById(R.id.vPager);
        // The adapter serves pages straight from fragmentList, so the list has to be filled before
        // this call.
        mPager.setAdapter(new TabViewPagerAdapter(getSupportFragmentManager()));
        mPager.setOnPageChangeListener(new TabOnPageChangeListener());
        // A limit of 4 covers more than the three other pages, so every page stays built once it
        // is created; that is why onPageSelected stops the voice page explicitly.
        mPager.setOffscreenPageLimit(4);

        //set the current
        mPager.setCurrentItem(currentIndex);

        // The first tab is marked by hand, so the start state does not depend on onPageSelected
        // firing for page 0.
        tabText.setSelected(true);
    }

    @Override
    public void initData() {
        // When getTheme is null, the question view gets no image and no click handler.
        bean = (ErrorHomeworkBean)getIntent().getSerializableExtra("bean");
        if (bean.getTheme() != null) {
            headBitmapUtils.display(question, bean.getTheme());
            question.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ReviewActivity.this , ImageDetailActivity.class);
                    intent.putExtra("IMAGE_URL",bean.getTheme());
                    startActivity(intent);
                }
            });
        }
        // Types "subjective" and "objective" put the page before the problem and end with 题. With
        // title "Math", page "12" and problem "3", the text is 《Math》123题; any other type shows
        // 《Math》 followed by the problem alone.
        if ("subjective".equals(bean.getType()) ||"objective".equals(bean.getType())) {
            title.setText("《" + bean.origin.workbook.title + "》" + bean.getPage() + bean.getProblem() + "题");
        } else {
            title.setText("《" + bean.origin.workbook.title + "》" + bean.getProblem());
        }
        // The fragments read these uris and the text when their views are built. The pager builds
        // those views after onCreate returns, so setting them here comes first.
        drawFrag.setImage(bean.getCorrect());
        answerFrag.setImage(bean.getAnswer());
        // Only the first entry of the text and audio arrays is passed on; a null or empty array
        // leaves that fragment with no content set.
        if (bean.correctText != null && bean.correctText.length > 0) textFrag.setText(bean.correctText[0].getContent());
        if (bean.correctAudio != null && bean.correctAudio.length > 0) voiceFrag.setVoice(bean.correctAudio[0].getFile());
    }

    /**
     * Clears the selected state on all four tabs so that onPageSelected can then select exactly
     * one.
     */
    private void resetBottomColor() {
        tabText.setSelected(false);
        tabDraw.setSelected(false);
        tabVoice.setSelected(false);
        tabAnswer.setSelected(false);
    }

    /**
     * Hides every underline; onPageSelected shows only the one for the new page.
     */
    private void resetBottomLine() {
        tabTextLine.setVisibility(View.INVISIBLE);
        tabDrawLine.setVisibility(View.INVISIBLE);
        tabVoiceLine.setVisibility(View.INVISIBLE);
        tabAnswerLine.setVisibility(View.INVISIBLE);
    }

    @Override
    public void getDataFromServer() {

    }

    /**
     * Jumps the pager to its fixed page index with no animation. Tab highlighting is left to
     * onPageSelected, which the pager calls on the change.
     */
    public class TabOnClickListener implements View.OnClickListener {
        private int index = 0;

        public TabOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(index , false);
        }
    }

    public class TabOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Records the page, clears all tabs and lines, then lights the pair for this position.
            currentIndex = position;
            resetBottomColor();
            resetBottomLine();
            // Off-screen pages stay alive, so leaving the voice page (2) stops its playback;
            // stopPlay also runs when moving between two other pages.
            if (position != 2) {
                voiceFrag.stopPlay();
            }
            switch (position) {
                case 0:
                    tabTextLine.setVisibility(View.VISIBLE);
                    tabText.setSelected(true);
                    break;
                case 1:
                    tabDrawLine.setVisibility(View.VISIBLE);
                    tabDraw.setSelected(true);
                    break;
                case 2:
                    tabVoiceLine.setVisibility(View.VISIBLE);
                    tabVoice.setSelected(true);
                    break;
                case 3:
                    tabAnswerLine.setVisibility(View.VISIBLE);
                    tabAnswer.setSelected(true);
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    /**
     * Serves the prebuilt fragments from fragmentList by position. No page titles are given; the
     * separate tab TextViews act as the titles.
     */
    public class TabViewPagerAdapter extends FragmentPagerAdapter {
        public TabViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }
        @Override
        public int getCount() {
            return fragmentList.size();
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }
}
