package com.briverex.nhzwt.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑菜单：保存菜单项（按钮文字），由SwipeMenuCreator.create(SwipeMenu)填充。
 */
public class SwipeMenu {
	private Context context;
	private List<String> menuItems = new ArrayList<String>();

	public SwipeMenu(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void addMenuItem(String title) {
		menuItems.add(title);
	}

	public List<String> getMenuItems() {
		return menuItems;
	}
}
