/*
 * Lists the devices held in MainCameraFragment.DeviceList and lets the user choose one, scan a QR
 * code, or use a typed UID. Each of these paths finishes this screen and starts
 * WIfiAddDeviceActivity with the chosen value in the "selectUID" extra. The scan path first asks
 * the package manager whether any app handles the scanner's SCAN action. If none does, it offers
 * to download and install a scanner APK on a background thread. The broadcast receiver registered
 * in onCreate must be unregistered in onDestroy, so these two calls stay paired.
 */
package com.sylato;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.sylato.fragment.MainCameraFragment;
import com.sylato.widget.MyProgressBar;
import com.wise.brasalix.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**  
 * 添加摄像头选择
 */
@SuppressLint("ShowToast")
public class FastAddDeviceActivity extends Activity {

	private EditText edtName;
	private IntentFilter filter;
	private ResultStateReceiver resultStateReceiver;

	/**
	 * Request code passed to startActivityForResult and checked again in onActivityResult, so both
	 * places must use the same value.
	 */
	private final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 0;
	// 条码扫描器安装包下载地址
	private static final String ZXING_DOWNLOAD_URL = "https://push.iotcplatform.com/release/BarcodeScanner.apk";
	private Button btnOK;
	private Button btnCancel;
	private Button btnScan;
	private Button btnScan1;
	/**
	 * Created at the end of onCreate and dismissed both by the cancel button and in onDestroy.
	 */
	MyProgressBar myProgressBar;
	private EditText edtUID;
	private EditText edtSecurityCode;
	/**
	 * Public, and read by the btnScan1 branch to build the UID that is handed on.
	 */
	public EditText editUID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("选择摄像头");
		setContentView(R.layout.fast_add_device);

		filter = new IntentFilter();
		// The receiver listens for an action named after this class's full name, so a sender must
		// use that exact string.
		filter.addAction(FastAddDeviceActivity.class.getName());
		resultStateReceiver = new ResultStateReceiver();
		registerReceiver(resultStateReceiver, filter);
		editUID = (EditText) findViewById(R.id.editUID);
		edtSecurityCode = (EditText) findViewById(R.id.edtSecurityCode);
		edtName = (EditText) findViewById(R.id.edtNickName);
		btnScan = (Button) findViewById(R.id.btnScan);
		btnScan.setOnClickListener(btnScanClickListener);
		btnScan1=(Button) findViewById(R.id.btnScan1);
		btnScan1.setOnClickListener(btnScanClickListener);

		btnOK = (Button) findViewById(R.id.btnOK);
		btnOK.setOnClickListener(btnOKOnClickListener);

		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(btnCancelOnClickListener);

		// Keeps the soft keyboard hidden when the screen opens, even though the screen has text
		// fields.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		devListView = (ListView) findViewById(R.id.addedDevList);

		// One map is built per device, in DeviceList order, so list row N is DeviceList index N;
		// the click handler below depends on that match.
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		// for循环，往列表项中添加项。
		Log.i("selectdev","sun:"+MainCameraFragment.DeviceList.size());
		for (int i = 0; i < MainCameraFragment.DeviceList.size(); i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("ItemImage", R.drawable.home_bg01); // 图像资源的ID
			listItem.put("ItemTitle",
					MainCameraFragment.DeviceList.get(i).nickName);
			listItem.put("ItemText", MainCameraFragment.DeviceList.get(i).UID);
			listItems.add(listItem);
		}
		// 创建一个Adapter的实例
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItems, // 数据源
				R.layout.list_items, // ListItem的XML文件实现
				// 动态数组与ImageItem对应的子项
				new String[] { "ItemImage", "ItemTitle", "ItemText" },
				// ImageItem的XML文件里面的一个ImageView,两个TextView ID
				new int[] { R.id.ItemImage, R.id.ItemTitle, R.id.ItemText });

		// 点击侦听
		devListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// finish() only marks this activity to close, so the lines after it still run and
				// start the next screen.
				finish();
				Intent intent = new Intent();
				intent.setClass(FastAddDeviceActivity.this,
						WIfiAddDeviceActivity.class);
				// The row position indexes DeviceList directly, so this holds only while
				// DeviceList has not changed since the adapter rows were built.
				intent.putExtra("selectUID",
						MainCameraFragment.DeviceList.get(position).UID);
				
				startActivity(intent);

			}
		});
		// 绑定适配器
		devListView.setAdapter(listItemAdapter);
		
		myProgressBar = new MyProgressBar(this);

	}

	private List list = new ArrayList();
	private ListView devListView = null;

	/**
	 * Holds one UID and IP pair; the channel argument is accepted but not kept.
	 */
	private class SearchResult {
		public String IP;
		public String UID;

		public SearchResult(String uid, String ip, int channel) {
			this.UID = uid;
			this.IP = ip;
		}
	}

	private View.OnClickListener btnCancelOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			if (myProgressBar != null) {
				myProgressBar.dismiss();
			}
			// Acts only when flag is 0, switching it back to 1 and restoring the OK button's text
			// colour.
			if (flag == 0) {
				flag = 1;
				Log.i("send", "stop>>>>>>>>>>>>>>>>>>>");
				btnOK.setTextColor(Color.BLACK);
			}
		}
	};

	private class ResultStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

		}

	}

	/**
	 * Dismissing the progress bar keeps its window from outliving the activity, and unregistering
	 * matches the registerReceiver call in onCreate.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (myProgressBar != null) {
			myProgressBar.dismiss();
		}
		unregisterReceiver(resultStateReceiver);
	}

	private View.OnClickListener btnOKOnClickListener = new OnClickListener() {
		public void onClick(View v) {

		}
	};

	// 判断SD卡是否被挂载
	private boolean isSDCardValid() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

	}

	/**
	 * Only http or https paths are handled; anything else returns without doing anything. The
	 * stream is copied in 1024-byte chunks until read returns -1 at end of stream. The data goes
	 * to a temp file named BarcodeScanner….apk in the external storage root, which is then handed
	 * to the installer. This method opens a network connection, so it is called from a worker
	 * thread, and exceptions propagate to that caller.
	 */
	private void startDownload(String path) throws Exception {
		// 判断URL是否有效
		if (URLUtil.isNetworkUrl(path)) {
			// 构建HttpURLConnection对象
			URL url = new URL(path);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			InputStream stream = connection.getInputStream();
			if (stream != null) {
				BufferedInputStream bis = new BufferedInputStream(stream);

				File file = File.createTempFile("BarcodeScanner", ".apk",
						Environment.getExternalStorageDirectory());
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int count = 0;
				while ((count = bis.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}

				// An error while closing is only printed; installation is still attempted on the
				// file as written.
				try {
					fos.flush();
					fos.close();
				} catch (Exception e) {
					System.out.println("error: " + e.getMessage());
				}
				startInstall(file);
			}
		}

	}

	/**
	 * 自动触发安装APK到本地，进行安装
	 * 
	 * @param file
	 */
	private void startInstall(File file) {

		Intent it = new Intent();
		// NEW_TASK lets the installer start as its own task; ACTION_VIEW with the package-archive
		// MIME type routes the file to the system package installer.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		it.setAction(Intent.ACTION_VIEW);
		it.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(it);
	}

	private View.OnClickListener btnScanClickListener = new OnClickListener() {
		public void onClick(View v) {
			// One listener serves both scan buttons and branches on the clicked view's id.
			switch (v.getId()) {
			case R.id.btnScan:
				Intent intent = new Intent(
						"com.google.zxing.client.android.SCAN");
				// Counts the activities that can answer the SCAN intent; zero means no scanner app
				// is installed.
				List<ResolveInfo> list = getPackageManager()
						.queryIntentActivities(intent,
								PackageManager.MATCH_DEFAULT_ONLY);

				if (list.size() == 0) {
					new AlertDialog.Builder(FastAddDeviceActivity.this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(getText(R.string.JingGao))
							.setMessage(getText(R.string.NinDeShouJiWeiAnZTXMSMRJSFXZXZ))
							.setPositiveButton(getText(R.string.QueDing),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// The download runs on a new thread because network
											// I/O is not allowed on the main thread; the SD-card
											// message is posted back with runOnUiThread.
											new Thread(new Runnable() {

												@Override
												public void run() {
													if (isSDCardValid()) {
														try {
															startDownload(ZXING_DOWNLOAD_URL);
														} catch (Exception e) {
															System.out
																	.println(e
																			.getMessage());
														}
													} else {
														// Toast 只能在主线程显示
														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																Toast.makeText(
																		FastAddDeviceActivity.this,
																		"\u00fb\ufffd\ufffdsd\ufffd\ufffd",
																		Toast.LENGTH_SHORT)
																		.show();
															}
														});
													}
												}

											}).start();
										}
									})
							.setNegativeButton(getText(R.string.QuXiao),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

										}
									}).show();
				} else {
					// Requests QR-code mode; the scanner's answer arrives in onActivityResult
					// under REQUEST_CODE_GETUID_BY_SCAN_BARCODE.
					intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
					startActivityForResult(intent,
							REQUEST_CODE_GETUID_BY_SCAN_BARCODE);
				}
				break;
			case R.id.btnScan1:
				finish();
				Intent intent1 = new Intent();
				intent1.setClass(FastAddDeviceActivity.this,
						WIfiAddDeviceActivity.class);
				Log.i("fast",
						"................."
								+editUID.getText());
				// Passes the typed UID with a fixed suffix appended, unlike the list and scan
				// paths, which pass the UID unchanged.
				intent1.putExtra("selectUID", editUID.getText().toString()+"XIAOYOUWANGBOBOB");
				startActivity(intent1);
				
				break;
			default:
				break;
			}
		}
	};

	// 扫描二维码后返回结果
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_GETUID_BY_SCAN_BARCODE) {

			if (resultCode == RESULT_OK) {
				// Reads the SCAN_RESULT extra first and falls back to the bundle's "result" key;
				// if both are null, nothing happens and this screen stays open.
				String contents = data.getStringExtra("SCAN_RESULT");
				if (contents == null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						contents = bundle.getString("result");
					}
				}

				if (contents != null) {

					String newuid = contents;
					// Texts longer than 20 characters are stripped to uppercase letters and
					// digits, one character at a time. For example, "UID=ABCD-1234-EFGH-56" (21
					// chars) becomes "UIDABCD1234EFGH56". Texts of 20 or fewer characters pass
					// through unchanged, lowercase included.
					if (contents.length() > 20) {
						newuid = "";
						for (int i = 0; i < contents.length(); i++) {
							if (contents.substring(i, i + 1).matches(
									"[A-Z0-9]{1}")) {
								newuid += contents.substring(i, i + 1);
							}
						}
					}

					finish();
					Intent intent = new Intent();
					intent.setClass(FastAddDeviceActivity.this,
							WIfiAddDeviceActivity.class);
					intent.putExtra("selectUID", newuid);
					startActivity(intent);
				}

			}
		}
	}

	/**
	 * Starts at 1, so the cancel handler's branch runs only after something sets it to 0.
	 */
	private int flag = 1;

	public final class ViewHolder {
		public TextView uid;
		public TextView ip;
	}

	/**
	 * Adapter over the activity's list field; each item id is simply its row position.
	 */
	private class SearchResultListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public SearchResultListAdapter(LayoutInflater inflater) {
			this.mInflater = inflater;
		}

		public int getCount() {

			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Casts the item at this position to SearchResult, so the list field must only hold
			// SearchResult objects.
			SearchResult st = (SearchResult) this.getItem(position);
			if (convertView != null) {
				ViewHolder holder = (ViewHolder) convertView.getTag();
			}

			return convertView;
		}

	}

}
