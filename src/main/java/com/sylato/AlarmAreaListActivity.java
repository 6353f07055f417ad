/*
 * Shows the alarm zones of one device in a list and lets the user rename a zone, flip its alarm
 * flag, open its sensor list, or confirm deleting one zone or clearing all of them. onCreate
 * builds the views and popups, binds AlarmList to an AlarmZoneListAdapter and looks up the device
 * from the launching intent, and onResume empties the list and shows a spinner dialog. The handler
 * then decodes binary payloads by message type: zone records found after a 24-byte head are
 * appended to AlarmList, and a reply whose end flag is 1 hides the spinner. The showEdit, showDel
 * and showLiandong callbacks store the chosen zone in AlarmBeanthis, which the popups, the context
 * menu and the delete handling later read.
 */
package com.sylato;

import android.app.ProgressDialog;
import android.content.Intent;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.fragment.IconContextMenu;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.LogHelper;
import com.wise.brasalix.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapter.AlarmZoneListAdapter;

public class AlarmAreaListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, IRegisterIOTCListener {

	/**
	 * Backing list given to the adapter in onCreate; the adapter reads this same list, so every
	 * add, remove or clear here is followed by notifyDataSetChanged to redraw the rows.
	 */
	private List<AVIOCTRLDEFs.SMsgAVIoctrlAlarmZoneInfoStruct> AlarmList;
	private ListView mListView;
	AlarmZoneListAdapter adapter;
	/**
	 * Rename popup holding the name EditText, built in setupView and opened from context menu item
	 * 1.
	 */
	private PopupWindow popupWindow_group;
	/**
	 * Confirmation popup shared by single-zone delete (showDel) and clear-all (date_clear);
	 * date_clearall tells the two uses apart when its confirm button is pressed.
	 */
	private PopupWindow popupWindow_group_d;
	private View popv_group;
	private View popv_group_d;
	private Button btn_createsss;
	private Button btn_cancelsss;
	private Button btn_createsss_d;
	private Button btn_cancelsss_d;
	private Button date_clear;

	private EditText editText_GroupName;

	/**
	 * Byte offset in a payload where a zone record or a result value starts; the little-endian
	 * result int logged by the handler is read at this same offset 24.
	 */
	final int ResultIndex = 24;
	private ProgressBar mListprogressBar;
	final int dataheadlength = 20
			+ AVIOCTRLDEFs.SMsgAVIoctrlAlarmZoneInfoStruct
					.AlarmZoneInfoStructSize();

	/**
	 * Created anew by showDialog on every onResume; the handler cancels it when an end-flagged
	 * reply arrives, so it must exist before the first message is handled.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Zone last chosen through showEdit, showDel or showLiandong; the rename confirm,
	 * ChangeDelList and the sensor-list intent all act on this one object.
	 */
	AVIOCTRLDEFs.SMsgAVIoctrlAlarmZoneInfoStruct AlarmBeanthis;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.FangQuGuanLi);
		// Must run before the adapter is bound, because it assigns mListView and builds both
		// popups and the context menu.
		setupView();

		AlarmList = new ArrayList<AVIOCTRLDEFs.SMsgAVIoctrlAlarmZoneInfoStruct>();
		AlarmList.clear();
		adapter = new AlarmZoneListAdapter(getApplicationContext(), this,
				AlarmList);

		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Runs after the adapter is set up; if no listed device matches the intent, mDevice stays
		// null.
		this.getDataFromFather();
	}

	protected void onResume() {
		// Each resume starts from an empty list, so records that arrive afterwards rebuild it
		// instead of being added after older copies.
		AlarmList.clear();
		adapter.notifyDataSetChanged();
		if (mDevice != null) {
		}
		showDialog();
		super.onResume();
	}

	private void getDataFromFather() {

		// Needs extras carrying both "dev_uuid" and "dev_uid"; each is compared ignoring case, and
		// the first device in MainCameraFragment.DeviceList matching both is kept.
		Bundle bundle = this.getIntent().getExtras();
		String DeviceUUID = bundle.getString("dev_uuid");
		String DeviceUID = bundle.getString("dev_uid");

		for (DeviceInfo deviceInfo : MainCameraFragment.DeviceList) {
			if (DeviceUUID.equalsIgnoreCase(deviceInfo.UUID)
					&& DeviceUID.equalsIgnoreCase(deviceInfo.UID)) {
				mDevice = deviceInfo;
				break;
			}
		}
	}

	public void initExitPopupWindow_Group_d() {
		popv_group_d = LayoutInflater.from(this).inflate(
				R.layout.popup_create_group_d, null);

		btn_createsss_d = (Button) popv_group_d
				.findViewById(R.id.popup_create_group_create_d);
		btn_cancelsss_d = (Button) popv_group_d
				.findViewById(R.id.popup_create_group_cancel_d);

		TextView tv = (TextView) popv_group_d.findViewById(R.id.delsonsertxt);
		tv.setText(getText(R.string.ShanChuFangQu));

		btn_createsss_d.setOnClickListener(this);
		btn_cancelsss_d.setOnClickListener(this);

		// Full-screen popup; showDel and the date_clear button show it centred over the list.
		popupWindow_group_d = new PopupWindow(popv_group_d,
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		popupWindow_group_d.setFocusable(true);
		popupWindow_group_d
				.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow_group_d.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow_group_d.setOutsideTouchable(true);
		// A PopupWindow needs a background drawable, here fully transparent, for outside touches
		// to reach it on older platform versions; setOutsideTouchable depends on it.
		popupWindow_group_d.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow_group_d.setOnDismissListener(new PopupWindow.OnDismissListener() {

			public void onDismiss() {
				popupWindow_group_d.dismiss();
			}
		});

		// Returning false closes the popup on an outside touch but still lets the popup process
		// the event normally.
		popupWindow_group_d.setTouchInterceptor(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow_group_d.dismiss();
				}
				return false;
			}
		});
	}

	private void setupView() {
		// Keeps the screen on while the zone list is open.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.sonser_list);
		date_clear = (Button) findViewById(R.id.date_clear);
		date_clear.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.list);
		mListprogressBar = (ProgressBar) findViewById(R.id.ListprogressBar);

		popv_group = LayoutInflater.from(this).inflate(
				R.layout.popup_create_group_aarea, null);

		btn_createsss = (Button) popv_group
				.findViewById(R.id.popup_create_group_create);
		btn_cancelsss = (Button) popv_group
				.findViewById(R.id.popup_create_group_cancel);

		editText_GroupName = (EditText) popv_group
				.findViewById(R.id.popup_create_group_edittext);

		btn_createsss.setOnClickListener(this);
		btn_cancelsss.setOnClickListener(this);

		popupWindow_group = new PopupWindow(popv_group,
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		// Focusable with INPUT_METHOD_NEEDED and ADJUST_RESIZE so the name EditText gets the soft
		// keyboard and the popup resizes above it.
		popupWindow_group.setFocusable(true);
		popupWindow_group
				.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow_group.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow_group.setOutsideTouchable(true);
		popupWindow_group.setBackgroundDrawable(new ColorDrawable(0x00000000));

		popupWindow_group.setOnDismissListener(new PopupWindow.OnDismissListener() {

			public void onDismiss() {
				popupWindow_group.dismiss();
			}
		});

		popupWindow_group.setTouchInterceptor(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow_group.dismiss();
				}

				return false;
			}
		});
		// Both popups and the context menu are built once here; later show calls reuse these
		// instances.
		initExitPopupWindow_Group_d();
		initContextMenu();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("IOTCamera", "main>>>>>>>>>>>>>quit");

		// Back finishes the activity; any other key returns true, so it is reported as handled and
		// never reaches the superclass handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return false;
		}
		return true;
	}

	public void onDestroy() {
		Log.i("IOTCamera", "public>>>>>>>>>>>>>onDestroy");
		if (mDevice != null) {
		}
		super.onDestroy();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle = data.getExtras();
		bundle.getString("dev_uid");
	}

	private Handler handler = new Handler() {
		// Each message must carry a byte array under "data"; without it the message is logged and
		// dropped before the switch on msg.what.
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			data.getString("requestDevice");

			byte[] payload = data.getByteArray("data");

			if (payload == null) {

				LogHelper
						.v("R",
								"-AlarmAreaListActivity-\u2589\u2589\u2589\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2589\u2589\u2589\u2588\u2588\u2588\u2588\u2588\u2588\u2588get data var4 is null");
				return;
			}
			switch (msg.what) {

			case 8451: {
				// The return head gives the command and the end flag; flag 1 ends a reply, any
				// other flag means a record follows at ResultIndex.
				AVIOCTRLDEFs.SMsgAVIoctrl_ReturnDataHead ReturnDataHead = new AVIOCTRLDEFs.SMsgAVIoctrl_ReturnDataHead(
						payload);
				switch (ReturnDataHead.getCmd()) {
				case 2:
					// End of the reply: hide the inline progress bar and close the spinner dialog
					// if still showing.
					if (ReturnDataHead.getEngFlag() == 1) {
						AlarmAreaListActivity.this.mListprogressBar
								.setVisibility(View.GONE);
						LogHelper
								.v("R",
										"alarm get   cmd operation resrut = \t"
												+ Packet.byteArrayToInt_Little(
														payload, 24));

						if (progressDialog.isShowing()) {
							progressDialog.cancel();
						}
					} else {
						byte[] bytes = new byte[40];
						System.arraycopy(payload, ResultIndex, bytes, 0,
								bytes.length);
						AVIOCTRLDEFs.SMsgAVIoctrlSensorDataInfoStruct mthis = new AVIOCTRLDEFs.SMsgAVIoctrlSensorDataInfoStruct(
								bytes);

						mthis.setSaveIndex(ReturnDataHead.getSaveIndex());
					}
					break;
				default:
					break;
				}
			}
				break;
			case 8455:
				// Same head layout as above; getCmd selects the branch and getEngFlag 1 marks the
				// reply's end.
				AVIOCTRLDEFs.SMsgAVIoctrl_ReturnDataHead head = new AVIOCTRLDEFs.SMsgAVIoctrl_ReturnDataHead(
						payload);
				switch (head.getCmd()) {
				case 0:
					if (head.getEngFlag() == 1) {
						// Device confirmed a delete: ChangeDelList drops the local zone whose save
						// index equals AlarmBeanthis's.
						ChangeDelList();
						LogHelper
								.v("R",
										"alarm get cmd operation resrut = \t"
												+ Packet.byteArrayToInt_Little(
														payload, 24));
						adapter.notifyDataSetChanged();
					}
					break;
				case 1:
					if (head.getEngFlag() == 1) {
						LogHelper
								.v("R",
										"alarm get cmd operation resrut = \t"
												+ Packet.byteArrayToInt_Little(
														payload, 24));
						adapter.notifyDataSetChanged();
					}
					break;
				case 2: {
					if (head.getEngFlag() == 1) {
						if (progressDialog.isShowing()) {
							progressDialog.cancel();
						}
						AlarmAreaListActivity.this.mListprogressBar
								.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					} else {
						// Copies exactly one zone struct's worth of bytes from offset 24, so the
						// payload must hold at least 24 plus that size or arraycopy throws
						// IndexOutOfBoundsException.
						byte[] bytes = new byte[AVIOCTRLDEFs.SMsgAVIoctrlAlarmZoneInfoStruct
								.AlarmZoneInfoStructSize()];

						System.arraycopy(payload, ResultIndex, bytes, 0,
								bytes.length);

						AVIOCTRLDEFs.SMsgAVIoctrlAlarmZoneInfoStruct
								AlarmZoneInfoStruct = new AVIOCTRLDEFs.SMsgAVIoctrlAlarmZoneInfoStruct(
										bytes);

						// The name bytes are logged as UTF-8; Java guarantees UTF-8 support, so
						// the catch below does not run for this charset.
						try {
							LogHelper.v(
									"R",
									"AlarmAreaData.getName() = "
											+ new String(AlarmZoneInfoStruct
													.getName(), "UTF-8"));
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}

						// The save index from the head is kept on the record; ChangeDelList later
						// finds a zone by this value.
						AlarmZoneInfoStruct.setSaveIndex(head.getSaveIndex());
						AlarmList.add(AlarmZoneInfoStruct);
						adapter.notifyDataSetChanged();
						AlarmAreaListActivity.this.mListprogressBar
								.setVisibility(View.GONE);
					}
				}
					break;
				// Decodes records like cmd 2, but its end flag only logs the result and redraws,
				// leaving the spinner and progress bar untouched.
				case 3: {
					if (head.getEngFlag() == 1) {
						LogHelper
								.v("R",
										"alarm get cmd operation resrut = \t"
												+ Packet.byteArrayToInt_Little(
														payload, 24));

						adapter.notifyDataSetChanged();
					} else {
						byte[] bytes = new byte[AVIOCTRLDEFs.SMsgAVIoctrlAlarmZoneInfoStruct
								.AlarmZoneInfoStructSize()];

						System.arraycopy(payload, ResultIndex, bytes, 0,
								bytes.length);

						AVIOCTRLDEFs.SMsgAVIoctrlAlarmZoneInfoStruct
								AlarmZoneInfoStruct = new AVIOCTRLDEFs.SMsgAVIoctrlAlarmZoneInfoStruct(
										bytes);

						try {
							LogHelper.v(
									"R",
									"AlarmAreaData.getName() = "
											+ new String(AlarmZoneInfoStruct
													.getName(), "UTF-8"));
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}

						AlarmZoneInfoStruct.setSaveIndex(head.getSaveIndex());
						AlarmList.add(AlarmZoneInfoStruct);
						adapter.notifyDataSetChanged();
						AlarmAreaListActivity.this.mListprogressBar
								.setVisibility(View.GONE);
					}
				}
					break;
				case 4:
					if (head.getEngFlag() == 1) {
						LogHelper
								.v("R",
										"alarm get cmd operation resrut = \t"
												+ Packet.byteArrayToInt_Little(
														payload, 24));
						adapter.notifyDataSetChanged();
					}
					break;
				case 5:
					if (head.getEngFlag() == 1) {
						LogHelper
								.v("R",
										"alarm get cmd operation resrut = \t"
												+ Packet.byteArrayToInt_Little(
														payload, 24));
						adapter.notifyDataSetChanged();
					}
					break;
				// Decodes records like cmd 2; its end flag logs the result and cancels the dialog
				// without hiding the progress bar.
				case 6: {
					if (head.getEngFlag() == 1) {
						LogHelper
								.v("R",
										"alarm get cmd operation resrut = \t"
												+ Packet.byteArrayToInt_Little(
														payload, 24));
						if (progressDialog.isShowing()) {
							progressDialog.cancel();
						}
						adapter.notifyDataSetChanged();
					} else {
						byte[] bytes = new byte[AVIOCTRLDEFs.SMsgAVIoctrlAlarmZoneInfoStruct
								.AlarmZoneInfoStructSize()];

						System.arraycopy(payload, ResultIndex, bytes, 0,
								bytes.length);

						AVIOCTRLDEFs.SMsgAVIoctrlAlarmZoneInfoStruct
								AlarmZoneInfoStruct = new AVIOCTRLDEFs.SMsgAVIoctrlAlarmZoneInfoStruct(
										bytes);

						try {
							LogHelper.v(
									"R",
									"AlarmAreaData.getName() = "
											+ new String(AlarmZoneInfoStruct
													.getName(), "UTF-8"));
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}

						AlarmZoneInfoStruct.setSaveIndex(head.getSaveIndex());
						AlarmList.add(AlarmZoneInfoStruct);
						adapter.notifyDataSetChanged();
						AlarmAreaListActivity.this.mListprogressBar
								.setVisibility(View.GONE);
					}
				}
					break;

				default:
					break;
				}

				break;
			case 8459: {
				// 28 bytes is the 24-byte head plus one 4-byte little-endian int at offset 24; for
				// example a value of 4 sets the title to BuFangSheZhiCheFang, while values other
				// than 3, 4 and 5 keep the current title.
				if (payload.length == 28) {
					switch (Packet.byteArrayToInt_Little(payload, 24)) {
					case 3:
						AlarmAreaListActivity.this
								.setTitle(R.string.BuFangSheZhiBuFang);
						break;
					case 4:
						AlarmAreaListActivity.this
								.setTitle(R.string.BuFangSheZhiCheFang);
						break;
					case 5:
						AlarmAreaListActivity.this
								.setTitle(R.string.BuFangSheZhiJuBu);
						break;
					default:
						break;
					}

				}
			}
				break;
			case 8460: {
				new AVIOCTRLDEFs.SMsgAVIoCtrlSensorAlarmEvent(payload);
			}
				break;

			default:
				break;
			}

			super.handleMessage(msg);

		}

		// Removes the zone selected for deletion from the list
		private void ChangeDelList() {

			// Stops right after removing: continuing a for-each over an ArrayList after remove
			// would throw ConcurrentModificationException, and only the first zone with a matching
			// save index is removed.
			for (AVIOCTRLDEFs.SMsgAVIoctrlAlarmZoneInfoStruct zone : AlarmList) {
				if (zone.getSaveIndex() == AlarmBeanthis.getSaveIndex()) {
					AlarmList.remove(zone);
					adapter.notifyDataSetChanged();
					break;
				}
			}

		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	private DeviceInfo mDevice = null;
	private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}

	};

	/**
	 * Flips the chosen zone's enable flag in memory: 1 becomes 0, and any other value, such as 0
	 * or 2, becomes 1.
	 */
	public void showLiandong(AVIOCTRLDEFs.SMsgAVIoctrlAlarmZoneInfoStruct lAlarmBean) {
		AlarmBeanthis = lAlarmBean;
		byte ab;
		if(AlarmBeanthis.getZoneAlarmEnabe()==1){
			ab = 0;
		}else{
			ab = 1;
		}
		AlarmBeanthis.setZoneAlarmEnabe(ab);
	}

	public void showDel(
			AVIOCTRLDEFs.SMsgAVIoctrlAlarmZoneInfoStruct AlarmBean) {
		// With date_clearall false, confirming only closes the popup; the zone leaves AlarmList
		// when message 8455 with cmd 0 and end flag 1 arrives.
		AlarmBeanthis = AlarmBean;

		popupWindow_group_d.showAtLocation(mListprogressBar, Gravity.CENTER, 0,
				0);
	}

	private boolean isOver = false;
	private long lasttime = 0;
	private long nowtime = 0;
	private boolean date_clearall = false;

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popup_create_group_cancel_d:
			popupWindow_group_d.dismiss();
			break;
		case R.id.popup_create_group_create_d:
			// After date_clear, confirming empties the whole local list only when a device was
			// found; with mDevice null the popup stays open. The flag is reset after either path.
			if (date_clearall) {
				if (mDevice != null) {
					AlarmList.clear();
					adapter.notifyDataSetChanged();
					popupWindow_group_d.dismiss();
				}
			} else {
				popupWindow_group_d.dismiss();
			}

			date_clearall = false;
			break;

		case R.id.popup_create_group_cancel:

			popupWindow_group.dismiss();
			break;
		case R.id.popup_create_group_create:
			popupWindow_group.dismiss();
			// Trimmed, so a name of only spaces counts as empty; that case shows a toast and
			// returns before editstatus is reset, keeping the rename armed.
			String groupName = editText_GroupName.getText().toString().trim();

			if (groupName.length() <= 0) {
				Toast.makeText(this, getText(R.string.QingShuRuFangQuMingC).toString(),
						Toast.LENGTH_SHORT).show();
				return;

			} else {
				// The name is written only when showEdit armed editstatus; getBytes encodes with
				// the platform default charset.
				if (editstatus) {
					AlarmBeanthis.setName(groupName.getBytes());
				}
			}

			editstatus = false;

			adapter.notifyDataSetChanged();
			popupWindow_group.dismiss();

			break;
		case R.id.date_clear:
			// Marks the next confirm on the shared delete popup as clear-all rather than a
			// single-zone delete.
			date_clearall = true;

			popupWindow_group_d.showAtLocation(mListprogressBar, Gravity.CENTER,
					0, 0);
			break;

		}
	}

	private boolean editstatus = false;
	private IconContextMenu iconContextMenu = null;

	public void showEdit(
			AVIOCTRLDEFs.SMsgAVIoctrlAlarmZoneInfoStruct AlarmBean) {
		// Arms editstatus so the rename popup's confirm writes the new name into this zone.
		AlarmBeanthis = AlarmBean;
		iconContextMenu.createMenu("").show();
		iconContextMenu.createMenu("").setCanceledOnTouchOutside(true);
		editstatus = true;

	}

	public void showDialog() {
		// A new dialog on each call; outside touches do not close it, so it stays up until the
		// handler cancels it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getText(R.string.ZhengZaiShuaXinLieBiao).toString());
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

	}

	private void initContextMenu() {
		this.getResources();
		if (iconContextMenu == null) {
			iconContextMenu = new IconContextMenu(this, 1);
		}

		// 清除所有项
		iconContextMenu.clearItems();
		// 1 renames the selected zone, 2 opens its sensor list
		iconContextMenu
				.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
					// Both items act on AlarmBeanthis, so showEdit must have set it before the
					// menu is shown.
					public void onClick(int menuId) {
						Bundle bundle;
						Intent intent;
						switch (menuId) {
						case 1:
							// Reuses the rename popup and retitles it with XiuGaiFangQu before the
							// user types the name.
							AlarmAreaListActivity.this.popupWindow_group
									.showAtLocation(mListprogressBar,
											Gravity.CENTER, 0, 0);

							TextView tv2 = (TextView) AlarmAreaListActivity.this.popv_group
									.findViewById(R.id.addalarmtxtid);
							tv2.setText(AlarmAreaListActivity.this
									.getText(R.string.XiuGaiFangQu));
							break;
						case 2:
							// Requires mDevice from getDataFromFather; passes the device fields,
							// camera_public as 1 or 0, and the selected zone serialized under
							// "AlarmBean" to SensorListActivity.
							bundle = new Bundle();
							intent = new Intent();
							bundle.putString("Activity", "AlarmAreaListActivity");
							bundle.putLong("db_id",
									AlarmAreaListActivity.this.mDevice.DBID);
							bundle.putString("dev_uuid",
									AlarmAreaListActivity.this.mDevice.UUID);
							bundle.putString("dev_uid",
									AlarmAreaListActivity.this.mDevice.UID);
							bundle.putString("view_acc",
									AlarmAreaListActivity.this.mDevice.viewAccount);
							bundle.putString("view_pwd",
									AlarmAreaListActivity.this.mDevice.viewPassword);
							bundle.putString("dev_nickName",
									AlarmAreaListActivity.this.mDevice.nickName);
							bundle.putInt("camera_channel",
									AlarmAreaListActivity.this.mDevice.channelIndex);
							bundle.putInt(
									"camera_public",
									AlarmAreaListActivity.this.mDevice.isPublic ? 1
											: 0);
							bundle.putSerializable("AlarmBean",
									AlarmAreaListActivity.this.AlarmBeanthis);

							intent.putExtras(bundle);
							intent.setClass(AlarmAreaListActivity.this,
									SensorListActivity.class);

							AlarmAreaListActivity.this.startActivity(intent);

							break;
						}

					}

				});

	}

}
