/*
 * Toggles a password field between masked and plain text when its right-hand drawable is tapped.
 * pwdUnSee resets the field to hidden, draws the matching icon and registers a listener. Each
 * right tap flips isSeen and calls showState, which changes the transformation method and the icon
 * together so that the two stay in step.
 */
package com.sylato.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;

import com.sylato.widget.EditTextDrawable;

/**
 * 密码输入框右侧的“眼睛”：点一下显示密码，再点一下隐藏
 */
public class PasswordUnSeeUtil {

	private Activity mActivity;
	private EditTextDrawable mEditText;
	private boolean isSeen = false;

	public PasswordUnSeeUtil(Activity activity, EditTextDrawable editText) {
		this.mActivity = activity;
		this.mEditText = editText;
	}

	/**
	 * seenRes is the icon shown while the text is visible, and unseenRes the one shown while it is
	 * masked. Each call starts from the hidden state.
	 */
	public void pwdUnSee(final int seenRes, final int unseenRes) {
		if (mEditText == null) {
			return;
		}
		isSeen = false;
		showState(seenRes, unseenRes);
		mEditText.setDrawableListener(new EditTextDrawable.DrawableListener() {
			@Override
			public void onLeft() {
			}

			@Override
			public void onRight() {
				isSeen = !isSeen;
				showState(seenRes, unseenRes);
			}
		});
	}

	private void showState(int seenRes, int unseenRes) {
		if (isSeen) {
			mEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			mEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		Drawable[] drawables = mEditText.getCompoundDrawables();
		Drawable right = mActivity.getResources().getDrawable(isSeen ? seenRes : unseenRes);
		if (right != null) {
			// setCompoundDrawables needs explicit bounds, so the icon is sized to its intrinsic
			// dimensions.
			right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
		}
		// The left, top and bottom drawables are kept as they were.
		mEditText.setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
		if (mEditText.getText() != null) {
			// Puts the cursor back at the end of the text after the transformation changes.
			mEditText.setSelection(mEditText.getText().length());
		}
	}
}
