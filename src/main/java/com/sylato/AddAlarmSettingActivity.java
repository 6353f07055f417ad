/*
 * An editor for one alarm time window, made of a type chosen on a wheel and a start and an end
 * time from two pickers. A CameraAlarm passed as the cameraAlarm extra puts the screen in edit
 * mode and preloads its values. Without one, a new alarm of type 0 from 00:00 to 00:00 is
 * prepared. On OK the window is validated and, if accepted, returned to the caller with an isAdd
 * flag.
 */
package com.sylato;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.sylato.base.BaseActivity;
import com.sylato.bean.CameraAlarm;
import com.sylato.widget.CustomTimePicker;
import com.sylato.widget.MyArrayWheelAdapter;
import com.wise.brasalix.R;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.OnWheelClickedListener;

public class AddAlarmSettingActivity extends BaseActivity implements View.OnClickListener {
	private static final int MENU_SAVE = Menu.NONE + 0;
	
	private WheelView wvAlarmTimeType;
	private CustomTimePicker startTimePicker,endTimePicker;
	
	private CameraAlarm mCameraAlarm;
	/**
	 * Sent back with the result so the caller can tell a new entry from an edited one.
	 */
	boolean isAdd = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_alarm_setting);
		
		String arrAlarmTimeType[] = getResources().getStringArray(R.array.alarm_time_type);
		
		wvAlarmTimeType = (WheelView) findViewById(R.id.wvAlarmTimeType);
		wvAlarmTimeType.setWheelBackground(R.drawable.wheel_bg_holo);
		wvAlarmTimeType.setWheelForeground(R.drawable.wheel_val_holo);
		wvAlarmTimeType.setShadowColor(0, 0, 0);
		
		//0：布防，1：撤防
		wvAlarmTimeType.setViewAdapter(new MyArrayWheelAdapter<String>(this, arrAlarmTimeType, 16));
		wvAlarmTimeType.setVisibleItems(3);
		// Tapping a wheel item scrolls it into the selected position, with animation.
		wvAlarmTimeType.addClickingListener(new OnWheelClickedListener() {
			@Override
			public void onItemClicked(WheelView wheelView, int itemIndex) {
				wheelView.setCurrentItem(itemIndex, true);
			}
		});

		
		startTimePicker = (CustomTimePicker) findViewById(R.id.startTimePicker);
		endTimePicker = (CustomTimePicker) findViewById(R.id.endTimePicker);
		
		mCameraAlarm = (CameraAlarm) getIntent().getSerializableExtra("cameraAlarm");
		
		//编辑
		if(mCameraAlarm != null){
			isAdd = false;
			setTitle(R.string.XiuGaiBaoJingShiJianD);
			
			//布防
			if (mCameraAlarm.getType() == 0) {
				wvAlarmTimeType.setCurrentItem(0);
			} else {
				wvAlarmTimeType.setCurrentItem(1);
			}
			startTimePicker.setCurrentHour(mCameraAlarm.getStartTime().getHour());
			startTimePicker.setCurrentMinute(mCameraAlarm.getStartTime().getMinute());
			
			endTimePicker.setCurrentHour(mCameraAlarm.getEndTime().getHour());
			endTimePicker.setCurrentMinute(mCameraAlarm.getEndTime().getMinute());
			
		} else {
			setTitle(R.string.XinZengBaoJingShiJianD);
			mCameraAlarm = new CameraAlarm();
			mCameraAlarm.setType(0);
			startTimePicker.setCurrentHour(0);
			startTimePicker.setCurrentMinute(0);
			
			endTimePicker.setCurrentHour(0);
			endTimePicker.setCurrentMinute(0);
			isAdd = true;
		}
		
		findViewById(R.id.btnOK).setOnClickListener(this);
	}
	
	private void doSave() {
		//处理布防/撤防
		int index = wvAlarmTimeType.getCurrentItem();
		if (index == 0) {
			mCameraAlarm.setType(0);
		} else if (index == 1) {
			mCameraAlarm.setType(1);
		}

		CameraAlarm.AlarmTime startTime = new CameraAlarm.AlarmTime(startTimePicker.getCurrentHour(), startTimePicker.getCurrentMinute());
		CameraAlarm.AlarmTime endTime = new CameraAlarm.AlarmTime(endTimePicker.getCurrentHour(), endTimePicker.getCurrentMinute());
		mCameraAlarm.setStartTime(startTime);
		mCameraAlarm.setEndTime(endTime);
		
		// The end must compare strictly greater than the start by toMinute(), so the default 00:00
		// to 00:00 of a new entry is refused until a time is changed. A refusal keeps the screen
		// open.
		if(mCameraAlarm.getEndTime().toMinute() < mCameraAlarm.getStartTime().toMinute()){
			getHelper().showMessage(R.string.JieShuShiJianBuNengXYKSSJ);
		}else if(mCameraAlarm.getEndTime().toMinute() == mCameraAlarm.getStartTime().toMinute()){
			getHelper().showMessage(R.string.KaiShiShiJianYuJieSSJBNXD);
		}else{
			// The edited CameraAlarm goes back through the result intent, and RESULT_OK tells the
			// caller to read it.
			Intent data = new Intent();
			data.putExtra("cameraAlarm", mCameraAlarm);
			data.putExtra("isAdd", isAdd);
			
			setResult(RESULT_OK, data);
			finish();
		}
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnOK:
			doSave();
			break;
		}
	}
}
