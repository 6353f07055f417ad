/*
 * Shows the add-camera choice screen for an NVR with only the IPC options visible, and passes the
 * NVR DeviceInfo it was given to CameraResetActivity or IPCWiredInstallActivity under request code
 * 1111. If a child returns result 1112, the same result and data are passed to this activity's
 * caller and the screen closes.
 */
package com.sylato;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.wise.brasalix.R;

public class AddIPCDeviceChooseActivity extends BaseActivity implements View.OnClickListener{
	
	private static String TAG = "AddDeivceChooseActivity";
	private ImageView back;
	private TextView title;
	private LinearLayout nvr_ll,ipc_ll;
	private DeviceInfo deviceInfo;
	private TextView connect_tips2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_choose);
        // The intent extras must hold a DeviceInfo under "deviceInfo", which is forwarded
        // unchanged to whichever setup screen is chosen.
        deviceInfo = (DeviceInfo)getIntent().getExtras().getSerializable("deviceInfo");
        initView();
    }

	private void initView() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        
        title.setText(getResources().getString(R.string.TianJiaXinSheXiangJiSB));
        
        back.setImageResource(R.drawable.selector_back_img);		
		back.setVisibility(View.VISIBLE);

		connect_tips2 = (TextView) findViewById(R.id.connect_tips2);
		nvr_ll = (LinearLayout) findViewById(R.id.nvr_ll);
		ipc_ll = (LinearLayout) findViewById(R.id.ipc_ll);
		
		connect_tips2.setText(getString(R.string.QingJiangSheXiangJiSBLSDYBKJLYQ2));
		
		// Hides the NVR section so that only the IPC options are offered.
		nvr_ll.setVisibility(View.GONE);
		ipc_ll.setVisibility(View.VISIBLE);
		
		findViewById(R.id.left_ll).setOnClickListener(this);
		findViewById(R.id.add_using_camera_tv).setOnClickListener(this);
		findViewById(R.id.automatic_configuration_tv).setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		 // Both setup choices pass the same DeviceInfo and request code, so onActivityResult
		 // handles them the same way.
		 switch (arg0.getId()) {
			case R.id.camera_reset_next2:
				startActivity(new Intent(this,CameraWiredInstallActivity.class));
				break;
			case R.id.automatic_configuration_tv:
				Log.i("hu", "automatic_configuration_tv");
				Intent intent = new Intent(AddIPCDeviceChooseActivity.this,CameraResetActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("deviceInfo", deviceInfo);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1111);
				break;
			case R.id.add_using_camera_tv:
				Intent intent2 = new Intent(AddIPCDeviceChooseActivity.this,IPCWiredInstallActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putSerializable("deviceInfo", deviceInfo);
				intent2.putExtras(bundle2);
				startActivityForResult(intent2, 1111);
				break;
			case R.id.left_ll:
				
				finish();
				
				break;
			default:
				break;				
			}	
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// 1112 is the success code the add screens return, so a completed add closes this screen
		// and passes the result up to its caller.
		if (1111 == requestCode && 1112 == resultCode) {
			setResult(resultCode, result);
			finish();
		} 
	}

}
