package com.briverex.nhzwt.ui;

/**
 * 侧滑菜单，由SwipeMenuCreator.create(SwipeMenu)填充。
 */
public class SwipeMenu {
}
