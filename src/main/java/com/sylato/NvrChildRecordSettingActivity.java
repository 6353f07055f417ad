/*
 * Shows the record mode of each channel of one NVR and lets the user change it. onCreate finds the
 * NVR in MainCameraFragment.DeviceList, and onResume registers a callback with NvrSetting_Manager
 * and asks CPPPPChannelManagement for the channel record types. Replies come back through the
 * callback and are turned into codes 100 to 103 for nvrHandler, which updates the list and the
 * dialog. Tapping a channel opens a dialog of four check boxes. Their states add up in
 * select_record_arry to a sum that getSum returns, and the confirm button maps that sum to a
 * record type before sending it.
 */
package com.sylato;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.CPPPPChannelManagement;
import com.sylato.adapter.NvrChildAdapter;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.manager.NvrSetting_Manager;
import com.sylato.manager.callbackif.NvrSettingInterface;
import com.sylato.util.ToastUtils;
import com.wise.brasalix.R;

public class NvrChildRecordSettingActivity extends BaseActivity implements OnClickListener, OnItemClickListener, OnCheckedChangeListener {
	private ImageView back,rightIco;
	private TextView title, data_suggest_tv;
	private String nvrUid;
	private DeviceInfo mMainDev;
	private ListView lv_deivce_list;
	private NvrChildAdapter mNvrChildAdapter;
	private AlertDialog mAlertDialog;
	/**
	 * Slot 0 is the close flag: -1 when close is off and 0 when it is on. Slots 1 to 3 hold 1, 2
	 * and 6 when move, alarm or whole day is checked, and 0 otherwise. Because these weights
	 * differ, each mix of boxes gives its own sum in getSum.
	 */
	private int[] select_record_arry = new int[] { -1, 0, 0, 0};
	/**
	 * isGettingData starts true and turns false on the first record-type reply, so the refresh
	 * icon does nothing while a request is pending.
	 */
	private boolean isSelectAll, isGettingData=true;
	private CheckBox record_close, record_move, record_alarm, record_whole_day;
	private ImageView select_imgs;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * callback replies are handled on the main thread, where the views can be changed.
	 */
	@SuppressLint("HandlerLeak") Handler nvrHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 100 comes from a successful get reply and shows the list filled from the
			// children whose types have already been stored.
			case 100:
				data_suggest_tv.setVisibility(8);
				lv_deivce_list.setVisibility(View.VISIBLE);
				mNvrChildAdapter.addAll(mMainDev.getNvrList());
				break;
			case 101:
				data_suggest_tv.setText(getString(R.string.HuoQuShuJuShiBai));
				break;
			// Code 102 means a set succeeded. It closes the dialog and asks for every channel
			// again, so the list shows what the device now holds.
			case 102:
				isGettingData = true;
				data_suggest_tv.setVisibility(View.VISIBLE);
				lv_deivce_list.setVisibility(View.GONE);
				data_suggest_tv.setText(getString(R.string.ZhengZaiShuaXinLieBiao));
				if(mAlertDialog.isShowing())
					mAlertDialog.dismiss();
				showToast(R.string.XiuGaiChengGong);
				CPPPPChannelManagement.getInstance().getNvrChildRecordType(mMainDev.UID);
				break;
			// Code 103 leaves the dialog open, so the user can change the choice and confirm
			// again.
			case 103:
				showToast(R.string.XiuGaiShiBai);
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nvr_child_recode_setting);
		nvrUid = getIntent().getStringExtra("dev_uid");
		// A device is chosen only when both its UUID and its UID match the passed id, ignoring
		// case. With no match mMainDev stays null and the activity closes before any view is set
		// up.
		for(DeviceInfo dev : MainCameraFragment.DeviceList){
			if(nvrUid.equalsIgnoreCase(dev.UUID)){
				if(nvrUid.equalsIgnoreCase(dev.UID)){
					mMainDev = dev;
					break;
				}
			}
		}
		if(mMainDev == null){
			showToast(R.string.ShuJuYiChang);
			finish();
			return;
		} 
		initView();
	}
	
	private void initData(){
		// With no child channels nothing is requested, and the empty-list text stays in place of
		// the list.
		if(mMainDev.getNvrList().size() > 0)
			CPPPPChannelManagement.getInstance().getNvrChildRecordType(mMainDev.UID);
		else{
			data_suggest_tv.setText(getString(R.string.LuXiangJiSheBeiLieBWK));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The callback is registered again on each resume, and initData then asks for the record
		// types once more.
		NvrSetting_Manager.getInstance().setmCallback(new NvrSettingInterface() {
			
			@Override
			public void setConversionNvrChannelResult(String nvrId, boolean success) {
			}
			
			@Override
			public void searchEventList(String UID, com.sylato.bean.EventInfo ei, boolean isEndFlag) {
			}
			
			@Override
			public void setNvrChildRecordType(boolean isSuessed) {
				if(isSuessed){
					nvrHandler.sendEmptyMessage(102);
				} else{
					nvrHandler.sendEmptyMessage(103);
				}
			}
			
			@Override
			public void setNvrTimeZone(boolean isSuessed) {
			}
			
			@Override
			public void getNvrTimeZone(int iTimeZone, int iDaylight, int iNtpEnable) {
			}
			
			@Override
			public void getNvrChildRecordType(int channel, int recordType, boolean isSuessed) {
				isGettingData = false;
				if(isSuessed){
					nvrHandler.sendEmptyMessage(100);
				} else{
					if(channel == -1 && recordType == -1){
						nvrHandler.sendEmptyMessage(101);
					} else{
						for(int i = 0; i < mMainDev.getNvrList().size(); i++ ){
							if(mMainDev.getNvrList().get(i).getiChannel() == channel){
								mMainDev.getNvrList().get(i).setRecodeTypeForNvr(recordType);
								return;
							}
						}
					}
				}
			}
		});
		initData();
	}

	private void initView() {
		back = findViewById(R.id.back);
		title = findViewById(R.id.title);
		data_suggest_tv = findViewById(R.id.data_suggest_tv);
		rightIco = findViewById(R.id.right_image2);
		title.setText(getResources().getString(R.string.LuXiangSheZhi));
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		findViewById(R.id.left_ll).setOnClickListener(this);
		
		rightIco.setImageResource(R.drawable.selector_search_img);
		rightIco.setVisibility(View.VISIBLE);
		rightIco.setOnClickListener(this);
		
		TextView nvr_id_tv = findViewById(R.id.nvr_id_tv);
		nvr_id_tv.setText("NVR ID:" + nvrUid);
		lv_deivce_list = findViewById(R.id.lv_deivce_list);
		mNvrChildAdapter = new NvrChildAdapter(this);
		lv_deivce_list.setAdapter(mNvrChildAdapter);
		lv_deivce_list.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ll:
			finish();
			break;
		case R.id.right_image2:
			// This stops a second request while one is still running. The flag is cleared again by
			// the next get reply.
			if(!isGettingData){
				isGettingData = true;
				data_suggest_tv.setVisibility(View.VISIBLE);
				lv_deivce_list.setVisibility(View.GONE);
				data_suggest_tv.setText(getString(R.string.ZhengZaiShuaXinLieBiao));
				CPPPPChannelManagement.getInstance().getNvrChildRecordType(mMainDev.UID);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes mMainDev.getNvrList() directly. This relies on the adapter having
		// been filled from that same list in the same order.
		DeviceInfo selectDev = mMainDev.getNvrList().get(position);
		showRecordDialo(selectDev);
	}
	
	private void initArray(){
		select_record_arry[0] = -1;
		select_record_arry[1] = 0;
		select_record_arry[2] = 0;
		select_record_arry[3] = 0;
	}
	
	private void showRecordDialo(DeviceInfo selectDev){
		// The array is reset before the boxes are pre-checked below. Those setChecked calls fire
		// onCheckedChanged and rebuild the array from the channel's current type.
		initArray();
		mAlertDialog = new AlertDialog.Builder(this).create();
		View dlgView = mAlertDialog.getLayoutInflater().inflate(R.layout.item_camera_setting_choose, null);
		mAlertDialog.setView(dlgView);
		RelativeLayout select_all_rel = dlgView.findViewById(R.id.select_all_rel);
		select_imgs = dlgView.findViewById(R.id.select_imgs);
		Button comfirm = dlgView.findViewById(R.id.comfirm);
		TextView setting_title_tv = dlgView.findViewById(R.id.setting_title_tv);
		record_close = dlgView.findViewById(R.id.options01_tv);
		record_move = dlgView.findViewById(R.id.options02_tv);
		record_alarm = dlgView.findViewById(R.id.options03_tv);
		record_whole_day = dlgView.findViewById(R.id.options04_tv);
		
		record_close.setOnCheckedChangeListener(this);
		record_move.setOnCheckedChangeListener(this);
		record_alarm.setOnCheckedChangeListener(this);
		record_whole_day.setOnCheckedChangeListener(this);
		
		select_all_rel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// onCheckedChanged sets isSelectAll and the icon again after each box change, so
				// once the three boxes are set the flag follows getSum rather than this toggle.
				// Checking move also unchecks close.
				isSelectAll = !isSelectAll;
				if(isSelectAll){
					if(record_close.isChecked()){
						isSelectAll = false;//如果选择了关闭，则不能选择全部
					}
					record_move.setChecked(true);
					record_alarm.setChecked(true);
					record_whole_day.setChecked(true);
					select_imgs.setImageResource(R.drawable.guide_btn_choose);
				} else{
					record_move.setChecked(false);
					record_alarm.setChecked(false);
					record_whole_day.setChecked(false);
					select_imgs.setImageResource(R.drawable.guide_btn_choose_un);
				}
			}
		});
		
		comfirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// getSum values map to types as follows: -1 to 0, 1 to 1, 2 to 2, 3 to 3, 6 or 9
				// to 6, 7 to 4, 8 to 5. A sum of 0 means nothing is checked and only shows a
				// toast. For example, whole day plus alarm gives 1 - 1 + 2 + 6 = 8, which sends
				// type 5.
				if(getSum() == -1){//none 关闭录像
					setRecordTypeParam(selectDev.getiChannel(), 0, selectDev.getRecodeTypeForNvr());
				} else if(getSum() == 1){//移动侦测录像
					setRecordTypeParam(selectDev.getiChannel(), 1, selectDev.getRecodeTypeForNvr());
				} else if(getSum() == 2){//报警录像
					setRecordTypeParam(selectDev.getiChannel(), 2, selectDev.getRecodeTypeForNvr());
				} else if(getSum() == 3){//移动侦测+ 报警录像
					setRecordTypeParam(selectDev.getiChannel(), 3, selectDev.getRecodeTypeForNvr());
				} else if(getSum() == 6){//所有录像
					setRecordTypeParam(selectDev.getiChannel(), 6, selectDev.getRecodeTypeForNvr());
				} else if(getSum() == 7){//全天+移动侦测
					setRecordTypeParam(selectDev.getiChannel(), 4, selectDev.getRecodeTypeForNvr());
				} else if(getSum() == 8){//全天+报警录像
					setRecordTypeParam(selectDev.getiChannel(), 5, selectDev.getRecodeTypeForNvr());
				} else if(getSum() == 9){//全天录像 + 移动侦测 + 报警录像
					setRecordTypeParam(selectDev.getiChannel(), 6, selectDev.getRecodeTypeForNvr());
				} else{
					ToastUtils.show(NvrChildRecordSettingActivity.this, getString(R.string.QingXuanZeLuXiangMoS), Toast.LENGTH_SHORT);
				}
			}
		});
		
		setting_title_tv.setText(getString(R.string.LuXiangSheZhi) + "(" + getString(R.string.TongDao) + selectDev.getiChannel() + ")");
		record_close.setText(getString(R.string.GuanBi));
		record_close.setVisibility(View.VISIBLE);
		
		record_move.setText(getString(R.string.YiDongZhenCe));
		record_move.setVisibility(View.VISIBLE);
		
		record_alarm.setText(getString(R.string.BaoJingLuXiang));
		record_alarm.setVisibility(View.VISIBLE);
		
		record_whole_day.setText(getString(R.string.QuanTianHou));
		record_whole_day.setVisibility(View.VISIBLE);
		
		// Pre-checking follows the reverse of the confirm mapping. For example, type 4 checks move
		// and whole day, so the array becomes {-1, 1, 0, 6}, getSum returns 7, and confirm would
		// send 4 again.
		if(selectDev.getRecodeTypeForNvr() == 0){//关闭录像
			record_close.setChecked(true);
			record_close.setTextColor(getResources().getColor(R.color.blue_light));
		} else if(selectDev.getRecodeTypeForNvr() == 1){//移动侦测录像
			record_move.setChecked(true);
			record_move.setTextColor(getResources().getColor(R.color.blue_light));
		} else if(selectDev.getRecodeTypeForNvr() == 2){//报警录像
			record_alarm.setChecked(true);
			record_alarm.setTextColor(getResources().getColor(R.color.blue_light));
		} else if(selectDev.getRecodeTypeForNvr() == 6){//所有录像
			record_move.setChecked(true);
			record_alarm.setChecked(true);
			record_whole_day.setChecked(true);
			record_whole_day.setTextColor(getResources().getColor(R.color.blue_light));
			record_alarm.setTextColor(getResources().getColor(R.color.blue_light));
			record_move.setTextColor(getResources().getColor(R.color.blue_light));
		} else if(selectDev.getRecodeTypeForNvr() == 3){//移动侦测+ 报警录像
			record_move.setChecked(true);
			record_alarm.setChecked(true);
			record_move.setTextColor(getResources().getColor(R.color.blue_light));
			record_alarm.setTextColor(getResources().getColor(R.color.blue_light));
		} else if(selectDev.getRecodeTypeForNvr() == 4){//全天+移动侦测
			record_move.setChecked(true);
			record_whole_day.setChecked(true);
			record_whole_day.setTextColor(getResources().getColor(R.color.blue_light));
			record_move.setTextColor(getResources().getColor(R.color.blue_light));
		} else if(selectDev.getRecodeTypeForNvr() == 5){//全天+报警录像
			record_alarm.setChecked(true);
			record_whole_day.setChecked(true);
			record_whole_day.setTextColor(getResources().getColor(R.color.blue_light));
			record_alarm.setTextColor(getResources().getColor(R.color.blue_light));
		}
		mAlertDialog.show();
	}
	
	private void setRecordTypeParam(int channel, int recordType, int OldRecordType){
		// An unchanged type only closes the dialog and sends nothing. A changed type leaves the
		// dialog open until code 102 closes it.
		if(recordType == OldRecordType){
			mAlertDialog.dismiss();
			return;
		}
		// The request is addressed with nvrUid, which matched mMainDev.UID ignoring case in
		// onCreate.
		CPPPPChannelManagement.getInstance().setNvrChildRecordType(nvrUid, channel, recordType);
	}

	@Override
	public void onCheckedChanged(CompoundButton group, boolean isChecked) {
		switch (group.getId()) {
		case R.id.options01_tv://none 关闭录像
			// Checking close zeroes the other slots, then unchecks the other three boxes. Each
			// uncheck calls back into this method and clears its own slot again.
			if(isChecked){
				record_close.setTextColor(getResources().getColor(R.color.blue_light));
				select_record_arry[0] = 0;
				for (int i = 1; i < select_record_arry.length; i++) {
					select_record_arry[i] = 0;
				}
				record_move.setChecked(false);
				record_alarm.setChecked(false);
				record_whole_day.setChecked(false);
				record_move.setTextColor(getResources().getColor(R.color.gray_record));
				record_alarm.setTextColor(getResources().getColor(R.color.gray_record));
				record_whole_day.setTextColor(getResources().getColor(R.color.gray_record));
			} else {
				// With slot 0 back at -1, the weights of the checked boxes count in getSum again.
				select_record_arry[0] = -1;
				record_close.setTextColor(getResources().getColor(R.color.gray_record));
			}
			break;
		case R.id.options02_tv://移动侦测录像
			if(isChecked){
				// Unchecking close here calls back into this method and sets slot 0 to -1. The
				// line that follows sets it to -1 as well, so the sum stays right even when close
				// was already off.
				if(record_close.isChecked()){
					record_close.setChecked(false);
				}
				record_move.setTextColor(getResources().getColor(R.color.blue_light));
				record_close.setTextColor(getResources().getColor(R.color.gray_record));
				select_record_arry[0] = -1;
				select_record_arry[1] = 1;
			} else{
				select_record_arry[1] = 0;
				record_move.setTextColor(getResources().getColor(R.color.gray_record));
			}
			break;
		case R.id.options03_tv://报警录像
			if(isChecked){
				if(record_close.isChecked()){
					record_close.setChecked(false);
				}
				record_alarm.setTextColor(getResources().getColor(R.color.blue_light));
				record_close.setTextColor(getResources().getColor(R.color.gray_record));
				select_record_arry[0] = -1;					
				select_record_arry[2] = 2;
			} else{
				select_record_arry[2] = 0;
				record_alarm.setTextColor(getResources().getColor(R.color.gray_record));
			}
			break;
		case R.id.options04_tv:
			if(isChecked){
				if(record_close.isChecked()){
					record_close.setChecked(false);
				}
				record_whole_day.setTextColor(getResources().getColor(R.color.blue_light));
				record_close.setTextColor(getResources().getColor(R.color.gray_record));
				select_record_arry[0] = -1;					
				select_record_arry[3] = 6;
			} else{
				select_record_arry[3] = 0;
				record_whole_day.setTextColor(getResources().getColor(R.color.gray_record));
			}
			break;
		default:
			break;
		}
		// Only a sum of 9, meaning move, alarm and whole day all checked, counts as select-all.
		// Any other mix clears the flag and the icon.
		if(getSum() != -1 && getSum() == 9){
			isSelectAll = true;
			select_imgs.setImageResource(R.drawable.guide_btn_choose);
		} else{
			isSelectAll = false;
			select_imgs.setImageResource(R.drawable.guide_btn_choose_un);
		}
	}
	
	public int getSum(){
		// Starting at 1 cancels the -1 in slot 0 while close is off. For example, {-1, 1, 2, 0}
		// gives 1 - 1 + 1 + 2 = 3, and no box checked gives 0.
		int sum = 1;
		for(int i : select_record_arry){
			// "close" selected overrides all other record types
			if(select_record_arry[0] != -1){
				sum = -1;
				break;
			}
			sum += i;
		}
		return sum;
	}
}
