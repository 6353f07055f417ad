package com.velbevo;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import com.n.playback.RollBackCallback;
import com.n.playback.TimeLineCallback;
import com.shix.echo.AudioPlayer2;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.getCountBack;
import com.sylato.BridgeService;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.ImageInfo;
import com.sylato.manager.ShouldClearBuffer;
import com.sylato.util.AudioEncoder;
import com.sylato.util.DateUtils;
import com.sylato.util.LogHelper;
import com.sylato.vr.GLView;
import com.sylato.vr.SurfaceDecoder;
import com.sylato.widget.MyProgressBar;
import com.view.timeline.MyHorizontalScrollView;
import com.wise.brasalix.R;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class LiveViewYLianNvrActivity extends BaseActivity implements
		GestureDetector.OnGestureListener, View.OnClickListener,
		ViewSwitcher.ViewFactory, RollBackCallback, TimeLineCallback,
		AudioPlayer2.AudioEchoListener, IRegisterIOTCListener, getCountBack,
		BridgeService.CallBack_GSetSystemParmCallbackResult,
		BridgeService.PlayInterface, ShouldClearBuffer,
		AudioEncoder.AudioRecordResult {
	AVFrame avFrame;
	private int recPlayBackTimeUTC;
	RelativeLayout control_bottom_new;
	RelativeLayout live_title;
	TextView motion_level, notify_mode, record_mode, sd_size;
	MyHorizontalScrollView myHorizontalScrollView;

	private boolean isThisGetList = false;
	private boolean isH265;
	private PopupWindow popupWindow_group_d;
	// 删除字样
	private Button btn_createsss_d, btn_cancelsss_d;
	private View popv_group_d;
	int day, month, year;
	boolean isControlShow;
	private boolean isHorizontal = false;
	int screenHeight;
	int motionsensitivity = 0, alarmmode = 0, recordmode = 0, sdtotal = 0,
			sdfree = 0;
	// 修改设备信息
	FrameLayout pop_1080p_fl;
	private FrameLayout pop_hd_fl;
	private FrameLayout pop_vga_fl;
	private TextView pop_vga_tv;
	boolean isOpenSteerWheel = true;
	private int nowScreenWidth;

	private TextView text_number;
	// 右下角吐司
	private TextView text_number_new;
	String retext;
	private MyProgressBar mProgressBar;
	private TextView rockbacktoLive_photo;
	private PopupWindow mPopupWindowSetting;
	private View mPopViewSetting;
	private int mPopViewSettingWidth;
	private int selfFram;
	private boolean isChangeingDate;
	private GLView monitorGlview;
	private boolean bInitH264;
	private Handler mHandler;
	private DeviceInfo mDevice;
	private int bReqSerial;
	private boolean isLiving;

	@Override
	protected void onStart() {
		super.onStart();

		if (CPPPPChannelManagement.getInstance() != null) {
			CPPPPChannelManagement.getInstance().setPlayInterface(this);
		}

	}

	@Override
	protected void onStop() { // 销毁view ，看不到却销毁了
		isThisGetList = false;
		if (monitorGlview != null)
			monitorGlview.deattachCamera();

		super.onStop();

		LogHelper.v("main", "LiveView on stop");

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		LogHelper.i("IOTCamera", "222222\tonLongPress");

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		LogHelper.i("IOTCamera", "222222\tonShowPress222");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		changeControl();
		LogHelper.i("IOTCamera", "onSingleTapUp.....................................");
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		LogHelper.i("IOTCamera", "222222\tonDown = false;222");
		return false;
	}

	public void changeControl() {
		if (!isHorizontal)
			return;
		if (myHorizontalScrollView != null
				&& (myHorizontalScrollView.isScrolling || myHorizontalScrollView.isScaling
						|| myHorizontalScrollView.isDragging)) {
			return;
		}
		if (isControlShow) {
			isControlShow = false;
			Animation anim = AnimationUtils.loadAnimation(this,
					android.R.anim.fade_out);
			anim.setDuration(200);
			control_bottom_new.startAnimation(anim);
			control_bottom_new.setVisibility(View.GONE);
			live_title.startAnimation(anim);
			live_title.setVisibility(View.GONE);
			text_number_new.setVisibility(View.GONE);
			text_number.setVisibility(View.VISIBLE);
			findViewById(R.id.timelineView).setVisibility(View.GONE);
			isOpenSteerWheel = true;
		} else {
			isControlShow = true;
			text_number_new.setVisibility(View.VISIBLE);
			text_number.setVisibility(View.GONE);
			control_bottom_new.setVisibility(View.VISIBLE);
			live_title.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(this,
					android.R.anim.fade_in);
			anim.setDuration(200);
			if (!isLiving) {
				findViewById(R.id.timelineView).setVisibility(View.VISIBLE);
			}
			control_bottom_new.startAnimation(anim);
			live_title.startAnimation(anim);
			mHandler.sendEmptyMessageDelayed(99, 13000);
		}
	}

	public void initExitPopupWindow_Group_d() {

		popv_group_d = LayoutInflater.from(this).inflate(
				R.layout.popup_create_group_d, null);

		// 删除时间段景
		btn_createsss_d = (Button) popv_group_d
				.findViewById(R.id.popup_create_group_create_d);
		btn_cancelsss_d = (Button) popv_group_d
				.findViewById(R.id.popup_create_group_cancel_d);
		TextView shaninfo = (TextView) popv_group_d
				.findViewById(R.id.delsonsertxt);
		shaninfo.setText(LiveViewYLianNvrActivity.this
				.getText(R.string.ShanChuYuZhiWei));

		btn_createsss_d.setOnClickListener(this);
		btn_cancelsss_d.setOnClickListener(this);

		popupWindow_group_d = new PopupWindow(popv_group_d,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow_group_d.setFocusable(true);

		popupWindow_group_d
				.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow_group_d
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow_group_d.setOutsideTouchable(true);
		popupWindow_group_d.setBackgroundDrawable(new ColorDrawable(0x00000000));

		popupWindow_group_d.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				popupWindow_group_d.dismiss();
			}
		});
		popupWindow_group_d.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow_group_d.dismiss();

				}
				return false;
			}
		});

	}

	private class ViewListPagerAdapter extends PagerAdapter {

		List<View> views;
		private int pendingRefreshCount = 0;

		public ViewListPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public int getItemPosition(Object object) {
			int result = POSITION_NONE;
			if (pendingRefreshCount > 0) {
				pendingRefreshCount--;
			} else
				result = super.getItemPosition(object);
			return result;
		}

		@Override
		public void notifyDataSetChanged() {
			pendingRefreshCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public boolean isViewFromObject(View view, Object arg1) {
			return view == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}
	}

	private class ImageInfoComparator implements Comparator<Object> {
		@Override
		public int compare(Object lhs, Object rhs) {
			return compareByModifiedTime((ImageInfo) lhs, (ImageInfo) rhs);
		}

		public int compareByModifiedTime(ImageInfo lhs, ImageInfo rhs) {

			if (rhs != null) {
				if (lhs == null)
					return 1;
				else if ((rhs.lastModifed - lhs.lastModifed) >= 0)
					if ((rhs.lastModifed - lhs.lastModifed) > 0)

						return 1;

					else
						return 0;
			}
			return -1;
		}
	}

	private int mOnlineNm;

	boolean StartisIFrame;

	private boolean isNeedDecoder;
	private boolean isOneShow;
	private int deCodeErrorCount;
	private int deCodeSuccessCount;

	SurfaceDecoder SDecoder;

	@Override
	public synchronized void callBackH264Data(final String did, byte[] data,
			final int type, final int size, final int onlineNum,
			final int recPlayBackTimeSec, final int channel,
			final AVFrame frame) {
		LogHelper.v("test",
				"ta --->H264Decoder.decode , type = " + type
						+ "   sectime=" + recPlayBackTimeSec
						+ "   onlinenum:" + onlineNum + ", size = "
						+ size + "   selfFram  =" + selfFram
						+ "   chn:" + channel + "    chn:"
						+ frame.getChannel() + "    mDevice:"
						+ mDevice + "      isNeedDecoder:"
						+ isNeedDecoder);
		if (mDevice == null) {
			return;
		}
		if (type == 1) {
			StartisIFrame = true;
		}
		if (mDevice != null) {
			if (monitorGlview != null) {
				monitorGlview.setChannel(mDevice.getiChannel());
			} else {
				setGLViewMonitor();
			}
		}

		// 回放--》切换直播。oR 直播--》切换回放。
		if (frame.getbHeadType() == 10) {
			setLive(true);
			if (frame.getChannel() != mDevice.getiChannel()
					|| !isNeedDecoder) {
				LogHelper.e("",
						"nvr视频直播，通道号不匹配，丢弃  mDevice.getiChannel():"
								+ mDevice.getiChannel()
								+ "  frame.getChannel():"
								+ frame.getChannel());
				return;
			}
		} else if (frame.getbHeadType() == 16
				|| frame.getbHeadType() == 14) {
			setLive(false);
			if (monitorGlview != null) {
				monitorGlview.setChannel(-1);
			}
			if (bReqSerial != frame.getChannel()) {
				LogHelper.e("",
						"nvr回放，通道操作号不匹配，丢弃  bReqSerial："
								+ bReqSerial
								+ "  mDevice.getiChannel(): "
								+ frame.getChannel());
				return;
			}
		}
		SCDecoding(did, data, type, size, onlineNum, recPlayBackTimeSec, channel, frame);
		if (deCodeErrorCount + deCodeSuccessCount == 100) {
			LogHelper.tipOutPut_FrameChange(getClass().getSimpleName(),
					channel + "decode Success: " + deCodeSuccessCount
							+ " ,error: " + deCodeErrorCount
							+ " ,success rate : " + deCodeSuccessCount
							+ "%");
			deCodeSuccessCount = 0;
			deCodeErrorCount = 0;
		}

		if (isOneShow && StartisIFrame) {
			mHandler.sendEmptyMessage(1);
		}

		if (this.mOnlineNm != onlineNum) {
			this.mOnlineNm = onlineNum;

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (text_number != null) {
						if (text_number_new != null) {
							text_number_new.setText(retext
									+ String.valueOf(mOnlineNm));
						}
						text_number.setText(retext
								+ String.valueOf(mOnlineNm));
					}
					if (mProgressBar != null) {
						mProgressBar.dismiss();
					}

				}
			});
		}

		if (type == 1) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgressBar.dismiss();
					if (frame.getbHeadType() == 10
							|| frame.getbHeadType() == 128) {
						if (rockbacktoLive_photo == null
								|| myHorizontalScrollView == null
								|| myHorizontalScrollView.isDragging) {
							return;
						}
						Date date = new Date();
						SimpleDateFormat timesdf = new SimpleDateFormat(
								"HH:mm:ss");
						String rightTime = timesdf.format(date);
						rockbacktoLive_photo.setText(rightTime);
						int d1000 = (int) (System.currentTimeMillis() / 1000 - myHorizontalScrollView
								.getToadyStartTime());
						myHorizontalScrollView.scrollToSecond(d1000);
					} else if (frame.getbHeadType() == 132
							|| frame.getbHeadType() == 12
							|| frame.getbHeadType() == 14
							|| frame.getbHeadType() == 16) {
						if (rockbacktoLive_photo == null
								|| myHorizontalScrollView == null
								|| myHorizontalScrollView.isDragging) {
							return;
						}
						long currentTime2 = recPlayBackTimeSec;
						recPlayBackTimeUTC = recPlayBackTimeSec;
						currentTime2 *= 1000;
						rockbacktoLive_photo.setText(""
								+ DateUtils
										.utc_SecToTime(recPlayBackTimeSec));
						int d1000 = recPlayBackTimeSec
								- myHorizontalScrollView
										.getToadyStartTime();
						myHorizontalScrollView.scrollToSecond(d1000);
						if (d1000 >= 86400) {
							isChangeingDate = false;
						}
						if (isChangeingDate == false) {
							Calendar currentTime = Calendar
									.getInstance();
							currentTime
									.setTimeInMillis(currentTime2);
							day = currentTime
									.get(Calendar.DAY_OF_MONTH);
							month = currentTime.get(Calendar.MONTH) + 1;
							year = currentTime.get(Calendar.YEAR);
							myHorizontalScrollView
									.setCurrentDay(day);
							myHorizontalScrollView
									.setCurrentMonth(month);
							myHorizontalScrollView
									.setCurrentYear(year);
							getTimeLineBitmap();
							isChangeingDate = true;
						}
					}
				}
			});
		}
	}

	private void SCDecoding(String did, byte[] data, final int type,
			final int size, final int onlineNum,
			final int recPlayBackTimeSec, final int channel,
			final AVFrame frame) {
		// 软解判断是h265使用
		if (StartisIFrame && frame.isH265) {
			isH265 = true;
		}
		avFrame = frame;
		if (StartisIFrame) {
			if (bInitH264 == false) {
				if (SDecoder != null) {
					SDecoder.release();
					SDecoder = null;
				}
				SDecoder = new SurfaceDecoder();
				if (SDecoder != null) {
					SDecoder.SoftDecoderPrePare();
					Log.e("TESTDECODE", "LiveviewGLW create SurfaceDecoder for playback");
				}
				bInitH264 = true;
			}

			if (SDecoder == null) {
				SDecoder = new SurfaceDecoder();
				if (SDecoder != null) {
					SDecoder.SoftDecoderPrePare();
					Log.e("TESTDECODE", "LiveviewGLW create SurfaceDecoder for playback");
				}
				bInitH264 = true;
			}

			if (SDecoder != null) {
				try {
					SDecoder.decode(isH265 ? 4 : 1, 0, type == 1 ? true : false, data, monitorGlview);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	private void multiChannelDecoding(String did, byte[] data, final int type,
			final int size, final int onlineNum,
			final int recPlayBackTimeSec, final int channel,
			final AVFrame frame) {
		avFrame = frame;

		if (type == 0 && !mDevice.isHaveIframe) {
			LogHelper.tipOutPut_FrameChange(getClass().getSimpleName(),
					"No I frame after the switch");
			return;
		} else {
			mDevice.isHaveIframe = true;
			StartisIFrame = true;
		}

	}

	public void initSettingPopupWindow() {
		mPopViewSetting = LayoutInflater.from(this).inflate(
				R.layout.live_setting_pop_ylian_in_up, null);

		initSettingPopupWindowView();
		int pop_height = 252;
		if (screenHeight < 1300) {
			pop_height = 168;
		}
		mPopViewSettingWidth = nowScreenWidth / 4;

		if (mDevice != null && mDevice.getFgSupport1080p() == 1) {
			pop_height = 378;
		}
		if (mDevice != null && mDevice.getFgSupportPreset() == 1) {
			mPopViewSettingWidth = nowScreenWidth / 5;
		}
		if (isHorizontal)
			mPopViewSettingWidth = nowScreenWidth / 7;
		mPopupWindowSetting = new PopupWindow(mPopViewSetting,
				mPopViewSettingWidth, pop_height, true);
		mPopupWindowSetting.setFocusable(true);
		mPopupWindowSetting.setOutsideTouchable(true);
		mPopupWindowSetting.setBackgroundDrawable(new ColorDrawable(0x00000000));
		mPopupWindowSetting.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mPopupWindowSetting.dismiss();
			}
		});
	}

	// 设置uiView,目前只有分辨率
	private void initSettingPopupWindowView() {
		pop_vga_fl = (FrameLayout) mPopViewSetting
				.findViewById(R.id.pop_vga_fl);
		pop_vga_tv = (TextView) mPopViewSetting.findViewById(R.id.pop_vga_tv);
		pop_vga_fl.setOnClickListener(this);

		pop_hd_fl = (FrameLayout) mPopViewSetting.findViewById(R.id.pop_hd_fl);
		pop_hd_fl.setOnClickListener(this);

		// 1080
		pop_1080p_fl = (FrameLayout) mPopViewSetting
				.findViewById(R.id.pop_1080p_fl);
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
		pop_1080p_fl.setOnClickListener(this);

	}

	private void setUpinfolist() {

		LogHelper.i("IOTCamera", "设置设备显示信息！");
		if (notify_mode != null) {
			final String[] alarmlist = getResources().getStringArray(
					R.array.event_notification);
			if (alarmmode < alarmlist.length) {
				notify_mode.setText(alarmlist[alarmmode]);
			}
		}

		if (motion_level != null) {
			LogHelper.v("deviceinfo", "motionsensitivity =" + motionsensitivity);
			final String[] alarm_mynotifyList = getResources().getStringArray(
					R.array.motion_detection);
			if (motionsensitivity >= 0 && motionsensitivity < 5) {
				motion_level.setText(alarm_mynotifyList[motionsensitivity]);
			}
		}

		if (record_mode != null) {
			final String[] sdModelList = getResources().getStringArray(
					R.array.recording_mode);

			if (recordmode < sdModelList.length) {
				record_mode.setText(sdModelList[recordmode]);
			}
		}

		if (sd_size != null) {
			if (sdtotal <= 0) {
				sd_size.setText("0 G");
			} else {
				sd_size.setText(String.format("%.2f", (float) sdfree / 1000.0)
						+ "G/"
						+ String.format("%.2f", (double) sdtotal / 1000) + "G");
			}
		}

	}

}
