/*
 * Shows a title-less loading dialog with a transparent window over the shared loading layout. Its
 * label is a public field, so callers can rewrite the text, for example with progress, while the
 * dialog is showing.
 */
package com.sylato.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.wise.brasalix.R;

/**
 * 转圈等待框，调用方直接改 mTextView 的文字（如进度）
 */
public class MyNewProgressBar extends Dialog {
	/**
	 * Made visible in the constructor, so callers only need to set its text.
	 */
	public TextView mTextView;

	public MyNewProgressBar(Context context) {
		super(context, R.style.Theme_Transparent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_loading_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
		mTextView = (TextView) findViewById(R.id.loading_text);
		mTextView.setVisibility(View.VISIBLE);
	}
}
