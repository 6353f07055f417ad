package com.velbevo;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import com.n.playback.PlaybackDelegate;
import com.n.playback.PlaybackListener;
import com.n.playback.RollBackCallback;
import com.n.playback.TimeLineCallback;
import com.shix.echo.AudioEcho;
import com.shix.echo.AudioFrameBuffer;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.getCountBack;
import com.sylato.BridgeService;
import com.sylato.MyCamera;
import com.sylato.base.BaseActivity;
import com.sylato.bean.BitMapTimeData;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.ImageInfo;
import com.sylato.manager.ShouldClearBuffer;
import com.sylato.util.AudioEncoder;
import com.sylato.util.DateUtils;
import com.sylato.util.LogHelper;
import com.sylato.widget.MyProgressBar;
import com.view.timeline.MyHorizontalScrollView;
import com.wise.brasalix.R;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;
import kankan.wheel.widget.timewheeltools.ScreenInfo;
import kankan.wheel.widget.timewheeltools.TimeWheelPicker;

/**
 * 录像回放
 */
@SuppressLint("NewApi")
public class LiveViewYLianNvrActivity extends BaseActivity implements
		GestureDetector.OnGestureListener, //
		View.OnClickListener, ViewSwitcher.ViewFactory, //
		RollBackCallback, TimeLineCallback, AudioEcho.AudioEchoListener,//
		IRegisterIOTCListener,//
		getCountBack, //
		BridgeService.CallBack_GSetSystemParmCallbackResult,//
		BridgeService.PlayInterface, //
		ShouldClearBuffer,//
		AudioEncoder.AudioRecordResult//对讲回调

{

	private Handler handler;

	private DeviceInfo mDevice;

	private boolean IsmVoiceGotoDev = false;// true 时对讲数据发往编码器

	private int mNvrChannel;//nvr 通道号

	private MyProgressBar mProgressBar;
	
	private String mDevUID;//设备ID

	private boolean isPlayend;

    private AudioFrameBuffer AudioBuffer = null;
    private AudioEncoder audioEncoder = null;

    private int bReqSerial;// 会话
	private int streamType = 2;
	//回放事件来源: 0x01:NVR; 0X02:IPC
	private int eventOrigin;
	private ImageView playback_return_live_img,playback_date_screen_img;

	boolean StartisIFrame;
	private ImageView date_select_pre_v,date_select_next_v;
	private LinearLayout date_select_pre_v_ll,date_select_next_v_ll;
	private TextView rockbacktoLive_photo;// 视频播放时间
	private TextView live_time_tv;
	// 当前时间
	private int currenTime;
	// 时间刻度
	private int timeUnit;
	
	private PopupWindow mPopupWindowDialog;
	// time wheel widget
	private TimeWheelPicker wheelMain;
	// time popwindow
	View popupView ;
	
	int year,month,day,hour,min;
	
	protected BitMapTimeData mNoteInfoData,mNoteInfoAlarmData;//事件类型图片
	
	private boolean isHorizontal = false;//true 时不刷新时间轴视图
	
	private boolean isSrollToCurrentTime = false;
	
	private boolean isChangeingDate = false;

	MyHorizontalScrollView myHorizontalScrollView;
	
	// 回放类型
	private int bPlayType;

	/**
	 * 按修改时间从新到旧排序
	 */
	private class ImageInfoComparator implements Comparator {
		@Override
		public int compare(Object o, Object o1) {
			return compareInfo((ImageInfo) o, (ImageInfo) o1);
		}

		public int compareInfo(ImageInfo info, ImageInfo info1) {
			int i = -1;
			if (info1 != null) {
				if (info == null) {
					i = 1;
				} else if (info1.lastModifed - info.lastModifed >= 0L) {
					i = info1.lastModifed - info.lastModifed > 0L ? 1 : 0;
				}
			}
			return i;
		}
	}

	private class ViewPagerAdapter extends PagerAdapter {
		// 刷新后仍需重建的页数
		private int refreshCount = 0;
		List<View> views;

		public ViewPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public int getItemPosition(Object o) {
			int i;
			if (refreshCount > 0) {
				refreshCount--;
				i = POSITION_NONE;
			} else {
				i = super.getItemPosition(o);
			}
			return i;
		}

		@Override
		public void notifyDataSetChanged() {
			refreshCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public Object instantiateItem(ViewGroup group, int i) {
			group.addView(views.get(i));
			return views.get(i);
		}

		@Override
		public void destroyItem(ViewGroup group, int i, Object o) {
			group.removeView(views.get(i));
		}
	}

	private void initHorizontalScrollView(){
		myHorizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.myHorizontalScrollView);
		if(myHorizontalScrollView != null){
			
			currenTime = myHorizontalScrollView.locateCurrentTime();
			
			myHorizontalScrollView.setTimeLinePlayCallBackInterface(this);
			
			timeUnit = myHorizontalScrollView.scaleView.getTimeUnit();
			
			CPPPPChannelManagement.getInstance().setgetCountBack(this);
			
			CPPPPChannelManagement.getInstance().setShouldClearBufferBack(this);
			
			myHorizontalScrollView.setRollBackToCurrentTimeCallbackInterface(this);
			
			//回放bitmap通知处理
			PlaybackDelegate.getInstance().setListener(new PlaybackListener() {

				@Override
				public void onStateChanged(boolean state) {
				}

				@Override
				public void onBitmapReceived(BitMapTimeData noteInfoData, boolean state) {
					if (myHorizontalScrollView != null && noteInfoData != null
							&& noteInfoData.mDevUid.equals(mDevUID)) {
						myHorizontalScrollView.setNoteInfoData(noteInfoData);
						mNoteInfoData = noteInfoData;
						if (noteInfoData.event == 2 || noteInfoData.event == 4) {
							noteInfoData.event = 2;
							myHorizontalScrollView.setNoteInfoData(noteInfoData);
							mNoteInfoData = noteInfoData;
						} else if (noteInfoData.event == 13 || noteInfoData.event == 1) {
							noteInfoData.event = 13;
							myHorizontalScrollView.setNoteInfoAlarmData(noteInfoData);
							mNoteInfoAlarmData = noteInfoData;
						} else if (noteInfoData.event == 0) {
							myHorizontalScrollView.setNoteInfoData(noteInfoData);
							mNoteInfoData = noteInfoData;
						} else if ((noteInfoData.event & 0xff) == 255) {
							myHorizontalScrollView.setNoteInfoData(noteInfoData);
							mNoteInfoData = noteInfoData;
						}
						LogHelper.v("", "事件bitmap返回！！");
						if (!isHorizontal) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (isSrollToCurrentTime) {
										myHorizontalScrollView.scrollToTime(currenTime);
									}
									findViewById(R.id.timelineView).setVisibility(View.VISIBLE);
								}
							});
						}
					}
				}
			});
			
			rockbacktoLive_photo = (TextView) findViewById(R.id.rockbacktoLive_photo);
			playback_return_live_img = (ImageView)findViewById(R.id.playback_return_live_img);
			
			if(playback_return_live_img != null){
				playback_return_live_img.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
                        CPPPPChannelManagement.getInstance().StopAllPPPPLivestream(mDevUID, mNvrChannel);
                        //停止录像回放
						StopAllSpeak();
						CPPPPChannelManagement.getInstance()
								.setPlayInterface(LiveViewYLianNvrActivity.this);
						mDevice.isHaveIframe = false;
                        CPPPPChannelManagement.getInstance().StartPPPPLivestreamFromNvr(mDevUID, streamType, mNvrChannel);
						mProgressBar.show();
						CPPPPChannelManagement.getInstance().setgetCountBack(null);
						if (AudioBuffer != null) {
							AudioBuffer.e();
						}

						if(myHorizontalScrollView != null){
							myHorizontalScrollView.refreshTimeLine();
							myHorizontalScrollView.locateCurrentTime();
						}

						StartisIFrame = false;
						//当前时间轴bitmap
						getTimeLineBitmap();
						
					}
				});
			}
			date_select_pre_v = (ImageView) findViewById(R.id.date_select_pre_v);
			date_select_next_v = (ImageView) findViewById(R.id.date_select_next_v);
			date_select_pre_v_ll = (LinearLayout) findViewById(R.id.date_select_pre_v_ll);
			date_select_next_v_ll = (LinearLayout) findViewById(R.id.date_select_next_v_ll);
			if (date_select_pre_v_ll != null) {
				date_select_pre_v_ll.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						isChangeingDate = true;
						isSrollToCurrentTime = true;
                        CPPPPChannelManagement.getInstance().StopAllPPPPLivestream(mDevUID, mNvrChannel);
                        //停止录像回放
						StopAllSpeak();

						if (myHorizontalScrollView != null) {
							myHorizontalScrollView.setCurrentDay(myHorizontalScrollView.getCurrentDay() - 1);
							if(myHorizontalScrollView.getCurrentYear() < 10){
								myHorizontalScrollView.refreshTimeLine();
							}
						}

						//前一天的bitmap
						getTimeLineBitmap();
					}
				});
			}
			if (date_select_next_v_ll != null) {
				date_select_next_v_ll.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						isChangeingDate = true;
						isSrollToCurrentTime = true;
                        CPPPPChannelManagement.getInstance().StopAllPPPPLivestream(mDevUID, mNvrChannel);
                        //停止录像回放
						StopAllSpeak();

						myHorizontalScrollView.setCurrentDay(myHorizontalScrollView.getCurrentDay() + 1);
							
						//后一天的bitmap
						getTimeLineBitmap();
					}
				});
			}
			live_time_tv = (TextView) findViewById(R.id.live_time_tv);
			
			playback_date_screen_img = (ImageView)findViewById(R.id.playback_date_screen_img);
			if(playback_date_screen_img != null){
				playback_date_screen_img.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						LayoutInflater tLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
						popupView = tLayoutInflater.inflate(R.layout.timeline_choose_dialog, null);
						setPopupWindowDialog();

						ScreenInfo screenInfo = new ScreenInfo(
								LiveViewYLianNvrActivity.this);

						wheelMain = new TimeWheelPicker(popupView, 0);
						wheelMain.screenHeight = screenInfo.getHeight();

						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(myHorizontalScrollView.getToadyStartTime() * 1000L);
						
						year = calendar.get(Calendar.YEAR);
						month = calendar.get(Calendar.MONTH);
						day = calendar.get(Calendar.DAY_OF_MONTH);

						hour = calendar.get(Calendar.HOUR_OF_DAY);
						min = calendar.get(Calendar.MINUTE);

						wheelMain.setDateTime(year, month, day, hour, min);

						if (mPopupWindowDialog != null) {
							mPopupWindowDialog.showAtLocation(
											findViewById(R.id.rlmonitor),
											Gravity.CENTER, 0, 0);
						}
						bottomBtn();
						
					}
				});
				
			}
			getTimeLineBitmap();
			myHorizontalScrollView.setCurrentShowEventType((byte)bPlayType);
		}
	}

	/**
	 * 当前回放时间轴bitmap
	 */
	private void getTimeLineBitmap() {

		/*
		 * 开始年月日文件bitmap查询
		 */
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));// 得到当前的时间

		if(myHorizontalScrollView != null && myHorizontalScrollView.getCurrentYear() < 10){
			myHorizontalScrollView.refreshTimeLine();
		}
		int strTime_start = myHorizontalScrollView.getToadyStartTime();
		int strFileTime_end = myHorizontalScrollView.getToadyEndTime();
		
		if(live_time_tv != null){
			live_time_tv.setText(""+DateUtils.getLocalTime(strFileTime_end*1000L));
		}
		
		if(1 == eventOrigin){
			CPPPPChannelManagement.getInstance().getUserNVR_NVRRecordBitmap(mDevice.UID,mNvrChannel, mDevice.getiChannel(), strTime_start, strFileTime_end);
		}
		else if(2== eventOrigin){
			CPPPPChannelManagement.getInstance().getUserNVR_IPCRecordBitmap(mDevice.UID,mNvrChannel, mDevice.getiChannel(), strTime_start, strFileTime_end);
		}
	}

	@Override
	public void PlayDataTime(long playTimeTick) {
		MyCamera currentCamera = CPPPPChannelManagement.getInstance()
				.getexistCamera(mDevUID);
		if (currentCamera != null) {
		    currentCamera.setTimeTick(playTimeTick);
		}
    }

	@Override
	public void countback(int countback) {

		/*
		 * 根据缓存帧数暂停或恢复回放
		 */
		if (countback > 300) {
			// 缓存帧数大于300且在增加时暂停播放
			if (countback > pauseCount) {
				dirCount++;
				if (dirCount > 10) {
					pauseCount = countback;
					dirCount = 0;
					// 暂停播放
					if(!isPlayend){
						setPausePlay();
					}
				}
			}
		} else if (countback < 150) {
			// 缓存帧数小于150且在减少时恢复播放
			if (countback < pauseCount) {
				dirCount++;
				if (dirCount > 10) {
					pauseCount = countback;
					dirCount = 0;
					// 恢复播放
					if(!isPlayend){
						setResumePlay();
					}
				}
			}
		}

	}

	int dirCount;
	int pauseCount;

	private void setPausePlay() {
		LogHelper.i("onTouch", "button_say.StartAudio setPausePlay eventOrigin: " + eventOrigin);
		if(1 == eventOrigin){
			CPPPPChannelManagement.getInstance().PauseNVRBitMapPlayPlayBack(mDevUID, mNvrChannel);
		}
		else if(2 == eventOrigin){
			CPPPPChannelManagement.getInstance().PauseBitMapPlayPlayBack(mDevUID, mNvrChannel, (byte) bPlayType);
		}
	}

	private void setResumePlay() {
		LogHelper.i("onTouch", "button_say.StartAudio setResumePlay");
		if(1 == eventOrigin){
			CPPPPChannelManagement.getInstance().PauseNVRBitMapResumePlayBack(mDevUID, mNvrChannel);
		}
		else if(2 == eventOrigin){
			CPPPPChannelManagement.getInstance().PauseBitMapResumePlayBack(mDevUID, mNvrChannel, (byte) bPlayType);
		}
	}

	@Override
	public void TimeLinePlayRockTimecallback(final int rockTime) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				rockbacktoLive_photo.setText(""+DateUtils.secToTime(rockTime));

			}
		});

	}

	@Override
	public void TimeLinePlayStatecallback(final int TimeLine) {
		StartisIFrame = false;
		if (TimeLine >= 1000000000) {

			bReqSerial++;
            CPPPPChannelManagement.getInstance().StopAllPPPPLivestream(mDevUID, mNvrChannel);
            //开始录像回放
			if (1 == eventOrigin && mDevice != null) {
                CPPPPChannelManagement.getInstance().SeekNVRBitMapPlayBack(mDevUID, mNvrChannel, mDevice.getiChannel(), TimeLine, 0L, bReqSerial, (byte) bPlayType);
			} else if (2 == eventOrigin && mDevice != null) {
                CPPPPChannelManagement.getInstance().SeekSDBitMapPlayBack(mDevUID, mNvrChannel, mDevice.getiChannel(), TimeLine, 0L, bReqSerial, bPlayType);
			}

			StartPlaybackAudio();

			if (AudioBuffer != null) {
				AudioBuffer.e();
				AudioFrameBuffer.getInstance().clear();
			}

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!myHorizontalScrollView.isOperating) {
						int tempTime = TimeLine
								- myHorizontalScrollView.getToadyStartTime();
						
						WeakReference<LiveViewYLianNvrActivity> weak = new WeakReference<LiveViewYLianNvrActivity>(LiveViewYLianNvrActivity.this);
                        CPPPPChannelManagement.getInstance().setgetCountBack(weak.get());
						myHorizontalScrollView.scrollToTime(tempTime);

						StartisIFrame = false;

					} else {
						LogHelper.e("error","设备正在操作！！！！！！！！！！");
					}

				}
			}, 100);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(mProgressBar!=null)
                    {
                        mProgressBar.show();
                    }
				}
			});

			isChangeingDate = false;
			isSrollToCurrentTime = false;
		}
	}


	@Override
	public void TimeTickback(int mCurrentUTCTime) {
	}

	@Override
	public void AudioEchoData(byte[] data, int len) {
		if(audioEncoder == null){
			audioEncoder = new AudioEncoder(this);
		}else if(IsmVoiceGotoDev){
			audioEncoder.callBackAudioData(data, len);
		}
		
	}

}
