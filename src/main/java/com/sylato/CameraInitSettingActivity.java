package com.sylato;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wifiap.manager.WifiApManager;
import com.wifiap.callback.SWifiApCallback;
import com.tutk.IOTC.AVIOCTRLDEFs.SWifiAp;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.st_LanSearchInfo;
import com.sylato.base.BaseActivity;
import com.sylato.util.AntsUtil;
import com.sylato.widget.MyProgressBar;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

public class CameraInitSettingActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private final static int ERR_CONNECT = -1;
	private WifiManager mWifi;

	private MyCamera myCamera;
	private ListView mListView;
	private MyProgressBar mProgressBar;

	private ApAdapter mApAdapter;
	private List<SWifiAp> mWifiList = new ArrayList<SWifiAp>();
	private SWifiAp mSelectedAp;
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		setTitle(R.string.ShouCiPeiZhi);
		mProgressBar = new MyProgressBar(this);

		mListView = (ListView) findViewById(R.id.list);
		mApAdapter = new ApAdapter(this, mWifiList);
		mListView.setAdapter(mApAdapter);
		mListView.setOnItemClickListener(this);

		doWifiSearch();
		WifiApManager.getInstance().registerSWifiApCallback(
				new SWifiApCallback() {
					@Override
					public void getSWifiApCallback(final List<SWifiAp> list) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mWifiList.clear();
								mWifiList.addAll(list);
								mApAdapter.notifyDataSetChanged();
							}
						});
					}
				});
	}

	private void doWifiSearch() {
		new AsyncTask<Void, Void, st_LanSearchInfo[]>() {
			@Override
			protected void onPreExecute() {
				mProgressBar.show();
			}

			@Override
			protected st_LanSearchInfo[] doInBackground(Void... params) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(st_LanSearchInfo[] result) {
				if (result != null && result.length > 0) {
					String UID = new String(result[0].UID);
					startGetDeviceApList(UID);
				} else {
					mProgressBar.dismiss();
					getHelper().showMessage(R.string.SheXiangJiWeiZhaoDaoQZS);
				}
			}
		}.execute();
	}

	protected void startGetDeviceApList(String uid) {
		String pwd = "";
		for (int i = 0; i < 10; i++)
			pwd += uid.charAt(i * 2);
		 

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				mProgressBar.dismiss();
				getHelper().showMessage(R.string.LianJieSheXiangJiShiB);
				break;
			case 833: {
				mProgressBar.dismiss();
				byte[] data = msg.getData().getByteArray("data");
				mWifiList.clear();
				int nApNumber = Packet.byteArrayToInt_Little(data, 0);
				int srcPos = 4;
				int units = SWifiAp.getTotalSize();
				byte[] ssid = new byte[32];
				for (int i = 0; i < nApNumber; i++) {
					System.arraycopy(data, i * units + srcPos, ssid, 0, 32);
					byte mode = data[i * units + srcPos + 32];
					byte enctype = data[i * units + srcPos + 32 + 1];
					byte signal = data[i * units + srcPos + 33 + 1];
					byte status = data[i * units + srcPos + 34 + 1];
					SWifiAp wifiAp = new SWifiAp(ssid, mode, enctype, signal,
							status);
					mWifiList.add(wifiAp);
				}
				mApAdapter.notifyDataSetChanged();
				break;
			}
			case 835: {
				mProgressBar.dismiss();
				byte[] data = msg.getData().getByteArray("data");
				int i = AntsUtil.bytes2int(data);
				if (i == 0) {
					getHelper().showMessage(R.string.SheZhiWiFiCG);
					mSelectedAp.status = 1;
					mApAdapter.notifyDataSetChanged();
				} else {
					getHelper().showMessage(R.string.SheZhiwifiLJSBKNYYMMCWLYXZ);
				}
				break;
			}
			}
		};
	};
 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myCamera != null) {
 		}
	}

	private void showWifiDialog(final SWifiAp ap) {
		final View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.setwifidialog, null);
		TextView text = (TextView) view.findViewById(R.id.apname);
		text.setText(new String(ap.ssid));
		TextView text5 = (TextView) view.findViewById(R.id.text5);
		text5.setText(ap.signal + "%");
		TextView text6 = (TextView) view.findViewById(R.id.text6);
		switch (ap.enctype) {
		case 0:
			text6.setText("INVALID");
			break;
		case 1:
			text6.setText("NONE");
			break;
		case 2:
			text6.setText("WEP");
			break;
		case 3:
			text6.setText("WPA TKIP");
			break;
		case 4:
			text6.setText("WPA AES");
			break;
		case 5:
			text6.setText("WPA2 TKIP");
			break;
		case 6:
			text6.setText("WPA2 AES");
			break;
		}
		final EditText passText = (EditText) view.findViewById(R.id.text4);
		passText.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		CheckBox cb = (CheckBox) view.findViewById(R.id.checkBox1);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					passText.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				} else {
					passText.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
			}
		});
		AlertDialog dialog = new AlertDialog.Builder(
				CameraInitSettingActivity.this).setView(view)
				.setTitle(R.string.SheXiangJiWiFiSZ)
				.setPositiveButton(R.string.QueDing,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,	int which) {
 								String password = passText.getText().toString();
								mProgressBar.show();
							}
						})
				.setNegativeButton(R.string.QuXiao,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).setCancelable(true).create();

		dialog.show();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SWifiAp ap = mWifiList.get(position);
		mSelectedAp = ap;
		showWifiDialog(mSelectedAp);
	}

	public class ApAdapter extends BaseAdapter {
		private List<SWifiAp> mWifiList;
		private Context context;

		public ApAdapter(Context context, List<SWifiAp> list) {
			this.context = context;
			this.mWifiList = list;
		}

		@Override
		public int getCount() {
			return mWifiList.size();
		}

		@Override
		public Object getItem(int position) {
			return mWifiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater layoutInflater = LayoutInflater.from(context);
				view = layoutInflater.inflate(R.layout.ap_list_item, null);
			}

			SWifiAp ap = mWifiList.get(position);
			TextView tvSsid = (TextView) view.findViewById(R.id.tvSSID);
			TextView tvStatus = (TextView) view.findViewById(R.id.tvStatus);
			tvSsid.setText(new String(ap.ssid).trim());

			if (ap.status == 1)
				tvStatus.setText(R.string.VelbeVoJie);
			else
				tvStatus.setText(R.string.WeiLianJie);

			return view;
		}
	}
}
