/*
 * Collects a camera UID to add: typed in, read from a barcode scan, or picked on the LAN search
 * screen. The scanner and LAN search are started for results with request codes 0 and 1, and
 * onActivityResult writes the returned UID into the edit box. inspection then requires exactly 20
 * characters and rejects UIDs already in MainCameraFragment.DeviceList, ignoring case. A UID that
 * passes goes to AddDeivceLoginCameraActivity.
 */
package com.sylato;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tutk.IOTC.LanSearchResult;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.StringUtils;
import com.wise.brasalix.R;
import com.zbar.lib.CaptureActivity;

public class AddDeivceIpcMatchActivity extends BaseActivity implements
		View.OnClickListener {

	private static String TAG = "AddDeivceMatchActivity";
	private TextView title;
	private ImageView back;
	private EditText cameraUidBarcode_et;
	private LanSearchResult mLanSearchResult;
	/**
	 * Shown while the scanner is open; every activity result dismisses it.
	 */
	private ProgressDialog progressdlg = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device_match);
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		title.setText(this.getResources().getString(R.string.TianJiaSheXiangJi));
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		cameraUidBarcode_et = (EditText) findViewById(R.id.camera_uid_barcode_et);

		findViewById(R.id.left_ll).setOnClickListener(this);
		findViewById(R.id.camera_uid_delete).setOnClickListener(this);
		findViewById(R.id.next_step_tv).setOnClickListener(this);
		findViewById(R.id.indicator_no_light_tv).setOnClickListener(this);
		findViewById(R.id.ll_scan_barcode).setOnClickListener(this);
		findViewById(R.id.ll_lan_search).setOnClickListener(this);
		progressdlg = new ProgressDialog(AddDeivceIpcMatchActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_step_tv:
			inspection();
			break;

		case R.id.ll_scan_barcode:
			scanBarCode();
			break;

		case R.id.ll_lan_search:
			lanSearch();
			break;

		case R.id.camera_uid_delete:
			cameraUidBarcode_et.setText("");
			break;

		case R.id.left_ll:
			finish();
			break;

		default:
			break;
		}
	}

	private void scanBarCode() {
		progressdlg.setMessage(this.getResources().getString(R.string.TianJiaSheXiangJi));
		progressdlg.setCancelable(false);
		progressdlg.show();
		startActivityForResult(new Intent(getApplicationContext(),
				CaptureActivity.class), 0);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	private void lanSearch() {
		startActivityForResult(new Intent(getApplicationContext(),
				AddDeivceIpcLanSearchActivity.class), 1);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	private void inspection() {
		String strUID = cameraUidBarcode_et.getText().toString().toUpperCase();
		// The text is upper-cased first, so any 19- or 21-character entry gets the length message
		// before the duplicate check runs.
		if (strUID.length() != 20) {
			getHelper().showMessage(R.string.BianHaoBiXuShuRu20GZF);
		} else if (checkCameraUid(strUID)) {
			getHelper().showMessage(R.string.GaiSheYingJiYiCunZQSRLYGBH);
		} else {
			Intent intent = new Intent(AddDeivceIpcMatchActivity.this,
					AddDeivceLoginCameraActivity.class);
			intent.putExtra("cameraUid", strUID);
			startActivity(intent);
		}
	}

	private boolean checkCameraUid(String uid) {
		boolean isRepeatCamera = false;
		for (DeviceInfo mDeviceInfo : MainCameraFragment.DeviceList) {
			if (uid.equalsIgnoreCase(mDeviceInfo.UID)) {
				isRepeatCamera = true;
				break;
			}
		}
		return isRepeatCamera;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		progressdlg.dismiss();
		// A 1114 result for request 1113 finishes this screen and hands the data back.
		if (1113==requestCode && 1114==resultCode) {
			setResult(requestCode, data);
			finish();
		}
		if (0 == requestCode) {
			// The scan is read only when resultCode is -3. The text comes from the SCAN_RESULT
			// extra, or else from a "result" string in the extras bundle.
			if (-3 == resultCode) {
				String resultString = data.getStringExtra("SCAN_RESULT");
				if(resultString == null){   
			        Bundle bundle = data.getExtras();    
			        if(bundle != null)   
			        	resultString= bundle.getString("result");    
			    }  
				if (resultString != null) {
					String strBarCode = resultString;
					
					// Text longer than 20 characters keeps only its uppercase letters and digits,
					// in order, so dashes, spaces and lowercase letters are dropped. Shorter text
					// is kept and only has its dashes removed.
					if(resultString.length() > 20){
						strBarCode = "";
						for (int i = 0; i < resultString.length(); i++) {
							if (resultString.substring(i,i+1).matches("[A-Z0-9]{1}")) {
								strBarCode = strBarCode + resultString.substring(i,i+1);
							}
						}
					}
					cameraUidBarcode_et.setText(StringUtils.replaceStr(strBarCode, "-", ""));// 手动清空横杠
				}
			}
		} else if (1 == requestCode) {
			// The LAN search result is read from a parcelable "lanSearchInfo" extra, and its UID
			// fills the edit box.
			if (RESULT_OK == resultCode) {
				mLanSearchResult = (LanSearchResult) data.getExtras()
						.getParcelable("lanSearchInfo");
				if (mLanSearchResult != null) {
					cameraUidBarcode_et.setText(mLanSearchResult.UID);
				}

			}
		}
	}
}
