/*
 * Shows the wired camera setup screen and hands the received DeviceInfo on to the LAN search
 * screen. When that screen returns result code 1112 for request 1111, this screen passes the same
 * result back and closes.
 */
package com.sylato;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.wise.brasalix.R;

public class IPCWiredInstallActivity extends BaseActivity implements View.OnClickListener {
	private DeviceInfo deviceInfo;
	
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setTitle(R.string.TianJiaSheXiangJi);
		 setContentView(R.layout.camera_wired_install);
		 // The launching intent must carry extras holding a serializable "deviceInfo"; getExtras()
		 // returns null when the intent has no extras at all.
		 deviceInfo = (DeviceInfo)this.getIntent().getExtras().getSerializable("deviceInfo");
		 initTitle();
		 initView();
	}

	private void initView()
	{
		findViewById(R.id.camera_install_next).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera_install_next:
			Intent intent = new Intent(IPCWiredInstallActivity.this,AddIPCDeivceLanSearchActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("deviceInfo", deviceInfo);
			intent.putExtras(bundle);
			// Request code 1111 is the value onActivityResult checks below.
			startActivityForResult(intent, 1111);
			break;
		case R.id.left_ll:
			finish();
			break;
		default:
			break;
		}
	}
	private void initTitle()
	{
		((ImageView)findViewById(R.id.back)).setImageResource(R.drawable.selector_back_img);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		findViewById(R.id.left_ll).setOnClickListener(this);
		((TextView)findViewById(R.id.title)).setText(R.string.PeiZhiXinSheXiangJi);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1111&&resultCode==1112){//添加摄像机成功
			// Forwards the result code and data unchanged, so the caller of this screen also
			// receives the success.
			setResult(resultCode,data);
			finish();
		}
		
	}

}
