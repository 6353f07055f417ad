/*
 * Form for adding a camera by name, 20-character UID and security code. The UID can be filled from
 * a barcode scan (CaptureActivity, handled in onActivityResult), from a LAN search dialog built on
 * UBICAPIs.IOTC_Lan_Search, or from the "selectUID"/"selectPWD" intent extras. The "string" extra
 * picks whether the scan or the search button shows. OK validates the fields and rejects UIDs
 * already in MainCameraFragment.DeviceList. It then registers the device through
 * EyedotRegisteredUtil on a background MyHttpThread when MainCameraFragment.loginUserUI() is true,
 * or in the local DatabaseManager otherwise. Both paths end in goNext, which returns RESULT_OK
 * with "db_id" and finishes.
 */
package com.sylato;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.my.IOTC.UBICAPIs;
import com.tutk.IOTC.st_LanSearchInfo;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.db.DatabaseManager;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.EyedotRegisteredUtil;
import com.sylato.util.LogHelper;
import com.sylato.util.MyHttpThread;
import com.sylato.widget.MyProgressBar;
import com.wise.brasalix.R;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AddDeviceActivity extends BaseActivity
{
	private static final String ZXING_DOWNLOAD_URL = "http://push.iotcplatform.com/release/BarcodeScanner.apk";
	/**
	 * Links startActivityForResult in the scan listener to the check in onActivityResult.
	 */
	private final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 0;
	private Button btnScan;
	private Button btnSearch;
	private Button btnOK;
	private Button btnCancel;

	private EditText edtSecurityCode;
	private EditText edtName;
	private EditText edtUID;

	private ResultStateReceiver resultStateReceiver;
	private IntentFilter filter;

	// 局域网搜索结果
	private List list = new ArrayList();
	
	private MyProgressBar mProgressBar;

	private class SearchResult
	{
		public String UID;
		public String IP;

		/**
		 * Only the UID and IP are kept for display.
		 */
		public SearchResult(String uid, String ip, int port)
		{
			UID = uid;
			IP = ip;
		}

	}

	private class ResultStateReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context arg0, Intent arg1)
		{

		}

	}

	/**
	 * 取消
	 */
	private View.OnClickListener btnCancelOnClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			Intent it = new Intent();
			// RESULT_CANCELED tells the calling screen that no device was added.
			AddDeviceActivity.this.setResult(RESULT_CANCELED , it);
			finish();
		}
	};

	private ProgressDialog progressdlg = null;

	/**
	 * dbId is the local database row id, or 0 after a network add. It also sets the
	 * application-wide add_mycamera flag before returning.
	 */
	public void goNext(long dbId)
	{
		Toast.makeText(this, getText(R.string.ChengGongTianJiaSheBei).toString(), Toast.LENGTH_SHORT).show();
		UbiaApplication.add_mycamera = true;

		Intent it = new Intent();
		it.putExtra("db_id" , dbId);
		this.setResult(RESULT_OK , it);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode , int resultCode , Intent data)
	{
		if (requestCode == REQUEST_CODE_GETUID_BY_SCAN_BARCODE && resultCode == RESULT_OK)
		{
			// The UID is read from the "SCAN_RESULT" extra first, and from the "result" key in the
			// extras bundle if that is absent.
			String uid_tmp = data.getStringExtra("SCAN_RESULT");

			if (uid_tmp == null)
			{
				Bundle bundle = data.getExtras();
				if (bundle != null)
				{
					uid_tmp = bundle.getString("result");

				}
			}

			if (uid_tmp != null)
			{
				String displayUID, tmpStr;
				displayUID = uid_tmp;
				// Text longer than 20 characters is reduced to its uppercase letters and digits.
				// For example, "ABCD-1234-EFGH-5678-IJKL" (24 characters) becomes
				// "ABCD1234EFGH5678IJKL" (20). Lowercase letters are dropped as well, and text of
				// 20 characters or fewer is kept unchanged.
				if (uid_tmp.length() > 20)
				{
					displayUID = "";
					for (int i = 0; i < uid_tmp.length(); i++)
					{
						tmpStr = uid_tmp.substring(i , i + 1);
						if (tmpStr.matches("[A-Z0-9]{1}"))
							displayUID += tmpStr;
					}
				}
				edtUID.setText(displayUID);
				edtSecurityCode.setText("admin");
				edtSecurityCode.requestFocus();
			}
		}

	}

	/**
	 * 确定
	 */
	private View.OnClickListener btnOKOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// 设备名称
			final String name = edtName.getText().toString();
			// 设备编号
			final String uid = edtUID.getText().toString().trim();
			// 设备密码
			final String securityCode = edtSecurityCode.getText().toString().trim();
			// 检查
			if (name.length() == 0)
			{
				getHelper().showMessage(R.string.QingShuRuMingCheng);

			}
			else if (uid.length() == 0)
			{
				getHelper().showMessage(R.string.QingShuRuBianHao);
			}
			else if (uid.length() != 20)
			{
				getHelper().showMessage(R.string.BianHaoBiXuShuRu20GZF);
			}
			else if (securityCode.length() == 0)
			{
				getHelper().showMessage(R.string.QingShuRuMiMa);

			}
			else
			{

				// The duplicate check ignores case and runs against the in-memory DeviceList only.
				Iterator i = MainCameraFragment.DeviceList.iterator();
				DeviceInfo item;
				Log.i("mycamera" , "camera:" + MainCameraFragment.DeviceList.size());
				boolean uidIsExist = false;
				while (i.hasNext())
				{
					item = (DeviceInfo) i.next();
					if (uid.equalsIgnoreCase(item.UID))
					{
						uidIsExist = true;
						break;
					}
				}

				if (uidIsExist)
				{
					getHelper().showMessage(R.string.GaiSheYingJiYiCunZQSRLYGBH);

				}
				else
				{
					// loginUserUI chooses between registering over the network and storing the
					// device locally.
					if (MainCameraFragment.loginUserUI())
					{
						// 通过网络添加设备
						new MyHttpThread()
						{
							@Override
							public void doWork()
							{
								// This runs on the MyHttpThread worker. The outcome is posted back
								// with runOnUiThread because goNext shows a toast and finishes the
								// activity. On failure, the static errorCode is handed to
								// errorMsg.
								final boolean isSuccess = EyedotRegisteredUtil.addDevice(uid , securityCode , name);
								runOnUiThread(new Runnable()
								{

									@Override
									public void run()
									{
										if (isSuccess)
										{
											Toast.makeText(AddDeviceActivity.this, getText(R.string.ChengGongTianJiaSheBei).toString(), Toast.LENGTH_SHORT).show();
											goNext(0);
										}
										else
										{
											UbiaApplication.getInstance().errorMsg(EyedotRegisteredUtil.errorCode);
										}

									}
								});

							}
						}.start();
						;
					}
					else
					{
						DatabaseManager dm = new DatabaseManager(AddDeviceActivity.this);
						// 数据库操作
						long dbId = dm.addDevice(name , uid , "" , "" , "admin" , securityCode , 3 , 0 , 0 , 0 , 0 ,
								4 , 0 , 0 , 0);

						goNext(dbId);
					}
				}
			}
		}
	};

	/**
	 * 扫描
	 */
	private View.OnClickListener btnScanClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The non-cancelable progress dialog stays up while the scanner runs. onResume cancels
			// it when this screen comes back to the front.
			progressdlg.setMessage(getResources().getString(R.string.TianJiaSheXiangJi));
			progressdlg.setCancelable(false);
			progressdlg.show();

			Intent intent = new Intent(getApplicationContext() , CaptureActivity.class);

			startActivityForResult(intent , REQUEST_CODE_GETUID_BY_SCAN_BARCODE);
			overridePendingTransition(R.anim.in_from_right , R.anim.out_to_left);

		}
	};

	private class SearchResultListAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		public SearchResultListAdapter(LayoutInflater mInflater)
		{
			super();
			this.mInflater = mInflater;
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0)
		{
			return arg0;
		}

		/**
		 * A row is inflated only when no recycled view is given, and its TextViews are cached in a
		 * ViewHolder kept in the view's tag.
		 */
		@Override
		public View getView(int arg0 , View arg1 , ViewGroup arg2)
		{
			SearchResult searchResult = (SearchResult) getItem(arg0);

			ViewHolder viewHolder;
			if (arg1 == null)
			{
				arg1 = mInflater.inflate(R.layout.search_device_result , null);

				viewHolder = new ViewHolder();
				viewHolder.uid = (TextView) arg1.findViewById(R.id.uid);
				viewHolder.ip = (TextView) arg1.findViewById(R.id.ip);
				arg1.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) arg1.getTag();
			}

			viewHolder.uid.setText(searchResult.UID);
			viewHolder.ip.setText(searchResult.IP);

			return arg1;
		}

	}

	public final class ViewHolder
	{
		public TextView uid;
		public TextView ip;
	}

	/**
	 * 搜索设备
	 */
	private View.OnClickListener btnSearchOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(AddDeviceActivity.this , R.style.HoloAlertDialog));

			final AlertDialog dialog = builder.create();
			dialog.setTitle(getText(R.string.NeiWangSouSuo));
			dialog.setIcon(android.R.drawable.ic_menu_more);
			View view = dialog.getLayoutInflater().inflate(R.layout.search_device , null);
			dialog.setView(view);

			final ListView listView = (ListView) view.findViewById(R.id.lstSearchResult);
			final Button btnRefresh = (Button) view.findViewById(R.id.btnRefresh);

			// Clearing keeps results from an earlier dialog out. serverCount is a one-element
			// array passed to the search call.
			list.clear();
			int[] serverCount = new int[1];

			// The search finishes before the dialog is shown, so the list is already filled on
			// first display.
			st_LanSearchInfo[] info = UBICAPIs.IOTC_Lan_Search(serverCount , 3000);

			if (info != null && info.length > 0)
			{
				for (st_LanSearchInfo e : info)
				{
					// The UID and IP arrays are turned into strings with the default charset. trim
					// strips leading and trailing characters up to the space character, including
					// zero bytes.
					list.add(new SearchResult(new String(e.UID).trim() , new String(e.IP).trim() , e.port));
				}
			}
			else
			{
				Log.i("adddevice" , "IOTC_Lan_Search is null");
			}

			SearchResultListAdapter adapter = new SearchResultListAdapter(dialog.getLayoutInflater());
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView parent , View view , int position , long id)
				{
					SearchResult searchResult = (SearchResult) list.get(position);
					edtUID.setText(searchResult.UID);
					edtSecurityCode.setText("admin");
					// The default name counts existing devices. For example, with 3 cameras it
					// becomes "Camera3".
					edtName.setText("Camera" + MainCameraFragment.DeviceList.size());

					dialog.dismiss();
					
				}
			});

			btnRefresh.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Refresh refills the same shared list and notifies the adapter already set on
					// the ListView.
					list.clear();
					st_LanSearchInfo[] info = UBICAPIs.IOTC_Lan_Search(new int[1] , 3000);

					if (info != null && info.length > 0)
					{
						for (st_LanSearchInfo e : info)
						{
							list.add(new SearchResult(new String(e.UID).trim() , new String(e.IP).trim() , e.port));
						}
					}

					adapter.notifyDataSetChanged();
				}
			});

			dialog.show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setTitle(getText(R.string.ZengJiaSheXiangJi));
		setContentView(R.layout.add_device);

		Intent myintent = getIntent();
		final String selectUID = myintent.getStringExtra("selectUID");
		final String selectPWD = myintent.getStringExtra("selectPWD");
		final String bundle = myintent.getStringExtra("string");

		LogHelper.v("main" , "bundle.getString =" + bundle);

		mProgressBar = new MyProgressBar(this);
		filter = new IntentFilter();
		// The receiver is registered here and unregistered in onDestroy. The two calls must stay
		// paired, or Android reports a leaked receiver.
		filter.addAction(AddDeviceActivity.class.getName());

		resultStateReceiver = new ResultStateReceiver();
		registerReceiver(resultStateReceiver , filter);

		edtUID = (EditText) findViewById(R.id.edtUID);
		edtSecurityCode = (EditText) findViewById(R.id.edtSecurityCode);
		if (selectUID != null)
		{
			edtSecurityCode.setText(selectPWD);
			edtUID.setText(selectUID);
		}
		edtName = (EditText) findViewById(R.id.edtNickName);

		btnScan = (Button) findViewById(R.id.btnScan);
		btnScan.setOnClickListener(btnScanClickListener);

		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(btnSearchOnClickListener);

		btnOK = (Button) findViewById(R.id.btnOK);
		btnOK.setOnClickListener(btnOKOnClickListener);

		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(btnCancelOnClickListener);

		// "scan" hides the search button and "lan" hides the scan button. Any other value leaves
		// the layout's defaults.
		if (bundle != null)
		{
			if (bundle.equals("scan"))
			{
				btnSearch.setVisibility(View.GONE);
				btnScan.setVisibility(View.VISIBLE);

			}
			else if (bundle.equals("lan"))
			{
				btnScan.setVisibility(View.GONE);
				btnSearch.setVisibility(View.VISIBLE);
			}
		}

		progressdlg = new ProgressDialog(this);
		progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressdlg.setMessage(getString(R.string.ZengJiaSheXiangJi));

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	protected void onResume()
	{

		// Cancels the progress dialog left showing by the scan button once the scanner returns,
		// then dismisses mProgressBar.
		if (progressdlg != null)
		{
			if (progressdlg.isShowing())
			{
				progressdlg.cancel();
			}
		}

		super.onResume();
		mProgressBar.dismiss();
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(resultStateReceiver);
	}

}
