/*
 * Activity that lists the sensors a camera device reports and, when opened for an alarm zone,
 * edits which sensors are linked to that zone. Device replies arrive on the Handler as Messages
 * whose what picks the family: 8451 for sensor replies and 8455 for zone replies. The byte array
 * under "data" starts with a header giving command, end flag and save index, and the payload
 * follows it. The "Activity" extra picks the mode: "SensorListActivity" manages the plain
 * sensorList, and any other value shows AlarmsensorList and edits the link ids of AlarmBean.
 * showLiandong, showDel and showEdit store the chosen bean in sersonBeanthis, and the popup
 * buttons in onClick then act on it.
 */
package com.sylato;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlAlarmZoneInfoStruct;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlSensorDataInfoStruct;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrl_ReturnDataHead;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.LogHelper;
import com.wise.brasalix.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapter.SensorDataListAdapter;
import kankan.wheel.widget.adapter.SensorDataAdapter;

public class SensorListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, IRegisterIOTCListener 
{
	/**
	 * Every sensor record received, in arrival order; the adapters hold this same list object, so
	 * it is cleared or changed in place and never replaced.
	 */
	private List<SMsgAVIoctrlSensorDataInfoStruct> sensorList;//传感器列表
	private EditText editText_GroupName;//组名
	private EditText editText_presGroupName;
	private ProgressDialog progressDialog;

	private Button btn_createsss;
	private Button btn_cancelsss;
	private Button btn_cgq_quit;
	private Button date_clear;
	private Button btn_createsss_d;
	private Button btn_cancelsss_d;
	
	private View popv_group;//创建组件菜单布局
	private View popv_group_d;
	private PopupWindow popupWindow_group;//创建组件菜单
	private PopupWindow popupWindow_group_d;
	
	private ListView listviewSersonSelect;
	private View popv_group_x;//创建组件菜单布局
	private PopupWindow popupWindow_group_x;//创建组件菜单
	
	/**
	 * Device whose UUID and UID match the intent extras; stays null when none in
	 * MainCameraFragment.DeviceList matches.
	 */
	private DeviceInfo mDevice = null;

	/**
	 * Mode selector read from the "Activity" extra; the value "SensorListActivity" means plain
	 * list mode and anything else means alarm-zone mode.
	 */
	String StringActivity;
	SensorDataAdapter adapter;
	private ListView mListView;    //组件列表
	private ProgressBar mListprogressBar;

	/**
	 * Zone being edited in alarm mode; its link ids hold sensor save indexes plus one, so save
	 * index 2 is stored as id 3.
	 */
	SMsgAVIoctrlAlarmZoneInfoStruct AlarmBean;
	/**
	 * Bean picked by the last showLiandong, showDel or showEdit call; ChangeDelList and the popup
	 * confirm buttons act on it.
	 */
	private SMsgAVIoctrlSensorDataInfoStruct sersonBeanthis;
	/**
	 * Sensors from sensorList whose save index plus one is among AlarmBean's link ids, shown
	 * through alarmadapter.
	 */
	private List<SMsgAVIoctrlSensorDataInfoStruct> AlarmsensorList;
	SensorDataListAdapter alarmadapter;
	
	/**
	 * Byte offset where a reply's payload starts; the same offset is read as the little-endian
	 * result code when the end flag is 1.
	 */
	final int ResultIndex = 24;
			
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, so
	 * handleMessage runs there and may touch views and adapters.
	 */
	private Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) {// 定义一个Handler，用于处理下载线程与UI间通讯
			
			Bundle foo = msg.getData();
			foo.getString("requestDevice");
			// A message without a "data" array, such as the what=1 message sent from onCreate,
			// stops at the null check below before any parsing.
			byte[] dataBytes = foo.getByteArray("data");
			if (dataBytes == null) {
				LogHelper.v("R", "--"+"\u2589\u2589\u2589\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2589\u2589\u2589\u2588\u2588\u2588\u2588\u2588\u2588\u2588"+"SensorListActivity get data var4 is null");
				return;
			}

			switch (msg.what) 
			{

			case 8451:// 返回传感器列表
				// The header gives the command, the end flag and the save index that the branches
				// below switch on.
				SMsgAVIoctrl_ReturnDataHead header = new SMsgAVIoctrl_ReturnDataHead(dataBytes);
				switch (header.getCmd()) 
				{
					case 0:// 设置一条传感器信息返回
					{
						// A set reply first drops the selected sensor from sensorList, before the
						// end flag is checked.
						ChangeDelList();
						if (header.getEngFlag() == 1) {
							int opResult = Packet.byteArrayToInt_Little(dataBytes, 24);
							LogHelper.v("R", "SensorListActivity get cmd operation resrut = \t" + opResult);
						}	
						break;
					}
					
					case 1:
					{//删除一条传感器信息返回
						if (header.getEngFlag() == 1) 
						{
							int opResult = Packet.byteArrayToInt_Little(dataBytes, 24);
							LogHelper.v("R", "SensorListActivity get cmd operation resrut = \t" + opResult);
						}
						break;
					}
					case 2: {
						// 获取所有传感器数据回应
						if (header.getEngFlag() == 1) 
						{
							// End flag 1 marks the end of the full list: close the spinner and, in
							// alarm mode, rebuild the zone's link ids from the sensors matched so
							// far.
							if(progressDialog.isShowing())
								progressDialog.cancel();

							mListprogressBar.setVisibility(View.GONE);
							if(!StringActivity.equals("SensorListActivity"))
							{
								// Link ids are cleared and re-added as save index plus one, so a
								// zone matching sensors 0 and 4 ends with ids 1 and 5.
								AlarmBean.ClearLinkDeviceId();
								for(SMsgAVIoctrlSensorDataInfoStruct element:AlarmsensorList)
								{
									AlarmBean.setLinkDeviceId((byte) (element.getSaveIndex()+1));
								}
								
							}
							adapter.notifyDataSetChanged();
						}
						else {
							// Each sensor record is 40 bytes copied from offset 24, so the reply
							// must hold at least 64 bytes or arraycopy throws.
							byte[] Sersontemp = new byte[40];
							System.arraycopy(dataBytes, ResultIndex, Sersontemp, 0,Sersontemp.length);
							SMsgAVIoctrlSensorDataInfoStruct sersonBean = new SMsgAVIoctrlSensorDataInfoStruct(Sersontemp);
							sersonBean.setSaveIndex(header.getSaveIndex());
							sensorList.add(sersonBean);
							
							if(!StringActivity.equals("SensorListActivity"))
							{
								// In alarm mode a record is also shown in the zone list when its
								// save index plus one is already a link id of AlarmBean.
								if(AlarmListExist(header.getSaveIndex()+1))
									AlarmsensorList.add(sersonBean);
							}
							
							adapter.notifyDataSetChanged();
							mListprogressBar.setVisibility(View.GONE);
						}
						break;
					}
					case 4:
					{//在本机修改一条传感器数据返回
						
						if (header.getEngFlag() == 1) 
						{
							int opResult = Packet.byteArrayToInt_Little(dataBytes, 24);
							LogHelper.v("R", "SensorListActivity get cmd operation resrut = \t" + opResult);
						}
						break;
					}

					case 3: 
					{
						// 获取到某一传感器数据
						if (header.getEngFlag() == 1) {
							int opResult = Packet.byteArrayToInt_Little(dataBytes, 24);
							LogHelper.v("R", "get cmd operation resrut = \t" + opResult);
						}
						else 
						{
							byte[] sersonTemp = new byte[40];
							System.arraycopy(dataBytes, ResultIndex, sersonTemp, 0,sersonTemp.length);
	
							// A single-sensor reply goes through ChangeList, so a save index
							// already present is not added a second time.
							SMsgAVIoctrlSensorDataInfoStruct sersonBean = new SMsgAVIoctrlSensorDataInfoStruct(sersonTemp);
							sersonBean.setSaveIndex(header.getSaveIndex());

							ChangeList(sersonBean);
							
							adapter.notifyDataSetChanged();
							mListprogressBar.setVisibility(View.GONE);
						}
						 
						break;
					}
					case 5:

						// 获取到本机传感器列表
						if (header.getEngFlag() == 1) 
						{
						
						}

						break;
						
					default:
						break;
				}
				break;
				
			case 8455:// 返回防区列表

				SMsgAVIoctrl_ReturnDataHead headerGetAlarmArea = new SMsgAVIoctrl_ReturnDataHead(dataBytes);

				switch (headerGetAlarmArea.getCmd()) 
				{
					
					case 2:
					{
						if (headerGetAlarmArea.getEngFlag() == 1) 
						{
							int opResult = Packet.byteArrayToInt_Little(dataBytes, 24);
							LogHelper.v("R", "SensorListActivity get cmd operation resrut = \t" + opResult);
							if(progressDialog.isShowing())
								progressDialog.cancel();
							adapter.notifyDataSetChanged();
						}
						break;
					}
						
					case 0:// 设置一个防区信息返回

						ChangeDelList();
						if (headerGetAlarmArea .getEngFlag() == 1)
						{
							int opResult = Packet.byteArrayToInt_Little(dataBytes, 24);
							LogHelper.v("R", "SensorListActivity get cmd operation resrut = \t" + opResult);
						}
	
						break;
						
					case 1:
					{
						// 删除一个防区返回
						if (headerGetAlarmArea.getEngFlag() == 1) 
						{
							int opResult = Packet.byteArrayToInt_Little(dataBytes, 24);
							LogHelper.v("R", "SensorListActivity get cmd operation resrut = \t" + opResult);
						} 
						break;
					}
						
					case 3:// 获取到某一防区
					{

						if (headerGetAlarmArea.getEngFlag() == 1) 
						{
							int opResult = Packet.byteArrayToInt_Little(dataBytes, 24);
							LogHelper.v("R", "SensorListActivity get cmd operation resrut = \t" + opResult);
						}
						break;
					}

					case 4:
					{
						// 设置一个防区参数返回
						if (headerGetAlarmArea.getEngFlag() == 1) 
						{
							int opResult = Packet.byteArrayToInt_Little(dataBytes, 24);
							LogHelper.v("R", "SensorListActivity get cmd operation resrut = \t" + opResult);
						} 
						break;
					}

					case 5:
					{
						// 获取防区数据回应
						if (headerGetAlarmArea.getEngFlag() == 1) 
						{
							if(!StringActivity.equals("SensorListActivity"))
							{
								// The zone's link ids are walked up to getAlarmSensorMaxNum, which
								// must not exceed the array length, and each id is matched to the
								// first sensor whose save index equals id minus one.
								byte[] linkDevid = AlarmBean.getLinkDeviceId();
								int linkNum =  AlarmBean.getAlarmSensorMaxNum();
								
								AlarmsensorList.clear();
								alarmadapter.notifyDataSetChanged();
								for(int i=0;i<linkNum;i++)
								{
									for(SMsgAVIoctrlSensorDataInfoStruct element:sensorList)
									{
										// The id is a signed byte, so ids above 127 read as
										// negative and match no save index that is zero or more.
										if(element.getSaveIndex()==linkDevid[i]-1)
										{
											AlarmsensorList.add(element);
											alarmadapter.notifyDataSetChanged();
											break;
										}
									}
								}
							}
							else 
							{
								// In list mode the payload is one zone record of
								// AlarmZoneInfoStructSize bytes, which replaces AlarmBean together
								// with the header's save index.
								byte[] Alarmtemp = new byte[SMsgAVIoctrlAlarmZoneInfoStruct.AlarmZoneInfoStructSize()];
								System.arraycopy(dataBytes, ResultIndex, Alarmtemp, 0,Alarmtemp.length);
								
								SMsgAVIoctrlAlarmZoneInfoStruct AlarmAreaData = new SMsgAVIoctrlAlarmZoneInfoStruct(Alarmtemp);
								try {
									// The name bytes are decoded as UTF-8 only for the log line;
									// an unsupported charset prints the stack trace and parsing
									// continues.
									LogHelper.v("R","SensorListActivity AlarmAreaData.getName() = "+new String(AlarmAreaData.getName(),"UTF-8"));
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								
								AlarmAreaData.setSaveIndex(headerGetAlarmArea .getSaveIndex());
								AlarmBean = AlarmAreaData;
								mListprogressBar.setVisibility(View.GONE);
							}
						}
						break;
					}
	
					default:
						break;
				}	

				break;

			default:
				break;
			}

			// Reached after every branch; only a message without data returns early.
			super.handleMessage(msg);
		}

		// Appends sersonBean only when no entry has the same save index, so repeated replies for
		// one sensor keep a single row.
		private void ChangeList(SMsgAVIoctrlSensorDataInfoStruct sersonBean) 
		{
			for (SMsgAVIoctrlSensorDataInfoStruct element : sensorList) {   //获取新增的sersonBean,并在旧列表找到，没有想增加
				if (element.getSaveIndex() == sersonBean.getSaveIndex()) 
				{
					return;
				}
			}
			sensorList.add(sersonBean);
		}

		// Removes the first entry whose save index equals sersonBeanthis, so a bean must be
		// selected first.
		private void ChangeDelList() 
		{
			for (SMsgAVIoctrlSensorDataInfoStruct element : sensorList) 
			{  //从列表中删除当前选中的传感器
				if (element.getSaveIndex() == sersonBeanthis.getSaveIndex()) 
				{
					// Returning right after the remove ends the for-each, which would otherwise
					// throw ConcurrentModificationException on its next step.
					sensorList.remove(element);
					adapter.notifyDataSetChanged();
					return;
				}
			}
		}
	};

	/**
	 * Reports whether AlarmBean already lists linkDevID; the int is cast to byte, so only its low
	 * 8 bits are compared, and 257 matches id 1.
	 */
	private boolean AlarmListExist(int linkDevID) 
	{
		boolean exist = false;
		byte index = (byte)linkDevID;
		byte[] linkDevid =  AlarmBean.getLinkDeviceId();
		for(byte element: linkDevid)
		{
			if(element==index)
			{
				exist = true;
				break;
			}
		}
		return exist;
	}
	
	/**
	 * Same byte comparison as AlarmListExist, but the first matching link id is also removed from
	 * AlarmBean by its position.
	 */
	private boolean DelAlarmListExist(int linkDevID) 
	{
		boolean exist = false;
		byte index = (byte)linkDevID;
		byte[] linkDevid =  AlarmBean.getLinkDeviceId();
		for(int i=0;i<linkDevid.length;i++)
		{
			if(linkDevid[i]==index)
			{
				AlarmBean.delLinkDeviceId(i);
				exist = true;
				break;
			}
		}
		return exist;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{

		super.onCreate(savedInstanceState);
		this.setTitle(R.string.ChuanGanQiGuanLi);

		// setupView runs first because the lists, adapters and popups below need the content view
		// and mListView.
		setupView();
		// The lists are built before getDataFromFather, which hands these same objects to the
		// adapters.
		sensorList = new ArrayList<SMsgAVIoctrlSensorDataInfoStruct>();
		sensorList.clear();
		
		AlarmsensorList = new ArrayList<SMsgAVIoctrlSensorDataInfoStruct>();
		AlarmsensorList.clear();
		
		Message msg = handler.obtainMessage();// 获取消息
		msg.what = 1;
		handler.sendMessage(msg);// 向Handler发送消息,更新UI
		
		getDataFromFather();
	}
	
	/**
	 * Expects the extras "Activity", "dev_uuid" and "dev_uid"; both ids are compared
	 * case-insensitively against each known device.
	 */
	private void getDataFromFather() 
	{
		Bundle data = getIntent().getExtras();
		StringActivity = data.getString("Activity");
		LogHelper.e("R", "var2.getString ="+StringActivity);

		String UUid = data.getString("dev_uuid");
		String UID = data.getString("dev_uid");
		for(DeviceInfo element : MainCameraFragment.DeviceList) 
		{
			if(UUid.equalsIgnoreCase(element.UUID)&&UID.equalsIgnoreCase(element.UID))
			{
				mDevice = element;
				break;
			}
		}
		if(StringActivity .equals("SensorListActivity"))
		{
			adapter = new SensorDataAdapter(getApplicationContext(), this, sensorList);
			mListView.setAdapter(adapter);
			setTitle(R.string.ChuanGanQiGuanLi);
		}
		else
		{
			// Alarm mode hides the bottom bar that holds the clear button and takes the zone from
			// the "AlarmBean" serializable extra.
			RelativeLayout listviewbottom = (RelativeLayout)findViewById(R.id.rlbottom);
			listviewbottom.setVisibility(View.GONE);
			setTitle(R.string.FangQuChuanGanQiGuanL);
			
			// The zone must be set before initExitPopupWindow_Group_x, and before any reply whose
			// handling reads its link ids.
			AlarmBean = (SMsgAVIoctrlAlarmZoneInfoStruct) getIntent().getSerializableExtra("AlarmBean");
			
			initExitPopupWindow_Group_x();
			
		}

		// The spinner is built and shown after the mode is set; handleMessage cancels it when an
		// end-of-list reply arrives.
		showDialog();
	}
	public void showDialog()
	{
		// A new dialog replaces the field on each call, and the handler cancels only the latest
		// one.
		progressDialog = new ProgressDialog(SensorListActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(this.getText(R.string.ZhengZaiShuaXinLieBiao).toString());
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		
	}
	
	private void setupView() 
	{
		// Keeps the screen on while this activity is in front.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.sonser_list);

		date_clear = (Button) findViewById(R.id.date_clear);
		date_clear.setOnClickListener(this);
		
		mListView = (ListView) findViewById(R.id.list);
		
		mListprogressBar = (ProgressBar) findViewById(R.id.ListprogressBar);

		// Edit popup with name and preset fields; showEdit fills the fields and the create button
		// in onClick stores them into sersonBeanthis.
		popv_group = LayoutInflater.from(this).inflate(
				R.layout.popup_create_group, null);

		btn_createsss = (Button) popv_group
				.findViewById(R.id.popup_create_group_create);

		btn_cancelsss = (Button) popv_group
				.findViewById(R.id.popup_create_group_cancel);

		editText_GroupName = (EditText) popv_group
				.findViewById(R.id.popup_create_group_edittext);

		editText_presGroupName = (EditText) popv_group
				.findViewById(R.id.popup_create_group_presedittext);
		btn_createsss.setOnClickListener(this);

		btn_cancelsss.setOnClickListener(this);

		popupWindow_group = new PopupWindow(popv_group,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		// Focusable with INPUT_METHOD_NEEDED so the EditTexts can raise the soft keyboard, and
		// ADJUST_RESIZE lets the popup shrink above it.
		popupWindow_group.setFocusable(true);
		popupWindow_group.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow_group.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow_group.setOutsideTouchable(true);
		// A background drawable is set so outside touches reach the popup and can dismiss it.
		popupWindow_group.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		popupWindow_group.setOnDismissListener(new OnDismissListener() {// 注册弹出框关闭监听
					public void onDismiss() {
						popupWindow_group.dismiss();
					}
				});

		// 点击弹出框外部时关闭弹出框
		popupWindow_group.setTouchInterceptor(new OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent event) 
			{
				// A touch outside closes the popup; returning false lets normal touch handling go
				// on.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) 
				{
					popupWindow_group.dismiss();
					return false;
				}

				return false;
			}
		});
		
		initExitPopupWindow_Group_d();
		
		
	}
	
	/**
	 * Alarm-mode setup: the popup list shows all sensors through an "Alarm"-filtered adapter, and
	 * the main list shows only the linked sensors through alarmadapter.
	 */
	public void initExitPopupWindow_Group_x() 
	{

		popv_group_x = LayoutInflater.from(this).inflate(
				R.layout.popup_create_group_sensor, null);
		
		listviewSersonSelect = (ListView) popv_group_x.findViewById(R.id.listviewSerson);

		// Replaces any plain-list adapter, so the handler's adapter.notifyDataSetChanged calls
		// refresh the popup list in this mode.
		adapter = new SensorDataAdapter(getApplicationContext(), this,sensorList);
		adapter.setFilter("Alarm");
		alarmadapter = new SensorDataListAdapter(getApplicationContext(), this, AlarmsensorList);
		listviewSersonSelect.setAdapter(adapter);
		
		mListView.setAdapter(alarmadapter);
		
		btn_cgq_quit = (Button) popv_group_x
				.findViewById(R.id.btn_cgq_quit);
		
		btn_cgq_quit.setOnClickListener(this);
		
		popupWindow_group_x = new PopupWindow(popv_group_x,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		popupWindow_group_x.setFocusable(true);
		popupWindow_group_x.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow_group_x.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow_group_x.setOutsideTouchable(true);
		popupWindow_group_x.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		popupWindow_group_x.setOnDismissListener(new OnDismissListener() {// 注册弹出框关闭监听
					public void onDismiss() {
						popupWindow_group_x.dismiss();
					}
				});
		
		// 点击弹出框外部时关闭弹出框
		popupWindow_group_x.setTouchInterceptor(new OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) 
				{
					popupWindow_group_x.dismiss();
					return false;
				}

				return false;
			}
		});
		
		listviewSersonSelect.setAdapter(adapter);
		
	}
	
	/**
	 * Delete-confirm popup, used for single deletes, for clear-all and for unlinking in alarm
	 * mode; onClick tells these apart by date_clearall and the mode.
	 */
	public void initExitPopupWindow_Group_d() 
	{

		popv_group_d = LayoutInflater.from(this).inflate(
				R.layout.popup_create_group_d, null);

		btn_createsss_d = (Button) popv_group_d
				.findViewById(R.id.popup_create_group_create_d);

		btn_cancelsss_d = (Button) popv_group_d
				.findViewById(R.id.popup_create_group_cancel_d);

		TextView tvdelsonser_d;
		tvdelsonser_d = (TextView) popv_group_d
				.findViewById(R.id.delsonsertxt);
		
		tvdelsonser_d.setText(this.getText(R.string.ShanChuChuanGanQi));
		
		btn_createsss_d.setOnClickListener(this);

		btn_cancelsss_d.setOnClickListener(this);

		popupWindow_group_d = new PopupWindow(popv_group_d,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		popupWindow_group_d.setFocusable(true);
		popupWindow_group_d.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow_group_d.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow_group_d.setOutsideTouchable(true);
		popupWindow_group_d.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		popupWindow_group_d.setOnDismissListener(new OnDismissListener() {// 注册弹出框关闭监听
					public void onDismiss() {
						popupWindow_group_d.dismiss();
					}
				});
		
		// 点击弹出框外部时关闭弹出框
		popupWindow_group_d.setTouchInterceptor(new OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) 
				{
					popupWindow_group_d.dismiss();
					return false;
				}

				return false;
			}
		});
	}

	private ListView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3)
		{
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("IOTCamera", "main>>>>>>>>>>>>>quit");
		// Back finishes the activity; every other key returns true without calling super, so it is
		// consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		}
		return true;

	}

	@Override
	public void onDestroy() {
		Log.i("IOTCamera", "public>>>>>>>>>>>>>" + "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onActivityResult(final int requestCode,
			final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle = data.getExtras();
		bundle.getString("dev_uid");

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
	{
	}
	
	/**
	 * Links Bean to the zone unless its save index plus one is already a link id, and shows a
	 * toast when it already is.
	 */
	public void showLiandong(SMsgAVIoctrlSensorDataInfoStruct  Bean)
	{
		sersonBeanthis = Bean;
		
		if(AlarmListExist(Bean.getSaveIndex()+1))
		{
			Toast.makeText(SensorListActivity.this, this.getText(R.string.CunZaiGaiChuanGanQi).toString(), Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Addition binds tighter than &, so the mask applies to the index plus one: save index
			// 4 gives link id 5.
			AlarmBean.setLinkDeviceId((byte) (Bean.getSaveIndex()+1&0xff));
			LogHelper.v("R", "--"+"\u2589\u2589\u2589\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2589\u2589\u2589\u2588\u2588\u2588\u2588\u2588\u2588\u2588"+"AlarmBean set sensor saveindex = "+(Bean.getSaveIndex()+1&0xff));
		}
	}
	
	public void showDel(SMsgAVIoctrlSensorDataInfoStruct  Bean)
	{ 
		sersonBeanthis = Bean;
		// The progress bar is only an anchor for the window token; Gravity.CENTER with zero
		// offsets centres the popup on screen.
		popupWindow_group_d.showAtLocation(mListprogressBar, Gravity.CENTER, 0, 0);
	}

	/**
	 * In list mode this opens the name and preset editor; in alarm mode it opens the
	 * delete-confirm popup, which unlinks the sensor.
	 */
	public void showEdit(SMsgAVIoctrlSensorDataInfoStruct  Bean) 
	{
		sersonBeanthis = Bean;
		if(StringActivity.equals("SensorListActivity"))
		{
			editText_GroupName.setText(new String(sersonBeanthis.getName()).trim());
			// The preset byte is masked with 0xff so it shows as 0 to 255 instead of a negative
			// number.
			editText_presGroupName.setText("" + (sersonBeanthis.getLinkPreset()&0xff));
			
			TextView tvdelsonser;
			tvdelsonser = (TextView) popv_group.findViewById(R.id.setting_sensor_nameid);
			tvdelsonser.setText(this.getText(R.string.XiuGaiChuanGanQiMingC));
			popupWindow_group.showAtLocation(mListprogressBar, Gravity.CENTER, 0, 0);
		}
		else
		{
			popupWindow_group_d.showAtLocation(mListprogressBar, Gravity.CENTER, 0, 0);
		}
	}
	
	/**
	 * Set by the clear button so the shared confirm button clears the whole list instead of acting
	 * on one sensor.
	 */
	boolean date_clearall = false;
	
	
	@Override
	public void onClick(View v) {

		String modifyName;
		int presName;

		switch (v.getId()) 
		{
			case R.id.btn_cgq_quit:
				popupWindow_group_x.dismiss();
				break;
				
			case R.id.date_clear:
				date_clearall = true;
				popupWindow_group_d.showAtLocation(mListprogressBar, Gravity.CENTER, 0, 0);
				break;
		
			case R.id.popup_create_group_cancel_d:
				popupWindow_group_d.dismiss();
				break;
				
			case R.id.popup_create_group_create_d:
				// In list mode a confirm clears sensorList only when date_clearall is set, and it
				// resets the flag either way.
				if(StringActivity.equals("SensorListActivity"))
				{
					if(date_clearall)
					{
						sensorList.clear();
						adapter.notifyDataSetChanged();
						date_clearall = false;
					}
					else
					{
						date_clearall = false;
					}
				}
				else
				{
					// In alarm mode the link id is removed from AlarmBean first, then the first
					// matching row in AlarmsensorList is removed as well.
					if(DelAlarmListExist(sersonBeanthis.getSaveIndex()+1))
					{
						for(int i=0;i<AlarmsensorList.size();i++)
						{
							if(AlarmsensorList.get(i).getSaveIndex()==sersonBeanthis.getSaveIndex())
							{
								AlarmsensorList.remove(i);
								break;
							}
						}
						alarmadapter.notifyDataSetChanged();
						Toast.makeText(SensorListActivity.this, this.getText(R.string.ShanChuChuanGanQi).toString(), Toast.LENGTH_SHORT).show();
					}
				}
				
				popupWindow_group_d.dismiss();
				break;
				
			case R.id.popup_create_group_cancel: // 创建群组界面取消按钮
				popupWindow_group.dismiss();
				break;
			case R.id.popup_create_group_create: // 创建群组界面创建群组按钮

				modifyName = editText_GroupName.getText().toString().trim();
				// The trimmed name is stored as default-charset bytes before the preset is
				// checked, so a rejected preset still leaves the new name on the bean.
				sersonBeanthis.setName(modifyName.getBytes());
			
				try {
					// Non-numeric text becomes -1, so it fails the range check below just like a
					// negative number.
					presName = Integer.parseInt(editText_presGroupName.getText().toString().trim());
				} catch (NumberFormatException e) {
					// 非数字输入按无效预置位处理
					presName = -1;
				}
				// Valid presets are 0 to 20: "5" is stored as byte 5, while "21" or "abc" shows a
				// toast and closes the popup with the old preset kept.
				if((presName < 0) || (presName >= 21))
				{
					Toast.makeText(SensorListActivity.this, this.getText(R.string.XiuGaiYuZhiWeiShiB).toString(), Toast.LENGTH_SHORT).show();
					popupWindow_group.dismiss();
					break;
				}
				
				sersonBeanthis.setLinkPreset((byte) (presName&0xff));
			
				popupWindow_group.dismiss();
				break;
				
			default:
				break;
		}

	}

}
