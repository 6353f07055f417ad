package com.sylato;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.util.LogHelper;
import com.wise.brasalix.R;

/**
 * nvr：此界面用于AP模式与普通添加NVR的子设备之选择
 *
 */
public class CameraResetActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private DeviceInfo deviceInfo;
	private boolean isFailAgain;
	private int NO_ACTION_RESULT = 1117;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.TianJiaSheXiangJi);
		setContentView(R.layout.camera_reset_nvr_child);
		deviceInfo = (DeviceInfo) getIntent().getExtras().getSerializable("deviceInfo");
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
			LogHelper.tipOutPut(this.getClass().getSimpleName(), " this device apMode = " + deviceInfo.getNvrApMode() );
			if(deviceInfo.getNvrApMode() == 1){//AP 模式下添加设备
				Intent wifiIntent = new Intent(this, APModeAddActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("deviceInfo", deviceInfo);
				wifiIntent.putExtras(bundle);
				wifiIntent.putExtra("isFailAgain", isFailAgain);
	 
				startActivityForResult(wifiIntent, 1111);
			}else{
				Intent wifiIntent = new Intent(this, WIfiAddDeviceActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("deviceInfoNVR", deviceInfo);
				wifiIntent.putExtra("isFailAgain", isFailAgain);
				wifiIntent.putExtras(bundle);
				startActivityForResult(wifiIntent, 1111);
			}
			
			break;
		case R.id.left_ll:
			finish();
			break;
		}
	}

	private void initTitle() {
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.selector_back_img); 
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		findViewById(R.id.left_ll).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.ZhongZhiSheXiangJi);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1111 && resultCode == 1112){
			setResult(resultCode,data);
			finish();
		}
		if(requestCode == 1111 && resultCode == 111){
			isFailAgain = data.getBooleanExtra("isFailAgain", false);
		}
	}

}
