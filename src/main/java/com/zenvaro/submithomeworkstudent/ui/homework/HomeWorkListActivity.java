/*
 * Shows the student's homework as pages in a ViewPager, with a right-side drawer of subject
 * checkboxes that filters those pages. The "type" extra sets the mode: type 3 shows a single
 * all-time page, and every other type shows day, week and all-time pages. setTitle then sets the
 * title and listType, and for types 2 and 4 it locks the drawer. onCreate creates the fragments or
 * restores them from the saved bundle, then runs initView, initData and setTitle in that order,
 * because initData needs both the views and the fragments. Confirming the drawer, or receiving the
 * draft-update broadcast, calls getDataFromServer(0) on every page.
 */
package com.zenvaro.submithomeworkstudent.ui.homework;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.ui.ActivitySupport;
import com.zenvaro.submithomeworkstudent.util.CustomToast;
import com.zenvaro.submithomeworkstudent.xutils.ViewUtils;
import com.zenvaro.submithomeworkstudent.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class HomeWorkListActivity extends ActivitySupport implements
		View.OnClickListener {

	private DrawerLayout mDrawerLayout = null;

	private TextView headerLeft;

	private TextView headerTitle;

	private TextView headerRight;

	private TextView confirmTv;

	/**
	 * One checkbox per subject, plus an "all" box; getSelectSubject maps chinese to 1, math to 2,
	 * english to 3, physics to 4 and chemistry to 5.
	 */
	private CheckBox allCb, mathCb, englishCb, chineseCb, physicsCb, chemistryCb;
	private RelativeLayout allLayout, mathLayout, englishLayout, chineseLayout,
			physicsLayout, chemistryLayout;

	private TextView choiceAllTv, choiceMathTv, choiceEnglishTv,
			choiceChineseTv, choicePhysicsTv, choiceChemistryTv;

	/**
	 * Page to show. It starts from the "FRAG_WHICH" extra, and MyOnPageChangeListener updates it
	 * on each page change.
	 */
	private int currentIndex = 0;

	@ViewInject(R.id.current_day_tv_line)
	private View current_day_tv_line;
	@ViewInject(R.id.current_week_tv_line)
	private View current_week_tv_line;
	@ViewInject(R.id.all_tv_line)
	private View all_tv_line;

	@ViewInject(R.id.current_day_tv)
	private TextView current_day_tv;
	@ViewInject(R.id.current_week_tv)
	private TextView current_week_tv;
	@ViewInject(R.id.all_tv)
	private TextView all_tv;

	@ViewInject(R.id.vPager)
	private ViewPager mPager;
	private CurrentDayHomeworkFrag currentDayHomeworkFrag;
	private CurrentWeekHomeworkFrag currentWeekHomeworkFrag;
	private AllTimeHomeworkFrag allTimeHomeworkFrag;
	private ArrayList<Fragment> fragmentList;

	/**
	 * Read by this screen's list fragments when a row is clicked. Each open instance keeps its own.
	 */
	public int homeworkType;

	/**
	 * Set by setTitle to "ready" for type 1, "all" for type 3 and "draft" for type 4; type 2 and
	 * unknown types leave it unset.
	 */
	public String listType;

	/**
	 * Comma-separated subject codes, starting as "1,2,3,4,5"; getSelectSubject replaces it only
	 * when at least one subject is checked, so a confirmed value is never empty.
	 */
	public String selectSubject;

	/**
	 * Registered in initData and unregistered in onDestroy.
	 */
	private UpdateHomeWorkReceiver receiver;

	private LinearLayout selectTimeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homework_list_layout);
		ViewUtils.inject(this);
		// A missing "type" extra falls back to 1, the pending-homework mode.
		homeworkType = getIntent()
				.getIntExtra("type", 1);
		currentIndex = getIntent().getIntExtra("FRAG_WHICH", 0);
		// On a fresh start the fragments are new instances. On recreation they are fetched by
		// class-name key, using the same keys onSaveInstanceState writes, so the activity holds
		// the fragments the manager restored instead of new copies.
		if (savedInstanceState == null) {
			if (homeworkType == 3) {
				allTimeHomeworkFrag = (AllTimeHomeworkFrag) Fragment
						.instantiate(HomeWorkListActivity.this,
								AllTimeHomeworkFrag.class.getName());
			} else {
				currentDayHomeworkFrag = (CurrentDayHomeworkFrag) Fragment
						.instantiate(HomeWorkListActivity.this,
								CurrentDayHomeworkFrag.class.getName());
				currentWeekHomeworkFrag = (CurrentWeekHomeworkFrag) Fragment
						.instantiate(HomeWorkListActivity.this,
								CurrentWeekHomeworkFrag.class.getName());
				allTimeHomeworkFrag = (AllTimeHomeworkFrag) Fragment
						.instantiate(HomeWorkListActivity.this,
								AllTimeHomeworkFrag.class.getName());
			}
		} else {
			if (homeworkType == 3) {
				allTimeHomeworkFrag = (AllTimeHomeworkFrag) getSupportFragmentManager()
						.getFragment(savedInstanceState,
								AllTimeHomeworkFrag.class.getName());
			} else {
				currentDayHomeworkFrag = (CurrentDayHomeworkFrag) getSupportFragmentManager()
						.getFragment(savedInstanceState,
								CurrentDayHomeworkFrag.class.getName());
				currentWeekHomeworkFrag = (CurrentWeekHomeworkFrag) getSupportFragmentManager()
						.getFragment(savedInstanceState,
								CurrentWeekHomeworkFrag.class.getName());
				allTimeHomeworkFrag = (AllTimeHomeworkFrag) getSupportFragmentManager()
						.getFragment(savedInstanceState,
								AllTimeHomeworkFrag.class.getName());
			}
		}
		// initView must run first, because initData uses the drawer views and fragmentList, and
		// setTitle uses headerTitle and mDrawerLayout.
		initView();
		initData();
		setTitle();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// An exception from any putFragment is swallowed, and the puts after it are skipped for
		// that save.
		try {
			if (homeworkType == 3) {
				getSupportFragmentManager().putFragment(outState, AllTimeHomeworkFrag.class.getName(),
						allTimeHomeworkFrag);
			} else {
				getSupportFragmentManager().putFragment(outState, CurrentDayHomeworkFrag.class.getName(),
						currentDayHomeworkFrag);
				getSupportFragmentManager().putFragment(outState, CurrentWeekHomeworkFrag.class.getName(),
						currentWeekHomeworkFrag);
				getSupportFragmentManager().putFragment(outState, AllTimeHomeworkFrag.class.getName(),
						allTimeHomeworkFrag);
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_tv_back:
			finish();
			break;
		case R.id.header_tv_right:
			// For types 2 and 4, setTitle hides this button and locks the drawer closed.
			mDrawerLayout.openDrawer(Gravity.RIGHT);
			break;
		case R.id.math_layout:
			setSelectItem(mathCb, choiceMathTv);
			break;
		case R.id.english_layout:
			setSelectItem(englishCb, choiceEnglishTv);
			break;
		case R.id.chinese_layout:
			setSelectItem(chineseCb, choiceChineseTv);
			break;
		case R.id.physics_layout:
			setSelectItem(physicsCb, choicePhysicsTv);
			break;
		case R.id.chemistry_layout:
			setSelectItem(chemistryCb, choiceChemistryTv);
			break;
		case R.id.confirm_tv:
			getSelectSubject();
			break;
		// Toggles every box together, based on the current state of the "all" box.
		case R.id.all_layout:
			if (allCb.isChecked()) {
				setChecked(false);
			} else {
				setChecked(true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Tab click handler; index 0, 1 and 2 match the order of fragmentList, and the page changes
	 * without animation.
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

	}

	/**
	 * Installed only when three pages are shown. It records the position and highlights the
	 * matching tab text and underline after clearing all three.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			currentIndex = position;
			resetBottomColor();
			resetBottomLine();
			switch (position) {
			case 0:
				current_day_tv_line.setVisibility(View.VISIBLE);
				current_day_tv.setSelected(true);
				break;
			case 1:
				current_week_tv_line.setVisibility(View.VISIBLE);
				current_week_tv.setSelected(true);
				break;
			case 2:
				all_tv_line.setVisibility(View.VISIBLE);
				all_tv.setSelected(true);
				break;
			default:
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

	@Override
	public void initView() {
		selectTimeLayout = (LinearLayout) findViewById(R.id.select_time_layout);
		headerLeft = (TextView) findViewById(R.id.header_tv_back);
		headerTitle = (TextView) findViewById(R.id.header_tv_title);
		headerRight = (TextView) findViewById(R.id.header_tv_right);
		headerRight.setOnClickListener(this);
		headerLeft.setOnClickListener(this);
		headerRight.setText("筛选");
		headerRight.setTextColor(getResources().getColor(R.color.white));
		headerRight.setVisibility(View.VISIBLE);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		allLayout = (RelativeLayout) findViewById(R.id.all_layout);
		mathLayout = (RelativeLayout) findViewById(R.id.math_layout);
		englishLayout = (RelativeLayout) findViewById(R.id.english_layout);
		chineseLayout = (RelativeLayout) findViewById(R.id.chinese_layout);
		physicsLayout = (RelativeLayout) findViewById(R.id.physics_layout);
		chemistryLayout = (RelativeLayout) findViewById(R.id.chemistry_layout);
		allCb = (CheckBox) findViewById(R.id.all_cb);
		mathCb = (CheckBox) findViewById(R.id.math_cb);
		englishCb = (CheckBox) findViewById(R.id.english_cb);
		chineseCb = (CheckBox) findViewById(R.id.chinese_cb);
		physicsCb = (CheckBox) findViewById(R.id.physics_cb);
		chemistryCb = (CheckBox) findViewById(R.id.chemistry_cb);
		choiceAllTv = (TextView) findViewById(R.id.choice_all_tv);
		choiceMathTv = (TextView) findViewById(R.id.choice_math_tv);
		choiceEnglishTv = (TextView) findViewById(R.id.choice_english_tv);
		choiceChineseTv = (TextView) findViewById(R.id.choice_chinese_tv);
		choicePhysicsTv = (TextView) findViewById(R.id.choice_physics_tv);
		choiceChemistryTv = (TextView) findViewById(R.id.choice_chemistry_tv);
		confirmTv = (TextView) findViewById(R.id.confirm_tv);
		confirmTv.setOnClickListener(this);
		allLayout.setOnClickListener(this);
		mathLayout.setOnClickListener(this);
		englishLayout.setOnClickListener(this);
		chineseLayout.setOnClickListener(this);
		physicsLayout.setOnClickListener(this);
		chemistryLayout.setOnClickListener(this);
		// Left empty here; initData fills it before the adapter reads it.
		fragmentList = new ArrayList<Fragment>();

		current_day_tv.setOnClickListener(new MyOnClickListener(0));
		current_week_tv.setOnClickListener(new MyOnClickListener(1));
		all_tv.setOnClickListener(new MyOnClickListener(2));

		// Only the day tab text is marked selected here; this method does not change any
		// underline.
		current_day_tv.setSelected(true);

	}

	/**
	 * Turns homeworkType into a header title and listType; types 2 and 4 also lock the drawer and
	 * hide the filter button.
	 */
	private void setTitle() {
		switch (homeworkType) {
		case 1:
			listType = "ready";
			headerTitle.setText("待交作业");
			break;
		case 2:
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			headerRight.setVisibility(View.GONE);
			headerTitle.setText("最新批改");
			break;
		case 3:
			listType = "all";
			headerTitle.setText("全部作业");
			break;
		case 4:
			listType = "draft";
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			headerRight.setVisibility(View.GONE);
			headerTitle.setText("草稿箱");
			break;
		default:
			break;
		}
	}

	@Override
	public void initData() {
		// Starts with all five subjects selected, and setSelectSubject ticks the matching boxes.
		selectSubject = "1,2,3,4,5";
		setSelectSubject();
		receiver = new UpdateHomeWorkReceiver();
		IntentFilter filter = new IntentFilter();
		// The same action string that UpdateHomeWorkReceiver checks before reloading.
		filter.addAction("com.zenvaro.submithomeworkstudent.action_update_draft");
		registerReceiver(receiver, filter);
		// Type 3 hides the time tabs and pages through only the all-time fragment, with no page
		// listener. Other types add three fragments, and an offscreen limit of 3 keeps all of them
		// attached.
		if (homeworkType == 3) {
			selectTimeLayout.setVisibility(View.GONE);
			fragmentList.add(allTimeHomeworkFrag);
			mPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
			mPager.setOffscreenPageLimit(1);
			mPager.setCurrentItem(0);
		} else {
			fragmentList.add(currentDayHomeworkFrag);
			fragmentList.add(currentWeekHomeworkFrag);
			fragmentList.add(allTimeHomeworkFrag);

			mPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
			mPager.setOnPageChangeListener(new MyOnPageChangeListener());
			mPager.setOffscreenPageLimit(3);
			mPager.setCurrentItem(currentIndex);
		}
	}

	@Override
	public void getDataFromServer() {

	}

	private void resetBottomColor() {
		current_day_tv.setSelected(false);
		current_week_tv.setSelected(false);
		all_tv.setSelected(false);
	}

	private void resetBottomLine() {
		current_day_tv_line.setVisibility(View.INVISIBLE);
		current_week_tv_line.setVisibility(View.INVISIBLE);
		all_tv_line.setVisibility(View.INVISIBLE);
	}

	/**
	 * Builds the codes in the fixed order 1 to 5; for example, with math and physics checked the
	 * result is "2,4". With nothing checked, a toast is shown, selectSubject keeps its old value
	 * and the drawer stays open. The "all" box itself is not read.
	 */
	private void getSelectSubject() {
		StringBuffer sb = new StringBuffer();
		if (chineseCb.isChecked()) {
			setSb(sb, 1);
		}
		if (mathCb.isChecked()) {
			setSb(sb, 2);
		}
		if (englishCb.isChecked()) {
			setSb(sb, 3);
		}
		if (physicsCb.isChecked()) {
			setSb(sb, 4);
		}
		if (chemistryCb.isChecked()) {
			setSb(sb, 5);
		}

		if (sb.length() == 0) {
			CustomToast.showToast(this, "请最少选择一个学科!", Toast.LENGTH_SHORT);
		} else {
			selectSubject = sb.toString();
			mDrawerLayout.closeDrawers();
			if (homeworkType == 3) {
				allTimeHomeworkFrag.getDataFromServer(0);
			} else {
				currentDayHomeworkFrag.getDataFromServer(0);
				currentWeekHomeworkFrag.getDataFromServer(0);
				allTimeHomeworkFrag.getDataFromServer(0);
			}

		}
	}

	/**
	 * Puts a comma only between codes, so two calls with 2 and then 4 give "2,4".
	 */
	private void setSb(StringBuffer sb, int num) {
		if (sb.length() == 0) {
			sb.append(num);
		} else {
			sb.append("," + num);
		}
	}

	/**
	 * Toggles one subject and its label colour, then syncs the "all" box. "all" is cleared before
	 * the check because isAllChecked reads allCb first; otherwise, unchecking one subject while
	 * "all" was ticked would keep "all" ticked. When four subjects are checked, clicking the fifth
	 * ticks "all" and colours its label nav_bg.
	 */
	private void setSelectItem(CheckBox cb, TextView tv) {
		if (cb.isChecked()) {
			allCb.setChecked(false);
			cb.setChecked(false);
			tv.setTextColor(getResources().getColor(R.color.black));
		} else {
			tv.setTextColor(getResources().getColor(R.color.class_green_text));
			cb.setChecked(true);
		}
		if (isAllChecked()) {
			allCb.setChecked(true);
			choiceAllTv.setTextColor(getResources().getColor(R.color.nav_bg));
		} else {
			allCb.setChecked(false);
			choiceAllTv.setTextColor(getResources().getColor(R.color.black));
		}
	}

	/**
	 * Ticks the box for each code in selectSubject. It never unticks a box and ignores codes
	 * outside 1 to 5. A token that is not an integer makes Integer.parseInt throw.
	 */
	private void setSelectSubject() {
		StringTokenizer subject;
		subject = new StringTokenizer(selectSubject, ",");
		while (subject.hasMoreTokens()) {
			switch (Integer.parseInt(subject.nextToken())) {
			case 1:
				chineseCb.setChecked(true);
				break;
			case 2:
				mathCb.setChecked(true);
				break;
			case 3:
				englishCb.setChecked(true);
				break;
			case 4:
				physicsCb.setChecked(true);
				break;
			case 5:
				chemistryCb.setChecked(true);
				break;
			default:
				break;
			}
		}

		// Nine characters is the length of "1,2,3,4,5", five single-digit codes and four commas.
		// Any other 9-character value, such as "1,1,1,1,1", also ticks "all".
		if (selectSubject.length() == 9) {
			allCb.setChecked(true);
		}

	}

	/*
	 * true if the "all" box or every subject box is checked
	 */
	private boolean isAllChecked() {
		return allCb.isChecked()
				|| (mathCb.isChecked() && englishCb.isChecked()
						&& chineseCb.isChecked() && physicsCb.isChecked() && chemistryCb
							.isChecked());
	}

	/*
	 * set check by click choice_all item
	 */
	private void setChecked(boolean click) {
		allCb.setChecked(click);
		mathCb.setChecked(click);
		englishCb.setChecked(click);
		chineseCb.setChecked(click);
		physicsCb.setChecked(click);
		chemistryCb.setChecked(click);
		if (click) {
			setChoiceColor(getResources().getColor(R.color.class_green_text));
		} else {
			setChoiceColor(getResources().getColor(R.color.black));
		}
	}

	private void setChoiceColor(int color) {
		choiceAllTv.setTextColor(color);
		choiceChemistryTv.setTextColor(color);
		choiceChineseTv.setTextColor(color);
		choiceEnglishTv.setTextColor(color);
		choiceMathTv.setTextColor(color);
		choicePhysicsTv.setTextColor(color);
	}

	/**
	 * Reloads every page on the draft-update broadcast, using the current selectSubject.
	 */
	class UpdateHomeWorkReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.zenvaro.submithomeworkstudent.action_update_draft")) {
				if (homeworkType == 3) {
					allTimeHomeworkFrag.getDataFromServer(0);
				} else {
					currentDayHomeworkFrag.getDataFromServer(0);
					currentWeekHomeworkFrag.getDataFromServer(0);
					allTimeHomeworkFrag.getDataFromServer(0);
				}
			}
		}

	}

	@Override
	public void onDestroy() {
		// Nulling the field after unregistering means a repeated onDestroy does not unregister the
		// receiver twice.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	/**
	 * Positions map directly to fragmentList indexes, so the page count is 1 for type 3 and 3 for
	 * other types.
	 */
	public class MyViewPagerAdapter extends FragmentPagerAdapter {

		public MyViewPagerAdapter(FragmentManager fm) {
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A request-code 1 result carries homeworkId and workBook, and both are passed on
		// unchanged to UploadQuestionPicActivity.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				String workBook = data.getStringExtra("workBook");
				Intent intent = new Intent(this, UploadQuestionPicActivity.class);
				intent.putExtra("homeworkId", data.getStringExtra("homeworkId"));
				intent.putExtra("workBook", workBook);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}
}
