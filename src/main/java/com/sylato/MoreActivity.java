/*
 * Runs a settings screen of on/off switches backed by PreferenceUtil keys, plus the app version
 * and a manual update check. onCreate reads each flag from preferences into a boolean field, then
 * setImageBackground and the show*Tip methods draw the switches and labels from those fields.
 * onClick flips a field, calls the matching change method to store it, and redraws the switch. The
 * update check runs DownloadUpdateFileThread off the main thread, which parses JSON in
 * readAppUpdateInfo and reports back through mUpdateHandler with codes 1 to 4; code 4 opens
 * showUpdateInfoDialo, which passes a download URL to ApplicationUpdateService. Taps on the title
 * toggle a debug row, and mobile data is switched through reflective ConnectivityManager calls.
 */
package com.sylato;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylato.base.BaseActivity;
import com.sylato.service.ApplicationUpdateService;
import com.sylato.util.PreferenceUtil;
import com.sylato.util.ToastUtils;
import com.wise.brasalix.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * HandlerLeak is suppressed because mUpdateHandler is an anonymous Handler subclass that holds a
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class MoreActivity extends BaseActivity implements OnClickListener {

	/**
	 * Holds the version name from the package manager; it stays null if the lookup fails, and
	 * initView shows whatever it holds.
	 */
	private String currentVersion;
	private TextView currentversion_tv, not_disturb_tv, pushmute_tv,vibrate_model_tv, detaillab_tv, auto_check_update_tv,title;
	private ImageView back, not_disturb_img,pushmute_img, vibrate_model_img, detaillab_img, auto_checkUpdate_img,auto_control_grps_img, debug_model_img,pushbackground_img;
	private RelativeLayout debug_model_rl;

	/**
	 * Each flag mirrors one PreferenceUtil key; the initial true of isDebug is replaced by the
	 * stored value in onCreate.
	 */
	private boolean isNotDisturb, isPushMute, isVibrateModel, isDetaillab, isAutoCheckUpdate, isDebug = true,isrunningbackground;

	/**
	 * Used only as the target of the reflective mobile-data calls in gprsIsOpenMethod and
	 * setGprsEnabled.
	 */
	private ConnectivityManager mCM;
	/**
	 * Not loaded from preferences, so it starts false each time the screen opens and tracks only
	 * taps on auto_control_grps_img.
	 */
	private boolean isOpenGPRS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.GuanYu);

		// The layout must be set before initView, because every findViewById call there looks up
		// views in it.
		setContentView(R.layout.activity_more);
		mCM = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		String packageName = getPackageName();
		// currentVersion has to be filled before initView, because initView copies it into
		// currentversion_tv.
		try {
			currentVersion = getPackageManager().getPackageInfo(packageName, 0).versionName;
			Log.i("kk", currentVersion + "==currentVersion==" + packageName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// Views are bound here so that the show*Tip calls below have TextViews to write to.
		initView();
		isNotDisturb = PreferenceUtil.getInstance().getBoolean("IS_NODISTRUB_CHECKED");
		showNotDisturbTip();
		isPushMute = PreferenceUtil.getInstance().getBoolean("IS_PUSHMUTE_CHECKED");
		showPushMuteTip();
		isVibrateModel = PreferenceUtil.getInstance().getBoolean("IS_VIBRATE_CHECKED");
		showVibrateModelTip();
		isDetaillab = PreferenceUtil.getInstance().getBoolean("IS_THUMBNAIL_CHECKED");
		showDetaillabTip();
		// These three reads pass an explicit false default; the four reads above use the
		// single-argument form.
		isAutoCheckUpdate = PreferenceUtil.getInstance().getBoolean("IS_AUTO_CHECK_UPDATE", false);
		isrunningbackground = PreferenceUtil.getInstance().getBoolean("IS_RUNINBACKGROUND", false);
		isDebug = PreferenceUtil.getInstance().getBoolean("IS_DEBUG_MODEL", false);
		// Writes the push-mute value just read back under the same key.
		PreferenceUtil.getInstance().putBoolean("IS_PUSHMUTE_CHECKED", isPushMute);
		showAutoCheckUpdateTip();
		setImageBackground(not_disturb_img, isNotDisturb);
		setImageBackground(pushmute_img, isPushMute);
		setImageBackground(vibrate_model_img, isVibrateModel);
		setImageBackground(detaillab_img, isDetaillab);
		setImageBackground(auto_checkUpdate_img, isAutoCheckUpdate);
		setImageBackground(pushbackground_img, isrunningbackground);
		setImageBackground(debug_model_img, isDebug);
		// The debug row is only ever made visible here; when isDebug is false, its visibility
		// stays as the layout defines it.
		if (isDebug) {
			debug_model_rl.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Binds views, registers this activity as the click listener for each row and switch image,
	 * and fills both version labels. debug_model_rl is kept in a field without a listener, because
	 * debugModelStates shows or hides it.
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		// The title is clickable because onClick counts taps on it to switch debug mode.
		title.setText(getResources().getString(R.string.GengDuo));
		title.setOnClickListener(this);
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		currentversion_tv = (TextView) findViewById(R.id.currentversion_tv);
		currentversion_tv.setText(currentVersion);
		not_disturb_tv = (TextView) findViewById(R.id.not_disturb_tv);
		pushmute_tv = (TextView) findViewById(R.id.pushmute_tv);
		vibrate_model_tv = (TextView) findViewById(R.id.vibrate_model_tv);
		detaillab_tv = (TextView) findViewById(R.id.detaillab_tv);
		auto_check_update_tv = (TextView) findViewById(R.id.auto_check_update_tv);
		findViewById(R.id.left_ll).setOnClickListener(this);
		findViewById(R.id.about_rl).setOnClickListener(this);
		findViewById(R.id.not_disturb_rl).setOnClickListener(this);
		findViewById(R.id.pushmute_rl).setOnClickListener(this);
		findViewById(R.id.vibrate_model_rl).setOnClickListener(this);
		findViewById(R.id.check_update_rl).setOnClickListener(this);
		findViewById(R.id.menu_detaillab_rl).setOnClickListener(this);
		findViewById(R.id.auto_check_update_rl).setOnClickListener(this);
		findViewById(R.id.pushbackground_rl).setOnClickListener(this);
		debug_model_rl = (RelativeLayout) findViewById(R.id.debug_model_rl);
		findViewById(R.id.mobile_data_choice).setOnClickListener(this);
		pushbackground_img = (ImageView) findViewById(R.id.pushbackground_img);
		pushbackground_img.setOnClickListener(this);
		not_disturb_img = (ImageView) findViewById(R.id.not_disturb_img);
		not_disturb_img.setOnClickListener(this);
		pushmute_img = (ImageView) findViewById(R.id.pushmute_img);
		pushmute_img.setOnClickListener(this);
		vibrate_model_img = (ImageView) findViewById(R.id.vibrate_model_img);
		vibrate_model_img.setOnClickListener(this);
		detaillab_img = (ImageView) findViewById(R.id.detaillab_img);
		detaillab_img.setOnClickListener(this);
		auto_checkUpdate_img = (ImageView) findViewById(R.id.auto_checkUpdate_img);
		auto_checkUpdate_img.setOnClickListener(this);
		auto_control_grps_img = (ImageView) findViewById(R.id.auto_control_grps_img);
		auto_control_grps_img.setOnClickListener(this);
		debug_model_img = (ImageView) findViewById(R.id.debug_model_img);
		debug_model_img.setOnClickListener(this);
		TextView versionTv = (TextView) findViewById(R.id.version_tv);
		// Reads the version name a second time for version_tv; on any failure the label is set to
		// an empty string.
		try {
			versionTv.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception e) {
			e.printStackTrace();
			versionTv.setText("");
		}
	}

	/**
	 * Dispatches on view id. Each switch image flips its field, stores it through the matching
	 * change method, then redraws the icon, so the stored value and the icon change together.
	 * Several row containers have empty cases and do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.not_disturb_img:
			isNotDisturb = !isNotDisturb;
			changeNotDisturb();
			setImageBackground(not_disturb_img, isNotDisturb);
			break;
		case R.id.pushmute_img:
			isPushMute = !isPushMute;
			changePushMute();
			setImageBackground(pushmute_img, isPushMute);
			break;
		case R.id.pushbackground_img:
			isrunningbackground = !isrunningbackground;
			changePushRunInbackground();
			setImageBackground(pushbackground_img, isrunningbackground);
			break;
		case R.id.vibrate_model_img:
			isVibrateModel = !isVibrateModel;
			changedVibrateModel();
			setImageBackground(vibrate_model_img, isVibrateModel);
			break;
		case R.id.debug_model_img:
			isDebug = !isDebug;
			changeDebugModelUpdate();
			setImageBackground(debug_model_img, isDebug);
			break;
		case R.id.detaillab_img:
			// 缩略图状态改变
			isDetaillab = !isDetaillab;
			changeDetaillab();
			setImageBackground(detaillab_img, isDetaillab);
			break;
		case R.id.auto_checkUpdate_img:
			isAutoCheckUpdate = !isAutoCheckUpdate;
			changeAutoCheckUpdate();
			setImageBackground(auto_checkUpdate_img, isAutoCheckUpdate);
			break;
		case R.id.auto_control_grps_img:
			// The flag is flipped first, then mobile data is changed only when the reported state
			// differs. Turning on while data is already on, or off while it is already off, skips
			// the setter. The icon shows isOpenGPRS, not the state read back.
			isOpenGPRS = !isOpenGPRS;
			if (isOpenGPRS) {
					if(!gprsIsOpenMethod("getMobileDataEnabled")){
						setGprsEnabled("setMobileDataEnabled", true);
					}
			} else {
				if (gprsIsOpenMethod("getMobileDataEnabled")) {
					setGprsEnabled("setMobileDataEnabled", false);
				}
			}
			setImageBackground(auto_control_grps_img, isOpenGPRS);
			break;
		case R.id.title:
			// This counter is reset only in debugModelStates. With debug on, the fifth tap turns
			// it off; with debug off, the tenth tap turns it on. Example: with debug off, ten taps
			// give a count of 10 and call debugModelStates(true), which resets the count to 0.
			debugClickCount++;
			if (isDebug) {
				if (debugClickCount >= 5) {
					debugModelStates(false);
				}
			} else {
				if (debugClickCount >= 10) {
					debugModelStates(true);
				}
			}
			break;
		case R.id.left_ll:
			finish();
			break;
		case R.id.not_disturb_rl:
			break;
		case R.id.pushmute_rl:
			break;
		case R.id.vibrate_model_rl:
			break;
		case R.id.check_update_rl:
			// Once message 4 has been handled, the fetched info stays in fields, so later taps
			// reopen the dialog without a new request. Until then, each tap starts a new thread.
			if (isNoeGetUpdateInfo) {
				showUpdateInfoDialo();
			} else {
				new DownloadUpdateFileThread().start();
			}
			break;
		case R.id.menu_detaillab_rl:
			break;
		case R.id.auto_check_update_rl:
			break;
		case R.id.about_rl:
			Intent mIntent = new Intent(this, AboutActivity.class);
			startActivity(mIntent);
			break;
		case R.id.txtCompany:
			// Counts taps that each come within 500 ms of the previous one. Trace: the first tap
			// sets the count to 1, and taps 2 to 11, each under 500 ms apart, raise it to 11. From
			// the eleventh tap on, every quick tap calls showp2pmode(true). Any gap of 500 ms or
			// more calls showp2pmode(false) and resets the count to 0, and that tap itself is not
			// counted.
			if (0 == clickcount) {
				clickcount++;
				clicktime = System.currentTimeMillis();
			} else {
				clicknow = System.currentTimeMillis();
				if ((clicknow - clicktime) < 500) {
					clickcount++;
					clicktime = System.currentTimeMillis();
					if (clickcount > 10) {
						showp2pmode(true);
					}

				} else {
					showp2pmode(false);
					clickcount = 0;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Counts taps on the title toward toggling debug mode.
	 */
	private int debugClickCount;
	/**
	 * Filled by readAppUpdateInfo on the worker thread and read by showUpdateInfoDialo on the main
	 * thread after message 4.
	 */
	private String versionName, versionIntroduce;
	private int versionCode;
	/**
	 * Becomes true only in mUpdateHandler case 4, after a newer version has been found.
	 */
	private boolean isNoeGetUpdateInfo = false;
	/**
	 * State for the timed tap sequence on txtCompany: the count, the time of the last counted tap,
	 * and the time of the current tap.
	 */
	private int clickcount = 0;
	private long clicktime = 0;
	private long clicknow = 0;

	/**
	 * Picks the on or off switch drawable for the given state; every switch icon on this screen is
	 * drawn through here.
	 */
	private void setImageBackground(ImageView img, boolean state) {
		if (state) {
			img.setImageResource(R.drawable.setting_switch_on);
		} else {
			img.setImageResource(R.drawable.setting_switch_off);
		}
	}

	/**
	 * Fetches the update description from one of two UbiaApplication URLs. It decodes every line
	 * as GB2312 and joins the lines with no separator before passing the text to
	 * readAppUpdateInfo. Any network or read exception posts message 1; parse errors are handled
	 * inside readAppUpdateInfo and never reach this catch.
	 */
	class DownloadUpdateFileThread extends Thread {

		@Override
		public void run() {
			super.run();
			try {
				// Defaults to the _OUT URL and switches to the other only when isChinaSetting
				// returns true.
				URL mUrl = new URL(UbiaApplication.UPDATE_APPLICATION_SERVER_TXT_URL_OUT);
				if (UbiaApplication.isChinaSetting()) {
					mUrl = new URL(UbiaApplication.UPDATE_APPLICATION_SERVER_TXT_URL);
				}
				HttpURLConnection urlConn = (HttpURLConnection) mUrl.openConnection();
				InputStream is = urlConn.getInputStream();

				BufferedReader br = new BufferedReader(new InputStreamReader(is, "gb2312"));
				String line = null;
				StringBuffer sb = new StringBuffer();
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				readAppUpdateInfo(sb.toString());

			} catch (Exception e) {
				mUpdateHandler.sendEmptyMessage(1);
			}
		}

	}

	/**
	 * Created as a field of the activity, so it is bound to the main thread's looper, and its
	 * toasts and dialog run there even when the worker thread sends the messages. Codes: 1 means
	 * the fetch failed, 2 no newer version, 3 bad data, 4 a newer version is available.
	 */
	Handler mUpdateHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(MoreActivity.this, MoreActivity.this.getString(R.string.HuoQuShengJiXinXiSB),
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(MoreActivity.this, MoreActivity.this.getString(R.string.DangQianYiShiZuiXinBB),
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(MoreActivity.this, MoreActivity.this.getString(R.string.ShuJuYiChang),
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				// Set before the isFinishing check, so the info counts as fetched even when the
				// activity is closing and no dialog is shown.
				isNoeGetUpdateInfo = true;
				if (isFinishing()) {
					break;
				}
				showUpdateInfoDialo();
				break;
			}
		};
	};

	/**
	 * Expects a JSON object with versionName, versionIntroduce and versionCode. A missing key, a
	 * non-integer versionCode or a failed package lookup throws and posts message 3. Example:
	 * versionCode 12 against an installed versionCode 10 posts 4, while 10 or lower posts 2. The
	 * version fields are assigned before the comparison, so they hold the server values in both
	 * cases.
	 */
	private void readAppUpdateInfo(String result) {

		try {
			JSONObject jsonResur = new JSONObject(result);
			String appName = jsonResur.getString("versionName");
			versionName = appName;
			versionIntroduce = jsonResur.getString("versionIntroduce");
			final int version = jsonResur.getInt("versionCode");
			versionCode = version;
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			int currentVersionCode = info.versionCode;
			Log.i("eee", currentVersionCode + "===currentVersionCode===" + version);
			if (version <= currentVersionCode) {
				mUpdateHandler.sendEmptyMessage(2);
				return;
			}
			mUpdateHandler.sendEmptyMessage(4);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			mUpdateHandler.sendEmptyMessage(3);
		}

	}

	/**
	 * Builds the update dialog from item_update_info, showing versionName and versionIntroduce
	 * rendered through Html.fromHtml. Touching outside does not close it, and cancel only
	 * dismisses it.
	 */
	private void showUpdateInfoDialo() {
		final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = mAlertDialog.getLayoutInflater();
		View layout = inflater.inflate(R.layout.item_update_info, null);
		mAlertDialog.setCanceledOnTouchOutside(false);
		mAlertDialog.setView(layout);
		TextView updateDescribeTv = (TextView) layout.findViewById(R.id.update_describe_tv);
		TextView updateVersionNameTv = (TextView) layout.findViewById(R.id.update_version_name_tv);
		TextView cancelTv = (TextView) layout.findViewById(R.id.name_change_cancel);
		TextView okTv = (TextView) layout.findViewById(R.id.name_change_ok);
		updateVersionNameTv.setText(versionName);
		updateDescribeTv.setText(Html.fromHtml(versionIntroduce));
		okTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The APK URL is a base chosen by isChinaSetting, as in the text fetch, followed
				// by UPDATE_APPLICATION_SERVER_APK_NAME, versionName and ".apk". For versionName
				// "2.1", the URL ends with the name constant followed by "2.1.apk".
				if (UbiaApplication.isChinaSetting()) {
					startDownloadApp(UbiaApplication.UPDATE_APPLICATION_SERVER_APK_URL
							+ UbiaApplication.UPDATE_APPLICATION_SERVER_APK_NAME + versionName + ".apk");
				} else {
					startDownloadApp(UbiaApplication.UPDATE_APPLICATION_SERVER_APK_URL_OUT
							+ UbiaApplication.UPDATE_APPLICATION_SERVER_APK_NAME + versionName + ".apk");
				}
				mAlertDialog.dismiss();
			}
		});
		cancelTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mAlertDialog.dismiss();
			}
		});
		mAlertDialog.show();
	}

	/**
	 * Starts ApplicationUpdateService with the download URL and a file name built from the same
	 * name constant and versionName, so the file name matches the end of the URL.
	 */
	private void startDownloadApp(String itemurl) {
		Intent mIntent = new Intent(MoreActivity.this, ApplicationUpdateService.class);
		String appName = UbiaApplication.UPDATE_APPLICATION_SERVER_APK_NAME + versionName + ".apk";
		mIntent.putExtra("Key_App_Name", appName);
		mIntent.putExtra("Key_Down_Url", itemurl);
		startService(mIntent);
	}

	/**
	 * Shows a two-option dialog from item_camera_setting_choose. The option matching the current
	 * value is coloured blue_light, and picking either sets isNotDisturb, stores it through
	 * changeNotDisturb and dismisses the dialog. The other set* dialogs below follow the same
	 * pattern for their own flags.
	 */
	private void setNotDisturb() {
		final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = mAlertDialog.getLayoutInflater();
		View layout = inflater.inflate(R.layout.item_camera_setting_choose, null);
		mAlertDialog.setView(layout);
		TextView setting_title_tv = (TextView) layout.findViewById(R.id.setting_title_tv);
		TextView options01_tv = (TextView) layout.findViewById(R.id.options01_tv);
		TextView options02_tv = (TextView) layout.findViewById(R.id.options02_tv);
		setting_title_tv.setText(getString(R.string.WuRaoMoShi) + " " + getText(R.string.XuanZe));
		options01_tv.setText(getString(R.string.DaKai));
		options01_tv.setVisibility(View.VISIBLE);
		options02_tv.setText(getString(R.string.GuanBi));
		options02_tv.setVisibility(View.VISIBLE);

		if (isNotDisturb) {
			options01_tv.setTextColor(getResources().getColor(R.color.blue_light));
		} else {
			options02_tv.setTextColor(getResources().getColor(R.color.blue_light));
		}

		options01_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isNotDisturb = true;
				changeNotDisturb();
				mAlertDialog.dismiss();
			}
		});
		options02_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isNotDisturb = false;
				changeNotDisturb();
				mAlertDialog.dismiss();
			}
		});
		mAlertDialog.show();
	}

	/**
	 * Stores the flag and refreshes its text label; the log line prints the inverted value.
	 */
	private void changeNotDisturb() {
		PreferenceUtil.getInstance().putBoolean("IS_NODISTRUB_CHECKED", isNotDisturb);
		Log.i("IOTCamera", "设置swhChangeMessageIn = " + !isNotDisturb);

		showNotDisturbTip();
	}

	/**
	 * Same dialog flow as setNotDisturb, applied to isPushMute and changePushMute.
	 */
	private void setPushMute() {
		final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = mAlertDialog.getLayoutInflater();
		View layout = inflater.inflate(R.layout.item_camera_setting_choose, null);
		mAlertDialog.setView(layout);
		TextView setting_title_tv = (TextView) layout.findViewById(R.id.setting_title_tv);
		TextView options01_tv = (TextView) layout.findViewById(R.id.options01_tv);
		TextView options02_tv = (TextView) layout.findViewById(R.id.options02_tv);
		setting_title_tv.setText(getString(R.string.TuiSongJingYin) + " " + getText(R.string.XuanZe));
		options01_tv.setText(getString(R.string.DaKai));
		options01_tv.setVisibility(View.VISIBLE);
		options02_tv.setText(getString(R.string.GuanBi));
		options02_tv.setVisibility(View.VISIBLE);

		if (isPushMute) {
			options01_tv.setTextColor(getResources().getColor(R.color.blue_light));
		} else {
			options02_tv.setTextColor(getResources().getColor(R.color.blue_light));
		}

		options01_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isPushMute = true;
				changePushMute();
				mAlertDialog.dismiss();
			}
		});
		options02_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isPushMute = false;
				changePushMute();
				mAlertDialog.dismiss();
			}
		});
		mAlertDialog.show();
	}

	/**
	 * Stores push mute under IS_PUSHMUTE_CHECKED, the key onCreate reads, then refreshes
	 * pushmute_tv.
	 */
	private void changePushMute() {
		PreferenceUtil.getInstance().putBoolean("IS_PUSHMUTE_CHECKED", isPushMute);
		Log.i("IOTCamera", "设置PushMute = " + isPushMute);

		showPushMuteTip();
	}
	/**
	 * Only stores the background flag; this switch has no text label to refresh.
	 */
	private void changePushRunInbackground() {
		PreferenceUtil.getInstance().putBoolean("IS_RUNINBACKGROUND", isrunningbackground);
		Log.i("IOTCamera", "设置后台推送Push = " + isrunningbackground);
	}

	/**
	 * Same dialog flow as setNotDisturb, applied to isVibrateModel and changedVibrateModel.
	 */
	private void setVibrateModel() {
		final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = mAlertDialog.getLayoutInflater();
		View layout = inflater.inflate(R.layout.item_camera_setting_choose, null);
		mAlertDialog.setView(layout);
		TextView setting_title_tv = (TextView) layout.findViewById(R.id.setting_title_tv);
		TextView options01_tv = (TextView) layout.findViewById(R.id.options01_tv);
		TextView options02_tv = (TextView) layout.findViewById(R.id.options02_tv);
		setting_title_tv.setText(getString(R.string.TuiSongZhenDong) + " " + getText(R.string.XuanZe));
		options01_tv.setText(getString(R.string.DaKai));
		options01_tv.setVisibility(View.VISIBLE);
		options02_tv.setText(getString(R.string.GuanBi));
		options02_tv.setVisibility(View.VISIBLE);

		if (isVibrateModel) {
			options01_tv.setTextColor(getResources().getColor(R.color.blue_light));
		} else {
			options02_tv.setTextColor(getResources().getColor(R.color.blue_light));
		}

		options01_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isVibrateModel = true;
				changedVibrateModel();
				mAlertDialog.dismiss();
			}
		});
		options02_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isVibrateModel = false;
				changedVibrateModel();
				mAlertDialog.dismiss();
			}
		});
		mAlertDialog.show();
	}

	/**
	 * Stores the flag under IS_VIBRATE_CHECKED and refreshes vibrate_model_tv.
	 */
	private void changedVibrateModel() {
		PreferenceUtil.getInstance().putBoolean("IS_VIBRATE_CHECKED", isVibrateModel);
		Log.i("IOTCamera", "设置VibrateModel = " + isVibrateModel);

		showVibrateModelTip();
	}

	/**
	 * Same dialog flow as setNotDisturb, applied to isDetaillab and changeDetaillab.
	 */
	private void setDetaillab() {
		final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = mAlertDialog.getLayoutInflater();
		View layout = inflater.inflate(R.layout.item_camera_setting_choose, null);
		mAlertDialog.setView(layout);
		TextView setting_title_tv = (TextView) layout.findViewById(R.id.setting_title_tv);
		TextView options01_tv = (TextView) layout.findViewById(R.id.options01_tv);
		TextView options02_tv = (TextView) layout.findViewById(R.id.options02_tv);
		setting_title_tv.setText(getString(R.string.SuoLueTuXianShi) + " " + getText(R.string.XuanZe));
		options01_tv.setText(getString(R.string.DaKai));
		options01_tv.setVisibility(View.VISIBLE);
		options02_tv.setText(getString(R.string.GuanBi));
		options02_tv.setVisibility(View.VISIBLE);

		if (isDetaillab) {
			options01_tv.setTextColor(getResources().getColor(R.color.blue_light));
		} else {
			options02_tv.setTextColor(getResources().getColor(R.color.blue_light));
		}

		options01_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isDetaillab = true;
				changeDetaillab();
				mAlertDialog.dismiss();
			}
		});
		options02_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isDetaillab = false;
				changeDetaillab();
				mAlertDialog.dismiss();
			}
		});
		mAlertDialog.show();
	}

	/**
	 * Besides storing the flag and refreshing the label, sends an "action.refreshFriend" broadcast
	 * so any receiver registered for that action learns that the value changed.
	 */
	private void changeDetaillab() {
		PreferenceUtil.getInstance().putBoolean("IS_THUMBNAIL_CHECKED", isDetaillab);
		Log.i("IOTCamera", "设置Detaillab = " + isDetaillab);
		showDetaillabTip();
		 Intent intent = new Intent();
		 intent.setAction("action.refreshFriend");
		 sendBroadcast(intent);
	}

	/**
	 * Same dialog flow, applied to isAutoCheckUpdate, except that the title has no XuanZe suffix.
	 */
	private void setAutoCheckUpdate() {
		final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = mAlertDialog.getLayoutInflater();
		View layout = inflater.inflate(R.layout.item_camera_setting_choose, null);
		mAlertDialog.setView(layout);
		TextView setting_title_tv = (TextView) layout.findViewById(R.id.setting_title_tv);
		TextView options01_tv = (TextView) layout.findViewById(R.id.options01_tv);
		TextView options02_tv = (TextView) layout.findViewById(R.id.options02_tv);
		setting_title_tv.setText(getString(R.string.ZiDongJianChaGengXin));
		options01_tv.setText(getString(R.string.DaKai));
		options01_tv.setVisibility(View.VISIBLE);
		options02_tv.setText(getString(R.string.GuanBi));
		options02_tv.setVisibility(View.VISIBLE);

		if (isAutoCheckUpdate) {
			options01_tv.setTextColor(getResources().getColor(R.color.blue_light));
		} else {
			options02_tv.setTextColor(getResources().getColor(R.color.blue_light));
		}

		options01_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isAutoCheckUpdate = true;
				changeAutoCheckUpdate();
				mAlertDialog.dismiss();
			}
		});
		options02_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isAutoCheckUpdate = false;
				changeAutoCheckUpdate();
				mAlertDialog.dismiss();
			}
		});
		mAlertDialog.show();
	}

	/**
	 * Stores the flag under IS_AUTO_CHECK_UPDATE, the key onCreate reads with a false default,
	 * then refreshes its label.
	 */
	private void changeAutoCheckUpdate() {
		PreferenceUtil.getInstance().putBoolean("IS_AUTO_CHECK_UPDATE", isAutoCheckUpdate);
		Log.i("IOTCamera", "设置autoCheckUpdate = " + isAutoCheckUpdate);

		showAutoCheckUpdateTip();
	}

	/**
	 * Only stores the debug flag; debug_model_rl visibility is handled by debugModelStates and
	 * onCreate.
	 */
	private void changeDebugModelUpdate() {
		PreferenceUtil.getInstance().putBoolean("IS_DEBUG_MODEL", isDebug);
		Log.i("IOTCamera", "设置DebugModel = " + isDebug);
	}

	/**
	 * Each of the five show*Tip methods writes the DaKai string when its flag is true and GuanBi
	 * otherwise; each must run after initView has bound its TextView.
	 */
	private void showNotDisturbTip() {
		if (isNotDisturb) {
			not_disturb_tv.setText(getString(R.string.DaKai));
		} else {
			not_disturb_tv.setText(getString(R.string.GuanBi));
		}
	}

	private void showPushMuteTip() {
		if (isPushMute) {
			pushmute_tv.setText(getString(R.string.DaKai));
		} else {
			pushmute_tv.setText(getString(R.string.GuanBi));
		}
	}

	private void showVibrateModelTip() {
		if (isVibrateModel) {
			vibrate_model_tv.setText(getString(R.string.DaKai));
		} else {
			vibrate_model_tv.setText(getString(R.string.GuanBi));
		}
	}

	private void showDetaillabTip() {
		if (isDetaillab) {
			detaillab_tv.setText(getString(R.string.DaKai));
		} else {
			detaillab_tv.setText(getString(R.string.GuanBi));
		}
	}

	private void showAutoCheckUpdateTip() {
		if (isAutoCheckUpdate) {
			auto_check_update_tv.setText(getString(R.string.DaKai));
		} else {
			auto_check_update_tv.setText(getString(R.string.GuanBi));
		}
	}

	/**
	 * Writes ISSHOW_P2PMODE both to preferences and to the static UbiaApplication.ISSHOW_P2PMODE,
	 * so code reading either one sees the same value. Only the true branch shows a toast.
	 */
	private void showp2pmode(boolean isshowp2pp) {
		if (isshowp2pp) {
			PreferenceUtil.getInstance().putBoolean("ISSHOW_P2PMODE", true);
			UbiaApplication.ISSHOW_P2PMODE = true;
			ToastUtils.showShort(MoreActivity.this, "可以看到连接方式了！");
		} else {
			PreferenceUtil.getInstance().putBoolean("ISSHOW_P2PMODE", false);
			UbiaApplication.ISSHOW_P2PMODE = false;
		}
	}




	/**
	 * Looks up a public no-argument method by name on the ConnectivityManager's runtime class and
	 * invokes it, casting the result to Boolean. Any exception, such as the method not existing,
	 * is printed and leaves the result false.
	 */
	private boolean gprsIsOpenMethod(String methodName) {
        Class cmClass = mCM.getClass();
        Class[] argClasses = new Class[0];
        Object[] argObject = new Object[0];
        Boolean isOpen = false;
        try {
            Method method = cmClass.getMethod(methodName, argClasses);
            isOpen = (Boolean) method.invoke(mCM, argObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpen;
    }

    /**
     * 开启/关闭gprs
     */
    private void setGprsEnabled(String methodName, boolean isEnable) {
        Class cmClass = mCM.getClass();
        Class[] argClasses = new Class[1];
        argClasses[0] = boolean.class;
        try {
            Method method = cmClass.getMethod(methodName, argClasses);
            method.invoke(mCM, isEnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * The parameter shadows the field, hence this.isDebug. Shows or hides the debug row with a
	 * matching toast, stores the flag, redraws its switch and restarts the title tap count at 0.
	 */
	private void debugModelStates(boolean isDebug) {
		this.isDebug = isDebug;
		if (isDebug) {
			debug_model_rl.setVisibility(View.VISIBLE);
			showToastLong(R.string.NinYiDaKaiDiaoShiMS);
		} else {
			debug_model_rl.setVisibility(View.GONE);
			showToastLong(R.string.NinYiGuanBiDiaoShiMS);
		}
		changeDebugModelUpdate();
		setImageBackground(debug_model_img, this.isDebug);
		debugClickCount = 0;
	}

}
