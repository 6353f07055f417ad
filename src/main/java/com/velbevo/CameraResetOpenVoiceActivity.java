/*
 * Shows a step of the camera setup flow and, on its next button, forwards the Wi-Fi SSID, key,
 * entry type and retry flag it received to FastConfigureCameraActivity, then closes itself.
 */
package com.velbevo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylato.FastConfigureCameraActivity;
import com.sylato.base.BaseActivity;
import com.wise.brasalix.R;

public class CameraResetOpenVoiceActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Forwarded under a different key, "isShowFailMore".
	 */
	private boolean isFailAgain;
    private String ssidStr; // Wi-Fi名称
    private String key ;	    // Wi-Fi密码
    /**
     * Stays -1 when the starting intent carries no entry type, and is forwarded unchanged.
     */
    private int enterType = -1;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.Eyedot);
		this.setContentView(R.layout.camera_resetopenvoice);
		isFailAgain = getIntent().getBooleanExtra("isFailAgain", false);
		ssidStr = getIntent().getStringExtra("SSID_STR");
		key = getIntent().getStringExtra("SSID_KEY_STR2");
		enterType = getIntent().getIntExtra("ENTERCONFIGWAY_CONFIG_STR", -1);
		initTitle();
		initView();
	}
	
	
	private void initView() {
		findViewById(R.id.camera_reset_next).setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.camera_reset_next:
			
			Intent intent = new Intent(CameraResetOpenVoiceActivity.this, FastConfigureCameraActivity.class);
			intent.putExtra("isShowFailMore", isFailAgain);
			intent.putExtra("SSID_STR", ssidStr);
			intent.putExtra("SSID_KEY_STR2", key);
			intent.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterType);
			startActivityForResult(intent, 1113);
			// Finishing right after the start removes this screen from the back stack, so going
			// back from the next screen skips it.
			this.finish();
			break;
			
		case R.id.left_ll:
			this.finish();
			break;
		}
	}
	
	private void initTitle()
	{
		((ImageView)this.findViewById(R.id.back)).setBackgroundResource(R.drawable.selector_back_img);
		this.findViewById(R.id.back).setVisibility(View.VISIBLE);
		// Clicks on left_ll go to onClick, which closes the screen.
		this.findViewById(R.id.left_ll).setOnClickListener(this);
		((TextView)this.findViewById(R.id.title)).setText(R.string.DiaoZhengShouJiYinLiang);
	}
}
