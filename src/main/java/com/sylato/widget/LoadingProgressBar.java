/*
 * Has the same layout and window setup as LoadingDialog but starts with no text of its own.
 * setText both changes the message and shows or hides the label.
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
 * 带文字的转圈等待框，文字可在显示后更换
 */
public class LoadingProgressBar extends Dialog {
	private TextView loading_text;

	public LoadingProgressBar(Context context) {
		super(context, R.style.Theme_Transparent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_loading_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
		loading_text = (TextView) findViewById(R.id.loading_text);
	}

	public void setText(String text) {
		loading_text.setText(text);
		// Null or empty text sets the label to GONE, so it takes no space in the layout.
		loading_text.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
	}
}
