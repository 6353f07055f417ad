/*
 * Builds its whole UI in code: a row of six boxes above a four-row keypad whose keys share one
 * click handler. Each press edits the digit buffer and redraws the box masks from the buffer's
 * length. When a digit brings the length to six, it calls the registered finish listener.
 * getStrPassword reads the buffer.
 */
package com.sylato.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 六位数字密码输入：上面六个格子显示已输入的位数，下面是数字键盘（含删除键）；输满六位回调 inputFinish
 */
public class PasswordView extends LinearLayout implements View.OnClickListener {
	private static final int PASSWORD_LENGTH = 6;
	private static final String DELETE = "\u232B";

	/**
	 * Boxes run left to right; box i shows a mask while i is less than the number of entered
	 * digits.
	 */
	private TextView[] tvList = new TextView[PASSWORD_LENGTH];
	/**
	 * Holds only keypad digits, never more than PASSWORD_LENGTH of them.
	 */
	private StringBuilder strPassword = new StringBuilder();
	private OnPasswordInputFinish mOnPasswordInputFinish;

	/** 密码输满的回调 */
	public interface OnPasswordInputFinish {
		void inputFinish();
	}

	public PasswordView(Context context) {
		super(context);
		init(context);
	}

	public PasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (8 * density);

		LinearLayout boxes = new LinearLayout(context);
		boxes.setOrientation(HORIZONTAL);
		boxes.setGravity(Gravity.CENTER);
		boxes.setPadding(pad, pad * 2, pad, pad * 2);
		for (int i = 0; i < PASSWORD_LENGTH; i++) {
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(20);
			tv.setTextColor(Color.BLACK);
			GradientDrawable box = new GradientDrawable();
			box.setColor(Color.WHITE);
			// The stroke is at least 1 px so it stays visible at low density.
			box.setStroke((int) Math.max(1, density), 0xFF9E9E9E);
			tv.setBackgroundDrawable(box);
			LayoutParams lp = new LayoutParams((int) (40 * density), (int) (40 * density));
			lp.leftMargin = pad / 2;
			lp.rightMargin = pad / 2;
			boxes.addView(tv, lp);
			tvList[i] = tv;
		}
		addView(boxes, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// The empty string marks the bottom-left filler cell.
		String[][] keys = { { "1", "2", "3" }, { "4", "5", "6" }, { "7", "8", "9" }, { "", "0", DELETE } };
		for (String[] row : keys) {
			LinearLayout line = new LinearLayout(context);
			line.setOrientation(HORIZONTAL);
			for (String key : row) {
				TextView keyView = new TextView(context);
				keyView.setGravity(Gravity.CENTER);
				keyView.setTextSize(22);
				keyView.setTextColor(Color.BLACK);
				keyView.setText(key);
				// The blank cell gets a grey background and no tag or listener, so only real keys
				// reach onClick.
				keyView.setBackgroundColor(key.length() == 0 ? 0xFFE0E0E0 : Color.WHITE);
				if (key.length() > 0) {
					keyView.setTag(key);
					keyView.setOnClickListener(this);
				}
				// Width 0 with weight 1 splits each row into three equal columns.
				LayoutParams lp = new LayoutParams(0, (int) (54 * density), 1);
				lp.setMargins(1, 1, 1, 1);
				line.addView(keyView, lp);
			}
			addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public void onClick(View v) {
		String key = (String) v.getTag();
		// Delete on an empty buffer changes nothing but still refreshes the boxes.
		if (DELETE.equals(key)) {
			if (strPassword.length() > 0) {
				strPassword.deleteCharAt(strPassword.length() - 1);
			}
		} else if (strPassword.length() < PASSWORD_LENGTH) {
			strPassword.append(key);
		} else {
			// A seventh digit returns here before the redraw and the callback, so the listener is
			// not called again while the buffer is full.
			return;
		}
		for (int i = 0; i < PASSWORD_LENGTH; i++) {
			tvList[i].setText(i < strPassword.length() ? "\u25CF" : "");
		}
		// Deletes stop here, so the callback only ever follows a digit press.
		if (DELETE.equals(key)) {
			return;
		}
		// Fires each time a digit makes the length six, for example again after one delete and a
		// new digit.
		if (strPassword.length() == PASSWORD_LENGTH && mOnPasswordInputFinish != null) {
			mOnPasswordInputFinish.inputFinish();
		}
	}

	public void setOnFinishInput(OnPasswordInputFinish pass) {
		mOnPasswordInputFinish = pass;
	}

	/** 已输入的密码 */
	public String getStrPassword() {
		return strPassword.toString();
	}
}
