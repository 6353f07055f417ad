/*
 * A callback that fills a given SlidingMenu with its buttons.
 */
package com.sylato.widget;

/**
 * 给每一行创建左滑菜单的按钮
 */
public interface SlidingMenuCreator {
	void create(SlidingMenu menu);
}
