/*
 * Builds an hour picker and a minute picker side by side inside the given ViewGroup, and reads
 * them back as a zero-padded time. The constructor only stores the container and the two
 * visibility flags. initDateTimePicker must run before getTime, because it creates the pickers
 * that getTime reads.
 */
package com.zenvaro.submithomeworkstudent.view.time;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Locale;

/**
 * 时间选择滚轮：在传入的布局（任意ViewGroup）里横排小时、分钟两个NumberPicker，getTime()返回"HH:mm"。
 * 只提供时、分两列，年月日的开关（调用方都传false）不生效。
 */
public class WheelMain {

	/** 屏幕高度，由调用方设置 */
	public int screenheight;

	private final ViewGroup view;
	private LinearLayout row;
	private final boolean hasHour;
	private final boolean hasMinute;
	private NumberPicker hourPicker;
	private NumberPicker minutePicker;

	public WheelMain(View view, boolean hasYear, boolean hasMonth, boolean hasDay, boolean hasHour, boolean hasMinute) {
		this.view = (ViewGroup) view;
		this.hasHour = hasHour;
		this.hasMinute = hasMinute;
	}

	/** 年月日参数不使用，小时0-23、分钟0-59 */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		// Clearing first lets initDateTimePicker be called again without stacking a second row of
		// pickers.
		view.removeAllViews();
		row = new LinearLayout(view.getContext());
		view.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		hourPicker = addPicker(hasHour, 23, hour);
		minutePicker = addPicker(hasMinute, 59, minute);
	}

	public String getTime() {
		return String.format(Locale.CHINA, "%02d:%02d", hourPicker.getValue(), minutePicker.getValue());
	}

	private NumberPicker addPicker(boolean visible, int max, int value) {
		NumberPicker picker = new NumberPicker(view.getContext());
		picker.setMinValue(0);
		picker.setMaxValue(max);
		picker.setValue(value);
		picker.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return String.format(Locale.CHINA, "%02d", value);
			}
		});
		// Blocking descendant focus keeps the picker's inner text field from taking focus, so
		// values change only by scrolling.
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		picker.setVisibility(visible ? View.VISIBLE : View.GONE);
		// Width 0 with weight 1 splits the row evenly among the visible pickers; a GONE picker
		// takes no share.
		row.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}
}
