/*
 * Shows a camera's current and newest firmware versions and offers an upgrade. onCreate reads the
 * DeviceInfo from the "device" extra, looks up its camera through CameraManager, hides the upgrade
 * button and calls getVersions, which shows the progress bar before asking for the current
 * version. getNewestVersion sends a given version to an update service and, depending on the
 * reply, fills the new-version and memo labels and reveals the button. Both its success and
 * failure callbacks dismiss the progress bar. Tapping the button opens a confirmation dialog
 * through the helper.
 */
package com.sylato;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.manager.CameraManager;
import com.sylato.util.ShowDialogCallback;
import com.sylato.widget.MyProgressBar;
import com.wise.brasalix.R;

import org.apache.http.Header;
import org.json.JSONObject;

public class CameraUpgradeActivity extends BaseActivity implements
		View.OnClickListener {

	protected static final int FAILED_TO_GET_INFO_MESSAGE = -1999;
	private Button btnUpgrade;
	private TextView tvNewVersionNo;
	private TextView tvCameraUpgradeMemo;
	private TextView tvCurrentVersionNo;

	private DeviceInfo mDevice;
	private MyCamera myCamera;
	private boolean currentVersionLoaded = false;
	private boolean newestVersionLoaded = false;
	private String updateUrl = null;
	private MyProgressBar mProgressBar;

	/**
	 * Runs on the main thread. A FAILED_TO_GET_INFO_MESSAGE message shows the cannot-connect text,
	 * and any other message goes to the default handling.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			msg.getData().getByteArray("data");
			switch (msg.what) {
			case FAILED_TO_GET_INFO_MESSAGE:
				getHelper().showMessage(R.string.WuFaLianJieDaoSheXJ);
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.SheXiangJiShengJiShaoHJZQDY3FZ);
		setContentView(R.layout.camera_upgrade);

		mProgressBar = new MyProgressBar(this);
		mDevice = (DeviceInfo) getIntent().getSerializableExtra("device");
		myCamera = CameraManager.getCamera(mDevice);
		tvCurrentVersionNo = (TextView) findViewById(R.id.tvCurrentVersionNo);
		tvNewVersionNo = (TextView) findViewById(R.id.tvNewVersionNo);
		tvCameraUpgradeMemo = (TextView) findViewById(R.id.tvCameraUpgradeMemo);

		btnUpgrade = (Button) findViewById(R.id.btnUpgrade);
		// The button stays hidden until a reply reports a newer version, so an upgrade is never
		// offered before updateUrl has been set from that reply.
		btnUpgrade.setVisibility(View.GONE);
		btnUpgrade.setOnClickListener(this);
		
		getVersions();
	}

	private void getVersions() {
		mProgressBar.show();
		getCurrentVersion();
	}

	private void getNewestVersion(String currentVersion) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("method", "update");
		params.put("projectName", "ipc_h10");
		params.put("version", currentVersion);

		client.get("http://www.update-server.example/upload/UpdateServlet", params,
						
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject object) {
						mProgressBar.dismiss();
						super.onSuccess(statusCode, headers, object);
						// The reply's "code" picks the branch. 1 stores the url and shows the
						// version and desc. -1 reports that fetching failed. 0 shows the current
						// version with the reply's msg as already the newest. Because optInt
						// returns 0 for a missing key, a reply without "code" also takes that
						// branch. Any other value only dismisses the progress bar.
						int code = object.optInt("code");
						if (code == 1) {// 有新版本
							updateUrl = object.optString("url");
							String version = object.optString("version");
							String msg = object.optString("desc");
							tvNewVersionNo.setText(version);
							tvCameraUpgradeMemo.setText(msg);
							btnUpgrade.setVisibility(View.VISIBLE);
						} else if (code == -1) {
							getHelper().showMessage(R.string.HuoQuZuiXinBanBenXXSB);
						} else if (code == 0) {
							getHelper().showMessage(R.string.DangQianYiShiZuiXinBB);
							tvNewVersionNo.setText(currentVersion);
							String msg = object.optString("msg");
							tvCameraUpgradeMemo.setText(msg);
						}
						
					}

					public void onFailure(int statusCode, Throwable error,
							JSONObject errorResponse) {
						super.onFailure(statusCode, error, errorResponse);
						// On a transport or parse failure, the progress bar is dismissed and the
						// same fetch-failed message as code -1 is shown.
						mProgressBar.dismiss();
						error.printStackTrace();
						getHelper().showMessage(R.string.HuoQuZuiXinBanBenXXSB);
					}

				});
		

	}

	private void getCurrentVersion() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ll:
			finish();
			break;
		case R.id.btnUpgrade:
			doUpgrade();
			break;
		}
	}

	private void doUpgrade() {
		getHelper().showDialog(getString(R.string.TiShi),
				getString(R.string.QueDingJinXingGuJianSJ), new ShowDialogCallback(){
					@Override
					public void callback(boolean ok) {
					}
				});
	}
	private static String byteArrayToString(byte[] b) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < b.length; i++)
			sb.append((char) b[i]);
		return sb.toString();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(myCamera != null){
		}
	}

}
