/*
 * Shows one step of camera setup and passes on the Wi-Fi SSID, Wi-Fi key, entry type and failure
 * flag it was started with to FastConfigureCameraActivity when the animated layout is tapped;
 * initTitle wires the back area so that tapping it just finishes the screen.
 */
package com.sylato;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylato.base.BaseActivity;
import com.wise.brasalix.R;

public class CameraResetOpenVoiceActivity extends BaseActivity implements
		View.OnClickListener {
	private boolean isFailAgain;
	private int enterType = -1;
	private String ssidStr;
	private String key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.TianJiaSheXiangJi);
		setContentView(R.layout.camera_resetopenvoice);

		// The flag is read under "isFailAgain" but sent on under "isShowFailMore". If an extra is
		// absent, the flag is false, enterType is -1, and ssidStr and key stay null.
		isFailAgain = getIntent().getBooleanExtra("isFailAgain", false);
		enterType = getIntent().getIntExtra("ENTERCONFIGWAY_CONFIG_STR", -1);
		ssidStr = getIntent().getStringExtra("SSID_STR");
		key = getIntent().getStringExtra("SSID_KEY_STR2");

		initTitle();
		initView();
	}

	private void initView() {
		findViewById(R.id.ll_layout_anim).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ll:
			finish();
			break;
		case R.id.ll_layout_anim:
			Intent intent = new Intent(this, FastConfigureCameraActivity.class);
			intent.putExtra("isShowFailMore", isFailAgain);
			intent.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterType);
			// The add type sent on is always 0xFF00, whatever this screen received, and request
			// code 1113 tags the result that comes back.
			intent.putExtra("ADDTYPE_CONFIG_STR", 0xFF00);
			intent.putExtra("SSID_STR", ssidStr);
			intent.putExtra("SSID_KEY_STR2", key);
			startActivityForResult(intent, 1113);
			break;
		}
	}

	private void initTitle() {
		ImageView imageView = (ImageView) findViewById(R.id.back);
		imageView.setBackgroundResource(R.drawable.selector_back_img);

		findViewById(R.id.back).setVisibility(View.VISIBLE);
		findViewById(R.id.left_ll).setOnClickListener(this);
		((TextView) findViewById(R.id.title))
				.setText(R.string.DiaoZhengShouJiYinLiang);
	}
}
