/*
 * An EditText that reports taps on its left and right compound drawables to a DrawableListener.
 * onTouchEvent checks the x position of ACTION_UP against the gap between the plain padding and
 * the total padding on each side, then calls onLeft or onRight. The event is still passed to
 * EditText, so normal editing continues.
 */
package com.sylato.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

//  可以实现点击左右图标事件
public class EditTextDrawable extends EditText {
	

	public EditTextDrawable(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EditTextDrawable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextDrawable(Context context) {
		super(context);
	}
	/**
	 * Only ACTION_UP with a listener set is checked; drawable index 0 is the left icon and index 2
	 * the right. Example: paddingLeft 10 and totalPaddingLeft 58 make x from 11 to 57 a left tap;
	 * width 400, totalPaddingRight 58 and paddingRight 10 make x from 343 to 389 a right tap. The
	 * left icon is checked first, so at most one callback runs.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		Drawable left = null;
		Drawable right = null;
		Drawable[] drawables = getCompoundDrawables();
		left = drawables[0];
		right = drawables[2];
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			if (listener != null) {
				boolean left_bounds_match = x > getPaddingLeft() && x < getTotalPaddingLeft();//判断是否在左图标内
				boolean right_bounds_match = x > getWidth() - getTotalPaddingRight()
						&& x < getWidth() - getPaddingRight();//判断是否在右图标内 x > getWidth() - getTotalPaddingRight()  是否在图标之后 x < getWidth() - getPaddingRight() 是否在图片之内
				if (left != null && left_bounds_match) {// 相对于左上角
					listener.onLeft();
					return super.onTouchEvent(event);
				}
				if (right != null && right_bounds_match) {// 距离右边边界处
					listener.onRight();
					return super.onTouchEvent(event);
				}
			}
		}
		return super.onTouchEvent(event);
	}
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	/**
	 * While no listener is set, taps on the icons do nothing extra.
	 */
	DrawableListener listener;

	public void setDrawableListener(DrawableListener listener) {
		this.listener = listener;
	}

	public interface DrawableListener {
		public void onLeft();

		public void onRight();
	}

}
