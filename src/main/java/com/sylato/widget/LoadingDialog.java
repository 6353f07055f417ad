/*
 * A transparent dialog with no title that uses widget_loading_dialog. Its label starts as the
 * ZhengZaiJiaZai string and can be replaced through setContent.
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
 * 加载框：转圈加一行提示文字（默认“正在加载”）
 */
public class LoadingDialog extends Dialog {
	private TextView loading_text;

	public LoadingDialog(Context context) {
		super(context, R.style.Theme_Transparent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_loading_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Outside taps don't close it, but cancelable is left at the Dialog default, so the back
		// key still can.
		setCanceledOnTouchOutside(false);
		loading_text = (TextView) findViewById(R.id.loading_text);
		loading_text.setText(R.string.ZhengZaiJiaZai);
		loading_text.setVisibility(View.VISIBLE);
	}

	/** 设置提示文字 */
	public void setContent(String content) {
		loading_text.setText(content);
	}
}
