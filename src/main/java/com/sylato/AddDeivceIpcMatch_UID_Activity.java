/*
 * Collects a 20-character camera UID and passes it to the login screen. The UID can be typed in,
 * filled from a barcode scan (request code 0) or filled from a LAN search (request code 1). Typed
 * input is checked by inspection() against length and against MainCameraFragment.DeviceList before
 * AddDeivceLoginFromCaptureActivity is started with request code 1113. When that screen answers
 * with result code 1114, the result is passed back to this activity's caller and the activity
 * closes.
 */
package com.sylato;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.IOTC.LanSearchResult;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.StringUtils;
import com.wise.brasalix.R;
import com.zbar.lib.CaptureActivity;

public class AddDeivceIpcMatch_UID_Activity extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener{
	private static String TAG = "AddDeivceMatchActivity";
	private ProgressDialog progressdlg = null;
	private EditText cameraUidBarcode_et;
	private LanSearchResult mLanSearchResult;

	private TextView right2_tv; //下一步
	private ImageView back; //返回
	private TextView title;
	private TextView next_step_tv;
	
	private View activityRootView;
	private int screenHeight = 0;//屏幕高度
	/**
	 * Threshold for keyboard detection, set in initView to a third of the screen height;
	 * onLayoutChange compares bottom-edge shifts against it.
	 */
	private int keyHeight = 0; //软件盘弹起后所占高度阀值
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device_uid);
		initView();
	}
	private void initView() {
		back = (ImageView)findViewById(R.id.back);
		title = (TextView)findViewById(R.id.title);
		right2_tv = (TextView)findViewById(R.id.right2_tv);
		right2_tv.setText(""+getText(R.string.XiaYiBu));
		right2_tv.setVisibility(View.GONE);
		right2_tv.setOnClickListener(this);
		title.setText(getResources().getString(R.string.TianJiaSheXiangJi));
		
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		cameraUidBarcode_et = (EditText) findViewById(R.id.camera_uid_barcode_et);
		findViewById(R.id.left_ll).setOnClickListener(this);
 		next_step_tv = (TextView) findViewById(R.id.next_step_tv);
		next_step_tv.setOnClickListener(this);
		cameraUidBarcode_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Created once and reused: scanBarCode shows it and onActivityResult dismisses it.
		progressdlg = new ProgressDialog(this);
		cameraUidBarcode_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				Log.d("", "sssssssssssssssssssss heightDiff="+actionId);
				// Only the IME "next" action is consumed (returns true); any other action returns
				// false so the editor keeps its default behaviour.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					cameraUidBarcode_et.clearFocus();
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(
								v.getApplicationWindowToken(), 0);
					}
					inspection();

					handled = true;
				}
				return handled;
			}
		});
		//获取屏幕高度
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight(); //屏幕高度
		// Example: a 1920-pixel-high screen gives a threshold of 640.
		keyHeight = screenHeight/3;//弹起高度为屏幕高度的1/3
		activityRootView = findViewById(R.id.activityRoot);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Height of the whole window minus the activity root; it is only logged.
				int heightDiff = activityRootView.getRootView().getHeight()-activityRootView.getHeight();
				Log.d("", "sssssssssssssssssssss heightDiff="+heightDiff);
			}
		});
		((RelativeLayout) activityRootView).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the background hides right2_tv, drops focus from the UID field and
				// closes the keyboard. The returned hide result is used as the "consumed" flag.
				right2_tv.setVisibility(View.GONE);
				cameraUidBarcode_et.clearFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
		
		cameraUidBarcode_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				 if (!hasFocus) {
					 right2_tv.setVisibility(View.GONE); 
				 }
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_scan_barcode:
			scanBarCode();
			break;
		case R.id.ll_lan_search:
			lanSearch();
			break;
		// Both "next" controls run the same validation.
		case R.id.next_step_tv:
		case R.id.right2_tv:
			inspection();
			break;
		case R.id.left_ll:
			finish();
			break;
		}
	}
	private void scanBarCode() {
		// The dialog is non-cancelable, so it stays up until onActivityResult dismisses it when
		// the scanner returns.
		progressdlg.setMessage(getResources().getString(R.string.TianJiaSheXiangJi));
		progressdlg.setCancelable(false);
		progressdlg.show();
		
	     //执行扫描Activity并且等待扫描结果
		startActivityForResult(new Intent(getApplicationContext(),
                CaptureActivity.class),0);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	private void lanSearch() {
		// Request code 1 is matched in onActivityResult to read the "lanSearchInfo" parcelable.
		startActivityForResult(new Intent(getApplicationContext(),
                AddDeivceLanSearchActivity.class),1);
    	overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	private void inspection() {
		// The upper-cased text is what gets checked and forwarded to the next screen.
		String camera_uid_barcode = cameraUidBarcode_et.getText()
				.toString().toUpperCase();
		// Nothing is trimmed, so spaces count toward the required 20 characters.
		if (camera_uid_barcode.length() != 20) {
			getHelper().showMessage(R.string.BianHaoBiXuShuRu20GZF);
		} else {
			if (checkCameraUid(camera_uid_barcode)) {
				getHelper().showMessage(R.string.GaiSheYingJiYiCunZQSRLYGBH);
			} else {
				Intent intent = new Intent(AddDeivceIpcMatch_UID_Activity.this,
						AddDeivceLoginFromCaptureActivity.class);
				intent.putExtra("cameraUid", camera_uid_barcode);
	    		// A reply with request 1113 and result 1114 closes this screen in
	    		// onActivityResult.
	    		startActivityForResult(intent, 1113);
			}
		}
	}
	
	/**
	 * Linear, case-insensitive search of the shared device list; an empty list yields false.
	 */
	private boolean checkCameraUid(String uid) {
		boolean uidExists = false;
		for (DeviceInfo deviceInfo : MainCameraFragment.DeviceList) {
			if (uid.equalsIgnoreCase(deviceInfo.UID)) {
				uidExists = true;
				break;
			}
		}
		return uidExists;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Runs for every returned request, whatever its result code.
		progressdlg.dismiss();
		if (requestCode == 0 && resultCode == RESULT_OK) {//二维码
			// The "SCAN_RESULT" extra is read first; if it is absent, the "result" string in the
			// extras bundle is used instead.
			String scanResult = intent.getStringExtra("SCAN_RESULT");
			if (scanResult == null) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					scanResult = bundle.getString("result");
				}
			}
			if(scanResult != null){
				// Longer scans are reduced to their uppercase letters and digits. Example:
				// "abc-ABCDEFGHIJ1234567890" (24 chars) drops "abc" and "-", leaving the 20-char
				// "ABCDEFGHIJ1234567890". Scans of 20 chars or fewer skip this filter.
				if(scanResult.length() > 20){
					String rightStr = "";
					for(int i = 0; i < scanResult.length(); i++){
						if(scanResult.substring(i, i + 1).matches("[A-Z0-9]{1}")){
							rightStr += scanResult.substring(i, i + 1);
						}
					}
					scanResult = rightStr;
				}
				// The value is passed through StringUtils.replaceStr with "-" and "" before it is
				// put in the field. It is only placed in the field; validation waits until the
				// user confirms.
				cameraUidBarcode_et.setText(StringUtils.replaceStr(scanResult,"-",""));
			}
		}else if(requestCode == 1 && resultCode == RESULT_OK){//局域网搜索
			Bundle b = intent.getExtras();
			mLanSearchResult = (LanSearchResult) b.getParcelable("lanSearchInfo");
			if(mLanSearchResult != null){
				// Only the UID of the chosen device is copied; the rest of the LAN search result
				// stays in mLanSearchResult.
				cameraUidBarcode_et.setText(mLanSearchResult.UID);
			}
	    }else if(requestCode == 1113 && resultCode == 1114){
	    	// The login screen's result code and intent are handed unchanged to this activity's
	    	// caller; any other result from request 1113 leaves this screen open.
	    	this.setResult(resultCode,intent);
	    	finish();
	    }
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		System.out.println(oldLeft + " " + oldTop +" " + oldRight + " " + oldBottom);
		System.out.println(left + " " + top +" " + right + " " + bottom);
		// The zero checks skip layouts with no previous or current size. A bottom edge moving up
		// by more than keyHeight counts as the keyboard opening, and moving down by more counts as
		// it closing.
		if(oldBottom != 0 && bottom !=0 &&(oldBottom - bottom > keyHeight)){
			// soft keyboard shown
		}else if((oldBottom != 0 && bottom !=0 &&(bottom - oldBottom > keyHeight))){
			// soft keyboard hidden
		}	
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every key code is logged, then the event follows normal dispatch.
		Log.d("", "sssssssssssssssssssss heightDiff="+event.getKeyCode());
		return super.dispatchKeyEvent(event);
	}
}
