/*
 * Shows live video from one camera, found by the UID in the launching Intent, and lets the user
 * listen, talk, take snapshots, record, change stream and image settings, and manage presets.
 * onResume loads the device through MainCameraFragment, builds a portrait or landscape layout
 * around a Monitor view, and starts the stream through the CPPPPIPCChannelManagement singleton.
 * That singleton calls back here with frames, audio, settings, Wi-Fi state and presets. Most
 * callbacks become Messages for handler or presetHandle, while mHandler serves the Monitor. Two
 * flags track listening and talking and drive the icons, and quit() saves a last frame, stops
 * speech and returns the UID and stream type.
 */
package com.sylato;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.teldezo.RecodeHelper;
import com.crash.CrashHandler;
import com.baidu.push.PushWifiStateCallback_Manager;
import com.baidu.push.PushWifiStatebackInterface;
import com.shix.echo.AudioFrameBuffer;
import com.shix.echo.AudioFrameInfo;
import com.shix.echo.AudioPacket;
import com.shix.echo.AudioPlayer2;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.tutk.IOTC.ErrorCodeRegisterControl;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Monitor;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.VideoInfo;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.NvrDiskInfo;
import com.sylato.bean.PresetInfo;
import com.sylato.bean.UpdateType;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.AudioEncoder;
import com.sylato.util.LogHelper;
import com.sylato.util.PreferenceUtil;
import com.sylato.util.SavePhoto;
import com.sylato.util.ToastUtils;
import com.sylato.widget.MyProgressBar;
import com.sylato.widget.PresetControlPanelDialog;
import com.wise.brasalix.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The activity implements the gesture, click, view-factory, audio-echo, IOTC, system-parameter,
 * play and audio-record interfaces itself, so it is the one receiver that the channel manager and
 * the audio helpers report to. Many interface methods have empty bodies because this screen acts
 * on only part of the events.
 */
@SuppressLint("NewApi")
public class LiveViewIPCActivity extends BaseActivity implements
		GestureDetector.OnGestureListener, View.OnClickListener, ViewSwitcher.ViewFactory,
		AudioPlayer2.AudioEchoListener, IRegisterIOTCListener,
		BridgeService.CallBack_GSetSystemParmCallbackResult, BridgeService.PlayInterface,
		AudioEncoder.AudioRecordResult {
	/**
	 * Anchor for showing the settings popup; both layout setups look it up again, because
	 * setContentView discards the previous view tree.
	 */
	private View mView;
	private FrameLayout day_ir, night_ir, auto_pir;
	RelativeLayout live_title;
	private TextView getting_preset_tip;
	private LinearLayout no_preset_tips_ll, basic_information_ll,
			preset_information_ll;
	private ListView liv_preset_lv;
	private ImageView rightIco, full_screen_iv, back, live_sound_vertical_iv,
			live_video_iv, voice_state;
	private ImageView presetIcon;
	private TextView text_number_new;
	private TextView text_number, title, text_relay;
	TextView ssid_name, sd_size, motion_level, notify_mode, record_mode;
	ImageView wifi_signal_img;
	private Button live_loudspeaker_iv,btn_createsss_d, btn_cancelsss_d;
	private SeekBar spSeekBar, micSeekBar;
	private PopupWindow popupWindow_in, popupWindow_group_d,
	mPopupWindowSetting;
	Dialog mRenameDialog;
	private FrameLayout pop_vga_fl, pop_hd_fl, pop_indoor50_fl,
			pop_indoor60_fl, pop_outdoor_fl, pop_normal_fl, pop_rotate_fl,
			pop_mirror_fl, pop_mirror_rotate_fl;
	private LinearLayout volume_setting_ll;
	private LinearLayout bottom_menu_ll;
	private ArrayList<String> infolist;
	private ShowInfoAdapter mAdapter;
	RelativeLayout control_bottom_new;

	private View popv_infrared, popv_group_d;
	/**
	 * Static handler set elsewhere; the event-review button goes on only while it is non-null.
	 */
	public static Handler goEventHandler;
	/**
	 * True while the landscape layout is in use; initView picks the full-screen icon from it, and
	 * the back key and left button use it to rotate back instead of leaving.
	 */
	private boolean isHorizontal = false;
	private GestureDetector mGestureDetector;
	private View mPopViewSetting;
	Resources res;
	String retext;
	private AudioPlayer2 audioPlayer = null;
	AudioFrameBuffer listenBuffer = null;
	/**
	 * Listening state captured when a long press on the talk button starts, so that releasing the
	 * button can resume listening.
	 */
	boolean oldListening = false;
	int videoflips = 0;
	int envmode = 0;
	int motionsensitivity = 0;
	int alarmmode = 0;
	int recordmode = 0;
	int sdtotal = 0;
	int sdfree = 0;
	int audioCodec = 0;
	/**
	 * Device microphone and speaker levels in the 0 to 255 range of the two seek bars;
	 * callBackCameraAdvanceInfo fills them, and they are updated when the user releases a slider.
	 */
	public int micvalue = 0;
	public int spvalue = 0;
	boolean isOpenSteerWheel = true;
	boolean isOpencontrol_swheel = true;
	/**
	 * Holds the pan/tilt limits and current positions parsed from handler messages 8462 and 8463.
	 */
	AVIOCTRLDEFs.PtzInfoEventStruct PtzInfoEvent = new AVIOCTRLDEFs.PtzInfoEventStruct();
	private AudioFrameBuffer AudioBuffer = null;
	private AudioEncoder audioEncoder = null;
	/**
	 * Stream used for live view and recording: channelSel highlights pop_hd_fl for 0, pop_vga_fl
	 * for 1 and pop_1080p_fl for 2, and startRecode maps the same values to 1280x720, 640x360 and
	 * 1920x1080. It starts at 1 and is returned as camera_channel by quit.
	 */
	private int streamType = 1;
	/**
	 * Marker written into the frame info of each AudioPacket that callBackAudioData queues for
	 * playback.
	 */
	private static final int AUDIO_BUFFER_START_CODE = 0x00ff00ff;
	/**
	 * Message codes shared by two handlers: 98 makes handler show the saved-snapshot toast, and 99
	 * makes mHandler toggle the controls away. The same numbers are also used by
	 * REQUEST_CODE_ALBUM and DISPLAY/HIDE.
	 */
	private static final int STS_SNAPSHOT_SCANED = 98;
	private static final int STS_CHANGE_CHANNEL_STREAMINFO = 99;
	private static final int msgKey1 = 1;
	private static final int REQUEST_CODE_ALBUM = 99;
	private static final int OPT_MENU_ITEM_SNAPSHOT = 2;
	private static final int OPT_MENU_ITEM_ALBUM = 1;
	private static final int OPT_MENU_ITEM_EVENTS = 3;
	private static final int OPT_MENU_ITEM_AUDIOCTRL = 4;
	private static final int OPT_MENU_ITEM_CHANNEL = 5;
	private LinearLayout add_preset_ll;
	private boolean isShowBasicPanel = false;
	private boolean isFristEnter = true;
	private TextView mTime;
	/**
	 * Row of the preset the user last moved the camera to; PresetAdapter highlights it, and -1
	 * means no row.
	 */
	private int currentPresetPosition = -1;
	PresetAdapter mPresetAdapter = new PresetAdapter();
	/**
	 * Gate for Callback_GetPresetList: results are taken only while this is true. It is set before
	 * each list request and cleared when the end marker arrives or in onStop.
	 */
	private boolean isThisGetList = false;
	private boolean isSupportPreset = false;
	/**
	 * Blocks a second replace or delete while one is pending; presetHandle and the five-second
	 * background loop started in onCreate turn it back on.
	 */
	private boolean isSupportClick = true;
	/**
	 * Set by the replace button so that success message 996 skips reloading the list.
	 */
	private boolean isClickReplace = false;
	/**
	 * Makes the preset reset 995 run once per dealData; whichever of dealData and
	 * CallBack_CameraCapabilityInfo reaches it first sends it.
	 */
	private boolean isFristGetPresetList = true;
	private static List m_wifiList = new ArrayList();
	/**
	 * Keeps the background reset loop from onCreate running; onDestroy clears it and the loop ends
	 * after its current five-second sleep.
	 */
	private boolean isruning = true;
	/**
	 * Time of the previous title tap, used to detect two taps within one second in debug mode.
	 */
	private long mBackPressTime = 0;
	private boolean isPTZAuto = false;
	/**
	 * Shown in onCreate, onResume, quit and channelSel; dismissed by mHandler message 1 or by the
	 * Wi-Fi push callback.
	 */
	private MyProgressBar mProgressBar;
	private int mOnlineNm;
	int PPPP_MODE;
	private boolean bInitH264;
	private int mFrameCount;
	private int mIncompleteFrameCount;
	private int selfFram;
	private final int DISPLAY = 98;
	private final int HIDE = 99;
	boolean isLongPress = false;
	RecodeHelper recodeHelper = new RecodeHelper();
	/**
	 * Handler given to the Monitor through setHandle; it also schedules the control auto-hide
	 * through message 99.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				LogHelper.v("Monitor", "receiveFrameInfo----------------msg.what--- mHandler-----" + msg.what+" StartisIFrame = "+StartisIFrame);
				switch (msg.what) {
				// Message 1 dismisses the progress bar only once after isOneShow has been re-armed
				// by onResume, initView or channelSel; later 1 messages do nothing.
				case 1:
					if (isOneShow) {
						if (mProgressBar != null) {
							mProgressBar.dismiss();
						}
						isOneShow = false;
					}
					break;
				// Sent 3 seconds after the controls are shown or the landscape layout is built.
				// changeControl toggles, so it hides the controls that were shown. While listening
				// or talking is on, the controls stay as they are.
				case STS_SNAPSHOT_SCANED:
				case STS_CHANGE_CHANNEL_STREAMINFO:
					if ((!IsmVoiceComeFromDev) && (!IsmVoiceGotoDev)) {
						changeControl();
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};
	/* **************设置预置位显示界面的handle*********************** */
	private Handler presetHandle = new Handler() {
		// Applies preset results on the UI thread. Callback_GetPresetList and the add, delete and
		// rename callbacks post into it with the codes below. Messages sent with sendEmptyMessage
		// carry an empty Bundle from getData, so mString is null and mInt is 0 for every code
		// except 2.
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String mString = bundle.getString("presetName");
			int mInt = bundle.getInt("presetIndex");
			switch (msg.what) {
			// One entry per message, in the order the device reports them; the open panel dialog
			// gets the list only once a fetch has completed.
			case 2://推送预置位消息
				PresetInfo mPresetInfo = new PresetInfo();
				mPresetInfo.setPresetName(mString);
				mPresetInfo.setPresetIndex(mInt);
				presetList.add(mPresetInfo);
				LogHelper.i("preset", "getInfo -- name = " +mString +", index = "+ mInt);
				if (isGetPresetListSuccess) {
					if (mPresetControlDialog != null) {
						mPresetControlDialog.setPresetList(presetList);
					}
				}
				break;
			// Sent when the end marker arrives: redraws the panel state and shows the add row.
			case 997://更新预置位列表
				showPresetListInfo();
				if (add_preset_ll != null) {
					add_preset_ll.setVisibility(View.VISIBLE);
				}
				if (mPresetAdapter != null && presetList.size() > 0) {
					mPresetAdapter.notifyDataSetChanged();
				}
				break;
			// After a delete succeeds, the list is emptied and fetched again; isThisGetList
			// reopens the gate for the new entries, and preset clicks are enabled again.
			case 998:
				// 删除成功
				showToast(R.string.ShanChuChengGong);
				presetList.clear();
				mPresetAdapter.notifyDataSetChanged();
				isGetPresetListSuccess = false;
				isThisGetList = true;
				CPPPPIPCChannelManagement.getInstance()
						.getPresetList(mDevUID);
				isSupportClick = true;
				break;
			// After an add succeeds, the list is reloaded the same way as after a delete.
			case 999:
				showToast(R.string.TianJiaChengGong);
				presetList.clear();
				mPresetAdapter.notifyDataSetChanged();
				isGetPresetListSuccess = false;
				isThisGetList = true;
				CPPPPIPCChannelManagement.getInstance()
						.getPresetList(mDevUID);
				break;
			// Initial reset: empties the list and marks it as not yet fetched. The preset icon is
			// shown only when the device reports fgSupportPreset == 1.
			case 995:
				presetList.clear();
				mPresetAdapter.notifyDataSetChanged();
				isGetPresetListSuccess = false;
				isThisGetList = true;
				if (mDevice.getFgSupportPreset() == 1) {
					if (presetIcon != null) {
						presetIcon.setVisibility(View.VISIBLE);
					}
				} else {
					if (presetIcon != null) {
						presetIcon.setVisibility(View.GONE);
					}
				}
				break;
			case 1000:
				// 操作失败
				isSupportClick = true;
				isClickReplace = false;
				showToast(R.string.CaoZuoShiBai);
				break;
			case 996:
				showToast(R.string.XiuGaiChengGong);
				// When isClickReplace is set, the list is kept as it is; a plain rename clears it
				// and asks the device again.
				if (!isClickReplace) {
					presetList.clear();
					isGetPresetListSuccess = false;
					isThisGetList = true;
					CPPPPIPCChannelManagement.getInstance().getPresetList(mDevUID);
				}
				isSupportClick = true;
				break;
			default:
				break;
			}
		}
	};

	int ConnectCount = 0;
	/**
	 * Retry loop started from handler on a connection error. Each run stops and restarts the P2P
	 * session and re-posts itself 5 seconds later. ConnectCount counts the runs, so the 11th run
	 * gives up with a LianJieShiBai toast and leaves; status 2 in handler resets the count and
	 * removes the pending run.
	 */
	Runnable Reconnectrun = new Runnable() {
		@Override
		public void run() {
			LogHelper.v("main", "设备重连！！ConnectCount =" + ConnectCount);
			ConnectCount++;
			if (ConnectCount > 10) {
				Toast.makeText(LiveViewIPCActivity.this, getText(R.string.LianJieShiBai),
						Toast.LENGTH_SHORT).show();
				quit();
				finish();
			} else {
				// Scheduled before reconnecting, so a later status 2 in handler can cancel it with
				// removeCallbacks.
				handler.postDelayed(this, 5 * 1000);
				LogHelper.v("main", "设备重连！！StopPPPP =" + ConnectCount);
				CPPPPIPCChannelManagement.getInstance().StopPPPP(mDevUID);
				// Blocks the thread running this Runnable for 200 ms between StopPPPP and
				// StartPPPP.
				try {
					Thread.sleep(200);
				} catch (Exception e) {
				}
				LogHelper.v("main", "设备重连！！StartPPPP =" + ConnectCount);
				CPPPPIPCChannelManagement.getInstance().StartPPPP(mDevice.nickName, mDevUID,
						mDevice.viewAccount, mDevice.viewPassword, "");
			}
		}
	};
	/**
	 * True while Reconnectrun is scheduled, so repeated error codes do not start a second loop;
	 * status 2 clears it.
	 */
	boolean ispostingconnect = false;

	private String mDevUID, mDevUUID;
	private DeviceInfo mDevice = null;
	/**
	 * Listening flag, set by StartAudio and cleared by StopAudio and StopAllSpeak; the icons and
	 * the auto-hide check read it together with IsmVoiceGotoDev.
	 */
	private boolean IsmVoiceComeFromDev = false;
	/**
	 * Talking flag, set by StartTalk and cleared by StopTalk and StopAllSpeak; AudioRecordData and
	 * AudioEchoData send microphone data only while it is true.
	 */
	private boolean IsmVoiceGotoDev = false;
	private Monitor monitor = null;
	boolean isquit = false;
	/**
	 * Limit reconnect triggers to one per 3 seconds of error messages.
	 */
	private long lasttime = 0, nowtime = 0;

	public LiveViewIPCActivity() {

	}

	// 预置位列表的 adapter
	class PresetAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return presetList == null ? 0 : presetList.size();
		}

		@Override
		public Object getItem(int position) {
			return presetList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * PresetAdapter backs liv_preset_lv with presetList; each row lets the user go to,
		 * replace, rename or delete a preset. getView inflates a row only when there is no view to
		 * recycle, and otherwise reuses the holder kept in the row's tag.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			presetViewHolder holder;
			if (null == convertView) {
				holder = new presetViewHolder();
				convertView = View.inflate(LiveViewIPCActivity.this,
						R.layout.item_preset_in_liveview, null);
				holder.presetName = (TextView) convertView
						.findViewById(R.id.preset_name_tv);
				holder.replace_tv = (ImageView) convertView
						.findViewById(R.id.replace_tv);
				holder.rename_tv = (ImageView) convertView
						.findViewById(R.id.rename_tv);
				holder.del_tv = (ImageView) convertView
						.findViewById(R.id.del_tv);
				convertView.setTag(holder);
			} else {
				holder = (presetViewHolder) convertView.getTag();
			}
			final PresetInfo mPresetInfo = presetList.get(position);
			holder.presetName.setText(mPresetInfo.getPresetName());
			// Listeners are set on every bind, because a recycled row may have shown a different
			// preset.
			holder.replace_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isSupportClick blocks a second replace or delete until the device answers or
					// the five-second reset runs.
					if (isSupportClick) {
						CPPPPIPCChannelManagement.getInstance()
								.replacePreset(mDevUID,
										mPresetInfo.getPresetName(),
										mPresetInfo.getPresetIndex());
						isSupportClick = false;
						isClickReplace = true;
					}
				}
			});
			holder.rename_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showReNamePresetDialog(mPresetInfo.getPresetName(), mPresetInfo.getPresetIndex());
					isClickReplace = false;
				}
			});
			holder.del_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isSupportClick) {
						CPPPPIPCChannelManagement.getInstance().delPresetOne(mDevUID, mPresetInfo.getPresetIndex());
						isSupportClick = false;
					}
				}
			});
			// Tapping the name moves the camera to that preset and redraws the list, so only the
			// tapped row is highlighted.
			holder.presetName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CPPPPIPCChannelManagement.getInstance().goPreset(mDevUID,mPresetInfo.getPresetIndex());
					currentPresetPosition = position;
					LogHelper.v("preset", " go preset " + position);
					mPresetAdapter.notifyDataSetChanged();
				}
			});
			// The highlight is set or cleared on every bind, so a recycled row cannot keep the
			// color of the row it showed before.
			if (currentPresetPosition == position) {
				holder.presetName.setTextColor(getResources().getColor(R.color.blue_light));
				holder.presetName.setSelected(true);
			} else {
				holder.presetName.setTextColor(getResources().getColor(R.color.font_style_colors_home));
				holder.presetName.setSelected(false);
			}
			return convertView;
		}

		class presetViewHolder {
			TextView presetName;
			ImageView replace_tv, rename_tv, del_tv;
		}

	}

	/**
	 * Given to CrashHandler in onCreate; its saveVidio stops and saves a running recording.
	 */
	CrashHandler.SaveListener mSave = new CrashHandler.SaveListener() {
		@Override
		public void saveVidio() {
			saveVideoByException();

		}
	};
	// 如果预置位有数据的话就显示listview,没有数据就显示点击加号添加预置位；还没获取完就显示正在获取
	private void showPresetListInfo() {
		// Three states: a non-empty list shows the ListView; an empty list after a completed fetch
		// shows the add hint; an empty list while a fetch is still running shows the loading tip.
		// isGetPresetListSuccess tells the last two apart.
		if (presetList.size() > 0) {
			if (no_preset_tips_ll != null) {
				no_preset_tips_ll.setVisibility(View.GONE);
			}
			if (liv_preset_lv != null) {
				liv_preset_lv.setVisibility(View.VISIBLE);
			}
			if (getting_preset_tip != null) {
				getting_preset_tip.setVisibility(View.GONE);
			}
		} else {
			if (isGetPresetListSuccess) {
				if (getting_preset_tip != null) {
					getting_preset_tip.setVisibility(View.GONE);
				}
				if (no_preset_tips_ll != null) {
					no_preset_tips_ll.setVisibility(View.VISIBLE);
				}
			} else {
				if (no_preset_tips_ll != null) {
					no_preset_tips_ll.setVisibility(View.GONE);
				}
				if (liv_preset_lv != null) {
					liv_preset_lv.setVisibility(View.GONE);
				}
				if (getting_preset_tip != null) {
					getting_preset_tip.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Set by playStartError after the first report, so a stream-start error tip is shown at most
	 * once until onCreate resets it.
	 */
	boolean IsPlayReceiver = false;
	/**
	 * Remembers that the user turned listening on, so that stopping a talk from the loudspeaker
	 * button can resume listening.
	 */
	boolean LastIsListen = false;
	Bitmap[] arrayOfBitmap = new Bitmap[2];
	boolean isIframe = false;

	/**
	 * Registers the saved JPEG path with MediaStore so that gallery apps list it; saveImage calls
	 * it only after the file was written.
	 */
	private void addImageGallery(File file) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * Re-encodes the bitmap as JPEG at quality 100 and decodes it back, returning the decoded
	 * bitmap; if anything throws, the original bitmap is returned unchanged.
	 */
	private Bitmap compressImage(Bitmap image) {

		Bitmap decodeBitmap = image;
		ByteArrayOutputStream baos = null;
		ByteArrayInputStream isBm = null;
		try {
			baos = new ByteArrayOutputStream();// 创建一个字节"数组"输出流
			image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 参数 ：（压缩类型,压缩比, 存储baos）
			isBm = new ByteArrayInputStream(baos.toByteArray());// 转换 ByteArrayOutputStream -->
			// ByteArrayInputStream
			decodeBitmap = BitmapFactory.decodeStream(isBm, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decodeBitmap;// 返回”图片“的 Bitmap类型

	}

	/**
	 * Re-armed by onResume, initView and channelSel so that the next mHandler message 1 dismisses
	 * the progress bar once.
	 */
	private boolean isOneShow = true;

	// 自带抓拍命名
	public static String getFileNameWithTime() {
		// Builds IMG_ + year, month and day + _ + hour, minute and second + .jpg, padding every
		// field after the year to two digits; for example, a month of 3 becomes 03 and a second of
		// 7 becomes 07.
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		// Calendar months count from 0, hence the +1.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		int ms = cal.get(Calendar.MILLISECOND);
		StringBuffer sb = new StringBuffer();
		sb.append("IMG_");
		sb.append(year);
		if (month < 10)
			sb.append('0');
		sb.append(month);
		if (day < 10)
			sb.append('0');
		sb.append(day);
		sb.append('_');
		if (hour < 10)
			sb.append('0');
		sb.append(hour);
		if (minute < 10)
			sb.append('0');
		sb.append(minute);
		if (second < 10)
			sb.append('0');
		sb.append(second);
		sb.append(".jpg");
		return sb.toString();
	}

	/**
	 * Maps a quality score to a label: below 30 gives Cha, 30 to 59 gives PuTong, and 60 or more
	 * gives Jia; a score of 45 falls in the middle band.
	 */
	private String getPerformance(int value) {
		return value < 30 ? getText(R.string.Cha).toString()
				: value < 60 ? getText(R.string.PuTong).toString() : getText(
						R.string.Jia).toString();
	}

	/**
	 * 0, 1 and 2 map to the P2P, Relay and JuYuWang labels; any other value, including a negative
	 * one, gives Wu.
	 */
	private String getSessionMode(int mode) {
		return mode == 0 ? getText(R.string.P2P).toString() : mode == 1 ? getText(
				R.string.Relay).toString() : mode == 2 ? getText(R.string.JuYuWang)
				.toString() : getText(R.string.Wu).toString();
	}

	/**
	 * True only when external storage is mounted and writable by the platform's definition of
	 * MEDIA_MOUNTED.
	 */
	public static boolean isSDCardValid() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Common exit path used by the back key, the left button, connection failures and onDestroy.
	 * The last frame is saved while the Monitor is still attached; then the Monitor is detached
	 * and speech stopped, and only then is the result Intent set with dev_uuid, dev_uid and
	 * streamType, after which the activity finishes.
	 */
	private void quit() {
		/**
		 * 监控UID截图
		 */
		LogHelper.i("IOTCamera", "0000000000000000000000000");

		mProgressBar.show();
		lastsnap();
		if (monitor != null) {
			monitor.deattachCamera();
		}
		LogHelper.i("IOTCamera", "111111111111111111111111111");

		StopAllSpeak();

		Bundle bd = new Bundle();
		bd.putString("dev_uuid", this.mDevUUID);
		bd.putString("dev_uid", this.mDevUID);
		bd.putByteArray("snapshot", null);
		bd.putInt("camera_channel", streamType);

		Intent it = new Intent();
		it.putExtras(bd);
		setResult(RESULT_OK, it);
		isquit = true;
		// Cancels a pending reconnect, so it cannot restart the session after the screen has
		// closed.
		handler.removeCallbacks(Reconnectrun);
		finish();
		System.gc();
		LogHelper.i("IOTCamera", "this.mCamera		this.finish();");

	}

	/**
	 * Writes the bitmap as JPEG at quality 90 to the given path, replacing any file already there.
	 * It returns false for a null or empty path or on any exception, closing the stream if it was
	 * opened; only after a good write is the file added to MediaStore.
	 */
	private boolean saveImage(String dir, Bitmap image) {
		boolean success = true;
		if ((dir == null) || (dir.length() <= 0))
			return false;
		FileOutputStream fos = null;
		boolean exceptionOccurred = false;
		try {
			fos = new FileOutputStream(dir, false);
			image.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			fos.close();
		} catch (Exception ex) {
			success = false;
			exceptionOccurred = true;
			ex.printStackTrace();
		} finally {
			if (exceptionOccurred) {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Returning from finally skips the gallery insert after a failure.
				return false;
			}
		}
		addImageGallery(new File(dir));
		return success;
	}

	/**
	 * Plain string adapter: rows show only the title, and isEnabled returns false for every row,
	 * so no row can be clicked.
	 */
	private class ShowInfoAdapter extends BaseAdapter {

		private List<String> info = new ArrayList<String>();
		private Context context;

		/**
		 * Keeps a reference to the caller's list, so later changes to infolist show after
		 * notifyDataSetChanged.
		 */
		public ShowInfoAdapter(Context context, List<String> info) {
			this.context = context;
			this.info = info;
		}

		public int getCount() {
			return info.size();
		}

		public Object getItem(int position) {
			return info.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView tvTitle, tvSubTitle;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item, null);
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tvTitle);
				holder.tvSubTitle = (TextView) convertView
						.findViewById(R.id.tvSubTitle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvTitle.setText(getItem(position) + "");
			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}
	}

	/**
	 * Rebuilds the screen from the landscape layout. setContentView discards every view, so the
	 * old Monitor is detached and recycled before the new one is looked up, and initView rebinds
	 * the shared widgets. The speech icons are then redrawn from the two voice flags, initData
	 * requests the stream again, and the controls are set to auto-hide after 3 seconds.
	 */
	private void setupViewInLandscapeLayout() {
		isHorizontal = true;
		// Keeps the screen on and forces full screen while video plays.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(R.layout.ipc_live_view_landscape);
		if (monitor != null) {
			monitor.deattachCamera();
			monitor.recycled();
		}
		monitor = null;

		monitor = (Monitor) findViewById(R.id.monitorLayout);
		monitor.setIsHorizontal(true);
		mView = (View) findViewById(R.id.mview_rl);
		monitor.setMaxZoom(3f);
		monitor.setHandle(mHandler);
		mTime = (TextView) findViewById(R.id.mytime);
		monitor.invalidate();

		initView();
		if (rightIco != null) {
			rightIco.setVisibility(View.GONE);
		}

		control_bottom_new = (RelativeLayout) findViewById(R.id.control_bottom_new);

		live_title = (RelativeLayout) findViewById(R.id.live_title);
		// mutate() gives this view its own copy of the drawable, so the alpha of 148 out of 255
		// (about 58% opacity) does not change other views that share the same background resource.
		live_title.getBackground().mutate().setAlpha(148);

		bottom_menu_ll = (LinearLayout) findViewById(R.id.bottom_menu_ll);
		// An alpha of 100 out of 255 is about 39% opacity.
		bottom_menu_ll.getBackground().mutate().setAlpha(100);

		text_number = (TextView) findViewById(R.id.text_number);
		text_number.setVisibility(View.GONE);
		text_number_new = (TextView) findViewById(R.id.text_number_new);
		// Neither listening nor talking: both icons go to their idle images, and StopAllSpeak
		// makes sure the device side is stopped as well.
		if ((!IsmVoiceComeFromDev) && (!IsmVoiceGotoDev)) {
			live_loudspeaker_iv
					.setBackgroundResource(R.drawable.live_downbar_icon_loudspeaker);
			live_sound_vertical_iv
					.setBackgroundResource(R.drawable.selector_live_sound_mute_img);
			StopAllSpeak();
		} else {
			// Listening on and talking off.
			if (!(!IsmVoiceComeFromDev) && (!IsmVoiceGotoDev)) {
				live_sound_vertical_iv
						.setBackgroundResource(R.drawable.selector_live_sound_img);
				live_loudspeaker_iv
						.setBackgroundResource(R.drawable.live_downbar_icon_loudspeaker);
			}
			// Talking on and listening off.
			if ((!IsmVoiceComeFromDev) && !(!(IsmVoiceGotoDev))) {
				live_loudspeaker_iv
						.setBackgroundResource(R.drawable.live_downbar_icon_loudspeaker_press);
				live_sound_vertical_iv
						.setBackgroundResource(R.drawable.selector_live_sound_mute_img);
			}
			// Listening and talking both on.
			if (!(!IsmVoiceComeFromDev) && !(!(IsmVoiceGotoDev))) {
				live_sound_vertical_iv
						.setBackgroundResource(R.drawable.selector_live_sound_img);
				live_loudspeaker_iv
						.setBackgroundResource(R.drawable.live_downbar_icon_loudspeaker_press);
			}
		}
		initData();
		// Auto-hide the controls 3 seconds after entering landscape, through mHandler.
		mHandler.sendEmptyMessageDelayed(STS_CHANGE_CHANNEL_STREAMINFO, 3000);
		monitor.setmUid(mDevUID);
	}

	boolean StartisIFrame = false;

	private void record() {
	}

	/**
	 * Portrait counterpart of the landscape setup: it rebuilds the views, gives the Monitor a
	 * fixed height of 40% of the screen, wires the preset and volume panel through setPlanShow,
	 * and fills the device info rows. mDevice must already be loaded, as dealData does, because
	 * preset support is read from it.
	 */
	@SuppressWarnings("deprecation")
	private void setupViewInPortraitLayout() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(R.layout.ipc_live_view_portrait);
		isHorizontal = false;

		mView = (View) findViewById(R.id.mview_rl);
		text_number = (TextView) findViewById(R.id.text_number);
		text_number.setVisibility(View.VISIBLE);
		text_number = (TextView) findViewById(R.id.text_number);
		text_number.setVisibility(View.VISIBLE);
		if (rightIco != null) {
			rightIco.setVisibility(View.VISIBLE);
		}
		bottom_menu_ll = (LinearLayout) findViewById(R.id.bottom_menu_ll);
		bottom_menu_ll.getBackground().mutate().setAlpha(100);

		if (monitor != null) {

		}
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		// Example: a display 1920 px tall gives a Monitor 768 px tall, while the width fills the
		// parent.
		double x = screenHeight * 0.4;

		if (monitor != null) {
			monitor.deattachCamera();
			monitor.recycled();
		}
		monitor = null;
		monitor = (Monitor) findViewById(R.id.monitorLayout);
		// 画面高度占屏幕高度的40%
		RelativeLayout.LayoutParams mLayoutParames = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, (int) x);
		monitor.setLayoutParams(mLayoutParames);
		monitor.setIsHorizontal(false);

		monitor.setMaxZoom(3f);
		monitor.setHandle(mHandler);
		initView();
		initData();
		setPlanShow();

		monitor.invalidate();
		mTime = (TextView) findViewById(R.id.mytime);

		wifi_signal_img = (ImageView) findViewById(R.id.wifi_signal_img);

		ssid_name = (TextView) findViewById(R.id.ssid_name);
		// Placeholder Wi-Fi text until handler message 1112, triggered by getWifiState, replaces
		// it.
		ssid_name.setText(getText(R.string.Wu) + "("
				+ getText(R.string.WIFILianJieCS) + ")");
		sd_size = (TextView) findViewById(R.id.sd_size);
		motion_level = (TextView) findViewById(R.id.motion_level);
		record_mode = (TextView) findViewById(R.id.record_mode);
		notify_mode = (TextView) findViewById(R.id.notify_mode);
		if ((!IsmVoiceComeFromDev) && (!IsmVoiceGotoDev)) {
			live_loudspeaker_iv
					.setBackgroundResource(R.drawable.live_downbar_icon_loudspeaker);
			live_sound_vertical_iv
					.setBackgroundResource(R.drawable.selector_live_sound_mute_img);
			StopAllSpeak();
		} else {
			if (!(!IsmVoiceComeFromDev) && (!IsmVoiceGotoDev)) {
				live_sound_vertical_iv
						.setBackgroundResource(R.drawable.selector_live_sound_img);
				live_loudspeaker_iv
						.setBackgroundResource(R.drawable.live_downbar_icon_loudspeaker);
			}
			if ((!IsmVoiceComeFromDev) && !(!(IsmVoiceGotoDev))) {
				live_loudspeaker_iv
						.setBackgroundResource(R.drawable.live_downbar_icon_loudspeaker_press);
				live_sound_vertical_iv
						.setBackgroundResource(R.drawable.selector_live_sound_mute_img);
			}
			if (!(!IsmVoiceComeFromDev) && !(!(IsmVoiceGotoDev))) {
				live_sound_vertical_iv
						.setBackgroundResource(R.drawable.selector_live_sound_img);
				live_loudspeaker_iv
						.setBackgroundResource(R.drawable.live_downbar_icon_loudspeaker_press);
			}
		}
		int[] colors = { 0xff2e9121, 0xff2e9121, 0xff2e9121, 0xff2e9121,
				0xff2e9121, 0xff2e9121, 0xffffffff, 0xffffffff };
		Bitmap bitmap = Bitmap.createBitmap(colors, 8, 1,
				Bitmap.Config.ARGB_8888);
		Shader mShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT,
				Shader.TileMode.REPEAT);

		monitor.setmUid(mDevUID);
		// Fills the info rows from the values last stored by callBackCameraAdvanceInfo; before the
		// first reply they show the 0 defaults.
		setUpinfolist();

		if (mDevice.getFgSupportPreset() == 1) {
			if (presetIcon != null) {
				presetIcon.setVisibility(View.VISIBLE);
			}
		} else {
			if (presetIcon != null) {
				presetIcon.setVisibility(View.GONE);
			}
		}
	}
	// 开启新的预置位页面
	private void setShowBasicPanel() {
		// Toggles between the basic info panel and the preset panel. Opening the preset panel
		// empties the list, shows the loading tip, opens the isThisGetList gate and asks the
		// device for its presets; closing it only swaps visibility and the icon. It returns early
		// until setPlanShow has found both panels.
		if (null == basic_information_ll || null == preset_information_ll) {
			return;
		}
		if (isShowBasicPanel) {
			isShowBasicPanel = false;
			basic_information_ll.setVisibility(View.VISIBLE);
			preset_information_ll.setVisibility(View.GONE);
			presetIcon.setImageResource(R.drawable.selector_liveview_go_img);
			presetIcon.setVisibility(View.VISIBLE);
		} else {
			presetList.clear();
			mPresetAdapter.notifyDataSetChanged();
			if (getting_preset_tip != null) {
				getting_preset_tip.setVisibility(View.VISIBLE);
			}
			if (liv_preset_lv != null) {
				liv_preset_lv.setVisibility(View.GONE);
			}
			isThisGetList = true;
			CPPPPIPCChannelManagement.getInstance().getPresetList(mDevUID);
			isShowBasicPanel = true;
			preset_information_ll.setVisibility(View.VISIBLE);
			basic_information_ll.setVisibility(View.GONE);
			presetIcon.setImageResource(R.drawable.selector_liveview_back_img);
			presetIcon.setVisibility(View.VISIBLE);
		}
	}

	// 按当前状态显示基本信息或预置位面板，并设置ImageView的图标
	private void setShowBasicPanelOrPresetPanel() {
		// Re-applies the panel choice from isShowBasicPanel without changing the flag or fetching
		// anything, unlike setShowBasicPanel.
		if (null == basic_information_ll || null == preset_information_ll) {
			return;
		}
		if (!isShowBasicPanel) {
			basic_information_ll.setVisibility(View.VISIBLE);
			preset_information_ll.setVisibility(View.GONE);
			presetIcon.setImageResource(R.drawable.selector_liveview_go_img);
		} else {
			preset_information_ll.setVisibility(View.VISIBLE);
			basic_information_ll.setVisibility(View.GONE);
			presetIcon.setImageResource(R.drawable.selector_liveview_back_img);
		}
	}

	/**
	 * Portrait-only wiring of the preset panel and the volume sliders; in landscape it does
	 * nothing. It also runs on reconnect and after the loudspeaker button, and each time it finds
	 * the views again, resets the listeners and restores the slider positions from spvalue and
	 * micvalue.
	 */
	private void setPlanShow() {
		if (isHorizontal == false) {
			/* ************添加预置位的控件************************** */
			basic_information_ll = (LinearLayout) findViewById(R.id.basic_information_ll);
			preset_information_ll = (LinearLayout) findViewById(R.id.preset_information_ll);

			presetIcon = (ImageView) findViewById(R.id.right_image2);
			presetIcon
					.setImageResource(R.drawable.selector_liveview_go_img);
			presetIcon.setVisibility(View.VISIBLE);
			presetIcon.setOnClickListener(this);

			liv_preset_lv = (ListView) findViewById(R.id.liv_preset_lv);
			liv_preset_lv.setAdapter(mPresetAdapter);

			no_preset_tips_ll = (LinearLayout) findViewById(R.id.no_preset_tips_ll);
			getting_preset_tip = (TextView) findViewById(R.id.getting_preset_tip);

			add_preset_ll = (LinearLayout) findViewById(R.id.add_preset_ll);
			add_preset_ll.setOnClickListener(LiveViewIPCActivity.this);
			boolean isTrue = mDevice.getFgSupportPreset() == 1;
			if (isTrue) {
				add_preset_ll.setVisibility(View.VISIBLE);
			}

			if (mDevice.getFgSupportPreset() == 1) {
				if (presetIcon != null) {
					presetIcon.setVisibility(View.VISIBLE);
				}
			} else {
				if (presetIcon != null) {
					presetIcon.setVisibility(View.GONE);
				}
			}
			showPresetListInfo();

			volume_setting_ll = (LinearLayout) findViewById(R.id.volume_setting_ll);
			spSeekBar = (SeekBar) findViewById(R.id.seekBarspeak);
			// Slider range 0 to 255; the saved spvalue is restored so the bar matches the device.
			spSeekBar.setMax(255);
			spSeekBar.setProgress(spvalue);

			micSeekBar = (SeekBar) findViewById(R.id.seekBarmic);
			micSeekBar.setMax(255);
			micSeekBar.setProgress(micvalue);

			spSeekBar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							// The level is sent once, when the user lets go of the slider, not on
							// every move.
							CPPPPIPCChannelManagement.getInstance().SetSpeakParam(
									mDevice.UID, seekBar.getProgress());
							spvalue = seekBar.getProgress();

						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
						}
					});
			micSeekBar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							LogHelper.i("deviceinfo",
									"onStopTrackingTouch..............="
											+ seekBar.getProgress());
							CPPPPIPCChannelManagement.getInstance().SetMICParam(
									mDevice.UID, seekBar.getProgress());
							micvalue = seekBar.getProgress();
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							LogHelper.i("deviceinfo",
									"onStartTrackingTouch..............="
											+ seekBar.getProgress());
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							LogHelper.i("deviceinfo",
									"onProgressChanged.........progress....seekBar.getProgress().="
											+ seekBar.getProgress()
											+ "    ,progress=" + progress);
						}
					});
			setShowPlan();
		}

	}

	private void setShowPlan() {

	}

	/**
	 * ViewFactory for a ViewSwitcher: each call supplies a new, empty TextView.
	 */
	@Override
	public View makeView() {
		TextView t = new TextView(this);
		return t;
	}

	/**
	 * Handles three returns. The album request reattaches the Monitor to the device snapshot.
	 * Request 2, the settings screen started by EditCamera, with result 3 just closes this screen.
	 * Result 123 from any request is passed on to this activity's caller with the same device
	 * extras, and the screen closes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_ALBUM) {
			// try to refresh this camera's snapshot;
			monitor = (Monitor) findViewById(R.id.monitorLayout);
			if (isHorizontal) {
				monitor.setOnClickListener(this);
			}
			monitor.setMaxZoom(3f);
			monitor.attachCamera(mDevice.getSnapshot());
		} else if (requestCode == 2 && resultCode == 3) {
			LogHelper.v("LiveViewActivity", "finish This Activity");
			finish();
		} else if (resultCode == 123) {
			Intent intentone = new Intent(LiveViewIPCActivity.this, LiveViewIPCActivity.class);
			Bundle bd = new Bundle();
			bd.putString("dev_uuid", LiveViewIPCActivity.this.mDevUUID);
			bd.putString("dev_uid", LiveViewIPCActivity.this.mDevUID);
			bd.putByteArray("snapshot", null);
			bd.putInt("camera_channel", streamType);
			intentone.putExtras(bd);
			LiveViewIPCActivity.this.setResult(123, intentone);
			finish();
		}
	}

	/**
	 * Swaps between the two layouts when the orientation changes, resets mOnlineNm to -1 and
	 * chooses the full-screen icon again. mTime is invalidated on the old view before it is
	 * replaced, so one of the setup methods must have bound it already.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		isOpenSteerWheel = true;
		mOnlineNm = -1;
		Configuration c = getResources().getConfiguration(); // 检测屏幕的方向：纵向或横向
		if (c.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mTime.invalidate();
			this.setupViewInLandscapeLayout();
			isHorizontal = true;
			if (full_screen_iv != null) {
				if (isHorizontal) {
					full_screen_iv
							.setBackgroundResource(R.drawable.selector_live_amplify_horizontal_img);
				} else if (isHorizontal == false) {
					full_screen_iv
							.setBackgroundResource(R.drawable.selector_live_amplify_vertical_img);
				}
			}
		} else if (c.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mTime.invalidate();
			this.setupViewInPortraitLayout();
			isHorizontal = false;
			if (full_screen_iv != null) {
				if (isHorizontal) {
					full_screen_iv
							.setBackgroundResource(R.drawable.selector_live_amplify_horizontal_img);
				} else if (isHorizontal == false) {
					full_screen_iv
							.setBackgroundResource(R.drawable.selector_live_amplify_vertical_img);
				}
			}
		}
	}

	/**
	 * 首先建立异常捕获类，重写接口。 并设置回调函数
	 */

	@Override
	public void onCreate(Bundle icicle) {
		// Sets up what does not need the device: the portrait layout, crash handler, audio
		// encoder, progress bar, popups and info adapter, and reads dev_uid, dev_uuid and
		// conn_status from the extras. mDevice is still null here; dealData loads it in onResume,
		// so the device-dependent parts of the settings popup are applied later in onClick.
		LogHelper.v("test", this.getClass().getSimpleName() + "   onCreate Current start time = " + System.currentTimeMillis());
		super.onCreate(icicle);
		IsPlayReceiver = false;
		mGestureDetector = new GestureDetector(this, new MyGestureListener(this));
		setContentView(R.layout.ipc_live_view_portrait);
		// Uncaught exceptions on threads without their own handler now go to CrashHandler, which
		// receives mSave.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler((mSave)));
		initView();
		audioEncoder = new AudioEncoder(this);
		mProgressBar = new MyProgressBar(this);
		mProgressBar.show();
		initExitPopupWindow_Infrared();

		res = getResources();
		retext = res.getString(R.string.ZaiXianRenShu);
		initSettingPopupWindow();
		initExitPopupWindow_Group_d();

		infolist = new ArrayList<String>();
		mAdapter = new ShowInfoAdapter(this, infolist);
		Bundle bd = getIntent().getExtras();
		mDevUID = bd.getString("dev_uid");
		mDevUUID = bd.getString("dev_uuid");
		mConnStatus = bd.getString("conn_status");
		LogHelper.v("main", "Liveview onCreate this.mDevUID =" + mDevUID);

		FramThreadStart = true;
		isThisGetList = true;

		LogHelper.v("test", this.getClass().getSimpleName() + "   onCreate Current end time = " + System.currentTimeMillis());

		// Background loop that re-enables preset clicks and clears the replace flag every 5
		// seconds, so a missing device reply blocks the preset buttons for no more than about 5
		// seconds. It stops after onDestroy clears isruning.
		new Thread() {
			@Override
			public void run() {
				while (isruning) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					isSupportClick = true;
					isClickReplace = false;
				}
			}
		}.start();
	}

	private boolean FramThreadStart;
	private final static int BUILD_VERSION_CODES_ICE_CREAM_SANDWICH = 14;

	/**
	 * Builds the popup_i window once; it closes on an outside touch, and the button_in_1 and
	 * button_in_2 clicks in onClick also close it.
	 */
	public void initExitPopupWindow_Infrared() {

		popv_infrared = LayoutInflater.from(LiveViewIPCActivity.this).inflate(
				R.layout.popup_i, null);

		popupWindow_in = new PopupWindow(popv_infrared,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		popupWindow_in.setAnimationStyle(R.style.AnimationPreview);

		popupWindow_in.setFocusable(true);
		popupWindow_in.setOutsideTouchable(true);
		// A PopupWindow needs a background drawable before outside touches and the back key can
		// dismiss it on older platform versions; color 0 keeps it transparent.
		popupWindow_in.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow_in.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				popupWindow_in.dismiss();
			}

		});
		popupWindow_in.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow_in.dismiss();
				}
				return false;
			}
		});

	}

	/**
	 * Stops whichever of talking and listening is active, then clears both flags and resets both
	 * icons. Any exception is caught and printed, because it runs from lifecycle paths as well as
	 * from clicks.
	 */
	protected void StopAllSpeak() {
		try {
			if (IsmVoiceGotoDev) {
				StopTalk();
			}
			if (IsmVoiceComeFromDev) {
				StopAudio();
			}
			IsmVoiceGotoDev = false;
			IsmVoiceComeFromDev = false;
			IsmVoiceComeFromDev = false;
			live_loudspeaker_iv
					.setBackgroundResource(R.drawable.live_downbar_icon_loudspeaker);
			live_sound_vertical_iv
					.setBackgroundResource(R.drawable.selector_live_sound_mute_img);
			LogHelper.i("onTouch", "button_say.StopAllSpeak");
			setShowPlan();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 开启语音
	protected void StartAudio() {
		// Turns listening on. It takes the shared buffer and player, clears stale audio and starts
		// playback in the device's codec. For devices with fgNoSupportAudioIn == 0, it starts the
		// receive thread now and sends the live-audio command 300 ms later, after the thread has
		// had time to start.
		LogHelper.i("onTouch", "button_say.StartAudio");
		AudioBuffer = AudioFrameBuffer.getInstance();
		audioPlayer = AudioPlayer2.getInstance(AudioBuffer, this, this);
		StartEcho();
		synchronized (this) {
			LastIsListen = true;

			AudioBuffer.clear();
			// 开启播放线程
			audioPlayer.startPlay(mDevice.getAudioCodec());
			if (mDevice.getfgNoSupportAudioIn() == 0) {
				CPPPPIPCChannelManagement.getInstance().PPPPStartAudio_Thread(
						mDevUID);
			}
			handler.postDelayed(new Runnable() {
				public void run() {
					if (mDevice.getfgNoSupportAudioIn() == 0) {
						CPPPPIPCChannelManagement.getInstance().PPPPStartAudio_CMD_Live(
								mDevUID);
					}
				}
			}, 300);
		}
		IsmVoiceComeFromDev = true;
		live_sound_vertical_iv
				.setBackgroundResource(R.drawable.selector_live_sound_img);

	}

	// 关闭语音
	protected void StopAudio() {
		// Reverse order of StartAudio: the stop command goes first and the thread is stopped 300
		// ms later. It also calls StopTalk, so stopping listening ends talking too.
		IsmVoiceComeFromDev = false;
		live_sound_vertical_iv
				.setBackgroundResource(R.drawable.selector_live_sound_mute_img);
		synchronized (this) {
			if (mDevice.getfgNoSupportAudioIn() == 0) {
				CPPPPIPCChannelManagement.getInstance().PPPPStopAudio_CMD_Live(
						mDevUID);
			}
			handler.postDelayed(new Runnable() {
				public void run() {
					if (mDevice.getfgNoSupportAudioIn() == 0) {
						CPPPPIPCChannelManagement.getInstance().PPPPStopAudioThread_Audio(
								mDevUID);
					}

				}
			}, 300);

		}
		StopTalk();
	}

	// 开启对讲
	protected void StartTalk() {
		// Turns talking on. The encoder is started and its buffers cleared before PPPPStartTalk,
		// and microphone data then flows through AudioRecordData while IsmVoiceGotoDev is true. If
		// audioEncoder is null, only the flag and the icons change.
		AudioBuffer = AudioFrameBuffer.getInstance();
		audioPlayer = AudioPlayer2.getInstance(AudioBuffer, this, this);
		StartEcho();
		IsmVoiceGotoDev = true;
		if (voice_state != null) {
			voice_state.setVisibility(View.VISIBLE);
		}
		live_loudspeaker_iv
				.setBackgroundResource(R.drawable.live_downbar_icon_loudspeaker_press);
		LogHelper.i("onTouch", "button_say.StartTalk");
		if (audioEncoder != null) {
			audioEncoder.StartEncoder();
			audioEncoder.clearAllBuffer();
			CPPPPIPCChannelManagement.getInstance().PPPPStartTalk(mDevUID);
		}
	}

	// 停止对讲
	protected void StopTalk() {
		// Hides the voice animation, stops the encoder's recording and the device talk session,
		// then clears the flag and resets the loudspeaker icon.
		LogHelper.i("onTouch", "button_say.StopTalk");
		if (voice_state != null) {
			voice_state.setVisibility(View.GONE);
		}
		if (audioEncoder != null) {
			audioEncoder.StopRecord();
			CPPPPIPCChannelManagement.getInstance().PPPPStopTalk(mDevUID);
		}
		IsmVoiceGotoDev = false;
		live_loudspeaker_iv
				.setBackgroundResource(R.drawable.live_downbar_icon_loudspeaker);
	}

	// 监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in landscape rotates to portrait and consumes the key. Back in portrait calls quit
		// and, with no break after it, also runs super.onKeyDown. Other keys go straight to super.
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isHorizontal) {
				System.gc();
				isHorizontal = false;
				// Forcing portrait rotates the screen now; switching to SENSOR right after lets
				// the device rotate freely again.
				LiveViewIPCActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				LiveViewIPCActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				break;
			}
			quit();
		default:
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Frame kept for snapshots: the camera button stores the Monitor's frame here, and savePhoto2
	 * and lastsnap read it.
	 */
	Bitmap bitmap = null;
	int[] width = new int[1];
	int[] height = new int[1];
	int j = 0;
	AVFrame avFrame = null;
	private int size = 0;
	/**
	 * Main UI handler. It covers connection status (0), session mode (1), snapshot saved (98),
	 * settings results and device info (961, 4690, 4692), Wi-Fi state (1112), PTZ info (8462,
	 * 8463) and command replies (8465). Every case runs inside a try, so a bad payload is printed
	 * and dropped.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			try {

				Bundle bd = msg.getData();

				// The data array is present only when the sender put a "data" entry; otherwise it
				// is null and only the cases that need it read it.
				byte[] data = bd.getByteArray("data");
				int avChannel = bd.getInt("avChannel");
				LogHelper.i("IOTCamera", "var1.what...................................."
						+ msg.what);
				switch (msg.what) {
				case 0:
					int errorCode = bd.getInt("param");
					// Any of codes 3, 5, 6, 7 or 8 starts the reconnect loop. This happens at most
					// once per 3 seconds, only while this activity is the running one, and only
					// for a UID longer than 19 characters.
					if (errorCode == 5 || errorCode == 3 || errorCode == 6
							|| errorCode == 7 || errorCode == 8) {
						nowtime = System.currentTimeMillis();
						if (nowtime - lasttime > 3000) {
							lasttime = nowtime;
							if (MainCameraFragment.getRunningActivityName(this.getClass().getSimpleName())) {
								if (mDevUID != null && mDevUID.length() > 19) {
									if (!ispostingconnect) {
										LogHelper.v("main", "进入重连。post");
										ispostingconnect = true;
										handler.post(Reconnectrun);
										StopAllSpeak();
									}
								}
							}
						}
					} else if (errorCode == 9) {
						Toast.makeText(LiveViewIPCActivity.this,
								getText(R.string.LianJieShiBai),
								Toast.LENGTH_SHORT).show();
						quit();
						finish();
					} else if (errorCode == 2) {// 在线
						ConnectCount = 0;
						if (MainCameraFragment.getRunningActivityName(this.getClass().getSimpleName())) {
							if (mDevUID != null && mDevUID.length() > 19) {
								CPPPPIPCChannelManagement.getInstance().StartPPPPLivestream(
										mDevUID, streamType);
								if (!IsmVoiceGotoDev) {
									StopTalk();
								}
								setPlanShow();
							}
							handler.removeCallbacks(Reconnectrun);
							ispostingconnect = false;
						}
					} else if (errorCode == 10) {// 离线
						if (!mDevice.online) {
							CPPPPIPCChannelManagement.getInstance().Logindevice(
									mDevUID, mDevice.viewAccount,
									mDevice.viewPassword);
							handler.removeCallbacks(Reconnectrun);
						}
					}
					break;
				case 1:
					// GetP2Pmode returns a mode from the param. Mode 2 shows RELAY, 3 shows LAN
					// and any other value shows P2P, but only when ISSHOW_P2PMODE is on; otherwise
					// the label is hidden.
					PPPP_MODE = CPPPPIPCChannelManagement.getInstance().GetP2Pmode(mDevUID,
							bd.getInt("param"));
					if (UbiaApplication.ISSHOW_P2PMODE) {
						if (PPPP_MODE == 2) {
							text_relay.setVisibility(View.VISIBLE);
							text_relay.setText("RELAY");
						} else if (PPPP_MODE == 3) {
							text_relay.setVisibility(View.VISIBLE);
							text_relay.setText("LAN");
						} else {
							text_relay.setVisibility(View.VISIBLE);
							text_relay.setText("P2P");
						}
					} else {
						text_relay.setVisibility(View.GONE);
					}
					break;
				case STS_SNAPSHOT_SCANED:
					ToastUtils.showShort(LiveViewIPCActivity.this, getText(R.string.ZhaoPianYiBaoCunDaoWDXC));
					break;
				case 809:
					invalidateOptionsMenu();
					break;

				// Result 0 shows the XiuGaiChengGong toast and any other value XiuGaiShiBai.
				case 4690: {
					int Result = msg.getData().getInt("Result");
					LogHelper.i("deviceinfo", "init IRSetMode..... Result .......res="
							+ Result);
					if (Result == 0) {
						Toast.makeText(LiveViewIPCActivity.this,
								getText(R.string.XiuGaiChengGong),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(LiveViewIPCActivity.this,
								getText(R.string.XiuGaiShiBai),
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
				// Highlights one IR button from Result: 0 is auto_pir, 1 is night_ir and 2 is
				// day_ir, the same mapping that setIRmode sends; other values leave the highlight
				// as it was.
				case 4692: {
					int Result = msg.getData().getInt("Result");
					if (Result == 0) {
						auto_pir.setBackgroundColor(getResources().getColor(
								R.color.blue));
						day_ir.setBackgroundColor(0);
						night_ir.setBackgroundColor(0);
					} else if (Result == 1) {
						auto_pir.setBackgroundColor(0);
						day_ir.setBackgroundColor(0);
						night_ir.setBackgroundColor(getResources().getColor(
								R.color.blue));
					} else if (Result == 2) {
						auto_pir.setBackgroundColor(0);
						day_ir.setBackgroundColor(getResources().getColor(
								R.color.blue));
						night_ir.setBackgroundColor(0);
					}
					break;
				}
				// Wi-Fi status from getWifiState in arg1. 0 hides the Wi-Fi row and shows
				// BuZhiChiwifi; 1 shows WeiLianJie; 2 shows LianJieZhong; 3 shows the text carried
				// in msg.obj; 4 shows WIFILianJieSB.
				case 1112:
					switch (msg.arg1) {
					case 0:
						ssid_name.setText(getText(R.string.BuZhiChiwifi));
						findViewById(R.id.wifi_txt_rl).setVisibility(View.GONE);
						break;
					case 1:
						ssid_name.setText(getString(R.string.WeiLianJie));
						findViewById(R.id.wifi_txt_rl).setVisibility(View.VISIBLE);
						break;
					case 2:
						findViewById(R.id.wifi_txt_rl).setVisibility(View.VISIBLE);
						ssid_name.setText(getString(R.string.LianJieZhong));
						break;
					case 3:
						findViewById(R.id.wifi_txt_rl).setVisibility(View.VISIBLE);
						ssid_name.setText(msg.obj.toString());
						break;
					case 4:
						findViewById(R.id.wifi_txt_rl).setVisibility(View.VISIBLE);
						ssid_name.setText(getString(R.string.WIFILianJieSB));
						break;
					}
					break;

				// Device info has arrived: refresh the flip and environment highlights and the
				// info rows from the fields that callBackCameraAdvanceInfo has just set.
				case 961: {

					setPopView();

					setUpinfolist();

					break;
				}
				// Only a 40-byte reply is parsed. Four little-endian ints at offsets 24, 28, 32
				// and 36 fill its last 16 bytes and give the maximum horizontal, maximum vertical,
				// current horizontal and current vertical position.
				case 8462:
					if (data.length == 40) {
						PtzInfoEvent.setMaxLevelPos(Packet.byteArrayToInt_Little(data, 24));
						PtzInfoEvent.setMaxVerPos(Packet.byteArrayToInt_Little(data, 28));
						PtzInfoEvent.setCurLevelPos(Packet.byteArrayToInt_Little(data, 32));
						PtzInfoEvent.setCurVerPos(Packet.byteArrayToInt_Little(data, 36));
						LogHelper.e("R", "PtzInfoEvent.getMaxLevelPos = " + PtzInfoEvent.getMaxLevelPos()
								+ "PtzInfoEvent.getMaxVerPos = " + PtzInfoEvent.getMaxVerPos()
								+ "PtzInfoEvent.getCurLevelPos = " + PtzInfoEvent.getCurLevelPos()
								+ "PtzInfoEvent.setCurVerPos = " + PtzInfoEvent.getCurVerPos());
					}
					break;
				// The same four fields in a 36-byte layout, four bytes earlier: offsets 20, 24, 28
				// and 32.
				case 8463:
					if (data.length == 36) {
						PtzInfoEvent.setMaxLevelPos(Packet.byteArrayToInt_Little(data, 20));
						PtzInfoEvent.setMaxVerPos(Packet.byteArrayToInt_Little(data, 24));
						PtzInfoEvent.setCurLevelPos(Packet.byteArrayToInt_Little(data, 28));
						PtzInfoEvent.setCurVerPos(Packet.byteArrayToInt_Little(data, 32));
						LogHelper.e("R", "PtzInfoEvent.getMaxLevelPos = " + PtzInfoEvent.getMaxLevelPos()
								+ "PtzInfoEvent.getMaxVerPos = " + PtzInfoEvent.getMaxVerPos()
								+ "PtzInfoEvent.getCurLevelPos = " + PtzInfoEvent.getCurLevelPos()
								+ "PtzInfoEvent.setCurVerPos = " + PtzInfoEvent.getCurVerPos());
					}
					break;
				// Reply with a common header. Command 0 with EngFlag 1 shows ShanChuChengGong.
				// Command 2 reads the int at offset 24 and logs it only when EngFlag is 1.
				case 8465: {
					AVIOCTRLDEFs.SMsgAVIoctrl_ReturnDataHead head = new AVIOCTRLDEFs.SMsgAVIoctrl_ReturnDataHead(data);
					switch (head.getCmd()) {
					case 0:
						if (head.getEngFlag() == 1) {
							Toast.makeText(LiveViewIPCActivity.this,
									getText(R.string.ShanChuChengGong),
									Toast.LENGTH_SHORT).show();
						}
						break;
					case 2:
						if (head.getEngFlag() == 1) {
							LogHelper.v("R", "alarm get   cmd operation resrut = \t"
									+ Packet.byteArrayToInt_Little(data, 24));
						} else {
							Packet.byteArrayToInt_Little(data, 24);
						}
						break;
					default:
						break;
					}
					break;
				}
				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};// handler

	private String mConnStatus = "";

	/**
	 * Teardown order: a running recording is saved first, the background loop is stopped, playback
	 * halted, the decoded frames dropped and quit() run; then the encoder, talk session and player
	 * are released. mDevUID is cleared last, after quit and PPPPStopTalk have used it.
	 */
	@Override
	protected void onDestroy() {
		saveVideoByException();
		isruning = false;
		isOneShow = true;
		StopEcho();
		FramThreadStart = false;
		if (bInitH264) {
			arrayOfBitmap[0] = null;
			arrayOfBitmap[1] = null;
			this.bInitH264 = false;
		}
		quit();

		if (audioEncoder != null) {
			this.audioEncoder.StopRecord();
			CPPPPIPCChannelManagement.getInstance().PPPPStopTalk(mDevUID);
			this.audioEncoder = null;
		}
		if (audioPlayer != null) {
			this.audioPlayer.release();
			this.audioPlayer = null;
		}
		mDevUID = null;
		super.onDestroy();
	}

	/**
	 * Locks on this, the same lock StartAudio, StopAudio and StartEcho use, so stopping playback
	 * and clearing the buffer do not interleave with a start.
	 */
	private void StopEcho() {
		synchronized (this) {
			if (this.audioPlayer != null) {
				this.audioPlayer.stopPlay();
			}
			if (this.AudioBuffer != null)
				this.AudioBuffer.clear();
		}
	}

	/**
	 * Starts playback in the device codec when a player exists and clears the buffer; mDevice must
	 * be set, because the codec is read from it.
	 */
	private void StartEcho() {
		synchronized (this) {
			if (this.audioPlayer != null) {
				this.audioPlayer.startPlay(mDevice.getAudioCodec());
			}
			if (this.AudioBuffer != null)
				this.AudioBuffer.clear();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		System.out.println("执行  onSaveInstanceState");
	}

	// 抓拍
	private void savePhoto2() {
		// Saves the bitmap field to PHOTO_SAVE_URL/<uid>/ under a name with a timestamp and asks
		// the media scanner to index it. When the scan finishes, message 98 is posted so handler
		// shows the saved toast on the UI thread. A null bitmap or a failed write shows
		// PaiZhaoShiBai, and missing external storage shows NinDeShouJiWeiAnZSDK.
		if (isSDCardValid()) {

			File albumFile = new File(UbiaApplication.PHOTO_SAVE_URL +	mDevUID + "/");
			LogHelper.i("IOTCamera", "抓图：" + albumFile.getAbsolutePath());

			// A failed mkdirs is ignored here; the write in saveImage then fails and the failure
			// toast appears.
			if (!albumFile.exists()) {
				try {
					albumFile.mkdirs();
				} catch (SecurityException se) {
				}
			}
			String photoname = getFileNameWithTime();
			String photoPath = albumFile.getAbsoluteFile() + "/" + photoname;
			if ((bitmap != null) && (saveImage(photoPath, this.bitmap))) {

				MediaScannerConnection.scanFile(this,
						new String[] { photoPath.toString() },
						new String[] { "image/*" },
						new MediaScannerConnection.OnScanCompletedListener() {
							public void onScanCompleted(String path, Uri uri) {
								LogHelper.i("ExternalStorage", "Scanned " + path + ":");
								LogHelper.i("ExternalStorage", "-> uri=" + uri);
								Message msg = handler.obtainMessage();
								msg.what = STS_SNAPSHOT_SCANED;
								handler.sendMessage(msg);
							}
						});
			} else {
				Toast.makeText(LiveViewIPCActivity.this,getText(R.string.PaiZhaoShiBai),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(LiveViewIPCActivity.this,
					getText(R.string.NinDeShouJiWeiAnZSDK).toString(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Saves the current picture to <external storage>/LastSnapshot/<uid>/<uid>.jpg, replacing the
	 * previous one, so each device keeps a single last-seen frame. It prefers the Monitor's last
	 * frame and falls back to the bitmap field, and writes nothing when the chosen bitmap is null
	 * or recycled.
	 */
	public void lastsnap() {
		if (isSDCardValid()) {
			File LastSnapshot = new File(Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ "/LastSnapshot/");
			LogHelper.i("IOTCamera", "抓图：" + LastSnapshot.getAbsolutePath());
			File LastuidSnapshot = new File(LastSnapshot.getAbsolutePath() + "/" +mDevUID);
			// The two directories are made one level at a time with mkdir, parent first.
			if (!LastSnapshot.exists()) {
				try {
					LastSnapshot.mkdir();
				} catch (SecurityException se) {
				}
			}
			if (!LastuidSnapshot.exists()) {
				try {
					LastuidSnapshot.mkdir();
				} catch (SecurityException se) {
				}
			}
			String photoPath = LastuidSnapshot.getAbsoluteFile() + "/" +mDevUID + ".jpg";
			Bitmap lastPlayingView;
			if (monitor != null) {
				LogHelper.v("IOTCamera", "monitor !  null------can get bitmap------------");
				lastPlayingView = monitor.getLastPlayingView();
			} else {
				lastPlayingView = bitmap;
				LogHelper.v("IOTCamera", "monitor is  null------can not get bitmap---------var23 = bitmap;--");
			}
			if (lastPlayingView != null && !lastPlayingView.isRecycled()) {
				if (lastPlayingView != null) {
					saveImage(photoPath, lastPlayingView);
				}
			} else {
				LogHelper.v("IOTCamera", "this.bitmap is  null------------------");
			}
		} else {
			Toast.makeText(LiveViewIPCActivity.this,
					getText(R.string.NinDeShouJiWeiAnZSDK).toString(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Saves the last frame while the stream is still running, then stops the stream, detaches the
	 * Monitor and ends all speech; onResume requests the stream again through dealData.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		LogHelper.v("main", "LiveView on onPause");
		lastsnap();
		if (monitor != null) {
			if (mDevUID != null) {
				CPPPPIPCChannelManagement.getInstance().StopPPPPLivestream(mDevUID);
				monitor.deattachCamera();
			}
		}
		StopAllSpeak();
	}

	/**
	 * Called from onResume. It loads the device by UID, resets mOnlineNm and the first-fetch flag,
	 * and builds the layout for the current rotation, which also requests the stream through
	 * initData. It then registers the Wi-Fi push callback and queues the preset reset 995 after
	 * 100 ms.
	 */
	protected void dealData() {
		mOnlineNm = -1;
		isFristGetPresetList = true;
		this.mDevice = MainCameraFragment.getexistDevice(mDevUID);
		// ROTATION_0 and ROTATION_180 are treated as portrait; 90 and 270 are treated as
		// landscape.
		int rotation = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay().getOrientation();
		// 竖屏或横屏 初始化
		if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
			LogHelper.v("test", this.getClass().getSimpleName() + "   setupViewInPortraitLayout Current start time = " + System.currentTimeMillis());
			this.setupViewInPortraitLayout();
			LogHelper.v("test", this.getClass().getSimpleName() + "   setupViewInPortraitLayout Current end time = " + System.currentTimeMillis());
		} else {
			this.setupViewInLandscapeLayout();
		}
		PushWifiStateCallback_Manager.getInstance().setmCallback(
				new PushWifiStatebackInterface() {

					@Override
					public void PushWifiStatecallback(String did, final int state) {
						// Switches to the UI thread before touching the progress bar and showing
						// toasts.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (mProgressBar != null) {
									mProgressBar.dismiss();
								}
								// States 0 to 4 each show their own toast and read the Wi-Fi state
								// again, so message 1112 updates the row; any other state only
								// dismisses the progress bar.
								if (state == 1) {
									ToastUtils
											.showShort(
													LiveViewIPCActivity.this,
													getText(R.string.SheZhiwifiLJSBKNYYMMCWLYXZ));
									CPPPPIPCChannelManagement.getInstance()
											.getWifiState(mDevUID);
								} else if (state == 0) {
									ToastUtils.showShort(
											LiveViewIPCActivity.this,
											getText(R.string.SheZhiWiFiCG));
									CPPPPIPCChannelManagement.getInstance()
											.getWifiState(mDevUID);
								} else if (state == 2) {
									ToastUtils
											.showShort(
													LiveViewIPCActivity.this,
													getText(R.string.LianJieShiBaiKeNengYYMMCWLYXZYSCZQPZZXLJ));
									CPPPPIPCChannelManagement.getInstance()
											.getWifiState(mDevUID);
								} else if (state == 3) {
									ToastUtils
											.showShort(
													LiveViewIPCActivity.this,
													getText(R.string.YongShangCiZhengQuePeiZZXLJSZWiFiCG));
									CPPPPIPCChannelManagement.getInstance()
											.getWifiState(mDevUID);
								} else if (state == 4) {
									ToastUtils
											.showShort(
													LiveViewIPCActivity.this,
													getText(R.string.YongShangCiZhengQuePeiZZXLJSZwifiLJSBKNYYMMCWLYXZ));
									CPPPPIPCChannelManagement.getInstance()
											.getWifiState(mDevUID);
								}
							}
						});
					}
				});
		if (isFristGetPresetList) {// 需要重新获取数据
			presetHandle.sendEmptyMessageDelayed(995, 100);
			isFristGetPresetList = false;
		}
	}

	/**
	 * Registers this activity for play and settings callbacks, requests the live stream and the
	 * Wi-Fi state now and the advanced device info after 1 second, and sets the session-mode
	 * label. Both layout setups call it, so every orientation change requests the stream again.
	 * mDevice must be non-null by the time GetP2Pmode reads StatusP2Pmode.
	 */
	private void initData() {
		if (mDevice != null) {
			PPPP_MODE = mDevice.StatusP2Pmode;
		}
		LogHelper.d("main", "初始化 ，开启直播界面，initData  initData.UID=" + mDevUID);
		if (CPPPPIPCChannelManagement.getInstance() != null) {
			CPPPPIPCChannelManagement.getInstance().setPlayInterface(this);
			CPPPPIPCChannelManagement.getInstance().StartPPPPLivestream(mDevUID,
					streamType);
			CPPPPIPCChannelManagement.getInstance().setCallBack_GSetSystemParmCallbackResult(
					LiveViewIPCActivity.this);
			CPPPPIPCChannelManagement.getInstance().getWifiState(mDevUID);
			LogHelper.v("main", "LiveView  streamType = " + streamType);
			// The new Handler uses the calling thread's Looper, so the delayed request runs on
			// that thread 1 second later.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					LogHelper.v("main", "initData  sendIOCtrl");

					CPPPPIPCChannelManagement.getInstance()
							.PPPPGetDevAdvanceInfoCTL(mDevUID);
				}
			}, 1000);

			// Replaces the value copied from StatusP2Pmode above with the mode that the channel
			// manager reports for it.
			PPPP_MODE = CPPPPIPCChannelManagement.getInstance().GetP2Pmode(mDevUID,
					mDevice.StatusP2Pmode);
			if (UbiaApplication.ISSHOW_P2PMODE) {
				if (PPPP_MODE == 2) {
					text_relay.setVisibility(View.VISIBLE);
					text_relay.setText("RELAY");
				} else if (PPPP_MODE == 3) {
					text_relay.setVisibility(View.VISIBLE);
					text_relay.setText("LAN");
				} else {
					text_relay.setVisibility(View.VISIBLE);
					text_relay.setText("P2P");
				}
			} else {
				text_relay.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Only swaps the UID fields for those in the new Intent; the stream follows later, when
	 * onResume calls dealData.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// 更新intent
		LogHelper.v("main", "LiveView onNewIntent setIntent(intent) ");
		setIntent(intent);
		Bundle bd = getIntent().getExtras();
		mDevUID = bd.getString("dev_uid");
		mDevUUID = bd.getString("dev_uuid");
		mConnStatus = bd.getString("conn_status");
		LogHelper.v("main", "Liveview onNewIntent this.mDevUID =" + mDevUID);
	}

	/**
	 * Shows the progress bar and re-arms isOneShow so that the next monitor message 1 dismisses
	 * it, then loads the device and layout through dealData. An offline device calls quit and
	 * finish, but the rest of the method still runs before the screen closes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		LogHelper.v("main", "LiveView on onResume");
		LogHelper.v("test", this.getClass().getSimpleName()
				+ "   onResume Current start time = "
				+ System.currentTimeMillis());
		mProgressBar.show();
		isOneShow = true;
		StartisIFrame = false;
		dealData();
		CPPPPIPCChannelManagement.getInstance().getWifiState(mDevUID);
		if (!mDevice.online) {
			quit();
			finish();
		}
		if (title != null && mDevice != null && mDevice.nickName != null) {
			title.setText(mDevice.nickName);
		}
		mOnlineNm = -1;
		LogHelper.v("test", this.getClass().getSimpleName() + "   onResume Current time = " + System.currentTimeMillis() + "   LiveViewActivity.this="
				+ LiveViewIPCActivity.this);
		if (mDevice.getFgSupportPreset() == 1) {
			if (presetIcon != null) {
				presetIcon.setVisibility(View.VISIBLE);
			}
		} else {
			if (presetIcon != null) {
				presetIcon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Registers this activity as the play receiver again and reattaches the Monitor to the stored
	 * snapshot; on the first start monitor is still null and that step is skipped.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LogHelper.v("main", "LiveView on onStart");
		if (CPPPPIPCChannelManagement.getInstance() != null) {
			CPPPPIPCChannelManagement.getInstance().setPlayInterface(
					LiveViewIPCActivity.this);
		}
		if (null != monitor) {
			monitor.attachCamera(mDevice.getSnapshot());
		}
	}

	/**
	 * Closes the preset gate so that late list callbacks are ignored, detaches the Monitor and
	 * stops playback.
	 */
	@Override
	protected void onStop() {
		isThisGetList = false;
		if (null != monitor) {
			monitor.deattachCamera();
		}
		StopEcho();
		super.onStop();
		LogHelper.v("main", "LiveView on stop");
	}

	boolean isControlShow = true;

	/**
	 * Presets of the current device in the order received; only presetHandle message 2 adds to it,
	 * and it is cleared before each new fetch.
	 */
	private List<PresetInfo> presetList = new ArrayList<PresetInfo>();
	PresetControlPanelDialog mPresetControlDialog;
	/**
	 * True once the end marker of a fetch has arrived; showPresetListInfo uses it to tell an empty
	 * list from one still loading.
	 */
	private boolean isGetPresetListSuccess = false;

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		LogHelper.i("IOTCamera", "222222	onLongPress");
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

		LogHelper.i("IOTCamera", "222222	onShowPress222");

	}

	/**
	 * A single tap toggles the controls; returning false leaves the event unconsumed.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		changeControl();
		LogHelper.i("IOTCamera", "onSingleTapUp.....................................");
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		LogHelper.i("IOTCamera", "222222	onDown = false;222");
		return false;
	}

	/**
	 * Toggles the title bar and bottom controls with 200 ms fades. Hiding them shows text_number
	 * instead of text_number_new; showing them swaps back and schedules message 99, which hides
	 * them again after 3 seconds unless audio is on. The views come from the current layout, so a
	 * setup method must have bound them.
	 */
	public void changeControl() {
		if (isControlShow) {
			isControlShow = false;
			Animation mHiddenAction = AnimationUtils.loadAnimation(this,
					android.R.anim.fade_out);
			mHiddenAction.setDuration(200);
			control_bottom_new.startAnimation(mHiddenAction);
			control_bottom_new.setVisibility(View.GONE);
			live_title.startAnimation(mHiddenAction);
			live_title.setVisibility(View.GONE);
			text_number_new.setVisibility(View.GONE);
			text_number.setVisibility(View.VISIBLE);
			isOpenSteerWheel = true;
		} else {
			isControlShow = true;
			text_number_new.setVisibility(View.VISIBLE);
			text_number.setVisibility(View.GONE);
			control_bottom_new.setVisibility(View.VISIBLE);
			live_title.setVisibility(View.VISIBLE);
			Animation mHiddenAction = AnimationUtils.loadAnimation(this,
					android.R.anim.fade_in);
			mHiddenAction.setDuration(200);
			control_bottom_new.startAnimation(mHiddenAction);
			live_title.startAnimation(mHiddenAction);
			mHandler.sendEmptyMessageDelayed(STS_CHANGE_CHANNEL_STREAMINFO, 3000);
		}
	}

	/**
	 * Full-screen confirm popup with create and cancel buttons routed to onClick, where both only
	 * close it.
	 */
	public void initExitPopupWindow_Group_d() {
		popv_group_d = LayoutInflater.from(this).inflate(
				R.layout.popup_create_group_d, null);
		btn_createsss_d = (Button) popv_group_d
				.findViewById(R.id.popup_create_group_create_d);
		btn_cancelsss_d = (Button) popv_group_d
				.findViewById(R.id.popup_create_group_cancel_d);
		TextView delsonsertxt = (TextView) popv_group_d
				.findViewById(R.id.delsonsertxt);
		delsonsertxt.setText(getText(R.string.ShanChuYuZhiWei));
		btn_createsss_d.setOnClickListener(this);
		btn_cancelsss_d.setOnClickListener(this);
		popupWindow_group_d = new PopupWindow(popv_group_d,
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);

		popupWindow_group_d.setFocusable(true);
		// Allows the input method and uses resize mode, so a keyboard shrinks the popup instead of
		// covering it.
		popupWindow_group_d.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow_group_d
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow_group_d.setOutsideTouchable(true);
		popupWindow_group_d.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow_group_d.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				popupWindow_group_d.dismiss();
			}

		});
		popupWindow_group_d.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow_group_d.dismiss();
				}
				return false;
			}
		});

	}

	/**
	 * Builds the settings popup that live_regulate_vertical_fl opens, with the resolution, flip,
	 * environment and IR choices routed to onClick. The view is inflated and wired before the
	 * PopupWindow wraps it.
	 */
	public void initSettingPopupWindow() {
		mPopViewSetting = LayoutInflater.from(LiveViewIPCActivity.this).inflate(
				R.layout.live_setting_pop, null);
		initSettingPopupWindowView();
		mPopupWindowSetting = new PopupWindow(mPopViewSetting,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);// 创建PopupWindow实例
		mPopupWindowSetting.setAnimationStyle(R.style.AnimationPreview);
		mPopupWindowSetting.setFocusable(true);
		mPopupWindowSetting.setOutsideTouchable(true);
		mPopupWindowSetting.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindowSetting.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mPopupWindowSetting.dismiss();
			}
		});

	}

	FrameLayout pop_1080p_fl;

	/**
	 * Binds every option and sets this activity as its click listener. The 1080p and HD visibility
	 * depends on mDevice, which is null when this runs from onCreate, so onClick applies both
	 * checks again each time the popup opens.
	 */
	private void initSettingPopupWindowView() {
		pop_vga_fl = (FrameLayout) mPopViewSetting
				.findViewById(R.id.pop_vga_fl);
		pop_vga_fl.setOnClickListener(this);

		pop_hd_fl = (FrameLayout) mPopViewSetting.findViewById(R.id.pop_hd_fl);
		pop_hd_fl.setOnClickListener(this);

		pop_1080p_fl = (FrameLayout) mPopViewSetting
				.findViewById(R.id.pop_1080p_fl);
		if (mDevice != null) {
			// fgSupport1080p == 1 shows the 1080p option, while fgNoSupport720P == 0 shows the HD
			// option; the two flags have opposite senses.
			if (mDevice.getFgSupport1080p() == 1) {
				pop_1080p_fl.setVisibility(View.VISIBLE);
			} else {
				pop_1080p_fl.setVisibility(View.GONE);
			}
		}

		if (mDevice != null) {
			if (mDevice.getFgNoSupport720P() == 0) {
				pop_hd_fl.setVisibility(View.VISIBLE);
			} else {
				pop_hd_fl.setVisibility(View.GONE);
			}
		}

		pop_1080p_fl.setOnClickListener(this);

		pop_normal_fl = (FrameLayout) mPopViewSetting
				.findViewById(R.id.pop_normal_fl);
		pop_normal_fl.setOnClickListener(this);
		pop_rotate_fl = (FrameLayout) mPopViewSetting
				.findViewById(R.id.pop_rotate_fl);
		pop_rotate_fl.setOnClickListener(this);
		pop_mirror_fl = (FrameLayout) mPopViewSetting
				.findViewById(R.id.pop_mirror_fl);
		pop_mirror_fl.setOnClickListener(this);
		pop_mirror_rotate_fl = (FrameLayout) mPopViewSetting
				.findViewById(R.id.pop_mirror_rotate_fl);
		pop_mirror_rotate_fl.setOnClickListener(this);

		pop_indoor50_fl = (FrameLayout) mPopViewSetting
				.findViewById(R.id.pop_indoor50_fl);
		pop_indoor50_fl.setOnClickListener(this);
		pop_indoor60_fl = (FrameLayout) mPopViewSetting
				.findViewById(R.id.pop_indoor60_fl);
		pop_indoor60_fl.setOnClickListener(this);
		pop_outdoor_fl = (FrameLayout) mPopViewSetting
				.findViewById(R.id.pop_outdoor_fl);
		pop_outdoor_fl.setOnClickListener(this);
		day_ir = (FrameLayout) mPopViewSetting.findViewById(R.id.day_ir);
		day_ir.setOnClickListener(this);
		night_ir = (FrameLayout) mPopViewSetting.findViewById(R.id.night_ir);
		night_ir.setOnClickListener(this);

		auto_pir = (FrameLayout) mPopViewSetting.findViewById(R.id.auto_pir);
		auto_pir.setOnClickListener(this);

	} // initSettingPopupWindowView

	/**
	 * Fills the portrait info rows from the stored device values, each one only if its view
	 * exists. alarmmode and recordmode are checked against their array lengths and
	 * motionsensitivity against 0 to 4; a value outside these leaves the old text in place.
	 */
	private void setUpinfolist() {

		LogHelper.i("IOTCamera", "设置设备显示信息！");
		if (notify_mode != null) {
			String[] strings = getResources().getStringArray(
					R.array.event_notification);
			if (alarmmode < strings.length) {
				notify_mode.setText(strings[alarmmode]);// 报警模式
			}
		}
		if (motion_level != null) {
			LogHelper.v("deviceinfo", "motionsensitivity =" + motionsensitivity);
			String[] strings = getResources().getStringArray(
					R.array.motion_detection);
			if (motionsensitivity >= 0 && motionsensitivity < 5) {
				motion_level.setText(strings[motionsensitivity]);// 报警等级
			}

		}
		if (record_mode != null) {
			String[] strings = getResources().getStringArray(
					R.array.recording_mode);
			if (recordmode < strings.length) {
				record_mode.setText(strings[recordmode]);
			}

		}
		if (sd_size != null) {
			// A total of 0 or less shows "0 G". Otherwise both values are divided by 1000 and
			// shown with two decimals: sdfree 1500 and sdtotal 7800 give 1.50G/7.80G.
			// String.format uses the default locale, so the decimal mark follows the phone's
			// language.
			if (sdtotal <= 0) {
				sd_size.setText("0 G");
			} else {
				sd_size.setText(String.format("%.2f",
						((float) sdfree / 1000.0))
						+ "G"
						+ "/"
						+ String.format("%.2f", ((double) sdtotal / (double) 1000))
						+ "G");
			}
		}

	}

	/**
	 * Highlights the current flip choice from videoflips (0 pop_normal_fl, 1 pop_rotate_fl, 2
	 * pop_mirror_fl, 3 pop_mirror_rotate_fl) and the environment from envmode (0 pop_indoor50_fl,
	 * 1 pop_indoor60_fl, 2 pop_outdoor_fl); other values leave those highlights unchanged.
	 */
	private void setPopView() {
		if (videoflips == 0) {
			pop_normal_fl.setBackgroundColor(getResources().getColor(
					R.color.blue));
			pop_rotate_fl.setBackgroundColor(0);
			pop_mirror_fl.setBackgroundColor(0);
			pop_mirror_rotate_fl.setBackgroundColor(0);
		} else if (videoflips == 1) {
			pop_normal_fl.setBackgroundColor(0);
			pop_rotate_fl.setBackgroundColor(getResources().getColor(
					R.color.blue));
			pop_mirror_fl.setBackgroundColor(0);
			pop_mirror_rotate_fl.setBackgroundColor(0);
		} else if (videoflips == 2) {
			pop_normal_fl.setBackgroundColor(0);
			pop_rotate_fl.setBackgroundColor(0);
			pop_mirror_fl.setBackgroundColor(getResources().getColor(
					R.color.blue));
			pop_mirror_rotate_fl.setBackgroundColor(0);
		} else if (videoflips == 3) {

			pop_normal_fl.setBackgroundColor(0);
			pop_rotate_fl.setBackgroundColor(0);
			pop_mirror_fl.setBackgroundColor(0);
			pop_mirror_rotate_fl.setBackgroundColor(getResources().getColor(
					R.color.blue));
		}

		if (envmode == 0) {

			pop_indoor50_fl.setBackgroundColor(getResources().getColor(
					R.color.blue));
			pop_indoor60_fl.setBackgroundColor(0);
			pop_outdoor_fl.setBackgroundColor(0);

		} else if (envmode == 1) {

			pop_indoor50_fl.setBackgroundColor(0);
			pop_indoor60_fl.setBackgroundColor(getResources().getColor(
					R.color.blue));
			pop_outdoor_fl.setBackgroundColor(0);
		} else if (envmode == 2) {
			pop_indoor50_fl.setBackgroundColor(0);
			pop_indoor60_fl.setBackgroundColor(0);
			pop_outdoor_fl.setBackgroundColor(getResources().getColor(
					R.color.blue));
		}

	}

	/**
	 * Closes the settings popup and moves the highlight to the chosen flip option, using the same
	 * mapping as setPopView.
	 */
	private void SetVideoFlip(int pos) {
		mPopupWindowSetting.dismiss();

		if (pos == 0) {

			pop_normal_fl.setBackgroundColor(getResources().getColor(
					R.color.blue));
			pop_rotate_fl.setBackgroundColor(0);
			pop_mirror_fl.setBackgroundColor(0);
			pop_mirror_rotate_fl.setBackgroundColor(0);

		} else if (pos == 1) {

			pop_normal_fl.setBackgroundColor(0);
			pop_rotate_fl.setBackgroundColor(getResources().getColor(
					R.color.blue));
			pop_mirror_fl.setBackgroundColor(0);
			pop_mirror_rotate_fl.setBackgroundColor(0);
		} else if (pos == 2) {

			pop_normal_fl.setBackgroundColor(0);
			pop_rotate_fl.setBackgroundColor(0);
			pop_mirror_fl.setBackgroundColor(getResources().getColor(
					R.color.blue));
			pop_mirror_rotate_fl.setBackgroundColor(0);

		} else if (pos == 3) {

			pop_normal_fl.setBackgroundColor(0);
			pop_rotate_fl.setBackgroundColor(0);
			pop_mirror_fl.setBackgroundColor(0);
			pop_mirror_rotate_fl.setBackgroundColor(getResources().getColor(
					R.color.blue));

		}

	}

	/**
	 * Moves the environment highlight using the same mapping as setPopView, then closes the popup.
	 */
	private void SetViedoEnvironment(int e) {
		if (e == 0) {

			pop_indoor50_fl.setBackgroundColor(getResources().getColor(
					R.color.blue));
			pop_indoor60_fl.setBackgroundColor(0);
			pop_outdoor_fl.setBackgroundColor(0);
		} else if (e == 1) {

			pop_indoor50_fl.setBackgroundColor(0);
			pop_indoor60_fl.setBackgroundColor(getResources().getColor(
					R.color.blue));
			pop_outdoor_fl.setBackgroundColor(0);

		} else if (e == 2) {

			pop_indoor50_fl.setBackgroundColor(0);
			pop_indoor60_fl.setBackgroundColor(0);
			pop_outdoor_fl.setBackgroundColor(getResources().getColor(
					R.color.blue));
		}

		mPopupWindowSetting.dismiss();
	}

	/**
	 * Highlights the IR choice with the same mapping as handler message 4692 (0 auto_pir, 1
	 * night_ir, 2 day_ir) and closes the popup.
	 */
	private void SetIREnvironment(int e) {
		if (e == 0) {

			auto_pir.setBackgroundColor(getResources().getColor(R.color.blue));
			day_ir.setBackgroundColor(0);
			night_ir.setBackgroundColor(0);
		} else if (e == 1) {

			auto_pir.setBackgroundColor(0);
			day_ir.setBackgroundColor(0);
			night_ir.setBackgroundColor(getResources().getColor(R.color.blue));

		} else if (e == 2) {
			auto_pir.setBackgroundColor(0);
			day_ir.setBackgroundColor(getResources().getColor(R.color.blue));
			night_ir.setBackgroundColor(0);
		}

		mPopupWindowSetting.dismiss();

	}

	/**
	 * Switches the live stream. It shows the progress bar, saves the last frame of the old stream,
	 * requests the new one and waits 500 ms. It then stores the choice in streamType and
	 * highlights pop_vga_fl for 1, pop_hd_fl for 0 or pop_1080p_fl for 2. isOneShow is re-armed,
	 * so the next monitor message 1 hides the progress bar.
	 */
	private void channelSel(int pos) {
		mProgressBar.show();
		mPopupWindowSetting.dismiss();

		lastsnap();

		CPPPPIPCChannelManagement.getInstance().StartPPPPLivestream(mDevUID, pos);
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		this.streamType = pos;

		if (streamType == 1) {

			pop_vga_fl.setBackgroundColor(getResources().getColor(R.color.blue));
			pop_hd_fl.setBackgroundColor(0);
			pop_1080p_fl.setBackgroundColor(0);
		} else if (streamType == 0) {

			pop_vga_fl.setBackgroundColor(0);
			pop_1080p_fl.setBackgroundColor(0);
			pop_hd_fl.setBackgroundColor(getResources().getColor(R.color.blue));
		} else if (streamType == 2) {

			pop_vga_fl.setBackgroundColor(0);
			pop_1080p_fl.setBackgroundColor(getResources()
					.getColor(R.color.blue));
			pop_hd_fl.setBackgroundColor(0);
		}
		isOneShow = true;
	}

	/**
	 * One click dispatcher, keyed by view id, for the title and bottom bars, the popups and the
	 * preset panel.
	 */
	@Override
	public void onClick(View v) {
		LogHelper.v("onTouch", "MotionEvent  onClick");

		switch (v.getId()) {
		// Full-screen toggle: from portrait it requests fixed landscape; from landscape it
		// requests portrait and then SENSOR. onConfigurationChanged rebuilds the layout in both
		// cases.
		case R.id.live_amplify_vertical_fl:
			System.gc();
			if (isHorizontal) {
				isHorizontal = false;
				LiveViewIPCActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				LiveViewIPCActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			} else if (isHorizontal == false) {
				isHorizontal = true;
				LiveViewIPCActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			break;
		case R.id.live_calendar_vertical_fl:
			// Event review needs a UID and goEventHandler. An sdTotal below 0 shows only the SD
			// dialog, exactly 0 shows the dialog and still opens the event list, and a value above
			// 0 opens the list directly.
			if (mDevUID != null && LiveViewIPCActivity.goEventHandler != null) {
				DeviceInfo devinfo = MainCameraFragment.getexistDevice(mDevUID);
				if (devinfo.sdTotal <= 0) {
					ToastUtils.showSDCardInfoDialog(this, null, devinfo);
					if (devinfo.sdTotal == 0) {
						goNext();
					}
				} else {
					goNext();
				}
			} else {
				showToast(R.string.ChaKanShiJianShiBai);
			}
			break;
		case R.id.live_regulate_vertical_fl:
			// The 1080p and HD checks run again here because mDevice was null when the popup was
			// first built.
			mPopupWindowSetting.showAtLocation(mView, Gravity.CENTER, 0, 0);

			if (mDevice != null) {
				if (mDevice.getFgSupport1080p() == 1) {
					pop_1080p_fl.setVisibility(View.VISIBLE);
				} else {
					pop_1080p_fl.setVisibility(View.GONE);
				}
			}

			if (mDevice != null) {
				if (mDevice.getFgNoSupport720P() == 0) {
					pop_hd_fl.setVisibility(View.VISIBLE);
				} else {
					pop_hd_fl.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.title:
			// Debug-only gesture: two title taps less than a second apart toggle isPTZAuto and
			// send PTZ control 6 if it was on, or 1 if it was off. Taps 600 ms apart send the
			// command; taps 1500 ms apart only restart the timer; a gap of exactly 1000 ms matches
			// neither branch.
			if (PreferenceUtil.getInstance().getBoolean("IS_DEBUG_MODEL", false)) {
				Date mDate = new Date();
				long time = mDate.getTime();
				if (time - mBackPressTime > 1000) {
					mBackPressTime = time;
				} else if ((time - mBackPressTime) < 1000) {
					int ptzControl = 1;
					if (isPTZAuto) {
						ptzControl = 6;
					} else {
						ptzControl = 1;
					}
					isPTZAuto = !isPTZAuto;
					CPPPPIPCChannelManagement.getInstance().setPTZControl(mDevice.UID,
							ptzControl);
				}
			}
			break;
		// Same as the back key: rotate back from landscape, otherwise quit.
		case R.id.left_ll:
			if (isHorizontal) {
				System.gc();
				isHorizontal = false;
				LiveViewIPCActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				LiveViewIPCActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			} else {
				quit();
			}
			break;
		case R.id.right_image2:
			// 设置预置位的逻辑
			setShowBasicPanel();
			
			break;
		case R.id.right_image:
			// 跳转到设置页
			EditCamera();
			break;
		case R.id.live_camera_fl:
			// Snapshot: takes the Monitor's current frame and hands it, with handler, to
			// SavePhoto. The lock on the bitmap makes other code that synchronizes on the same
			// object wait while it is saved.
			bitmap = monitor.getLastPlayingView();
			if (bitmap == null) {
				Toast.makeText(LiveViewIPCActivity.this, getText(R.string.PaiZhaoShiBai),
						Toast.LENGTH_SHORT).show();
				break;
			}
			synchronized (bitmap) {
				SavePhoto sp = new SavePhoto(bitmap,mDevice,this,handler);
				sp.savePhotoToSystem();
				System.gc();
			}
			break;
		case R.id.live_video_fl:
			// 录像
			saveVideo();
			break;
		// Sound toggle. Turning listening on also starts talking on full-duplex devices
		// (fgSupportAudioDuplex != 0) and stops a running talk on other devices. Turning it off
		// clears LastIsListen and, through StopAudio, ends talking as well.
		case R.id.live_sound_vertical_fl:
			// 声音
			if (IsmVoiceComeFromDev) {
				LastIsListen = false;
				StopAudio();
			} else {
				StartAudio();
				if (mDevice.getFgSupportAudioDuplex() != 0) {
					showToast(R.string.SheBeiZhiChiShuangGongDJ);
					StartTalk();
				} else {
					if (IsmVoiceGotoDev) {
						StopTalk();
					}
				}
			}
			setShowPlan();
			break;
		case R.id.live_loudspeaker_iv:
			// Loudspeaker tap: stopping a talk resumes listening when LastIsListen is set.
			// Starting a talk on a device with fgSupportAudioDuplex == 0 then calls StopAudio if
			// listening is on.
			if (IsmVoiceGotoDev) {
				StopTalk();
				if (LastIsListen) {
					StartAudio();
				}
			} else {
				StartTalk();
				if (mDevice.getFgSupportAudioDuplex() == 0) {
					if (IsmVoiceComeFromDev)
						StopAudio();
				}
			}
			setPlanShow();
			break;
		case R.id.add_preset_ll:
			// At most 10 presets: with 10 or more in the list, a toast is shown instead of the add
			// dialog.
			if(this.presetList.size()>=10){
				ToastUtils.showLong(this, getString(R.string.YuZhiWeiGeShuYiDSX));
			}else{
			showAddPresetDialog();
			}
			break;
		case R.id.pop_vga_fl:
			// A stream change is refused while recording, because startRecode fixed the video size
			// from streamType when recording began.
			if (recodeHelper != null && !recodeHelper.isRecording()) {
				channelSel(1);
			} else {
				showToast(R.string.ZhengZaiLuXiangZhongQingXTZLX);
			}
			break;
		case R.id.pop_hd_fl:
			if (recodeHelper != null && !recodeHelper.isRecording()) {
				channelSel(0);
			} else {
				showToast(R.string.ZhengZaiLuXiangZhongQingXTZLX);
			}
			break;
		case R.id.pop_1080p_fl:
			if (recodeHelper != null && !recodeHelper.isRecording()) {
				channelSel(2);
			} else {
				showToast(R.string.ZhengZaiLuXiangZhongQingXTZLX);
			}
			break;
		case R.id.pop_normal_fl:
			SetVideoFlip(0);
			break;
		case R.id.pop_rotate_fl:
			SetVideoFlip(1);
			break;
		case R.id.pop_mirror_fl:
			SetVideoFlip(2);
			break;
		case R.id.pop_mirror_rotate_fl:
			SetVideoFlip(3);
			break;
		// Day, night and auto send IR modes 2, 1 and 0. setIRmode then asks for the device info
		// again, and its reply re-applies the highlight through message 4692.
		case R.id.day_ir:
			setIRmode(2);
			SetIREnvironment(2);
			mPopupWindowSetting.dismiss();
			break;
		case R.id.night_ir:
			setIRmode(1);
			SetIREnvironment(1);
			mPopupWindowSetting.dismiss();
			break;
		case R.id.auto_pir:
			setIRmode(0);
			SetIREnvironment(0);
			mPopupWindowSetting.dismiss();
			break;
		case R.id.pop_indoor50_fl:
			SetViedoEnvironment(0);
			break;
		case R.id.pop_indoor60_fl:
			SetViedoEnvironment(1);
			break;
		case R.id.pop_outdoor_fl:
			SetViedoEnvironment(2);
			break;
		case R.id.popup_create_group_cancel_d:
			popupWindow_group_d.dismiss();
			break;
		case R.id.popup_create_group_create_d:
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			popupWindow_group_d.dismiss();
			break;
		case R.id.button_in_1:
			popupWindow_in.dismiss();
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			break;
		case R.id.button_in_2:
			popupWindow_in.dismiss();
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			break;
		}

	}
	/**
	 * Asks for a new preset name. An empty or whitespace-only name is refused, and so is a name of
	 * 32 or more bytes in the default charset: "Door" (4 bytes) passes, while 11 CJK characters
	 * (33 bytes in UTF-8) fail. A valid name is sent with index 0 and the dialog closes; the list
	 * reloads when callback_presetAddSuccess reports back.
	 */
	@SuppressWarnings("unused")
	private void showAddPresetDialog() {
		final Dialog mAlertDialog = new Dialog(this,R.style.preset_dialog);
		View view = mAlertDialog.getLayoutInflater().inflate(R.layout.item_preate_name_add, null);
		mAlertDialog.setContentView(view);
		final EditText preset_name_et = (EditText) view.findViewById(R.id.add_preset_name_et);
		TextView cancelView = (TextView) view.findViewById(R.id.name_change_cancel);
		TextView okView = (TextView) view.findViewById(R.id.name_change_ok);
		okView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String value = preset_name_et.getText().toString().trim();
				if(value==null||value.length()<=0){
					ToastUtils.showShort(LiveViewIPCActivity.this,getString(R.string.QingShuRuYuZhiWeiMC));
				}else{
					if(value!=null && value.getBytes().length>=32){	
						ToastUtils.showShort(LiveViewIPCActivity.this,getString(R.string.QingShuRuXiaoYu32GZJ));
					}else{
						CPPPPIPCChannelManagement.getInstance().addPreset(mDevUID, value, 0);
						mAlertDialog.dismiss();
					}
				}
			}
		});
		
		cancelView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});
		mAlertDialog.show();
	}
	
	/**
	 * Reuses one Dialog for every rename but inflates a fresh view each time, filled in with the
	 * old name. An unchanged name is refused first, then the same empty and 32-byte checks as for
	 * adding apply. The dialog stays open after sending; callback_presetReSuccess closes it on
	 * success.
	 */
	private void showReNamePresetDialog(final String oldName, final  int presetIndex) {
		if (mRenameDialog == null) {
			mRenameDialog = new Dialog(this, R.style.preset_dialog);
		}
		View view = mRenameDialog.getLayoutInflater().inflate(R.layout.item_preate_name_add,
				null);
		mRenameDialog.setContentView(view);
		mRenameDialog.setCanceledOnTouchOutside(false);
		final EditText preset_name_et = (EditText) view
				.findViewById(R.id.add_preset_name_et);
		TextView cancelView = (TextView) view
				.findViewById(R.id.name_change_cancel);
		TextView okView = (TextView) view.findViewById(R.id.name_change_ok);
		preset_name_et.setText(oldName);
		okView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String value = preset_name_et.getText().toString().trim();
				if (oldName.equals(value)) {
					ToastUtils.showShort(LiveViewIPCActivity.this,
							getString(R.string.YuZhiWeiMingChengZhongF));
				} else {
					if (value == null || value.length() <= 0) {
						ToastUtils.showShort(LiveViewIPCActivity.this,
								getString(R.string.QingShuRuYuZhiWeiMC));
					} else {
						if (value != null
								&& value.getBytes().length >= 32) {
							ToastUtils.showShort(
									LiveViewIPCActivity.this,
									getString(R.string.QingShuRuXiaoYu32GZJ));
						} else {
							CPPPPIPCChannelManagement.getInstance().rePreset(mDevUID, value,presetIndex);
						}
					}
				}
			}
		});

		cancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mRenameDialog.dismiss();
			}
		});
		mRenameDialog.show();
	}

	/**
	 * Opens the PresetControlPanelDialog only after a completed list fetch, creating it once with
	 * presetList; otherwise it shows YuZhiWeiLieBiaoHuoQZ.
	 */
	private void showPresetPanel() {
		if (isGetPresetListSuccess) {
			if (mPresetControlDialog == null) {
				mPresetControlDialog = new PresetControlPanelDialog(
						LiveViewIPCActivity.this, mPresetControl,
						presetList);
			}
			mPresetControlDialog.show();
		} else {
			showToast(R.string.YuZhiWeiLieBiaoHuoQZ);
		}
	}

	/**
	 * Sends the IR mode, closes popupWindow_in, waits 500 ms and asks for the advanced device info
	 * again, so the highlight follows the value the device reports.
	 */
	private void setIRmode(int mode) {
		CPPPPIPCChannelManagement.getInstance().SetIRParam(mDevUID, mode);
		popupWindow_in.dismiss();
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		CPPPPIPCChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(mDevUID);
	}

	/**
	 * Bridge from PresetControlPanelDialog to the channel manager: each action is forwarded for
	 * mDevUID, and the results come back through the preset callbacks below.
	 */
	PresetControlPanelDialog.PresetControl mPresetControl = new PresetControlPanelDialog.PresetControl() {

		@Override
		public void addPreset(String name) {
			CPPPPIPCChannelManagement.getInstance().addPreset(mDevUID, name, 0);
		}

		@Override
		public void refreshPresetList() {
			CPPPPIPCChannelManagement.getInstance().getPresetList(mDevUID);
		}

		@Override
		public void goPreset(int cruiseIndex) {
			CPPPPIPCChannelManagement.getInstance().goPreset(mDevUID, cruiseIndex);
		}

		@Override
		public void delOnePreset(int cruiseIndex) {
			CPPPPIPCChannelManagement.getInstance().delPresetOne(mDevUID, cruiseIndex);

		}

	};

	/**
	 * Binds the widgets common to both layouts and registers their click listeners; it runs after
	 * every setContentView. It shows the current recording state on the record icon and label, and
	 * reattaches the Monitor to the stored snapshot when both exist.
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.selector_back_img);
		title = (TextView) findViewById(R.id.title);
		rightIco = (ImageView) findViewById(R.id.right_image);
		rightIco.setImageResource(R.drawable.selector_live_setting_img);
		back.setVisibility(View.VISIBLE);
		rightIco.setVisibility(View.VISIBLE);
		// The title starts from the dev_nickName extra; onResume later replaces it with
		// mDevice.nickName when that is set.
		title.setText(this.getIntent().getExtras().getString("dev_nickName"));
		title.setOnClickListener(this);
		full_screen_iv = (ImageView) findViewById(R.id.full_screen_iv);// 全屏

		findViewById(R.id.left_ll).setOnClickListener(this);
		rightIco.setOnClickListener(this);

		voice_state = (ImageView) findViewById(R.id.voice_state);

		// voice_state's drawable must be an AnimationDrawable for this cast; it is started on
		// every pre-draw pass, and returning true lets drawing go on.
		if (voice_state != null) {
			final AnimationDrawable anim = (AnimationDrawable) voice_state
					.getDrawable();
			ViewTreeObserver.OnPreDrawListener mPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					anim.start();
					return true;
				}
			};
			voice_state.getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);
		}

		live_sound_vertical_iv = (ImageView) findViewById(R.id.live_sound_vertical_iv);// 声音
		live_video_iv = (ImageView) findViewById(R.id.live_video_iv);// 录像
		live_loudspeaker_iv = (Button) findViewById(R.id.live_loudspeaker_iv);// 喊话
		if (isHorizontal) {
			full_screen_iv
					.setBackgroundResource(R.drawable.selector_live_amplify_horizontal_img);
		} else if (isHorizontal == false) {
			full_screen_iv
					.setBackgroundResource(R.drawable.selector_live_amplify_vertical_img);
		}
		// setSpeaking needs live_loudspeaker_iv, which is bound just above.
		setSpeaking();

		// 分辨率
		findViewById(R.id.live_regulate_vertical_fl).setOnClickListener(this);
		// 事件回看
		findViewById(R.id.live_calendar_vertical_fl).setOnClickListener(this);
		// 语音
		findViewById(R.id.live_sound_vertical_fl).setOnClickListener(this);
		// 全屏
		findViewById(R.id.live_amplify_vertical_fl).setOnClickListener(this);
		// 抓拍
		findViewById(R.id.live_camera_fl).setOnClickListener(this);
		// 录像
		findViewById(R.id.live_video_fl).setOnClickListener(this);

		text_relay = (TextView) findViewById(R.id.text_relay);
		text_relay.setVisibility(View.GONE);

		// recodeHelper lives as long as the activity, so a recording started in one orientation is
		// shown again after the layout is rebuilt.
		if (recodeHelper != null && recodeHelper.isRecording()) {
			((TextView) findViewById(R.id.text_recording))
					.setVisibility(View.VISIBLE);
			live_video_iv
					.setBackgroundResource(R.drawable.live_downbar_icon_recorder_press);
		} else {
			((TextView) findViewById(R.id.text_recording))
					.setVisibility(View.GONE);
			live_video_iv
					.setBackgroundResource(R.drawable.live_downbar_icon_recorder);
		}

		if (monitor != null && null != mDevice) {
			monitor.attachCamera(mDevice.getSnapshot());
		}

		isOneShow = true;
	}

	/**
	 * gate 1 gives both buttons the button_selectored background; any other value gives them
	 * button_selector.
	 */
	private void setbtnbackground(int gate, Button btn1, Button btn2) {

		switch (gate) {
		case 1:
			btn1.setBackgroundResource(R.drawable.button_selectored);
			btn2.setBackgroundResource(R.drawable.button_selectored);
			break;
		default:
			btn1.setBackgroundResource(R.drawable.button_selector);
			btn2.setBackgroundResource(R.drawable.button_selector);
			break;
		}

	}

	/**
	 * Opens DeviceIpcSettingActivity with the device's ids, credentials and channel. Request code
	 * 2 lets onActivityResult close this screen when the settings screen returns 3.
	 */
	private void EditCamera() {

		Intent intent = new Intent();
		Bundle bd = new Bundle();
		bd.putLong("db_id", mDevice.DBID);
		bd.putString("dev_uuid", mDevice.UUID);
		bd.putString("dev_uid", mDevice.UID);
		bd.putString("view_acc", mDevice.viewAccount);
		bd.putString("view_pwd", mDevice.viewPassword);
		bd.putString("dev_nickName", mDevice.nickName);
		bd.putInt("camera_channel", mDevice.channelIndex);
		bd.putInt("camera_public", mDevice.isPublic ? 1 : 0);

		intent.putExtras(bd);
		intent.putExtra("liveViewGoSetting", true);

		intent.setClass(LiveViewIPCActivity.this, DeviceIpcSettingActivity.class);
		startActivityForResult(intent, 2);
	}

	// 喊话按钮：松开时结束长按对讲，手势交给 mGestureDetector 处理
	private void setSpeaking() {
		// A long press starts hold-to-talk in MyGestureListener; the ACTION_UP check below ends it
		// and resumes listening if listening was on before. Returning the detector's result passes
		// every event to the detector.
		live_loudspeaker_iv.setLongClickable(true);
		live_loudspeaker_iv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (isLongPress) {
						LogHelper.v("setOnTouchListener", "DOWN -----------------------");
						StopTalk();
						if (oldListening) {
							StartAudio();
						}
						isLongPress = false;
					}
				}

				return mGestureDetector.onTouchEvent(event);
			}
		});

	}

	private static final int ECHO_CONTROL_AUDIO_TALK = 0;
	private static final int ECHO_CONTROL_AUDIO = 1;
	private static final int ECHO_CONTROL_TALK = 2;

	/**
	 * Playback data from AudioPlayer2 goes to the encoder only while talking. If the encoder is
	 * null, a new one is created and this chunk is dropped.
	 */
	@Override
	public void AudioEchoData(byte[] data, int len) {

		if (audioEncoder != null) {

			if (IsmVoiceGotoDev) {
				audioEncoder.callBackAudioData(data, len);
			}
		} else {
			audioEncoder = new AudioEncoder(this);
		}

	}

	/**
	 * Queues received camera audio for playback. Only while this activity is the running one and
	 * the player is playing does each chunk become an AudioPacket stamped with
	 * AUDIO_BUFFER_START_CODE and its length. The data array is stored by reference.
	 */
	@Override
	public void callBackAudioData(byte[] data, int length, int codec, long timestamp) {
		if (MainCameraFragment.getRunningActivityName(this.getClass
				().getSimpleName())) {
			if (audioPlayer != null && audioPlayer.isPlaying()) {
				if (AudioBuffer != null && audioPlayer != null
						&& audioPlayer.isPlaying()) {
					AudioFrameInfo frameInfo = new AudioFrameInfo();
					AudioPacket packet = new AudioPacket();
					frameInfo.dataLength = length;
					frameInfo.startCode = AUDIO_BUFFER_START_CODE;
					packet.frameInfo = frameInfo;
					packet.data = data;
					AudioBuffer.addData(packet);
				}
			}
		}
	}

	@Override
	public void callBackCameraParamNotify(String did, int type, int param1,
			int param2, int param3, int param4, int param5, int param6) {

	}

	/**
	 * Passes each video frame straight to the Monitor's decoder, so monitor must be bound before
	 * the stream starts, which the layout setups do before initData.
	 */
	@Override
	public void callBackH264Data(String did, byte[] data, int videoWidth, int videoHeight,
			int frameType, int size, int channel, AVFrame frame) {
		monitor.decoderVideoDataOpenGL(did, data, videoWidth, videoHeight, 0, 0, 0, frame);
	}

	@Override
	public void PlayDataTime(long time) {

	}

	@Override
	public void callBaceVideoData(String did, byte[] data, int type,
			int size, int width, int height, int timestamp) {

	}

	/**
	 * Gesture handling for the loudspeaker button, attached through setSpeaking.
	 */
	public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		private Context mContext;

		MyGestureListener(Context con) {
			mContext = con;
		}

		@Override
		public boolean onDown(MotionEvent mo) {
			LogHelper.v("setOnTouchListener", "DOWN " + mo.getAction());
			return false;
		}

		@Override
		public void onShowPress(MotionEvent mo) {
			LogHelper.v("setOnTouchListener", "SHOW " + mo.getAction());
		}

		/**
		 * On full-duplex devices a single tap starts or stops talking and listening together; on
		 * other devices taps do nothing.
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent mo) {
			LogHelper.v("setOnTouchListener", "SINGLE UP " + mo.getAction());
			if (mDevice.getFgSupportAudioDuplex() != 0) {
				if (IsmVoiceComeFromDev == false) {
					StartTalk();
					StartAudio();
				} else {
					StopTalk();
					StopAudio();
				}
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			LogHelper.v("setOnTouchListener", "SCROLL " + e2.getAction());
			return false;
		}

		/**
		 * A long press starts hold-to-talk; oldListening records whether listening was on, so
		 * ACTION_UP can restore it. If listening is off on a full-duplex device, listening starts
		 * as well.
		 */
		@Override
		public void onLongPress(MotionEvent mo) {
			LogHelper.v("setOnTouchListener", "LONG " + mo.getAction());

			isLongPress = true;
			oldListening = IsmVoiceComeFromDev;
			if (IsmVoiceComeFromDev) {
				StartTalk();
			} else {
				if (IsmVoiceComeFromDev == false) {
					if (mDevice.getFgSupportAudioDuplex() != 0) {
						showToast(R.string.SheBeiZhiChiShuangGongDJ);
						StartAudio();
					}
					StartTalk();
				}
			}
		}

		@Override
		public boolean onFling(MotionEvent e1,
				MotionEvent e2, float velocityX,
				float velocityY) {
			LogHelper.v("setOnTouchListener", "FLING " + e2.getAction());
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent mo) {
			LogHelper.v("setOnTouchListener", "DOUBLE " + mo.getAction());
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent mo) {
			LogHelper.v("setOnTouchListener", "DOUBLE EVENT " + mo.getAction());
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent mo) {
			LogHelper.v("setOnTouchListener", "SINGLE CONF " + mo.getAction());
			return false;
		}
	}

	/**
	 * Forwards session status for this device, with the UID compared ignoring case, to handler as
	 * what = msgType with param in the bundle, and resets StartisIFrame.
	 */
	@Override
	public void callBackMessageNotify(String did, int msgType, int param) {
		if (MainCameraFragment.getRunningActivityName(this.getClass()
				.getSimpleName())) {
			if (did != null && did.equalsIgnoreCase(mDevUID)) {
				LogHelper.v("test","liveview  callBackMessageNotify  msgType＝" + msgType
								+ "   param＝" + param + "  did:" + did);
				Bundle bd = new Bundle();
				bd.putInt("param", param);
				Message msg = new Message();
				msg.what = msgType;
				msg.setData(bd);
				StartisIFrame = false;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Posts the result under what = paramType, so the handler case with that number (for example
	 * 4690) processes it.
	 */
	@Override
	public void callBackSetSystemParamsResult(String did, int paramType,
			int result) {

		if (MainCameraFragment.getRunningActivityName(this.getClass()
				.getSimpleName())) {
			if (did.equals(mDevUID)) {
				Bundle bd = new Bundle();

				bd.putInt("Result", result);
				Message msg = new Message();
				msg.what = paramType;
				msg.setData(bd);
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void callBackCameraParamInfo(String did, String flags,
			String ver_sw, int ver_al, int st, int camera, int automatically,
			int ircut, int power, int update_result, int mdEnable, int sens,
			int ae_compensation, int contrast, int brightness) {

	}

	@Override
	public void callBackGetSystemParamsResult(String did, int paramType,
			int result) {
		if (MainCameraFragment.getRunningActivityName(this.getClass()
				.getSimpleName())) {
			LogHelper.i("IOTCamera", "xiao callBackGetSystemParamsResult did =" + did
					+ "  mDevUID =" + mDevUID + "   paramType =" + paramType + "   result =" + result);
			if (did.equals(mDevUID)) {
				Bundle bd = new Bundle();
				bd.putInt("Result", result);
				Message msg = new Message();
				msg.what = paramType;
				msg.setData(bd);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Main device info reply, taken only while this activity is running and the UID matches. It
	 * stores everything on mDevice, copies the values this screen shows into fields, and posts 961
	 * to redraw and 4692 with JC_cusreslution to highlight the IR choice.
	 */
	@Override
	public void callBackCameraAdvanceInfo(String strDID, String strDeviceName,
			String strDeviceModel, int JC_ChannelCount, int JC_ChannelState,
			int JC_SDCardTotal, int JC_SDCardFree, int JC_ChannelProperty, int JC_DevVersion,
			int JC_videoflips, int JC_envmode, int JC_motionsensitivity, int JC_alarmmode,
			int JC_recordmode, int JC_audioCodec, int JC_max_play_prev_channel, int JC_cusreslution,
			int JC_spvalue, int JC_micvalue, int JC_volumevalue, int JC_WakeUpMode,
			int JC_dormancy_mode, int JC_IrLedEnable, int JC_SupportRemotePhoto, int JC_TimeZone,
			int JC_fgFlickerFrequency, int JC_ExtendValue, int JC_ExtendValue2, int JC_Capability,
			byte[] JC_bReserved, String JC_strProvider, String JC_strHwVersion,
			String JC_strManuLnformation, String JC_strSerialNum, String JC_strDnsAdress, int JC_barm) {
		if (MainCameraFragment.getRunningActivityName(this.getClass().getSimpleName())
				&& strDID.equals(mDevUID)) {
			// The last argument, JC_bReserved[75] >>> 1 & 1, parses as (b >>> 1) & 1, which is bit
			// 1: a byte of 6 (binary 110) yields 1 and a byte of 5 (binary 101) yields 0.
			mDevice.setSettingParam(strDeviceName, strDeviceModel,
					JC_ChannelCount, JC_SDCardTotal,
					JC_SDCardFree, JC_ChannelProperty,
					JC_DevVersion, JC_videoflips,
					JC_envmode, JC_motionsensitivity,
					JC_alarmmode, JC_recordmode,
					JC_audioCodec, JC_max_play_prev_channel,
					JC_cusreslution, JC_spvalue,
					JC_micvalue, JC_volumevalue,
					JC_WakeUpMode, JC_dormancy_mode,
					JC_IrLedEnable, JC_SupportRemotePhoto, JC_TimeZone, JC_fgFlickerFrequency,
					JC_ExtendValue, JC_ExtendValue2, JC_Capability,
					JC_bReserved, JC_strProvider,
					JC_strHwVersion, JC_strManuLnformation,
					JC_strSerialNum, JC_strDnsAdress,
					JC_barm, JC_bReserved[75] >>> 1 & 1);
			// Reads bytes 105, 106 and 107 and a little-endian int at offset 172, so JC_bReserved
			// must hold at least 176 bytes.
			mDevice.SetCapability(JC_Capability, JC_bReserved[105]);
			mDevice.SetCapability106(JC_bReserved[106]);
			mDevice.SetCapability107(JC_bReserved[107]);
			mDevice.SetCapability2(Packet.byteArrayToInt_Little(JC_bReserved, 172));

			videoflips = JC_videoflips;
			envmode = JC_envmode;
			motionsensitivity = JC_motionsensitivity;
			alarmmode = JC_alarmmode;
			recordmode = JC_recordmode;
			audioCodec = JC_audioCodec;
			sdtotal = JC_SDCardTotal;
			sdfree = JC_SDCardFree;
			spvalue = JC_spvalue;
			micvalue = JC_micvalue;
			handler.sendEmptyMessage(961);
			DeviceInfo getexistDevice = MainCameraFragment.getexistDevice(strDID);
			// Also updates the audio codec on the shared device entry and on the encoder, so talk
			// audio uses the codec the device reports.
			getexistDevice.setAudioCodec(JC_audioCodec);
			if (audioEncoder != null) {
				audioEncoder.setAudioCodec(mDevice, JC_audioCodec);
			}
			LogHelper.v("test", "callBackCameraAdvanceInfo audioCodec=" + JC_audioCodec);
			if (strDID.equals(mDevUID)) {
				Bundle bd = new Bundle();
				bd.putInt("Result", JC_cusreslution);
				Message msg = new Message();
				msg.what = 4692;
				msg.setData(bd);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Microphone PCM from AudioEncoder goes to the device only while talking and only when len is
	 * positive.
	 */
	@Override
	public void AudioRecordData(byte[] pcmdata, int len, int channels) {

		if (IsmVoiceGotoDev) {
			if (len > 0) {
				CPPPPIPCChannelManagement.getInstance().PPPPTalkAudioData(mDevUID,
						pcmdata, len, channels);
			}
		}
	}

	/**
	 * Stops and saves a running recording; used from onDestroy and from the crash path. Errors are
	 * printed and ignored.
	 */
	private void saveVideoByException() {
		try {
			if (recodeHelper.isRecording()) {
				stopRecode(this.streamType, true);
				Toast.makeText(this, getText(R.string.LuXiangYiBaoCunDaoWDXC),
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Record toggle: starts or stops recording and updates the label, the icon and the toast to
	 * match.
	 */
	private void saveVideo() {
		try {

			boolean b = recodeHelper.isRecording();

			if (!b) {
				startRecode(this.streamType, true);
				((TextView) findViewById(R.id.text_recording))
						.setVisibility(View.VISIBLE);
				Toast.makeText(this, getText(R.string.LuXiangZhong),
						Toast.LENGTH_LONG).show();
				live_video_iv
						.setBackgroundResource(R.drawable.live_downbar_icon_recorder_press);
			} else {
				stopRecode(this.streamType, true);
				Toast.makeText(this, getText(R.string.LuXiangYiBaoCunDaoWDXC),
						Toast.LENGTH_LONG).show();
				((TextView) findViewById(R.id.text_recording))
						.setVisibility(View.GONE);
				live_video_iv
						.setBackgroundResource(R.drawable.live_downbar_icon_recorder);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Timestamp for recording file names in the pattern yyyy-MM-dd_HH_mm_ss, which contains no
	 * colons or spaces.
	 */
	private String getDateTime() {
		Date currentTime = new Date();
		SimpleDateFormat name = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
		String strDate = name.format(currentTime);
		LogHelper.d("tag", "record strDate:" + strDate);
		return strDate;
	}

	/**
	 * Starts an MP4 recording in PHOTO_SAVE_URL/<uid>/, named by getDateTime. Listening is turned
	 * on first if it is off. The frame size comes from streamType (0 gives 1280x720, 1 gives
	 * 640x360, 2 gives 1920x1080) at 15 fps, and the helper is registered with the channel manager
	 * before recording starts.
	 */
	public void startRecode(int streamType, boolean isNeedBitmap) {
		File dir = new File(UbiaApplication.PHOTO_SAVE_URL + mDevUID +
				"/");
		if (recodeHelper != null) {
			if (!recodeHelper.isRecording()) {// 录像中 无法调用
				if (!dir.exists()) {
					dir.mkdirs();
				}
				LogHelper.i("Thread", "=== recodeHelper StartRecode;===");
				if (!recodeHelper.isRecording()) {
					if (!IsmVoiceComeFromDev) {
						StartAudio();
					}
					String string = getDateTime();
					VideoInfo info = new VideoInfo();
					if (streamType == 0) {
						info.videoWidth = 1280;
						info.videoHeight = 720;
					} else if (streamType == 1) {
						info.videoWidth = 640;
						info.videoHeight = 360;
					} else if (streamType == 2) {
						info.videoWidth = 1920;
						info.videoHeight = 1080;
					}
					info.fps = 15;
					CPPPPIPCChannelManagement.getInstance().setRecodeHelper(
							mDevUID, recodeHelper);
					recodeHelper.startRecording(dir.getAbsolutePath() + "/" + string + ".mp4", info, null);
					LogHelper.e("Thread", "=== recodeHelper recodeHelper.startRecord==");
				}
			}
		}
		StartisIFrame = false;
	}

	/**
	 * Finalises the file, resets the helper so it can record again, and turns listening off
	 * through StopAudio, which also stops talking.
	 */
	public void stopRecode(int streamType, boolean isNeedBitmap) {
		StartisIFrame = false;
		recodeHelper.stopRecord(this);
		recodeHelper.reset();
		StopAudio();
	}

	/* ***************************抓拍和录像*********************************** */

	@Override
	public void callBackGetWIFIList(String did, byte[] wifiList, int i) {
		// Wraps a non-empty list as "data" in a message with what 833; an empty array sends
		// nothing.
		LogHelper.v("test", "liveview  callBackGetWIFIList");
		if (wifiList.length > 0) {
			Bundle bd = new Bundle();
			bd.putByteArray("data", wifiList);
			Message msg = new Message();
			msg.what = 833;
			msg.setData(bd);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void callBackRecordFileSearchResult(String did, byte[] fileData,
			int count, long fileSize, int year, int month, int day, int channel) {

	}

	@Override
	public void callBack_PlayBackControlResult(String did, int command, int result) {

	}

	@Override
	public void callBack_PushEventData(String did, byte[] data, int eventType,
			int year, int month, int day, int hour, int minute, int second,
			int channel) {

	}

	/**
	 * Called once per preset and then once with End set. While isThisGetList is open, each entry
	 * is posted as message 2; the End call marks the fetch complete, posts 997 and closes the
	 * gate, so later lists are ignored until the next request.
	 */
	@Override
	public void Callback_GetPresetList(String presetName, int presetIndex,
			boolean End) {
		if (isThisGetList) {
			if (End) {
				// 结束了
				isGetPresetListSuccess = true;
				presetHandle.sendEmptyMessage(997);
				isThisGetList = false;
			} else {
				Message msg = new Message();
				msg.what = 2;
				Bundle bd = new Bundle();
				bd.putString("presetName", presetName);
				bd.putInt("presetIndex", presetIndex);
				msg.setData(bd);
				presetHandle.sendMessage(msg);
			}
		}
	}

	/**
	 * On success the panel dialog is updated and closed, and message 999 reloads the list after
	 * 300 ms; on failure, message 1000 shows the error after 100 ms.
	 */
	@Override
	public void callback_presetAddSuccess(boolean isSuccess) {
		// 预置位添加成功
		if (isSuccess) {
			if (mPresetControlDialog != null) {
				mPresetControlDialog.changeAddStatus();
				mPresetControlDialog.dismiss();
			}
			presetHandle.sendEmptyMessageDelayed(999, 300);
		} else {
			// 预置位添加失败
			presetHandle.sendEmptyMessageDelayed(1000, 100);
		}
	}

	/**
	 * Same pattern for deletes: success closes the panel dialog and posts 998 after 300 ms, and
	 * failure posts 1000.
	 */
	@Override
	public void callback_presetDelOneSuccess(boolean isSuccess) {
		// 删除预置位
		if (isSuccess) {
			if (mPresetControlDialog != null) {
				mPresetControlDialog.dismiss();
			}
			presetHandle.sendEmptyMessageDelayed(998, 300);
		} else {
			presetHandle.sendEmptyMessageDelayed(1000, 100);
		}
	}

	@Override
	public void CallBack_CameraCapabilityInfo(String did, String JC_DevType,
			String JC_DevProVider, int JC_FgSupportPir, int JC_FgSupportRF,
			int JC_FgSupportMotor, int JC_DevTypeCode, int JC_FgSupportBT,
			int JC_FgIrLedUseArrayLed, int JC_FgUseAudioAmpSw, int JC_FgIrcutLineInverse, int JC_FgIrcutDrvUseAmp,
			int JC_fgIrcutDetectInverse, int JC_fgDsaCtrlMotor, int JC_fgNoGlobalDefense,
			int JC_fgUseDsa, int JC_fgUartRecvEn, int JC_fgUserSettingAr0130Type,
			int JC_fgCmosResetDirNormal, int JC_fgSupportZibeeMode, int JC_fgSupportLedState,
			int JC_fgSupportADCkeyDoor, int JC_fgSupportPreset, int JC_fgSupportLedSwitch,
			int JC_fgSupportAudioDuplex, int JC_cusResulotion, int JC_fgSupport1080p, int bVer,
			int JC_fgExtend, int JC_fgExtend2) {
		LogHelper.d("ddd", "CallBack_CameraCapabilityInfo =   ,jcDevType = "
				+ JC_DevType + "  ,did = " + did + "  ,jcDevType = " + JC_DevType + "  ,jcProvider = " + JC_DevProVider
				+ "  ,fgSupportPir = " + JC_FgSupportPir
				+ "  ,fgSupportRF = " + JC_FgSupportRF + "  ,fgSupportMotor = " + JC_FgSupportMotor
				+ "  ,jcDevType = " + JC_DevTypeCode + "  ,fgSupportBt = " + JC_FgSupportBT
				+ "  ,fgIrLedUseArrayLed = " + JC_FgIrLedUseArrayLed + "  ,fgUseAudioAmpSw = " + JC_FgUseAudioAmpSw
				+ "  ,fgIrcutLineInverse = " + JC_FgIrcutLineInverse + "  ,fgIrcutDrvUseAmp = " + JC_FgIrcutDrvUseAmp
				+ "  ,fgIrcutDetectInverse = " + JC_fgIrcutDetectInverse + "  ,fgDsaCtrlMotor = " + JC_fgDsaCtrlMotor
				+ "  ,fgNoGlobalDefense = " + JC_fgNoGlobalDefense
				+ "  ,fgUseDsa = " + JC_fgUseDsa + "  ,fgUartRecvEn = " + JC_fgUartRecvEn
				+ "  ,fgUserSettingAr0130Type = " + JC_fgUserSettingAr0130Type
				+ "  ,fgCmosResetDirNormal = " + JC_fgCmosResetDirNormal
				+ "  ,fgSupportZibeeMode = " + JC_fgSupportZibeeMode
				+ "  ,fgSupportPreset = " + JC_fgSupportPreset
				+ "  ,bVer = " + bVer
				+ "====fgSupportMotion=");
		// Records preset support and queues the preset reset 995, unless dealData has already done
		// so for this resume.
		isSupportPreset = JC_fgSupportPreset == 1 ? true : false;
		if (isFristGetPresetList) {
			presetHandle.sendEmptyMessageDelayed(995, 100);
			isFristGetPresetList = false;
		}
	}

	@Override
	public void callBack433Data(String did, byte[] data,
			int type, int code, int index, int status, int param1, int param2, int param3) {

	}

	/**
	 * On success the rename dialog closes and message 996 runs after 100 ms; on failure message
	 * 1000 runs.
	 */
	@Override
	public void callback_presetReSuccess(boolean isSuccess) {
		// 修改预置位
		if (isSuccess) {
			if (mRenameDialog != null) {
				mRenameDialog.dismiss();
			}
			presetHandle.sendEmptyMessageDelayed(996, 100);
		} else {
			presetHandle.sendEmptyMessageDelayed(1000, 100);
		}
	}

	@Override
	public void callback_GetPresetGuradsInfo(String did, String name,
			int index, int guardIndex, int status) {

	}

	@Override
	public void CallBack_Get_Updatefileinfo(String did, UpdateType updateType) {

	}

	@Override
	public void CallBackGetWIFIList(String strDID, byte[] wifiList, int wifiCount) {
	}

	@Override
	public void CallBack_GetRecordTimeWeekResult(String strDID, byte[] info,
			int channel) {
	}

	@Override
	public void CallBackCameraAdvanceInfo(String strDID, String strDeviceName,
			String strDeviceModel, int JC_ChannelCount, int JC_ChannelState,
			int JC_SDCardTotal, int JC_SDCardFree, int JC_ChannelProperty, int JC_DevVersion,
			int JC_videoflips, int JC_envmode, int JC_motionsensitivity, int JC_alarmmode,
			int JC_recordmode, int JC_audioCodec, int JC_max_play_prev_channel, int JC_cusreslution,
			int JC_spvalue, int JC_micvalue, int JC_volumevalue, int JC_WakeUpMode,
			int JC_dormancy_mode, int JC_IrLedEnable, int JC_SupportRemotePhoto, int JC_TimeZone,
			int JC_fgFlickerFrequency, int JC_ExtendValue, int JC_ExtendValue2, int JC_Capability,
			byte[] JC_bReserved, String JC_strProvider, String JC_strHwVersion,
			String JC_strManuLnformation, String JC_strSerialNum, String JC_strDnsAdress, int JC_barm) {
	}

	@Override
	public void getNvrDeviceInfoCallback(String did, String name, String model,
			String version, String serial, String mac, String ip, byte[] data) {

	}

	@Override
	public void callBackIpcAllConfiguration(boolean isSuccess) {

	}

	@Override
	public void callBackGetNvrDiskInfo(NvrDiskInfo nvrDiskinfo) {

	}

	/**
	 * Posts 1112 with the result in arg1, the signal in arg2 and the UID in obj.
	 */
	@Override
	public void getWifiState(String did, int result, int signal) {
		Message msg = new Message();
		msg.what = 1112;
		msg.obj = did;
		msg.arg1 = result;
		msg.arg2 = signal;
		handler.sendMessage(msg);
	}

	/**
	 * Negative codes mean the stream failed to start: the first one shows the tip registered for
	 * that code, if there is one. Both outcomes set IsPlayReceiver, so later failures show
	 * nothing.
	 */
	@Override
	public void playStartError(final int error) {
		LogHelper.d("tip", "error Code = " + error);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (error < 0) { // 取流失败
					if (!IsPlayReceiver) {
						String errorTipByErrorCode = ErrorCodeRegisterControl
								.getErrorTipByErrorCode(error);
						if (errorTipByErrorCode != null) {
							ToastUtils.showLong(LiveViewIPCActivity.this,errorTipByErrorCode);
						}
					}
					IsPlayReceiver = true;
				} else {// 取流成功
					IsPlayReceiver = true;
				}
			}
		});
	}

	@Override
	public void CallBack_ProcessEventSensorReport(String did, byte[] data,
			int type, int code, int index, int status, int param1, int param2, int param3) {

	}

	@Override
	public void CallBack_SetMICParamCallback(String did, int result, int value) {

	}

	@Override
	public void CallBack_SetSpeakParamCallback(String did, int result, int value) {

	}

	@Override
	public void CallBack_SetTimeZoneParamCallback(String did, int result,
			int value) {

	}

	@Override
	public void CallBack_SetIRParamCallback(String did, int result, int value) {

	}

	@Override
	public void CallBack_SetIRLedParamCallback(String did, int result, int value) {

	}

	@Override
	public void CallBack_SetPIRParamCallback(String did, int result, int value) {

	}

	@Override
	public void CallBack_SetMotiondetectParamCallback(String did, int result,
			int value) {

	}

	@Override
	public void CallBack_SetAlarmModeParamCallback(String did, int result,
			int value) {

	}

	@Override
	public void CallBack_SetRecordTypeParamCallback(String did, int result,
			int value) {

	}

	@Override
	public void CallBack_SetVideoModeParamCallback(String did, int result,
			int value) {

	}

	@Override
	public void CallBack_SetEnvironmentModeParamCallback(String did, int result,
			int value) {

	}

	@Override
	public void CallBack_SetOSDItemParamCallback(String did, int result, int value) {

	}

	@Override
	public void CallBack_SetNewPasswordParamCallback(String did, int result,
			int value) {

	}

	@Override
	public void CallBack_SetWifiParamCallback(String did, int result, int value) {

	}

	// 格式化SD卡的回调函数
	@Override
	public void CallBack_SetFormatSDParamCallback(String did, final int result,
			int value) {
		// Result 0 marks formatting as started for the whole app and asks for fresh device info so
		// the SD figures update; any other result shows GeShiHuaShiBai.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (result == 0) {
					showToast(R.string.GeShiHuaZhong);
					MainCameraFragment.setFormattingSD(true);
					if (mDevice != null) {
						CPPPPIPCChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(mDevice.UID);
					}
				} else {
					showToast(R.string.GeShiHuaShiBai);
				}
			}
		});

	}

	@Override
	public void CallBack_SetSensorAddPreset(boolean isSuccess) {

	}

	@Override
	public void CallBack_DelSensorToPreset(boolean isSuccess) {

	}

	private PopupWindow popWindow;

	/**
	 * Picks one of five dialog variants from the first positive entry among result[2] to
	 * result[6], checked in that order; if none is positive, it opens the event list directly.
	 * result must have at least 7 entries.
	 */
	public void showSDCardInfoDialog(final int[] result) {
		View toastView = LayoutInflater.from(this).inflate(
				R.layout.dialog_device_del_sd, null);
		popWindow = new PopupWindow(toastView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, true);
		TextView text_title = ((TextView) toastView.findViewById(R.id.text_title));
		TextView cancel = ((TextView) toastView
				.findViewById(R.id.comfirm_del_device_cancel));
		ImageView line = (ImageView) toastView.findViewById(R.id.separator);
		TextView comfirm = ((TextView) toastView
				.findViewById(R.id.comfirm_del_device_comfirm));
		TextView content = ((TextView) toastView
				.findViewById(R.id.comfirm_del_device_content));
		TextView content2 = ((TextView) toastView
				.findViewById(R.id.comfirm_del_device_content2));
		TextView content3 = ((TextView) toastView
				.findViewById(R.id.comfirm_del_device_content3));
		TextView content4 = ((TextView) toastView
				.findViewById(R.id.comfirm_del_device_content4));
		TextView comfirm2 = ((TextView) toastView
				.findViewById(R.id.sd_comfirm));
		toastView.findViewById(R.id.tran_iv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
		comfirm2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The single confirm button goes on to the event list only when result[6] is
				// positive, whichever variant is showing.
				if (result[6] > 0) {
					goNext();
				}
				popWindow.dismiss();
			}

		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}

		});
		comfirm.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (MainCameraFragment.FormattingSD) {
							showToast(R.string.GeShiHuaZhong);
						} else {
							formatSDCard();
							popWindow.dismiss();
						}

					}

				});

		// The first outside touch only installs a second interceptor; the next outside touch
		// dismisses the popup.
		popWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popWindow.setTouchInterceptor(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
								popWindow.dismiss();
							}
							return false;
						}
					});
				}
				return false;
			}
		});
		popWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.tran));
		// Variant for result[2] offers cancel and format; its confirm runs formatSDCard unless a
		// format is already under way. The variants for result[3] to result[6] show one message
		// with a single confirm.
		if (result[2] > 0) {
			content3.setVisibility(View.VISIBLE);
			content4.setVisibility(View.VISIBLE);
			cancel.setVisibility(View.VISIBLE);
			comfirm.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			comfirm2.setVisibility(View.GONE);
			popWindow.showAtLocation((View) findViewById(R.id.rlmonitor),
					Gravity.CENTER, 0, 0);
		} else if (result[3] > 0) {
			content2.setVisibility(View.GONE);
			text_title.setVisibility(View.GONE);
			content3.setVisibility(View.GONE);
			content4.setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);
			comfirm.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			comfirm2.setVisibility(View.VISIBLE);
			content.setVisibility(View.VISIBLE);
			content.setText(R.string.SDKaXieCuoWu);
			popWindow.showAtLocation((View) findViewById(R.id.rlmonitor),
					Gravity.CENTER, 0, 0);
		} else if (result[4] > 0) {
			content2.setVisibility(View.GONE);
			text_title.setVisibility(View.GONE);
			content3.setVisibility(View.GONE);
			content4.setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);
			comfirm.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			comfirm2.setVisibility(View.VISIBLE);
			content.setVisibility(View.VISIBLE);
			content.setText(R.string.SDKaDuCuoWu);
			popWindow.showAtLocation((View) findViewById(R.id.rlmonitor),
					Gravity.CENTER, 0, 0);
		} else if (result[5] > 0) {
			content3.setVisibility(View.GONE);
			content4.setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);
			comfirm.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			comfirm2.setVisibility(View.VISIBLE);
			text_title.setText(R.string.SDKaSunHuai);
			content.setText(R.string.SheBeiJianCeDaoSDKYSHWFLXJ);
			content2.setText(R.string.BoFangQingZiXiJianC);
			popWindow.showAtLocation((View) findViewById(R.id.rlmonitor),
					Gravity.CENTER, 0, 0);
		}  else if (result[6] > 0) {
			content2.setVisibility(View.GONE);
			text_title.setVisibility(View.GONE);
			content3.setVisibility(View.GONE);
			content4.setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);
			comfirm.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			comfirm2.setVisibility(View.VISIBLE);
			content.setVisibility(View.VISIBLE);
			content.setText(R.string.KuaiManLeDangQianZhuangTWFGLX);
			popWindow.showAtLocation((View) findViewById(R.id.rlmonitor),
					Gravity.CENTER, 0, 0);
		} else {
			goNext();
		}
	}

	/**
	 * Leaves live view for EventIpcShowUpActivity. It saves the last frame, detaches the Monitor
	 * and stops the stream, then passes the device's ids, credentials and isLive true. This
	 * activity is not finished, so onResume requests the stream again on return.
	 */
	private void goNext() {
		lastsnap();
		if (monitor != null) {
			monitor.deattachCamera();
		}
		CPPPPIPCChannelManagement.getInstance().StopPPPPLivestream(mDevUID);
		Intent intent = new Intent();
		Bundle bd = new Bundle();
		bd.putLong("db_id", mDevice.DBID);
		bd.putString("dev_uuid", mDevice.UUID);
		bd.putString("dev_uid", mDevice.UID);
		bd.putString("view_acc", mDevice.viewAccount);
		bd.putString("view_pwd", mDevice.viewPassword);
		bd.putString("dev_nickName", mDevice.nickName);
		bd.putInt("camera_channel", mDevice.channelIndex);
		bd.putInt("camera_public", mDevice.isPublic ? 1 : 0);
		bd.putBoolean("isLive", true);// 判断是否从直播界面进入

		intent.putExtras(bd);

		intent.setClass(LiveViewIPCActivity.this, EventIpcShowUpActivity.class);
		startActivity(intent);
	}

	private AlertDialog alertDialog;

	/**
	 * Asks for confirmation before sending FormatSD; the result arrives in
	 * CallBack_SetFormatSDParamCallback.
	 */
	private void formatSDCard() {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getText(R.string.JingGao))
				.setMessage(
						getText(R.string.GeShiHuaMingLingJiangYQCSDCardNSYSJJX))
				.setPositiveButton(
						getText(R.string.QueDing),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								CPPPPIPCChannelManagement.getInstance().FormatSD(mDevUID);
							}
						})
				.setNegativeButton(getText(R.string.QuXiao),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

}// class
