package com.sylato;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylato.base.BaseActivity;
import com.wise.brasalix.R;

public class CameraIpcResetActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	 
	private boolean isFailAgain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.TianJiaSheXiangJi);
		setContentView(R.layout.camera_reset);

		isFailAgain = getIntent().getBooleanExtra("isFailAgain", false);
		Log.i("bg", isFailAgain + "====CameraResetActivity");
		
		initTitle();
		initView();
	}

	private void initView() {
		findViewById(R.id.camera_reset_next).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera_reset_next:// 下一步
			Intent wifiIntent = new Intent(this, WIfiAddDeviceIpcActivity.class);
			wifiIntent.putExtra("isShowFailMore", isFailAgain);

			startActivityForResult(wifiIntent, 1113);
			if (getCallingActivity() == null) {
				finish();
			}
			break;
		case R.id.left_ll:
			finish();
			break;
		}
	}

	private void initTitle() {
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setBackgroundResource(R.drawable.selector_back_img);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		findViewById(R.id.left_ll).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.ZhongZhiSheXiangJi);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1113 && resultCode == 1114){
			setResult(resultCode, data);
			finish();
		}
	}
 
}
