package com.zenvaro.submithomeworkstudent.view.delslideListview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单，按加入顺序保存菜单项。
 */
public class SwipeMenu {

	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
