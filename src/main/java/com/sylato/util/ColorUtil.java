/*
 * Builds solid-colour drawables for the backgrounds of swipe-menu buttons from two colour
 * resources, which it reads through the application instance's resources.
 */
package com.sylato.util;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.sylato.UbiaApplication;
import com.wise.brasalix.R;

/**
 * 侧滑菜单按钮的底色：主题色（启用/编辑）和删除色
 */
public class ColorUtil {

	/**
	 * A new ColorDrawable is built on each call.
	 */
	public static Drawable getSkinColorDrawable() {
		return new ColorDrawable(UbiaApplication.getInstance().getResources().getColor(R.color.skin_menu_color));
	}

	public static Drawable getDelColorDrawable() {
		return new ColorDrawable(UbiaApplication.getInstance().getResources().getColor(R.color.del_menu_color));
	}
}
