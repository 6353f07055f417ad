/*
 * Shows the files stored on one camera device and the files already downloaded from it, and drives
 * downloads with a progress popup. File lists and download replies arrive from
 * CPPPPIPCChannelManagement as messages to the handler field, which parses them and updates the
 * shared SFileInfoList, which the list adapter also holds. The adapter calls back into
 * showStartDown, showDel and related methods, which record the chosen entry in SFileInfothis
 * before acting on it. The device comes from the launch extras in getDataFromFather, which
 * onCreate must run before anything else uses mDevice; when no device matches, mDevice stays null
 * and device requests are skipped.
 */
package com.sylato;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.AVIOCTRLDEFs.FileSegmentInfo;
import com.tutk.IOTC.AVIOCTRLDEFs.SFileInfo;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlAlarmZoneInfoStruct;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgFileIoctrlDownloadResp;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgFileIoctrlListFileResp;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Monitor;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.fragment.IconContextMenu;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.LogHelper;
import com.wise.brasalix.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapter.DownloadFileAdapter;

@SuppressLint({ "NewApi", "UseValueOf", "SimpleDateFormat" }) 
	public class DownLoadFileListActivity extends BaseActivity  implements OnClickListener,OnItemClickListener,
	IRegisterIOTCListener {

	final int ResultIndex = 0x18;
	final int dataheadlength = SMsgAVIoctrlAlarmZoneInfoStruct.AlarmZoneInfoStructSize()+20;
	private PopupWindow popupWindow_group;
	private View popv_group;
	private View popv_group_d;
	DownloadFileAdapter adapter;
	private PopupWindow popupWindow_group_d;
	private Button download_dev;
	private ProgressBar download_progressBar;
	private TextView movie_file_size;
	private TextView movie_name_item;
	private TextView current_progress;
	private ImageView delete_movie;
	private Button btn_createsss_d;
	private Button btn_cancelsss_d;
	private Button btn_cancelsss;
	private ProgressBar mListprogressBar;
	private ListView mListView;
	private ImageView umeng_xp_new_tip;
	private Button data_local;
	private Button data_dev;
	private IconContextMenu iconContextMenu = null;

	private List<SFileInfo> SFileInfoList;
	private String mDevUID;
	private int mCameraChannel;
	// Segment descriptors for two download slots: slot 0 is used with channel 4 and slot 1 with
	// channel 5, matching the channel numbers the handler checks in replies.
	AVIOCTRLDEFs.FileSegmentInfo sfinfo [] = new AVIOCTRLDEFs.FileSegmentInfo[2] ; 
	// Per-slot busy flags, parallel to sfinfo. The handler sets a flag when a download reply names
	// that slot's channel and clears it once the received byte count reaches the file size.
	// showStartDown rebuilds slot 0's descriptor only while its flag is false.
	boolean issfinfo [] = new boolean[] { false, false};
	// Total size in bytes of the current download, taken from the download reply. It is both the
	// progress bar maximum and the divisor for the percent text.
	int filelength = 0;
	String dots[] = new String[] { "", ".", "..", "...", "....", ".....", "......",
			"......." };  
	// Step counter for the dots array; the handler wraps it with modulo 6 and then increments it,
	// so it moves through 1 to 6.
	int dot = 1; 
    // Percent formatter; onCreate sets at least two fraction digits, so 0.25 is shown as 25.00%
    // rather than 25%.
    NumberFormat format = NumberFormat.getPercentInstance();
	// Runs on the thread that created the activity, so every widget and list update below happens
	// on the UI thread even though the messages come from the channel manager. Each message
	// carries its payload bytes under the key "data".
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			Bundle data = msg.getData();
			byte[] byteArray = data.getByteArray("data");

			try {
				switch (what) {
				// Codes 6 and 8 both show the same toast and close the screen through quit.
				case 6:
					Toast.makeText(DownLoadFileListActivity.this, DownLoadFileListActivity.this.getText(R.string.LianJieShiBai), Toast.LENGTH_SHORT).show();
					DownLoadFileListActivity.this.quit();
					break;
				case 8:
					Toast.makeText(DownLoadFileListActivity.this, DownLoadFileListActivity.this.getText(R.string.LianJieShiBai), Toast.LENGTH_SHORT).show();
					DownLoadFileListActivity.this.quit();
					break;
				// Progress message: the bundle's "value" holds the number of bytes received so far
				// for the current download.
				case 0x3f5:
					LogHelper.e("main", "   var1.what == 1001 datalength ="+data.getLong("value")+"   filelength ="+filelength);
					// The download counts as finished only when the received count exactly equals
					// the selected entry's size. Any other count, including one that passes the
					// size, goes to the progress branch.
					if (data.getLong("value")==SFileInfothis.getFilesize()) {
						Toast.makeText(DownLoadFileListActivity.this, "下载完成", Toast.LENGTH_SHORT).show();
						DownLoadFileListActivity.this.popupWindow_group.dismiss();
						// Frees the slot whose channel the last download reply named, so the next
						// showStartDown builds a fresh segment descriptor for that slot.
						if(4 == DownloadResp.getFileSegment().getUbicChannel()){
							issfinfo[0] = false; 
						} else if(5 == DownloadResp.getFileSegment().getUbicChannel()){
							issfinfo[1] = false; 
						}  
						if (DownLoadFileListActivity.this.mDevice != null) {
						}
						DownLoadFileListActivity.this.setNewsetVisibility();						
					} else {
						dot = dot % 6;
					    // Example: 512 bytes received of filelength 2048 gives 0.25, formatted as
					    // "25.00%". The cast to float keeps this from being integer division,
					    // which would show 0% until the end.
					    String percent = format.format((float)data.getLong("value")/filelength);  
						// The bar's maximum was set to filelength when the start reply arrived, so
						// the raw byte count can be used as progress directly.
						DownLoadFileListActivity.this.download_progressBar.setProgress((int)data.getLong("value"));
						DownLoadFileListActivity.this.current_progress.setText(percent);
						DownLoadFileListActivity.this.movie_file_size.setText(filelength+"(byte)");
						DownLoadFileListActivity.this.movie_name_item.setText(new String(SFileInfothis.getFilename()));						
						DownLoadFileListActivity.this.setNewsetVisibility();
						dot += 1; 
					}
					break;
				// File-list reply, parsed as SMsgFileIoctrlListFileResp. A listing can arrive over
				// several messages, and each one appends its records to the list.
				case 0x1301:
					LogHelper.e("main", " IOTYPE_USER_FILE_LIST_RSP="+new String(byteArray, "utf-8")+" var4.length = "+byteArray.length);
					SMsgFileIoctrlListFileResp filedatahead = new SMsgFileIoctrlListFileResp(byteArray);
					LogHelper.e("main", " IOTYPE_USER_FILE_LIST_RSP"+"----filedatahead.getCount() ="+((int)filedatahead.getCount())
							+"    filedatahead.getChannel() ="+filedatahead.getChannel()
							+"    filedatahead.getEndflag() ="+((int)filedatahead.getEndflag())
							+"    filedatahead.getIndex() ="+filedatahead.getIndex()
							+"    filedatahead.getTotal() ="+filedatahead.getTotal()
							);
					// 48-byte file records follow a 16-byte header
					byte[] record = new byte[48];
					 int index = 0;
					// Record i is copied from offset 16 + 48 * i. For example, a count of 3 reads
					// offsets 16, 64 and 112, so the payload must hold at least 160 bytes. The
					// same 48-byte buffer is reused for each record.
					for (; index < filedatahead.getCount(); index++) {
					 	System.arraycopy(byteArray, 16 + 48 * index, record, 0, 48);

						SFileInfo fileInfo = new SFileInfo(record);
						SFileInfoList.add(fileInfo);
					}
					adapter.notifyDataSetChanged();
					// An end flag of 1 marks the last message of the listing. The list spinner is
					// hidden only if at least one entry arrived.
					if (filedatahead.getEndflag() == 1) {
						if(SFileInfoList.size() != 0 ) {
							adapter.notifyDataSetChanged();
							mListprogressBar.setVisibility(View.GONE);
						} else {
							// With an empty listing the method returns here, so the spinner stays
							// visible and super.handleMessage is not reached.
							return;
						}

					}
					break;
				// Download reply, parsed as SMsgFileIoctrlDownloadResp and kept in DownloadResp
				// for the progress branch and the delete button.
				case 0x1303:
					
					LogHelper.e("main", " IOTYPE_USER_FILE_DOWNLOAD_RSP = "+" var3.length= "+byteArray.length);
					 DownloadResp = new SMsgFileIoctrlDownloadResp(byteArray);
					LogHelper.e("main", " IOTYPE_USER_FILE_DOWNLOAD_RSP = "
							+"    DownloadResp.getCommand ="+DownloadResp.getCommand()
							+"   DownloadResp.getFilenamesize ="+DownloadResp.getFilenamesize()
							+"   DownloadResp.getFilesize ="+DownloadResp.getFilesize() 
							+"    DownloadResp.getStatus ="+DownloadResp.getStatus() 
							+"   DownloadResp.getFileSegment().getUbicChannel ="+DownloadResp.getFileSegment().getUbicChannel()	
							+"    DownloadResp.getFileSegment().getSegmentindex ="+DownloadResp.getFileSegment().getSegmentindex()
							+"   DownloadResp.getFileSegment().getSegmentoffset ="+DownloadResp.getFileSegment().getSegmentoffset()
							+"   DownloadResp.getFileSegment().getStatus ="+DownloadResp.getFileSegment().getStatus()
							);
					// Marks the slot for the reply's channel as busy; channels other than 4 and 5
					// change neither flag.
					if(4 == DownloadResp.getFileSegment().getUbicChannel()){
						issfinfo[0] = true; 
					} else if(5 == DownloadResp.getFileSegment().getUbicChannel()){
						issfinfo[1] = true; 
					}
					
					
					// Command 1 starts a transfer: the popup is reset to 0% with the reported size
					// as the bar maximum. Command 5 only clears mPlaybackChannel.
					if(DownloadResp.getCommand()==1){
						String filename = new String(DownloadResp.getFilename());
						// The name field is padded with zero characters, so only the text before
						// the first one is kept.
						filename = filename.substring(0, filename.indexOf(0));
						DownLoadFileListActivity.this.mPlaybackChannel = DownloadResp.getFileSegment().getUbicChannel();

						if (DownLoadFileListActivity.this.mDevice != null) {
							// filelength is updated only while a device is bound. Without one, the
							// bar keeps the previous filelength as its maximum.
							filelength = DownloadResp.getFilesize();
							LogHelper.e("main", " ------------ IOTYPE_USER_IPCAM_START +DownloadActivity.this.mPlaybackChannel ="+DownLoadFileListActivity.this.mPlaybackChannel+"start(DownLoadFileListActivity.this.mPlaybackChannel "); 
						}
						LogHelper.e("main", " ------------ IOTYPE_USER_IPCAM_START  1");
						DownLoadFileListActivity.this.download_progressBar.setMax(filelength);
						DownLoadFileListActivity.this.download_progressBar.setProgress(0);
						DownLoadFileListActivity.this.current_progress.setText("0%");
						DownLoadFileListActivity.this.movie_file_size.setText(filelength+"");
						DownLoadFileListActivity.this.movie_name_item.setText(new String(SFileInfothis.getFilename()));
						DownLoadFileListActivity.this.popupWindow_group.dismiss();
						DownLoadFileListActivity.this.setNewsetVisibility();
					}else if(DownloadResp.getCommand()==5){


						LogHelper.e("main", " ------------ FILE_TRANS_CMD_STOP +DownloadActivity.this.mPlaybackChannel ="+DownLoadFileListActivity.this.mPlaybackChannel); 

				        LogHelper.v("deviceinfo"," DownLoadFileListActivity.this.quit(sendIOCtrl)");
						// -1 is the value quit and the delete button also use for "no active
						// channel".
						DownLoadFileListActivity.this.mPlaybackChannel = -1;
					}
					break;
				default:
					break;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};
	private String mViewAcc;
	private String mViewPwd;
	private String mDevNickname;
	private int mVideoWidth;
	private DeviceInfo mDevice = null;
	private String mEvtUUID;
	private int mEvtType;
	private TextView txtEventType;
	private TextView txtEventTime;
	private TextView txtResolution;
	private TextView txtBitRate;
	private TextView txtFrameRate;
	private TextView txtFrameCount;
	private TextView txtIncompleteFrameCount;
	private String mDevUUID;
	private int mVideoHeight;
	private int mMediaState = 0;
	private int mPlaybackChannel = -1;

	private Monitor monitor = null;
	private OnItemClickListener listViewOnItemClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		}
	};
	private boolean isOver = false;
	private long lasttime = 0;
	private long nowtime = 0;
	private boolean date_clearall = false;
	private boolean editstatus = false;
	
	// setupView has to run first because it inflates the layout that mListView comes from. The
	// adapter is given the same SFileInfoList instance, so later clear, add and
	// notifyDataSetChanged calls on that list are what refresh the screen.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.FangQuGuanLi);
		setupView();
		format.setMinimumFractionDigits(2);
		setTitle(getText(R.string.DeviceFile));
		SFileInfoList = new ArrayList<SFileInfo>();
		SFileInfoList.clear();
		adapter = new DownloadFileAdapter(getApplicationContext(), DownLoadFileListActivity.this, SFileInfoList);
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		getDataFromFather();
		mListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Taps open a file only in LocalFile mode; in Download mode the adapter's own
				// callbacks handle the entries.
				if(adapter.getMode().equals("LocalFile"))
				{
	                SFileInfo info = (SFileInfo) SFileInfoList.get(position);
	                // Local files live under <external storage>/downloadfile/<device UID>/<name>,
	                // the same folder showStartDown downloads into.
	                Log.i("IOTCamera","path>>>>>>>>>>>> "+Environment.getExternalStorageDirectory().getAbsolutePath()+"/downloadfile/"+mDevice.UID+"/"+new String(info.getFilename()));
	        		openFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/downloadfile/"+mDevice.UID+"/"+new String(info.getFilename())));
				}	           

			} 

		}); 		
		
	}

	// Runs on every return to this screen, so the device listing is always requested again and the
	// mode switches back to Download, even if the user had been viewing local files.
	@Override
	protected void onResume() {
		SFileInfoList.clear();
		adapter.notifyDataSetChanged();
		if (mDevice != null) {
			CPPPPIPCChannelManagement.getInstance().getFileList(mDevice.UID, handler);
		}
		adapter.setMode("Download");
		setTitle(getText(R.string.DeviceFile));

		super.onResume();
	}

	// Finds the device whose UUID and UID both match the launch extras, ignoring case, and stops
	// at the first match. If nothing matches, mDevice stays null.
	private void getDataFromFather() {
		Bundle extras = getIntent().getExtras();
		String extra_uuid = extras.getString("dev_uuid");
		String extra_uid = extras.getString("dev_uid");
		for (DeviceInfo device : MainCameraFragment.DeviceList) {
			if (extra_uuid.equalsIgnoreCase(device.UUID) && extra_uid.equalsIgnoreCase(device.UID)) {
				mDevice = device;
				break;
			} 
		}		
		
	}
	
	// Builds the delete-confirmation popup. Its two buttons route to onClick, where the confirm
	// button deletes the file recorded by showDel.
	public void initExitPopupWindow_Group_d() {
		popv_group_d = LayoutInflater.from(this).inflate(R.layout.popup_create_group_d, null);
		btn_createsss_d = (Button) popv_group_d.findViewById(R.id.popup_create_group_create_d);
		btn_cancelsss_d =(Button) popv_group_d.findViewById(R.id.popup_create_group_cancel_d);
		TextView whatisdel = (TextView) popv_group_d.findViewById(R.id.delsonsertxt); 
		whatisdel.setText(getText(R.string.ShanChu)); 
		btn_createsss_d.setOnClickListener(this);
		btn_cancelsss_d.setOnClickListener(this);
		popupWindow_group_d = new PopupWindow(popv_group_d, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		popupWindow_group_d.setFocusable(true);
		popupWindow_group_d.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow_group_d.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow_group_d.setOutsideTouchable(true);
		popupWindow_group_d.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow_group_d.setOnDismissListener(new OnDismissListener()
		{
			public void onDismiss() {
				popupWindow_group_d.dismiss();
			}
		});

		// Dismisses on a touch outside the popup. Returning false lets the popup go on handling
		// the event as usual.
		popupWindow_group_d.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow_group_d.dismiss();
				}
				return false;
			}
		});
	}

	// Inflates the activity layout, then the download progress popup whose views the handler
	// updates, and finally the delete popup and the context menu. The progress popup views come
	// from popv_group, not from the activity layout.
	private void setupView() {
		// Keeps the screen on while this activity is shown, so the display does not sleep during a
		// long transfer.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.setContentView(R.layout.devfile_list);
		data_dev = (Button)findViewById(R.id.data_dev);
		data_dev.setOnClickListener(this);
		data_local = (Button)findViewById(R.id.data_local);
		data_local.setOnClickListener(this);
		download_dev = (Button)findViewById(R.id.download_dev);
		download_dev.setOnClickListener(this);
		download_dev.setVisibility(View.GONE);
		umeng_xp_new_tip = (ImageView)findViewById(R.id.umeng_xp_new_tip);
		umeng_xp_new_tip.setOnClickListener(this);
		umeng_xp_new_tip.setVisibility(View.GONE);
		mListView = (ListView) findViewById(R.id.list);
		mListprogressBar = (ProgressBar) findViewById(R.id.ListprogressBar);
		popv_group = LayoutInflater.from(this).inflate(R.layout.popup_download, null);
		download_progressBar = (ProgressBar) popv_group.findViewById(R.id.download_progressBar);
		// A placeholder maximum; each download start reply replaces it with the file size.
		download_progressBar.setMax(100);
		movie_file_size = (TextView) popv_group.findViewById(R.id.movie_file_size);
		movie_name_item = (TextView) popv_group.findViewById(R.id.movie_name_item);
		current_progress = (TextView) popv_group.findViewById(R.id.current_progress);
		delete_movie = (ImageView) popv_group.findViewById(R.id.delete_movie);	
		delete_movie.setOnClickListener(this);
		btn_cancelsss = (Button) popv_group.findViewById(R.id.popup_download_d);
		btn_cancelsss.setOnClickListener(this);
		popupWindow_group = new PopupWindow(popv_group, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		popupWindow_group.setFocusable(true);
		popupWindow_group.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow_group.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow_group.setOutsideTouchable(true);
		popupWindow_group.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow_group.setOnDismissListener(new OnDismissListener()
		{
			public void onDismiss() {
				popupWindow_group.dismiss();
			}
		});

		popupWindow_group.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow_group.dismiss();
				}
				return false;
			}
		});
		initExitPopupWindow_Group_d();
		initContextMenu();
	}

	// Back closes through quit and finish and returns false. Every other key returns true, which
	// marks it as handled.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("IOTCamera", "main>>>>>>>>>>>>>quit");
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK){
			quit();
			finish();
			ret = false;
		} else {
			ret = true;
		}
		return ret;
	}

	// quit runs here only when a device was found. It sets the result and calls finish again,
	// which has no further effect on an activity that is already finishing.
	@Override
	public void onDestroy() {
		Log.i("IOTCamera", "public>>>>>>>>>>>>>onDestroy");
		if (mDevice != null)
			quit();
		super.onDestroy();
	}
	// Clears any active channel, returns mEvtUUID to the caller under "event_uuid" with RESULT_OK,
	// and finishes the activity.
	private void quit() {
		nowtime = System.currentTimeMillis();
		lasttime = nowtime;
		LogHelper.v("deviceinfo"," PlaybackActivity.this.quit(1)");
		LogHelper.v("deviceinfo"," PlaybackActivity.this.quit(2)");
		if (mDevice != null) {
			if (mPlaybackChannel >= 0) {
				mPlaybackChannel = -1;
			}
		}
		Bundle resultBundle = new Bundle();
		resultBundle.putString("event_uuid", mEvtUUID);
		Intent resultIntent = new Intent();
		resultIntent.putExtras(resultBundle);
		DownLoadFileListActivity.this.setResult(RESULT_OK, resultIntent);

		DownLoadFileListActivity.this.finish();
		LogHelper.v("deviceinfo"," DownLoadFileListActivity.this.finish()");
	}
 
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		data.getExtras().getString("dev_uid");
	}

	@Override
	public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
	}

	// Routes clicks from the screen buttons and from both popups. Every branch that builds a local
	// path uses mDevice.UID, so they assume a device was found.
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		// Switches to the device listing: the list is emptied first, and the handler refills it as
		// list replies arrive.
		case R.id.data_dev:
			adapter.setMode("Download");
			setTitle(getText(R.string.DeviceFile));
			SFileInfoList.clear();
			adapter.notifyDataSetChanged();
			if (mDevice != null) {
				CPPPPIPCChannelManagement.getInstance().getFileList(mDevice.UID, handler);
			}
			break;
		case R.id.data_local:
			SFileInfoList.clear();
			// File.list returns null when the folder does not exist, in which case the local view
			// is simply empty. Local entries carry only a name; their other SFileInfo fields are
			// left at their defaults.
			File datafileList = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/downloadfile/"+mDevice.UID+"/");
			String paths[] = datafileList.list();
			Log.i("IOTCamera","path>>>>>>>>>>>> "+Environment.getExternalStorageDirectory().getAbsolutePath()+"/downloadfile/"+mDevice.UID+"/");
			if(paths!=null)
			{
				for(String path:paths)
				{
					SFileInfo info = new SFileInfo();
					info.setFilename(path.getBytes());
					SFileInfoList.add(info);
				}
			}
			adapter.setMode("LocalFile");
			adapter.notifyDataSetChanged();
			setTitle(getText(R.string.LocalFile));
			break;
		case R.id.download_dev:
			popupWindow_group.showAtLocation(mListprogressBar, Gravity.CENTER, 0, 0);
			break;
		case R.id.popup_create_group_cancel_d:	
			popupWindow_group_d.dismiss();
			break;
		// Deletes the entry that showDel recorded, then reads the folder again, so the list
		// matches what is on disk rather than removing one row.
		case R.id.popup_create_group_create_d:
		            File deldatafile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/downloadfile/"+mDevice.UID+"/"+new String(SFileInfothis.getFilename()));
					Log.i("IOTCamera","path>>>>>>>>>>>> "+Environment.getExternalStorageDirectory().getAbsolutePath()+"/downloadfile/"+mDevice.UID+"/"+new String(SFileInfothis.getFilename()));
					deldatafile.delete();
					SFileInfoList.clear();
					File datafileList2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/downloadfile/"+mDevice.UID+"/");
					String paths2[] = datafileList2.list();
					if(paths2!=null)
					{
						for(String path2:paths2)
						{
							SFileInfo info2 = new SFileInfo();
							info2.setFilename(path2.getBytes());
							SFileInfoList.add(info2);
						}
					}
					adapter.setMode("LocalFile");
					adapter.notifyDataSetChanged();
					setTitle(getText(R.string.LocalFile));			
			
			popupWindow_group_d.dismiss();
			break;
		case R.id.popup_create_group_cancel:
			popupWindow_group.dismiss();
			break;		
			
		case R.id.popup_create_group_create:
			adapter.notifyDataSetChanged();
			popupWindow_group.dismiss();
			break;				
		
		// Deletes the local file named in the last download reply. The path's directory part is
		// stripped, so only the base name is looked up in the device folder.
		case R.id.delete_movie:
			String filename = new String(DownloadResp.getFilename());
			removefailfile(new File(filename.substring(0, filename.indexOf(0))).getName());
			Toast.makeText(DownLoadFileListActivity.this, DownLoadFileListActivity.this.getText(R.string.XiaZaiYiShanChu), Toast.LENGTH_SHORT).show();
			LogHelper.v("deviceinfo"," DownLoadFileListActivity.this.quit(stopListening)");
			 DownLoadFileListActivity.this.mPlaybackChannel = -1;
			 setNewsetVisibility();
			popupWindow_group.dismiss();
			break;			
		case R.id.popup_download_d:
			popupWindow_group.dismiss();
			break;			
		}
		
		
	}

	// Builds a one-item context menu with id 1, which reopens the progress popup with new title
	// text. Case 2 would open SensorListActivity with the device fields and the selected entry.
	private void initContextMenu() {
		Resources res = this.getResources(); 
		if (iconContextMenu == null)
			iconContextMenu = new IconContextMenu(this, 1);

		iconContextMenu.clearItems();
		iconContextMenu.addItem(res, this.getText(R.string.XiuGaiChuanGanQiMingC),R.drawable.guide_connect_welcome_top_refresh_press, 1);

		iconContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
			public void onClick(int menuId) {
				Bundle menuBundle = new Bundle();
				Intent menuIntent = new Intent();
				switch (menuId){
				case 1: 
					 DownLoadFileListActivity.this.popupWindow_group.showAtLocation( DownLoadFileListActivity.this.mListprogressBar, Gravity.CENTER, 0, 0);
					((TextView) (DownLoadFileListActivity.this.popv_group).findViewById(R.id.addalarmtxtid)).setText(getText(R.string.XiuGaiFangQu));
					break;
				case 2:
					Bundle bundle = new Bundle();
					Intent intent1 = new Intent();
					bundle.putString("Activity", "AlarmAreaListActivity");
					bundle.putLong("db_id", DownLoadFileListActivity.this.mDevice.DBID);
					bundle.putString("dev_uuid", DownLoadFileListActivity.this.mDevice.UUID);
					bundle.putString("dev_uid", DownLoadFileListActivity.this.mDevice.UID);
					bundle.putString("view_acc", DownLoadFileListActivity.this.mDevice.viewAccount);
					bundle.putString("view_pwd", DownLoadFileListActivity.this.mDevice.viewPassword);
					bundle.putString("dev_nickName", DownLoadFileListActivity.this.mDevice.nickName);
					bundle.putInt("camera_channel", DownLoadFileListActivity.this.mDevice.channelIndex);
					bundle.putInt("camera_public", DownLoadFileListActivity.this.mDevice.isPublic ? 1 : 0);
					bundle.putSerializable("SFileInfo",SFileInfothis);
					intent1.putExtras(bundle);
					intent1.setClass(DownLoadFileListActivity.this, SensorListActivity.class);
					DownLoadFileListActivity.this.startActivity(intent1);
					break;
				
				default:
					break;
				}

			}
		});
	}
	 
	// Opens the file in any app that handles its MIME type. FLAG_ACTIVITY_NEW_TASK starts it in
	// its own task.
	private void openFile(File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        
        intent.setAction(android.content.Intent.ACTION_VIEW);

        String type = getMIMEType(file);
        intent.setDataAndType(Uri.fromFile(file), type);
        startActivity(intent);                  

}
	private String getMIMEType(File file) { 
		      
		    String type; 
		    String fName=file.getName(); 
		    String end=fName.substring(fName.lastIndexOf(".")+1,fName.length()).toLowerCase();  
		    if(end.equals("m4a")||end.equals("mp3")||end.equals("mid")||end.equals("xmf")||end.equals("ogg")||end.equals("wav")){
		        type = "audio";
		    } else if(end.equals("3gp")||end.equals("mp4")){
		        type = "video";
		    } else if(end.equals("jpg")||end.equals("gif")||end.equals("png")||end.equals("jpeg")||end.equals("bmp")){
		        type = "image";
		    } else if(end.equals("apk")){
		        type = "application/vnd.android.package-archive";
		    } else {
		        type = "*";
		    }
		    if(!end.equals("apk")){
		    type=type+"/*";  
		    }
		    
		    return type; 
	}


	// Takes a bare file name and resolves it inside the current device's download folder. A
	// missing file is ignored.
	public void removefailfile(String filepath) {
		File delfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/downloadfile/"+mDevice.UID+"/"+ filepath);
		LogHelper.e("main", " removefailfile----getFilename ="+Environment.getExternalStorageDirectory().getAbsolutePath()+"/downloadfile/"+mDevice.UID+"/"+ filepath);
		if (delfile.exists()) {
			delfile.delete();
		}
	}
	public void setNewsetVisibility() {
	}	
	public void showstopClick(SFileInfo info) {
	}

	// Records the entry for the confirm button in onClick to delete, then shows the confirmation
	// popup.
	public void showDel(SFileInfo info) {
		SFileInfothis = info;
		DownLoadFileListActivity.this.popupWindow_group_d.showAtLocation( DownLoadFileListActivity.this.mListprogressBar, Gravity.CENTER, 0, 0);
	}
	// The entry the user last acted on through the adapter's callbacks. It supplies the name and
	// size used by the progress branch, the delete confirmation and the download request.
	SFileInfo SFileInfothis ;
	// The most recent download reply. It is null until the first reply arrives, and the handler's
	// progress branch and the delete button read it.
	AVIOCTRLDEFs.SMsgFileIoctrlDownloadResp DownloadResp;
	// Starts a download of the chosen entry into downloadfile/<UID>/<base name>. Entries whose
	// flag is 1 are not downloaded; a toast is shown instead.
	public void showStartDown(SFileInfo info) {
		SFileInfothis = info;
		if(SFileInfothis.getFlag() == 1){
			Toast.makeText(this, getText(R.string.MuLu), Toast.LENGTH_SHORT).show(); 
		} else { 
			// A fresh descriptor for channel 4 (segment 0, offset 0, size 0, status 0) is built
			// only when slot 0 is idle. While a transfer is active, the existing descriptor object
			// is passed on.
			if(!issfinfo[0]){
				sfinfo[0] = new FileSegmentInfo();
				sfinfo[0].setSegmentindex((byte) 0) ;
				sfinfo[0].setSegmentoffset(0);
				sfinfo[0].setSegmentsize(0);
				sfinfo[0].setUbicChannel((byte) 4);
				sfinfo[0].setStatus((byte) 0);
			}
			try {
				LogHelper.e("main", " IOTYPE_USER_FILE_LIST_RSP"+"----getFilename ="+new String(SFileInfothis.getFilename(), "UTF-8"));
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (mDevice != null) {
				// Only the base name of the device path is used for the local file, so entries
				// with the same name from different device folders map to the same local file.
				CPPPPIPCChannelManagement.getInstance().downloadFile(mDevice.UID, SFileInfothis, sfinfo[0],
						new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/downloadfile/"
								+ mDevice.UID + "/" + new File(new String(SFileInfothis.getFilename())).getName()), handler);
			}
			handler.postDelayed(new Runnable() {
				public void run() {
				}
			}, 8000L);
		}
	}


}
