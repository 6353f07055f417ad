/*
 * Only sets the title from R.string.ZhangHaoSheZhi on creation; no layout or views are loaded
 * here.
 */
package com.sylato;

import android.os.Bundle;

import com.sylato.base.BaseActivity;
import com.wise.brasalix.R;

public class AccountSettingActivity extends BaseActivity {
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.ZhangHaoSheZhi);
	}
}
