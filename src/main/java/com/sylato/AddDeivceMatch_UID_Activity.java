/*
 * Provides the UID entry step of the add-device flow; which screen the UID goes to next depends on
 * UIFuntionUtil.showKaanskySetUpDev(). The add type, entry way and hasAdd extras read in onCreate
 * are passed on unchanged by goNext. A UID that is already in MainCameraFragment.DeviceList brings
 * up a full-screen popup. Choosing yes removes the old device from the lists, the channel
 * managers, the database and its snapshot files, then continues with goNext. Choosing no closes
 * this screen with result 1114, and a 1114 result coming back from the next screen is passed up
 * the same way.
 */
package com.sylato;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLayoutChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.tutk.IOTC.LanSearchResult;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.db.DatabaseManager;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.manager.NotificationTagManager;
import com.sylato.util.StringUtils;
import com.sylato.util.UIFuntionUtil;
import com.wise.brasalix.R;
import com.velbevo.ConfigAddDeviceInfoActivity;
import com.velbevo.ConfigAddVelbevoDeviceInfoActivity;
import com.zbar.lib.CaptureActivity;

import java.io.File;

public class AddDeivceMatch_UID_Activity extends BaseActivity implements
		OnClickListener, OnLayoutChangeListener {

	private static String TAG = "AddDeivceMatchActivity";

	private ImageView back;
	private TextView title;
	private TextView right2_tv;
	private EditText cameraUidBarcode_et;
	private TextView next_step_tv;

	private ProgressDialog progressdlg = null;

	private LanSearchResult mLanSearchResult;
	private View activityRootView;
	private int screenHeight = 0;
	private int addType = -1;
	private int keyHeight = 0;
	private int enterType;
	private PopupWindow mSystemPromptDialog;
	private boolean hasAdd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device_uid);
		// When these extras are missing, the defaults are add type 65280, entry way -1 and hasAdd
		// false.
		addType = getIntent().getIntExtra("ADDTYPE_CONFIG_STR",65280);
		enterType = getIntent().getIntExtra(
				"ENTERCONFIGWAY_CONFIG_STR", -1);
		hasAdd = getIntent().getBooleanExtra("hasAdd", false);
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		right2_tv = (TextView) findViewById(R.id.right2_tv);
		// right2_tv doubles as a second next-step button, and onClick sends it to inspection() as
		// well. It starts hidden and is hidden again on any root touch or when the field loses
		// focus.
		right2_tv.setText(getText(R.string.XiaYiBu)+"");
		right2_tv.setVisibility(View.GONE);
		right2_tv.setOnClickListener(AddDeivceMatch_UID_Activity.this);
		TextView tips_tv = (TextView) findViewById(R.id.tips_tv);
		// Only add type 1 gets the alternative title and tip text; every other value keeps the
		// default camera title and the layout's tip.
		if(addType == 1)
		{
			title.setText(getResources().getString(
					R.string.TianJiaLuXiangJiSheB));
			tips_tv.setText(R.string.NiKeYiShuRuUIDMTJSXJ);
		}else
		{
			title.setText((getResources().getString(
					R.string.TianJiaSheXiangJi)));
		}
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		cameraUidBarcode_et = (EditText) findViewById(R.id.camera_uid_barcode_et);
		findViewById(R.id.left_ll).setOnClickListener(this);
		next_step_tv = (TextView) findViewById(R.id.next_step_tv);
		next_step_tv.setOnClickListener(this);
		if(UIFuntionUtil.isKannSkyAddView()){
			findViewById(R.id.next_step_tv).setBackgroundResource(R.drawable.selector_velbevo_btn);
			((TextView)findViewById(R.id.next_step_tv)).setTextColor(getResources().getColor(R.color.white));
		}
		cameraUidBarcode_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		progressdlg = new ProgressDialog(this);
		cameraUidBarcode_et.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Log.d("", "sssssssssssssssssssss heightDiff="+actionId);
				// 5 is the value of EditorInfo.IME_ACTION_NEXT. Focus is cleared and the keyboard
				// hidden before validation, so any message or popup appears over an unobstructed
				// screen.
				if (actionId == 5) {
					cameraUidBarcode_et.clearFocus();
					InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if(imm.isActive()){
					    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0); 
					}
					
					inspection();
					return true;
				}
				return false;
			}
		});
		activityRootView = findViewById(R.id.activityRoot);
	
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		// A third of the display height is used as the threshold in onLayoutChange for treating a
		// bottom-edge shift as large.
		keyHeight = screenHeight/3;
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
				Log.d("", "sssssssssssssssssssss heightDiff="+heightDiff);
			}
		});
		((RelativeLayout)activityRootView).setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				right2_tv.setVisibility(View.GONE);
				cameraUidBarcode_et.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
				// Whether the event counts as consumed depends on whether the keyboard was
				// actually hidden.
				return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);  
			}
		});
		cameraUidBarcode_et.setOnFocusChangeListener(new OnFocusChangeListener() {
			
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
		case R.id.next_step_tv:
		case R.id.right2_tv:
			inspection();
			break;
		case R.id.ll_scan_barcode:
			scanBarCode();
			break;
		case R.id.ll_lan_search:
			lanSearch();
			break;
		case R.id.left_ll:
			finish();
			break;
		}
	}

	private void scanBarCode() {
		progressdlg.setMessage(getResources().getString(
				R.string.TianJiaSheXiangJi));
		progressdlg.setCancelable(false);
		progressdlg.show();
		Intent intent = new Intent(getApplicationContext(), CaptureActivity.class);
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	private void lanSearch() {
		Intent intent = new Intent(getApplicationContext(),
				AddDeivceLanSearchActivity.class);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

	}

	private void inspection() {
		String cameraUid = cameraUidBarcode_et.getText().toString().toUpperCase();
		if (cameraUid.length() != 20)
			getHelper().showMessage(R.string.BianHaoBiXuShuRu20GZF);
		else if (checkCameraUid(cameraUid)) {
			// If the popup from an earlier attempt is still showing, it is shown again rather than
			// inflated a second time; otherwise a new popup is built.
			if(mSystemPromptDialog!=null&&mSystemPromptDialog.isShowing())
				mSystemPromptDialog.showAtLocation((View) findViewById(R.id.activityRoot), Gravity.CENTER, 0, 0);
			else
				showAlreadyAddDialog(cameraUid);
		}else{
			goNext(cameraUid);
		}
	}

	/**
	 * The screen chosen by the UIFuntionUtil flag receives the UID under SCANRESULT_STR plus the
	 * extras this screen was started with. Request code 1113 makes sure its 1114 result is caught
	 * in onActivityResult.
	 */
	public void goNext(String cameraUid){
		Intent intent = null;
		if(UIFuntionUtil.showKaanskySetUpDev())
			intent = new Intent(this, ConfigAddVelbevoDeviceInfoActivity.class);
		else
			intent = new Intent(this, ConfigAddDeviceInfoActivity.class);
		intent.putExtra("SCANRESULT_STR", cameraUid);
		intent.putExtra("ADDTYPE_CONFIG_STR", addType);
		intent.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterType);
		intent.putExtra("hasAdd", hasAdd);
		startActivityForResult(intent, 1113);
	}
	
	/**
	 * Each call builds a new full-screen PopupWindow and stores it in mSystemPromptDialog, which
	 * inspection() checks before building another one.
	 */
	public void showAlreadyAddDialog(final String cameraUid){

		LayoutInflater localLayoutInflater = getLayoutInflater();

		View dialogView = localLayoutInflater.inflate(R.layout.dialog_system_private,
				null);
		mSystemPromptDialog = new PopupWindow(dialogView, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);

		TextView priavte_set_tv = (TextView) dialogView.findViewById(R.id.priavte_set_tv);
		final FrameLayout yes_tv_fl = (FrameLayout) dialogView.findViewById(R.id.yes_tv_fl);
		FrameLayout no_tv_fl = (FrameLayout) dialogView.findViewById(R.id.no_tv_fl);
		TextView contentTV = (TextView) dialogView.findViewById(R.id.content_tv);
		RelativeLayout control_rel = (RelativeLayout) dialogView.findViewById(R.id.control_rel);
		TextView important_tv = (TextView) dialogView.findViewById(R.id.private_important_tv);
		important_tv.setText(R.string.TiShi);
		contentTV.setText(R.string.SheBeiYiCunZaiShiFZXPZ);
		priavte_set_tv.setVisibility(View.GONE);
		control_rel.setVisibility(View.VISIBLE);
		yes_tv_fl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// delDevice only moves on to goNext when the UID still matches a stored device;
				// otherwise yes simply closes the popup.
				delDevice(cameraUid);
				mSystemPromptDialog.dismiss();
			}
		});
		
		no_tv_fl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The 1114 result code is the same one onActivityResult passes up from the next
				// screen, so callers handle both cases alike.
				setResult(1114, intent);
				finish();
			}
		});
		mSystemPromptDialog.showAtLocation((View) findViewById(R.id.activityRoot), Gravity.CENTER, 0, 0);
	}

	
	public void delDevice(String cameraUid) {
		
		DeviceInfo deviceInfo = MainCameraFragment.getexistDevice(cameraUid);

		if (deviceInfo != null) {
			// Removing the device from the in-memory lists first means checkCameraUid stops
			// matching this UID straight away.
			MainCameraFragment.DeviceList.remove(deviceInfo);
			MainCameraFragment.DeviceList_SearchHistory
					.remove(deviceInfo);

	
			// 移除链接
			CPPPPIPCChannelManagement.getInstance().StopPPPP(deviceInfo.UID);
			// Connections are stopped in both channel managers before their camera entries are
			// removed.
			CPPPPChannelManagement.getInstance().StopPPPP(deviceInfo.UID);
			CPPPPIPCChannelManagement.getInstance().removeCameraItem(
					deviceInfo.UID);
			CPPPPChannelManagement.getInstance().removeCameraItem(
					deviceInfo.UID);

			// 删除数据库内截图等文件
			DatabaseManager testdb = new DatabaseManager(this);
			SQLiteDatabase ssdb = testdb.getReadableDatabase();
			// The "LIMIT 4" sits inside the orderBy argument, so at most four snapshot rows,
			// ordered by _id, are read here.
			Cursor cur_ss = ssdb.query("snapshot",
					new String[] { "_id",
							"dev_uid",
							"file_path",
							"time" },
					"dev_uid = ?", new String[] { deviceInfo.UID }, null, null,
					"_id LIMIT 4");
			while (cur_ss.moveToNext()) {
				// Column index 2 is file_path in the projection above. The files must be deleted
				// before removeSnapshotByUID drops the rows that hold their paths.
				File file = new File(
						cur_ss.getString(2));
				if (file.exists())
					file.delete();
			}
			NotificationTagManager.getInstance().removeTag(deviceInfo.UID);
			testdb.removeSnapshotByUID(deviceInfo.UID);

			testdb.removeDeviceByUID(deviceInfo.UID);

			MainCameraFragment.DeviceList.remove(deviceInfo);
			MainCameraFragment.DeviceList_SearchHistory
					.remove(deviceInfo);

			// The cursor and database are closed only after the file loop and the DatabaseManager
			// removals have run.
			cur_ss.close();
			ssdb.close();
			goNext(cameraUid);
		}
	
	}
	/**
	 * Same case-insensitive linear match as in the other add screen; it returns false for an empty
	 * device list.
	 */
	private boolean checkCameraUid(String cameraUid) {
		boolean res = false;
		for (DeviceInfo device : MainCameraFragment.DeviceList) {
			if (cameraUid.equalsIgnoreCase(device.UID)) {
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
		// Unlike the other add screen, a scan result is accepted here only with RESULT_OK. The
		// text is then cleaned the same way: strings over 20 characters keep only uppercase
		// letters and digits, and dashes are removed.
		if (requestCode == 0 && resultCode == RESULT_OK) // 二维码识别
		{
			String result = data.getStringExtra("SCAN_RESULT");
			if (result == null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					result = bundle.getString("result");
				}
			}
			if (result != null) {
				String barcode = result;
				if (barcode.length() > 20) {
					String barcode01 = "";
					for (int i = 0; i < barcode.length(); i++) {
						String string = barcode.substring(i, i + 1);
						if (string.matches("[A-Z0-9]{1}")) {
							barcode01 += barcode.substring(i, i + 1);
						}
					}
					barcode = barcode01;
				}
				cameraUidBarcode_et.setText(StringUtils.replaceStr(barcode, "-",
						""));
			}
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			// The LAN search screen returns a LanSearchResult parcelable under lanSearchInfo. Only
			// its UID is copied into the field, and the user still has to press next.
			Bundle mBundle = data.getExtras();
			mLanSearchResult = (LanSearchResult) mBundle
					.getParcelable("lanSearchInfo");
			if (mLanSearchResult != null) {
				cameraUidBarcode_et.setText(mLanSearchResult.UID);
			}

		} 
		else if (requestCode == 1113 && resultCode == 1114) {
			this.setResult(resultCode, data);
			finish();
		}
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		System.out.println(oldLeft+" "+oldTop+" "+oldRight+" "+oldBottom);
		System.out.println(left+" "+top+" "+right+" "+bottom);
		// Both bottoms must be non-zero, and the shift must be larger than keyHeight. On a
		// 1920-pixel-high display, for example, keyHeight is 640, so a 700-pixel rise of the
		// bottom edge passes the first check.
		if (oldBottom != 0 && bottom != 0 &&(oldBottom - bottom > keyHeight)) {
			
		} else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
			
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The key code is logged and the event is then handled normally by super, so key behaviour
		// is unchanged.
		Log.d("", "sssssssssssssssssssss heightDiff="+event.getKeyCode());
		return super.dispatchKeyEvent(event);
	}

}
