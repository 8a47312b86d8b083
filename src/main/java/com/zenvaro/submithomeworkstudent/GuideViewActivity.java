/*
 * Shows the five guide pages in a swipeable ViewPager and opens the login screen from a button on
 * the last page. initView inflates every page once into the pages list, wires the button, then
 * gives that list to an inline PagerAdapter that adds and removes those same View objects as the
 * user swipes. onCreate must set the content view before initView, because initView looks up the
 * ViewPager in that layout.
 */
package com.zenvaro.submithomeworkstudent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.zenvaro.submithomeworkstudent.ui.ActivitySupport;
import com.zenvaro.submithomeworkstudent.ui.user.LoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的引导页：左右滑动的五页说明，最后一页的“开始体验”进入登录界面。
 */
public class GuideViewActivity extends ActivitySupport {

	/**
	 * Order here is the swipe order; the last layout must contain tv_start_joy, since initView
	 * looks the button up only on the final page.
	 */
	private static final int[] PAGES = { R.layout.guide1, R.layout.guide2, R.layout.guide3, R.layout.guide4,
			R.layout.guide5 };

	private final List<View> pages = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_viewpager);
		initView();
	}

	@Override
	public void initView() {
		for (int layout : PAGES) {
			pages.add(View.inflate(this, layout, null));
		}
		pages.get(PAGES.length - 1).findViewById(R.id.tv_start_joy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideViewActivity.this, LoginActivity.class));
				// finish() removes the guide, so pressing back on the login screen does not return
				// here.
				finish();
			}
		});
		ViewPager pager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Identity comparison works because instantiateItem returns the page View itself
				// as the key object.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Only detaches the view; it stays in pages, so swiping back re-adds the same
				// instance with its state intact.
				container.removeView((View) object);
			}
		});
	}

	@Override
	public void initData() {

	}

	@Override
	public void getDataFromServer() {

	}
}
