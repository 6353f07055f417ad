/*
 * Builds a loading dialog with a transparent window that outside touches do not close. A text line
 * under the spinner appears only when text is given.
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
 * 转圈等待框：联网、发命令等操作时盖在界面上
 */
public class MyProgressBar extends Dialog {

	public MyProgressBar(Context context) {
		// Delegates with null, so the label keeps whatever visibility the layout gives it.
		this(context, null);
	}

	/**
	 * @param text 转圈下面的提示文字，null 时只转圈
	 */
	public MyProgressBar(Context context, String text) {
		super(context, R.style.Theme_Transparent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_loading_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
		// Only a non-null text is set and made visible; an empty string still shows the label,
		// just with no text.
		if (text != null) {
			TextView loading_text = (TextView) findViewById(R.id.loading_text);
			loading_text.setText(text);
			loading_text.setVisibility(View.VISIBLE);
		}
	}
}
