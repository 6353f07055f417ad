/*
 * Handles the add-camera screen, where a 20-character UID is typed in or filled in from a barcode
 * scan. inspection() checks the UID's length and whether it is already in the shared device list,
 * then opens the camera-login screen. onActivityResult() turns returned results into the text
 * field's contents, or passes a result of 1114 back to this screen's caller and closes it.
 */
package com.sylato;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

public class AddDeivceMatchActivity extends BaseActivity implements OnClickListener{

	private static String TAG = "AddDeivceMatchActivity" ;
	
	private ImageView back;
	private TextView title;
	
	private EditText cameraUidBarcode_et;
	
	private ProgressDialog progressdlg = null;
	
	private LanSearchResult mLanSearchResult;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device_match);
		initView();
	}
	
	private void initView(){
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.TianJiaSheXiangJi));
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		cameraUidBarcode_et=(EditText)findViewById(R.id.camera_uid_barcode_et);
		findViewById(R.id.left_ll).setOnClickListener(this);
		findViewById(R.id.camera_uid_delete).setOnClickListener(this);
		findViewById(R.id.next_step_tv).setOnClickListener(this);
		findViewById(R.id.indicator_no_light_tv).setOnClickListener(this);
		findViewById(R.id.ll_scan_barcode).setOnClickListener(this);
		findViewById(R.id.ll_lan_search).setOnClickListener(this);
		progressdlg = new ProgressDialog(this);
		
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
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
		}
	}
	
	private void scanBarCode(){
		// The dialog is not cancelable, so it stays up until onActivityResult dismisses it; that
		// happens on every returning result, whatever its codes.
		progressdlg.setMessage(getResources().getString(R.string.TianJiaSheXiangJi));
		progressdlg.setCancelable(false);
		progressdlg.show();
		Intent intent = new Intent(getApplicationContext(),CaptureActivity.class);
		intent.putExtra("ADDTYPE_CONFIG_STR", 65280);
		this.startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}
	
	private void lanSearch(){
		Intent intent = new Intent(getApplicationContext(),AddDeivceLanSearchActivity.class);
		startActivityForResult(intent, 1113);
		overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
		
	}
	
	
	/**
	 * Uppercasing first means both the length check and the later UID extra work on the same
	 * normalised value. A UID that passes both checks is handed on with the 65280 add-type extra
	 * under request code 1113.
	 */
	private void inspection(){
		String cameraUid = cameraUidBarcode_et.getText().toString().toUpperCase();
		if(cameraUid.length() !=20)
			getHelper().showMessage(R.string.BianHaoBiXuShuRu20GZF);
		else if(checkCameraUid(cameraUid))
			getHelper().showMessage(R.string.GaiSheYingJiYiCunZQSRLYGBH);
		else {
			Intent intent = new Intent(this, AddDeivceLoginCameraActivity.class);
			
			// uid
			intent.putExtra("cameraUid", cameraUid);
			
			intent.putExtra("ADDTYPE_CONFIG_STR", 65280);
			
			startActivityForResult(intent, 1113);
		}
	
	}
	/**
	 * Linear, case-insensitive scan of the static device list shared with MainCameraFragment. It
	 * stops at the first match, and an empty list yields false.
	 */
	private boolean checkCameraUid(String cameraUid){
		boolean res = false;
		for(DeviceInfo device : MainCameraFragment.DeviceList){
			if(cameraUid.equalsIgnoreCase(device.UID)){
				res = true;
				break;
			}
		}
		return res;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		progressdlg.dismiss();
		if(requestCode == 1113 && resultCode == 1114)//从局域网搜索设备添加页面返回
		{
			// The request code 1113 is passed on here as this activity's own result code.
			this.setResult(requestCode,data);
			finish();
		}
		// This is a separate if, not an else branch of the one above, so after finish() is called
		// the remaining request-code checks are still evaluated.
		if (requestCode == 0 && resultCode == -3) // 二维码识别
		{
			// The scanner may return its text either as the SCAN_RESULT extra or as "result" in
			// the extras bundle; the bundle is only read when the extra is null.
			String result = data.getStringExtra("SCAN_RESULT");
			if (result == null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					result = bundle.getString("result");
				}
			}
			if (result != null) {
				String barcode = result;
				// Only strings longer than 20 characters are filtered, keeping uppercase letters
				// and digits. For example, "uid:ABCD-EFGH-1234-5678-WXYZ" becomes
				// "ABCDEFGH12345678WXYZ". Shorter strings are left as they are apart from the dash
				// removal below, and inspection() uppercases them later.
				if (barcode.length() > 20) {
					String barcode01 = "";
					for (int i = 0; i < barcode.length(); i++) {
						String  string = barcode.substring(i, i+1);
						if (string.matches("[A-Z0-9]{1}")) {
							barcode01 += barcode.substring(i, i+1);
						}
					}
					barcode = barcode01;
				} 
				cameraUidBarcode_et.setText(StringUtils.replaceStr(barcode, "-", ""));
			}
		}
		else if (requestCode == 1 && resultCode == RESULT_OK) {
			Bundle mBundle = data.getExtras();
			mLanSearchResult= (LanSearchResult) mBundle
					.getParcelable("lanSearchInfo");
			if(mLanSearchResult!=null){
				cameraUidBarcode_et.setText(mLanSearchResult.UID);
			}
			
		}else if(requestCode == 0 && resultCode == 1114){
			this.setResult(resultCode,data);
			finish();
		}
	}
	
	
}
