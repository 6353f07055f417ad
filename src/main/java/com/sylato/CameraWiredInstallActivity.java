/*
 * Shows the wired-install step of adding a camera. On the next button it opens one of two LAN
 * search screens, chosen by the add type it was started with. A result 1114 for request 1113 is
 * passed back to this screen's caller, and the screen then closes.
 */
package com.sylato;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylato.base.BaseActivity;
import com.wise.brasalix.R;

/**
 * 有线连接安装
 * 
 */
public class CameraWiredInstallActivity extends BaseActivity implements
		View.OnClickListener {
	private int addType = 0xFF00;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.TianJiaSheXiangJi);
		setContentView(R.layout.camera_wired_install);
		// A missing extra gives -1, which replaces the 0xFF00 initial value. Only exactly 1
		// selects AddDeivceLanSearchActivity; any other value, including -1 and 0xFF00, opens
		// AddDeivceIpcLanSearchActivity.
		addType = getIntent().getIntExtra("ADDTYPE_CONFIG_STR", -1);
		initTitle();
		initView();
	}

	private void initView() {
		findViewById(R.id.camera_install_next).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ll:
			finish();
			break;
		case R.id.camera_install_next:
			if (addType == 1) {
				Intent intentTWo = new Intent(this, AddDeivceLanSearchActivity.class);
				startActivityForResult(intentTWo, 1113);
			} else {
				Intent intent = new Intent(this, AddDeivceIpcLanSearchActivity.class);
				startActivityForResult(intent, 1113);
			}
			break;
		}
	}

	private void initTitle() {
		ImageView imageView = (ImageView) findViewById(R.id.back);
		imageView.setBackgroundResource(R.drawable.selector_back_img);

		findViewById(R.id.back).setVisibility(View.VISIBLE);
		findViewById(R.id.left_ll).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(R.string.PeiZhiXinSheXiangJi);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request or result code leaves this screen open.
		if (requestCode == 1113 && resultCode == 1114) {
			setResult(resultCode, data);
			finish();
		}
	}

}
