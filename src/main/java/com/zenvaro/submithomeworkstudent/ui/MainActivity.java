/*
 * Hosts the student app's four tabs (homework, error homework, interaction, my center) in a
 * CustomViewPager, with a bottom bar whose icon and label are marked selected for the current
 * page. Bottom-bar clicks and swipes both go through the pager, and onPageSelected records the
 * page in the static currentIndex and refreshes the bar. currentIndex is restored on every resume.
 * The four fragments are created fresh on first start and fetched back from the saved Bundle after
 * recreation, so onSaveInstanceState and onCreate must use the same keys. JPush is started on
 * create and stopped on destroy, and a second back press within two seconds exits the application.
 */
package com.zenvaro.submithomeworkstudent.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zenvaro.submithomeworkstudent.MainApplication;
import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.bean.UserBean;
import com.zenvaro.submithomeworkstudent.manager.NoticeManager;
import com.zenvaro.submithomeworkstudent.manager.UserManager;
import com.zenvaro.submithomeworkstudent.ui.errorhomework.ErrorHomeWorkFrag;
import com.zenvaro.submithomeworkstudent.ui.homework.HomeWorkFrag;
import com.zenvaro.submithomeworkstudent.ui.interaction.InteractionFrag;
import com.zenvaro.submithomeworkstudent.ui.user.MyCenterFrag;
import com.zenvaro.submithomeworkstudent.util.CustomToast;
import com.zenvaro.submithomeworkstudent.view.CustomViewPager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 程序主界面
 * 
 */
public class MainActivity extends ActivitySupport{
	private static final String TAG = "MainActivity";
	private Context context = MainActivity.this;

	/**
	 * Static, so the last selected tab outlives this activity instance; onResumeFragments
	 * reapplies it.
	 */
	private static int currentIndex = 0;
	/**
	 * Static flag for the double-press exit: true only during the two seconds after a first back
	 * press.
	 */
	private static Boolean isQuit = false;
	/**
	 * Runs the task that clears isQuit; cancelled in onDestroy.
	 */
	private Timer timer = new Timer();

	private LinearLayout homeWorkLayout;
	private LinearLayout interactionLayout;
	private LinearLayout errorHomeWorkLayout;
	private LinearLayout myCenterLayout;
	private ImageView iv_i_homework;
	private ImageView iv_interaction;
	private ImageView iv_error_homework;
	private ImageView iv_mine;
	private TextView tv_i_homework;
	private TextView tv_interaction;
	private TextView tv_error_homework;
	private TextView tv_mine;
	
	private CustomViewPager mPager;
	private ArrayList<Fragment> fragmentList;
	private HomeWorkFrag homeWorkFrag;
	private ErrorHomeWorkFrag errorHomeWorkFrag;
	private InteractionFrag interactionFrag;
	private MyCenterFrag myCenterFrag;
	
	private UserManager dao;
	private UserBean userBean;
	
	/**
	 * Public static flag that is true between onCreate and the end of onDestroy.
	 */
	public static boolean active = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initJpush();
		setContentView(R.layout.main);
		active = true;

		// Must run before InitTextView, which attaches listeners to the views found here.
		initView();
		
		dao = UserManager.getInstance(this);
		userBean = dao.queryByisCurrent();
		InitTextView();

		mPager = (CustomViewPager) findViewById(R.id.vPager);

		fragmentList = new ArrayList<Fragment>();

		// On a fresh start new fragments are made. After recreation the fragments already held by
		// the FragmentManager are fetched by class name, the keys used in onSaveInstanceState.
		if (savedInstanceState == null) {
			homeWorkFrag = (HomeWorkFrag) HomeWorkFrag.instantiate(this, HomeWorkFrag.class.getName());
			errorHomeWorkFrag = (ErrorHomeWorkFrag) ErrorHomeWorkFrag.instantiate(this, ErrorHomeWorkFrag.class.getName());
			interactionFrag = (InteractionFrag) InteractionFrag.instantiate(this, InteractionFrag.class.getName());
			myCenterFrag = (MyCenterFrag) MyCenterFrag.instantiate(this, MyCenterFrag.class.getName());
		}else {
			homeWorkFrag = (HomeWorkFrag) getSupportFragmentManager().getFragment(savedInstanceState, HomeWorkFrag.class.getName());
			errorHomeWorkFrag = (ErrorHomeWorkFrag) getSupportFragmentManager().getFragment(savedInstanceState, ErrorHomeWorkFrag.class.getName());
			interactionFrag = (InteractionFrag) getSupportFragmentManager().getFragment(savedInstanceState, InteractionFrag.class.getName());
			myCenterFrag = (MyCenterFrag) getSupportFragmentManager().getFragment(savedInstanceState, MyCenterFrag.class.getName());
		}
		
		// List order fixes the page index: 0 homework, 1 error homework, 2 interaction, 3 my
		// center. The click indices and the onPageSelected cases rely on this order.
		fragmentList.add(homeWorkFrag);
		fragmentList.add(errorHomeWorkFrag);
		fragmentList.add(interactionFrag);
		fragmentList.add(myCenterFrag);

		mPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// A limit of 4 exceeds the three neighbours any page has, so all four fragments are kept
		// alive once created.
		mPager.setOffscreenPageLimit(4);
		
		// The caller picks the opening tab with FRAG_WHICH, for example 2 for interaction. Without
		// it the first tab is shown.
		currentIndex = getIntent().getIntExtra("FRAG_WHICH", 0);
		mPager.setCurrentItem(currentIndex);
		mPager.setTouchIntercept(false);
	}
	
	@Override
	public void initView() {
		mPager = (CustomViewPager) findViewById(R.id.vPager);
		homeWorkLayout = (LinearLayout) findViewById(R.id.ll_homework);
		interactionLayout = (LinearLayout) findViewById(R.id.ll_interaction);
		errorHomeWorkLayout = (LinearLayout) findViewById(R.id.ll_error_homework);
		myCenterLayout = (LinearLayout) findViewById(R.id.ll_mine);

		iv_i_homework = (ImageView) findViewById(R.id.iv_i_homework);
		iv_interaction = (ImageView) findViewById(R.id.iv_interaction);
		iv_error_homework = (ImageView) findViewById(R.id.iv_error_homework);
		iv_mine = (ImageView) findViewById(R.id.iv_mine);
		tv_i_homework = (TextView) findViewById(R.id.tv_i_homework);
		tv_interaction = (TextView) findViewById(R.id.tv_interaction);
		tv_error_homework = (TextView) findViewById(R.id.tv_error_homework);
		tv_mine = (TextView) findViewById(R.id.tv_mine);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void getDataFromServer() {
		
	}

	/**
	 * JPush is set up before the layout. Its logging is switched off and service communication
	 * resumed.
	 */
	private void initJpush() {
		JPushInterface.setDebugMode(false); 	// 关闭日志
        JPushInterface.init(this);     			// 初始化 JPush
        JPushInterface.resumePush(this); 		// 允许 JPush 服务继续通信

		// Binds the push alias to the current user's id when a user is logged in; any exception is
		// swallowed, so a push failure never blocks startup.
		try {
			if (MainApplication.getInstance().getCurrentUser() != null) {
				JPushInterface.setAliasAndTags(this,
						MainApplication.getInstance().getCurrentUser().getUserId(), null); // 设置别名
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys are the fragment class names that onCreate reads back. Any exception is swallowed,
		// so a failed put cannot abort saving state.
		try {
			getSupportFragmentManager().putFragment(outState, HomeWorkFrag.class.getName(), homeWorkFrag);
			getSupportFragmentManager().putFragment(outState, ErrorHomeWorkFrag.class.getName(),errorHomeWorkFrag);
			getSupportFragmentManager().putFragment(outState, InteractionFrag.class.getName(), interactionFrag);
			getSupportFragmentManager().putFragment(outState, MyCenterFrag.class.getName(), myCenterFrag);
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onResumeFragments() {
		// Selected before super so fragments resume on the tab last recorded in the static
		// currentIndex, for example after returning from another screen.
		mPager.setCurrentItem(currentIndex);
		super.onResumeFragments();
	}
	
	@Override
	public void onDestroy() {
		// Clears the app's notifications and stops push before the activity goes. Cancelling the
		// timer drops any pending isQuit reset.
		NoticeManager.getInstance(this).clearAllNotifation();
		JPushInterface.stopPush(this);
		timer.cancel();
		super.onDestroy();
		// Cleared only after super.onDestroy has run.
		active = false;
	}

	/**
	 * 初始化点击事件
	 */
	private void InitTextView() {
		// These indices must match the fragmentList order, not the order the tabs are laid out.
		homeWorkLayout.setOnClickListener(new MyOnClickListener(0));
		errorHomeWorkLayout.setOnClickListener(new MyOnClickListener(1));
		interactionLayout.setOnClickListener(new MyOnClickListener(2));
		myCenterLayout.setOnClickListener(new MyOnClickListener(3));

		// The homework tab starts marked selected. onPageSelected corrects this when another start
		// tab is chosen.
		iv_i_homework.setSelected(true);
		tv_i_homework.setSelected(true);
	}

	/**
	 * 重置颜色
	 */
	private void resetBottomColor() {
		iv_i_homework.setSelected(false);
		iv_error_homework.setSelected(false);
		iv_interaction.setSelected(false);
		iv_mine.setSelected(false);

		tv_i_homework.setSelected(false);
		tv_error_homework.setSelected(false);
		tv_interaction.setSelected(false);
		tv_mine.setSelected(false);
	}

	/**
	 * Jumps straight to its fixed page without a scroll animation. The bar is then updated by
	 * onPageSelected.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index, false);
		}
	};

	public class MyViewPagerAdapter extends FragmentPagerAdapter {

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Hands out the fragments built in onCreate rather than creating new ones, so the
			// pager shows those same instances.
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

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		/**
		 * Every marker is cleared first and then only the chosen tab's icon and label are set, so
		 * exactly one tab looks selected.
		 */
		@Override
		public void onPageSelected(int position) {
			
			currentIndex = position;
			resetBottomColor();
			switch (position) {
			case 0:
				iv_i_homework.setSelected(true);
				tv_i_homework.setSelected(true);
				break;
			case 1:
				iv_error_homework.setSelected(true);
				tv_error_homework.setSelected(true);
				break;
			case 2:
				iv_interaction.setSelected(true);
				tv_interaction.setSelected(true);
				break;
			case 3:
				iv_mine.setSelected(true);
				tv_mine.setSelected(true);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press shows a toast and arms isQuit for 2000 ms. A second press before
		// the timer task clears it calls mainApplication.exit().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isQuit) {
				isQuit = true;
				CustomToast.showToast(getBaseContext(), "再次点击确定退出软件", Toast.LENGTH_SHORT);
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						isQuit = false;
					}
				};
				timer.schedule(task, 2000);
			} else {
				mainApplication.exit();
			}
		}
		// False is returned for every key, back included.
		return false;
	}
}
