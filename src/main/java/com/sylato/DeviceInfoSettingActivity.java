/*
 * Shows and edits details of one camera, or of one channel of an NVR. onCreate finds that device's
 * DeviceInfo in MainCameraFragment.DeviceList from the UUID, UID and channel extras, then fills
 * the views. It asks CPPPPChannelManagement for the device's advanced info and IP address, and the
 * answers come back through the callback interfaces this class implements or registers. Results
 * are passed to the UI thread through the handler messages or runOnUiThread. Renaming, password
 * change and the firmware-update check share mDeviceInfo and mNvrChannel. A firmware upgrade is
 * followed by a polling and progress loop run by checkHandler.
 */
package com.sylato;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.push.DevIpAddressCallback_Manager;
import com.baidu.push.DevIpAddressInterface;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DevIpInfo;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.NvrDiskInfo;
import com.sylato.bean.UpdateType;
import com.sylato.db.DatabaseManager;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.manager.Nvr_Manager;
import com.sylato.manager.callbackif.NvrManagerInterface;
import com.sylato.util.LogHelper;
import com.sylato.util.PasswordUnSeeUtil;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.widget.EditTextDrawable;
import com.sylato.widget.LoadingDialog;
import com.sylato.widget.MyProgressBar;
import com.wise.brasalix.R;

import java.util.Hashtable;
import java.util.List;
import java.util.Random;

/**
 * Registers itself in onCreate as the system-parameter callback on the channel manager, so the
 * answers to its advanced-info, password and update requests arrive in the CallBack methods below.
 * Most of those methods are left empty.
 */
public class DeviceInfoSettingActivity extends BaseActivity implements
		View.OnClickListener, BridgeService.CallBack_GSetSystemParmCallbackResult
{
	private ImageView back;
	private TextView title ;
	
	/**
	 * The vender, version and model strings, with the version strings below, are written by
	 * CallBackCameraAdvanceInfo. They reach the views only when the handler processes message 817.
	 */
	private String vender = "";
	private String firmware_version = "";
	private String device_model = "";
	private ImageView pwd_div1,pwd_div2;
	
	private RelativeLayout camera_checkupdate_change_rl,camera_pwd_change_rl;
	private DeviceInfo mDeviceInfo;
	private TextView nike_name_tv, device_model_tv, firmware_version_tv,
			vender_name_tv, device_uboot_tv, firmware_kernel_tv,
			firmware_filessystem_tv ,ip_tv;
	private EditTextDrawable camera_new_pwd_et;
	private RelativeLayout ip_rl;
	/**
	 * Holds the requested password between the change request and
	 * CallBack_SetNewPasswordParamCallback, which copies it into the model only when the device
	 * reports success. Being static, it is shared by every instance of the activity.
	 */
	private static String newPassword;
	private MyProgressBar mProgressBar;
	/**
	 * Written by the rename dialog and read by handler message 100 when an NVR reports that the
	 * rename succeeded.
	 */
	String cameraNewName;
	String dwUbootVer = "", dwEnvVer = "", dwKernelVer = "", dwRootfsVer = "",
			sAppVer = "";
	private LoadingDialog dialog = null;
	/**
	 * Number of update-state polls made since the last upgrade request. It is reset to 0 before
	 * each request and capped at 50 by checkHandler.
	 */
	private int checkCount = 0;
	private AlertDialog mUpdateProgressDialog;
	private String firmWareVersionName = "";
	private UpdateType mUpdateType;
	private ProgressBar configure_pb;
	private TextView configure_tv;
	private boolean isGetUpdateDataFormClick = false;
	/**
	 * Gate that lets only the first successful update-state report after a request act. It is
	 * cleared in onCreate and again just before an upgrade is sent.
	 */
	private boolean hasReceivedUpdateInfo = false;
	/**
	 * Parent device looked up by UID alone; for an NVR channel its nickname is shown in place of
	 * the UID.
	 */
	private DeviceInfo nvr;
	/**
	 * Channel from the extras, -1 when absent. Every channel-manager request from this screen
	 * passes it.
	 */
	private int mNvrChannel ;
	/**
	 * When set and different from mNvrChannel, this channel is used instead to pick the child
	 * entry from the NVR list.
	 */
	private int nvrConversionChannel ;
	/**
	 * Created on the main thread, so it runs on the UI thread. Message 100 or 101 carries the NVR
	 * rename result; 817 copies the advanced-info fields into the views.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Bundle b = msg.getData();
			byte[] ret = b.getByteArray("data");

			switch (msg.what)
			{
			case 100:
				showToast(R.string.XiuGaiChengGong);
				// Only on a confirmed NVR rename is the local model updated; a camera rename
				// updates it directly in the dialog.
				mDeviceInfo.nickName=cameraNewName;
				nike_name_tv.setText(cameraNewName);
				break;
			case 101:
				showToast(R.string.XiuGaiShiBai);
				break;
			case 817:
				Log.i("deviceinfo", "817..............");
				device_model_tv.setText(device_model);
				firmware_version_tv.setText(sAppVer);
				vender_name_tv.setText(vender);
				device_uboot_tv.setText(dwUbootVer);
				firmware_kernel_tv.setText(dwKernelVer);
				firmware_filessystem_tv.setText(dwRootfsVer);
				break;
			default:
				break;
			}
		}
	};
	private ImageView qr_code_iv;
	private ImageView have_new_tip_iv;
	/**
	 * Size in pixels requested from the QR encoder. The white border is cropped afterwards, so the
	 * bitmap ends up smaller.
	 */
	private int QR_WIDTH =220, QR_HEIGHT = 220;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_deviceinfo) ;
		// The extras must carry dev_uuid and dev_uid. uuid is dereferenced in the loop below, so
		// it must not be null.
		Bundle bundle = this.getIntent().getExtras();
		String uuid = bundle.getString("dev_uuid");
		String uid = bundle.getString("dev_uid");
		nvr = MainCameraFragment.getexistDevice(uid);
		mNvrChannel = bundle.getInt("nvrChannel", -1);
		nvrConversionChannel = bundle.getInt("nvrConversionChannel", -1);
		// Matches a list entry case-insensitively on both UUID and UID. For an entry with a
		// non-empty child list and a channel of 0 or more, only a child can be chosen. If no child
		// matches, the break below leaves mDeviceInfo null and the activity finishes.
		for (DeviceInfo info : MainCameraFragment.DeviceList)
		{
			if(uuid.equalsIgnoreCase(info.UUID)&&uid.equalsIgnoreCase(info.UID))
			{
				List<DeviceInfo> nvrList=info.getNvrList();
				if(nvrList!=null&&nvrList.size()>0&&mNvrChannel>=0)
				{
					for (int i = 0; i < nvrList.size(); i++)
					{
						// Example: nvrChannel 2 with conversion channel 5 searches for child
						// iChannel 5. Conversion -1 or 2 searches for 2.
						int deviceChannel=mNvrChannel;
						if(nvrConversionChannel!=-1&&nvrConversionChannel!=mNvrChannel)
							deviceChannel=nvrConversionChannel;
						if(nvrList.get(i).getiChannel()==deviceChannel)
						{
							mDeviceInfo=nvrList.get(i);
							break;
						}
					}
					break;
				}
				// Reached when the entry is a plain camera or no channel was given, so the
				// top-level device itself is shown.
				mDeviceInfo=info;
				break;
			}
		}
		// With no match the user gets a toast and the activity closes. All setup below sits in the
		// else branch and so is skipped.
		if (mDeviceInfo == null)
		{
			ToastUtils.showShort(this, getString(R.string.SheBeiXinXiHuoQuZ));
			finish();
		}else
		{
			initView();
			// An NVR channel hides the QR area and shows the parent name, the channel number and
			// the NVR-reported IP. A camera shows its UID and a QR code of it.
			if(mDeviceInfo.isNvr)
			{
				findViewById(R.id.qrcode_father_rl).setVisibility(View.GONE);
				((TextView) findViewById(R.id.uid_tv)).setText(nvr.nickName);
				((TextView) findViewById(R.id.ipc_channel)).setText(getString(R.string.TongDao) + " " + mDeviceInfo.getiChannel());
				((TextView) findViewById(R.id.ip_tv)).setText(mDeviceInfo.getNvrIpStr());
			}else
			{
				((TextView) findViewById(R.id.uid_tv)).setText(uid);
				createQRImage(uid);
			}
			// Registered before the request below is sent, so the advanced-info answer is
			// delivered to this activity.
			CPPPPChannelManagement.getInstance().setCallBack_GSetSystemParmCallbackResult(this);
			// The advanced-info request is sent 500 ms later. The runnable checks mDeviceInfo
			// again when it runs.
			handler.postDelayed(new Runnable() {

				@Override
				public void run()
				{
					if(mDeviceInfo!=null)
						CPPPPChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(mDeviceInfo.UID, mNvrChannel);
				}
			}, 500);
			// Cleared before initData registers the callback that sets it.
			hasReceivedUpdateInfo=false;
			initData();
			if(mDeviceInfo.isNvr)
			{
				// Of this callback, only editNvrDevice is used. It passes the rename result to the
				// handler as message 100 (success) or 101 (failure), and the handler updates the
				// views.
				Nvr_Manager.getInstance().setmCallback(new NvrManagerInterface() {

					@Override
					public void getNvrDeviceList(String uid, boolean isSuccess,
							DeviceInfo nvrDeviceInfo)
					{

					}

					@Override
					public void editNvrDevice(String nvrDid, boolean isSuccess)
					{
						if(isSuccess)
						{
							handler.sendEmptyMessage(100);
						}else
						{
							handler.sendEmptyMessage(101);
						}
					}

					@Override
					public void delNvrDevice(String nvrDid, boolean isSuccess)
					{

					}

					@Override
					public void addNvrDevice(String nvrDid, boolean isSuccess)
					{

					}

					@Override
					public void getNvrApAccout(String account, String password,
							boolean isSuccess)
					{

					}

					@Override
					public void startApConnectionListener(boolean isStartSuccess)
					{


					}

					@Override
					public void searchNvrDeviceInfo(boolean islan,DeviceInfo nvrDeviceInfo)
					{


					}

					@Override
					public void channelHasNewChange(String nvrDid)
					{
					}

					@Override
					public void nvrChildConectInfo(DeviceInfo mDeviceInfo,
							int nvrChildChannel)
					{

					}

					@Override
					public void replaceNvrChildChannel(boolean nvr_isSuccess)
					{
					}

					@Override
					public void startPlayLive(boolean isStart)
					{
					}

					@Override
					public void editNvrDevicePwd(String nvrDid, boolean isSuccess)
					{

					}

					@Override
					public void getNvrChildDeviceConnectionState(String did,
							int channel, int childChannel, int resultCode,
							boolean mIsOnline)
					{

					}

					@Override
					public void getNvrChildDeviceCurrentImg(String did,
														int nvrChildChannel, Bitmap img)
					{

					}

					@Override
					public void getNvrInfo(String did, boolean isSuccess,
							int channel, int resultCode)
					{

					}
				});
			}
		}
	}

	/**
	 * Binds the views and click listeners. It relies on mDeviceInfo already being resolved,
	 * because the title and the password row depend on it.
	 */
	private void initView()
	{
		back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.selector_back_img);
		title = (TextView) findViewById(R.id.title);
		back.setVisibility(View.VISIBLE);
		if(mDeviceInfo.isNvr)
		{
			title.setText(getResources().getString(R.string.TongDaoSheBeiSheZhi));
		}else
		{
			title.setText(getResources().getString(R.string.SheZhi));
		}
		
		qr_code_iv=(ImageView)findViewById(R.id.fq_code_iv);
		have_new_tip_iv=(ImageView)findViewById(R.id.have_new_tip_iv);
		nike_name_tv = (TextView) findViewById(R.id.nike_name_tv);
		device_model_tv = (TextView) findViewById(R.id.device_model_tv);
		vender_name_tv = (TextView) findViewById(R.id.vender_name_tv);

		firmware_version_tv = (TextView) findViewById(R.id.firmware_version_tv);
		device_uboot_tv = (TextView) findViewById(R.id.device_uboot_tv);
		firmware_kernel_tv = (TextView) findViewById(R.id.firmware_kernel_tv);
		firmware_filessystem_tv = (TextView) findViewById(R.id.firmware_filessystem_tv);

		findViewById(R.id.left_ll).setOnClickListener(this);
		findViewById(R.id.nike_name_change_rl).setOnClickListener(this);

		pwd_div1 = (ImageView) findViewById(R.id.pwd_div1);
		pwd_div2=(ImageView) findViewById(R.id.pwd_div2);
		camera_pwd_change_rl = (RelativeLayout) findViewById(R.id.camera_pwd_change_rl);
		camera_pwd_change_rl.setOnClickListener(this);
		// Devices with channelIpcType 1 hide the password-change row and both of its dividers.
		if(mDeviceInfo!=null){
			if (mDeviceInfo.channelIpcType == 1
					) {
				pwd_div1.setVisibility(View.GONE);
				pwd_div2.setVisibility(View.GONE);
				camera_pwd_change_rl.setVisibility(View.GONE);
			}
		}
		
		camera_checkupdate_change_rl = (RelativeLayout) findViewById(R.id.camera_checkupdate_change_rl);
		camera_checkupdate_change_rl.setOnClickListener(this);
		
		// Created in code and kept hidden until a password or update request is waiting for an
		// answer.
		mProgressBar = new MyProgressBar(this, null);
		mProgressBar.hide();
		ip_rl = (RelativeLayout) findViewById(R.id.ip_rl);
		ip_tv=(TextView) findViewById(R.id.ip_tv);
		// Loading dialog shown while update info is fetched. checkUpdateFile or showUpdateDialo
		// dismisses it.
		dialog = new LoadingDialog(this);
		dialog.setCancelable(true);
	}

	private void initData()
	{
		nike_name_tv.setText(mDeviceInfo.nickName);

		if (mDeviceInfo != null)
		{
			Log.i("deviceinfo", "816..............");
		}
		
		// The IP answer is delivered through the callback registered just below, on
		// DevIpAddressCallback_Manager.
		CPPPPChannelManagement.getInstance().getDevIpAddress(mDeviceInfo.UID,mNvrChannel);
		DevIpAddressCallback_Manager.getInstance().setmCallback(new DevIpAddressInterface() {
			
			@Override
			public void getNetGateLastUpdateState(boolean getSuccess,boolean hasNewVersion) {
				// Only the first successful report after a request acts. true posts 103, which the
				// update loop treats as a finished upgrade; false posts 102, which shows the
				// failure dialog.
				if(!hasReceivedUpdateInfo && getSuccess){
					hasReceivedUpdateInfo =true;
					if(hasNewVersion){
						checkHandler.sendEmptyMessage(103);
					}else{
						checkHandler.sendEmptyMessage(102);
					}
				}
			}
			
			@Override
			public void getDevIpAddress(final boolean getSuccess, final String ipAddress) {
				// Runs on the UI thread because it changes views. The IP row appears only when the
				// lookup succeeded.
				DeviceInfoSettingActivity.this.runOnUiThread(new Runnable(){
					public void run(){
						mProgressBar.hide();
						if(getSuccess){
							ip_rl.setVisibility(View.VISIBLE);
							ip_tv.setText(ipAddress);
						}
					}
				});
			}
			
			@Override
			public void setNetWorkInfo(boolean isSuccess) {
				
			}

			@Override
			public void getDevIpAndType(DevIpInfo devIpInfo) {
				
			}
		});
	}
	/**
	 * Encodes the text with ZXing as a QR code, crops it to the area holding black modules, and
	 * draws it as a black-on-white ARGB bitmap.
	 */
	public void createQRImage(String url)
	{
        try
        {
            // Null or empty input hides the QR view and produces no bitmap.
            if (url == null || "".equals(url) || url.length() < 1)
            {
            	qr_code_iv.setVisibility(View.GONE);
                return;
            }

            @SuppressWarnings("rawtypes")
            Hashtable hst = new Hashtable();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            QRCodeWriter writer = new QRCodeWriter();  
            // 参数顺序分别为：编码内容，编码类型，生成图片宽度，生成图片高度，设置参数  
            BitMatrix bm = null;

            bm = writer.encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);

            // 裁掉二维码周围的空白边框
            int[] rect = bm.getEnclosingRectangle();
            // getEnclosingRectangle returns left, top, width and height. Example: {10, 10, 200,
            // 200} gives a 201 by 201 matrix copied from (10, 10) onward.
            int cropWidth = rect[2] + 1;
            int cropHeight = rect[3] + 1;
            // A fresh BitMatrix starts with every bit cleared, so only the set modules need
            // copying.
            BitMatrix cropped = new BitMatrix(cropWidth, cropHeight);
            cropped.clear();
            for (int i = 0; i < cropWidth; i++)
            {
                for (int j = 0; j < cropHeight; j++)
                {
                    if (bm.get(rect[0] + i, rect[1] + j))
                    {
                        cropped.set(i, j);
                    }
                }
            }

            // 开始利用二维码数据创建Bitmap图片，分别设为黑（0xFF000000）白（0xFFFFFFFF）两色
            // 设置图像的尺寸
            int width = cropped.getWidth();
            int height = cropped.getHeight();
            // 二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[width * height];
            // Fills the pixels row by row at index y * width + x: set bits become opaque black and
            // clear bits opaque white.
            for (int y = 0; y < width; y++)
            {
                for (int x = 0; x < height; x++)
                {
                    if (cropped.get(x, y))
                    {
                        pixels[y * width + x] = 0xff000000;
                    } else
                    {
                        pixels[y * width + x] = 0xffffffff;
                    }

                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            // 通过像素数组生成bitmap
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            qr_code_iv.setImageBitmap(bitmap);
            qr_code_iv.setVisibility(View.VISIBLE);
        } catch (WriterException e)
        {
            e.printStackTrace();
        }
	}
	@Override
	public void onClick(View v)
	{
		// Password change and update check need the device online; otherwise a toast is shown. The
		// update check's answer arrives in CallBack_Get_Updatefileinfo.
		switch (v.getId())
		{
		case R.id.nike_name_change_rl:
			showNameDialo();
			break;
		case R.id.camera_pwd_change_rl:
			if(!mDeviceInfo.online)
			{
				showToast(R.string.DangQianSheBeiBuZaiX);
			}else
			{
				showPWDDialo();
			}
			break;
		case R.id.camera_checkupdate_change_rl:
			if(mDeviceInfo.online)
			{
				CPPPPChannelManagement.getInstance().GetUpdatefileinfo(mDeviceInfo.UID, mNvrChannel);
				dialog.show();
				dialog.setContent("" + getText(R.string.ZhengZaiHuoQuXinXi));
			}else
				showToast(R.string.DangQianSheBeiBuZaiX);
			break;
		case R.id.left_ll:
			finish();
			break;
		default:
			break;
		}
	}

	private String getVersion(int res)
	{
		byte[] version = new byte[4];
		StringBuffer versionStr = new StringBuffer();
		version[3] = (byte) res;
		version[2] = (byte) (res >>> 8);
		version[1] = (byte) (res >>> 16);
		version[0] = (byte) (res >>> 24);

		return versionStr
				.append(version[0] & 0xFF).append('.')
				.append(version[1] & 0xFF).append('.')
				.append(version[2] & 0xFF).append('.')
				.append(version[3] & 0xFF).toString();
	}

	/**
	 * Byte-array overload that sits beside Context.getString(int) and decodes through StringUtils.
	 */
	private static String getString(byte[] buffer)
	{
		return StringUtils.getStringFromByte(buffer);
	}

	/**
	 * 弹出改名字窗口
	 */
	private void showNameDialo()
	{
		final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
		View nikeName = mAlertDialog.getLayoutInflater().inflate(
				R.layout.item_camera_name_change, null);
		mAlertDialog.setView(nikeName);
		final EditText camera_name_et = (EditText) nikeName
				.findViewById(R.id.camera_name_et);
		TextView nike_name_cancel = (TextView) nikeName
				.findViewById(R.id.name_change_cancel);
		TextView nike_name_ok = (TextView) nikeName
				.findViewById(R.id.name_change_ok);
		camera_name_et.setText(mDeviceInfo.nickName);
		nike_name_ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The name is trimmed. An empty result shows a message and leaves the dialog open.
				cameraNewName = camera_name_et.getText().toString().trim();
				if(cameraNewName.length()==0)
				{
					getHelper().showMessage(R.string.QingShuRuMingCheng);
				}else
				{
					// The comparison ignores case, so a change only in letter case sends nothing
					// and just closes the dialog.
					if(!cameraNewName.equalsIgnoreCase(mDeviceInfo.nickName))
					{
						// An NVR channel is renamed on the device, and the view changes later
						// through message 100. A camera is saved to the local database at once,
						// with its other stored fields passed through and two empty strings as
						// given, and then shown.
						if(mDeviceInfo.isNvr)
						{
							CPPPPChannelManagement.getInstance().editDeviceFromNvr(mDeviceInfo.UID, mDeviceInfo.getiChannel(), cameraNewName);
						}else
						{
							DatabaseManager dbm = new DatabaseManager(DeviceInfoSettingActivity.this);
							dbm.updateDeviceInfoByDBID(mDeviceInfo.DBID,
									mDeviceInfo.UID, cameraNewName, "",
									"", mDeviceInfo.viewAccount,mDeviceInfo.viewPassword,
									mDeviceInfo.EventNotification, mDeviceInfo.channelIndex,mDeviceInfo.isPublic);
							mDeviceInfo.nickName=cameraNewName;
							nike_name_tv.setText(cameraNewName);
						}
					}
					mAlertDialog.dismiss();
				}
			}
		});
		nike_name_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mAlertDialog.dismiss();
			}
		});
		mAlertDialog.show();
	}

	private void showPWDDialo()
	{
		final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
		View deletePwd = mAlertDialog.getLayoutInflater().inflate(
				R.layout.item_camera_pwd_change, null);
		mAlertDialog.setView(deletePwd);
		final EditText camera_old_pwd_et = (EditText) deletePwd
				.findViewById(R.id.camera_old_pwd_et);
		// Kept in a field so PasswordUnSeeUtil below can toggle the visibility of the new
		// password.
		camera_new_pwd_et = (EditTextDrawable) deletePwd
				.findViewById(R.id.camera_new_pwd_et);
		TextView delete_cancel = (TextView) deletePwd
				.findViewById(R.id.name_change_cancel);
		TextView delete_ok = (TextView) deletePwd
				.findViewById(R.id.name_change_ok);
		delete_ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String oldVal = camera_old_pwd_et.getText().toString();
				String newVAl = camera_new_pwd_et.getText().toString();
				// Both fields must be filled, and identical old and new values are refused. In
				// either case the dialog stays open.
				if (camera_old_pwd_et.length() == 0||newVAl.length()==0)
				{
					getHelper().showMessage(R.string.QingWanShanXinXi);
				}else
				{
					if(oldVal.equals(newVAl))
					{
						showToast(R.string.XinJiuMiMaYiZhi);
					}else
					{
						if(mDeviceInfo!=null)
						{
							// The result comes back in CallBack_SetNewPasswordParamCallback, which
							// hides the progress bar shown below.
							CPPPPChannelManagement.getInstance().SetNewPasswordParam(mDeviceInfo.UID,
									oldVal, newVAl, mNvrChannel);
						}
						newPassword = newVAl;
						mAlertDialog.dismiss();
						mProgressBar.show();
					}
				}
			}
		});
		delete_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mAlertDialog.dismiss();
			}
		});
		
		PasswordUnSeeUtil mPwdUnSeeUtil = new PasswordUnSeeUtil(this,camera_new_pwd_et);
		mPwdUnSeeUtil.pwdUnSee(R.drawable.guide_connect_step03_icon_seen, R.drawable.guide_connect_step03_icon_unseen);
		mAlertDialog.show();
	}

	@Override
	public void CallBackCameraAdvanceInfo(String did, String jmodel,
			String jvendor, int jversion, int jproduct, int dwSysVer,
			int dwNetVer, int dwMicVer, int dwSpkVer, int dwCh1MotionVer,
			int dwDout, int dwDin, int dwIRLed, int dwExtStorage, int dwPlayBack,
			int dwRs485Port, int dwPTZPort, int dwWiFi, int dwTimeZone,
			int dwAudioAnalyze, int dwIOAlarmBuffTime, int dwAVOutNum,
			int dwIRLedInterval, int dwAudioAlarm, int dwOnceRecLimitTime,
			int dwMaxLoginConn, int dwTutkAudioBuffTime, int dwCampusVer,
			int dwProductId, byte[] dwRecType, String dwUbootVer,
			String dwEnvVer, String dwKernelVer, String dwRootfsVer,
			String sAppVer, int dwMaxMobAlarmEmail)
	{
		// Runs on whatever thread delivers the callback. It only stores the fields, and message
		// 817 puts them on the views on the UI thread. Most parameters are ignored.
		Log.i("IOTCamera",
				"DeviceInfoSetting callBackCameraAdvanceInfo did =" + did
						+ ", jmodel = " + jmodel + ", jvendor = " + jvendor
						+ ", version = " + jversion);
		firmware_version = jversion + "";
		device_model = jmodel;
		vender = jvendor;
		this.dwUbootVer = dwUbootVer;
		this.dwEnvVer = dwEnvVer;
		this.dwKernelVer = dwKernelVer;
		this.dwRootfsVer = dwRootfsVer;
		this.sAppVer = sAppVer;
		handler.sendEmptyMessage(817);
	}

	@Override
	public void CallBackGetWIFIList(String did, byte[] wifiName, int num)
	{

	}



	@Override
	public void CallBack_SetMICParamCallback(String did, int result,
			int nickenabled)
	{

	}

	@Override
	public void CallBack_SetSpeakParamCallback(String did, int result,
			int volume)
	{

	}

	@Override
	public void CallBack_SetTimeZoneParamCallback(String did, int result,
			int tz)
	{

	}

	@Override
	public void CallBack_SetIRParamCallback(String did, int result,
			int enable)
	{

	}

	@Override
	public void CallBack_SetPIRParamCallback(String did, int result,
			int enable)
	{

	}

	@Override
	public void CallBack_SetMotiondetectParamCallback(String did,
			int result, int mdenable)
	{

	}

	@Override
	public void CallBack_SetAlarmModeParamCallback(String did, int result,
			int alarmmode)
	{

	}

	@Override
	public void CallBack_SetRecordTypeParamCallback(String did, int result,
			int enable)
	{

	}

	@Override
	public void CallBack_SetVideoModeParamCallback(String did, int result,
			int mode)
	{

	}

	@Override
	public void CallBack_SetEnvironmentModeParamCallback(String did,
			int result, int mode)
	{

	}

	@Override
	public void CallBack_SetOSDItemParamCallback(String did, int result,
			int enable)
	{

	}

	@Override
	public void CallBack_SetNewPasswordParamCallback(String did,
			final int result, int res)
	{
		// Result 0 means success. The model and the database row get the new password with account
		// "admin", and after 500 ms the device is marked offline with connectionStatus 3 and its
		// connection is stopped. Any other result shows the failure toast.
		DeviceInfoSettingActivity.this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mProgressBar.hide();
				
				if (result == 0)
				{
					showToast(R.string.ChengGongXiuGaiMiMaQZXDL);
					mDeviceInfo.viewPassword=newPassword;
					DatabaseManager dbm = new DatabaseManager(DeviceInfoSettingActivity.this);
					dbm.updateDeviceInfoByDBID(mDeviceInfo.DBID,
							mDeviceInfo.UID, mDeviceInfo.nickName, "",
							"", "admin", mDeviceInfo.viewPassword,
							mDeviceInfo.EventNotification, mDeviceInfo.channelIndex, mDeviceInfo.isPublic);
					handler.postDelayed(new Runnable()
					{

						@Override
						public void run()
						{
							String status = getHelper().getString(
									R.string.LiXian);
							mDeviceInfo.Status = status;
							mDeviceInfo.online = false;
							mDeviceInfo.offline = true;
							mDeviceInfo.lineing = false;
							mDeviceInfo.connectionStatus = 3;
							CPPPPChannelManagement.getInstance().StopPPPP(mDeviceInfo.UID);
						}
					}, 500);

				} else
				{
					showToast(R.string.XiuGaiMiMaShiBaiQZS);
				}

			}
		});
	}

	@Override
	public void CallBack_SetWifiParamCallback(String did, int result,
			int res)
	{

	}

	@Override
	public void CallBack_SetFormatSDParamCallback(String did, int result,
			int res)
	{

	}

	@Override
	public void CallBack_SetIRLedParamCallback(String did, int result,
			int mode)
	{

	}

	@Override
	public void CallBack_GetRecordTimeWeekResult(String did, byte[] record,
			int count)
	{

	}

	

	@Override
	public void callBack433Data(String did, byte[] Data, int subcmd,
								int len, int info1, int info2, int info3, int catch1, int catch2)
	{

	}

	@Override
	public void CallBack_ProcessEventSensorReport(String did, byte[] value,
												  int value_len, int projectId, int deviceKind, int action, int channel,
												  int unitNo, int index)
	{

	}

	@Override
	public void callBack_PushEventData(String did, byte[] record,
			int type, int chnnel, int s_or_w, int year, int month, int day,
			int numOfEvent, int alarmChannel) {

	}

	@Override
	public void CallBack_SetSensorAddPreset(boolean result) {

	}

	@Override
	public void CallBack_DelSensorToPreset(boolean result) {

	}

	@Override
	public void CallBack_CameraCapabilityInfo(String did, String model,
			String vendor, int product, int AuthorityFlag, int OnlineNum,
			int LiveViewCap, int SupportMaxResolution,
			int H264BitRateCurenResolution, int H264BitRateMaxResolution,
			int OnlineH264BitRateCap, int MicFun, int SpkFun,
			int ptzFun, int TalkbackFun, int AudioMonitorFun,
			int StorFun, int RecFileFun, int RemoteRecFileFun,
			int RecTimeSetFun, int RemoteReFileDloadPErrorCode,
			int OnlineResolution1, int OnlineResolution2,
			int OnlineResolution3, int OnlineResolution4,
			int OnlineResolution5, int OnlineResolution6,
			int OnlineResolution7, int OnlineResolution8,
			int reservedCapability) {
		// For channelIpcType 1 devices, the update row is shown only when OnlineResolution3 equals
		// 1, and hidden otherwise.
		if(mDeviceInfo!=null){
			if (mDeviceInfo.channelIpcType == 1
					) {
			if(OnlineResolution3 == 1 )
				camera_checkupdate_change_rl.setVisibility(View.VISIBLE);
			else
				camera_checkupdate_change_rl.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void CallBack_Get_Updatefileinfo(String did,
			UpdateType mUpdateType) {
		// Stores the answer to the update-info request made in onClick, then decides what to do
		// with it.
		this.mUpdateType = mUpdateType;
		checkUpdateFile();
	}

	private void checkUpdateFile() {
		// Acts only when MainCameraFragment reports this activity as the running one, so an answer
		// that arrives after leaving the screen is dropped.
		if (MainCameraFragment
				.getRunningActivityName(getClass().getSimpleName())) {
			runOnUiThread(new Runnable() {
				public void run() {
					
					mProgressBar.hide();
					if (mUpdateType.hasNewVersion()) {//if the value is true,has a new edition;else not.
						
						LogHelper.v("main","mDeviceInfo   \u6709\u65b0\u7248\u672c:"+mUpdateType.getIpcupgVer());
							// A data version of 32 is upgraded from this screen through
							// showUpdateDialo. Any other new version opens
							// CheckUpdateFilesActivity for a result, passing the UpdateType and
							// the device UUID and UID.
							if(mUpdateType.getDataver()==32){
								showUpdateDialo(mUpdateType);
							}else {
								Intent intent = new Intent(
										DeviceInfoSettingActivity.this,
										CheckUpdateFilesActivity.class)
										.putExtra("mUpdateType", mUpdateType);
								Bundle extras = new Bundle();

								extras.putString("dev_uuid", mDeviceInfo.UUID);
								extras.putString("dev_uid", mDeviceInfo.UID);

								intent.putExtras(extras);
								DeviceInfoSettingActivity.this.startActivityForResult(
										intent, 0);								
							}
					} else {
						// With no new version, the loading dialog closes and a toast is shown.
						dialog.dismiss();
						showToast(getHelper().getString(
								R.string.DangQianYiShiZuiXinBB));
					}
				}
			});
		}
	}

	private void showUpdateDialo(UpdateType mUpdateType) {
		dialog.dismiss();
		
		firmWareVersionName=mUpdateType.getIpcupgVer();
		final AlertDialog mAlertDialog = new AlertDialog.Builder(this,
				R.style.Theme_Transparent).create();
		View deletePwd = mAlertDialog.getLayoutInflater().inflate(
				R.layout.dialog_update_netgate, null);
		mAlertDialog.setView(deletePwd);
		TextView sys_show_tv = (TextView) deletePwd
				.findViewById(R.id.sys_show_tv);
		sys_show_tv.setText(getText(R.string.QueRenDuiSheBei)+ mDeviceInfo.nickName
				+ getText(R.string.JinXingGuJianShengJiXBBNRW) + firmWareVersionName);

		TextView delete_cancel = (TextView) deletePwd
				.findViewById(R.id.name_change_cancel);
		TextView delete_ok = (TextView) deletePwd
				.findViewById(R.id.name_change_ok);
		delete_ok.setText(getString(R.string.QueDing));
		delete_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With these constants the OR comes to 0x20, so the request branch runs and the
				// same value is sent as the first byte.
				byte isAutoUpdate = 0x00;
				byte isCanUpdate_main = 0x00;
				byte isUpdate_main = 0x00;
				byte isCanUpdate_ARM = 0x00;
				byte isUpdate_ARM = 0x20;
				byte isCanUpdate_DSP = 0x00;
				byte isUpdate_DSP = 0x00;

				byte isCheckZipSuccess = (byte) (isCanUpdate_main
						| isUpdate_main | isCanUpdate_ARM | isUpdate_ARM
						| isCanUpdate_DSP | isUpdate_DSP | isAutoUpdate);

				if (isCheckZipSuccess == 0) {
					showToast(getText(R.string.QingXuanZeYaoShengJiDWJ).toString());
				} else {
					byte[] strResult = null;
					// An 8-byte command buffer in which only byte 0 is set; the other seven stay
					// zero.
					strResult = new byte[8];
					byte StartUpdate_val;
					StartUpdate_val = (byte) (isCanUpdate_main | isUpdate_main
							| isCanUpdate_ARM | isUpdate_ARM | isCanUpdate_DSP
							| isUpdate_DSP);
					strResult[0] = StartUpdate_val;
					// The gate and the poll counter are reset before sending, so the first state
					// report of this run is accepted and polling restarts from 0.
					hasReceivedUpdateInfo = false;
					checkCount = 0;
					CPPPPChannelManagement.getInstance().setUpdatefileinfo(
							mDeviceInfo.UID, strResult, mNvrChannel);

					// The first poll comes after 30 s and then every 2 s, up to 50 polls: about 30
					// + 50 × 2 = 130 s before the failure dialog.
					checkHandler.sendEmptyMessageDelayed(100, 30 * 1000);
					mAlertDialog.dismiss();
					showUpdateProgressDialog();
				}
			}
		});
		delete_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});
		mAlertDialog.show();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 123 from the update screen is passed up to the caller, and this screen closes
		// too.
		if(resultCode==123){
			setResult(123);
			finish();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler checkHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				// Each tick schedules the next before asking for the state. The answer comes back
				// through getNetGateLastUpdateState as 102 or 103. At 50 ticks the loop stops and
				// reports failure.
				if (checkCount < 50) {
					checkHandler.sendEmptyMessageDelayed(100, 2 * 1000);
					checkCount++;
					CPPPPChannelManagement.getInstance()
							.getLastUpdateState(
									mDeviceInfo.UID, mNvrChannel);
				} else {
					checkHandler.removeMessages(100);
					checkHandler.removeMessages(104);
					showUpdatedResult(false);
					checkCount = 0;
				}

			} else if (msg.what == 101) {
				checkHandler.removeMessages(104);
				showUpdatedResult(false);

			} else if (msg.what == 102) {
				showUpdatedResult(false);
				checkHandler.removeMessages(104);
			} else if (msg.what == 103) {//返回固件更新成功
				// 125 is the progress bar's maximum set in showUpdateProgressDialog, so the bar is
				// drawn full.
				progressValue=125;
				configure_pb.setProgress(progressValue);
				configure_tv.setText("100%");
				checkHandler.removeMessages(104);
				checkHandler.removeMessages(100);
				showUpdatedResult(true);
				// Requests advanced info again so the version labels refresh through message 817.
				CPPPPChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(mDeviceInfo.UID, mNvrChannel);
			} else if (msg.what == 104) {//模拟固件更新的进度
				// Adds 0 to 2 every 2 s and stops rescheduling once the value reaches 99. Example:
				// 97 + 2 = 99 is not shown, and the label stays at 97% until 103 arrives.
				int time = new Random().nextInt(3);
				progressValue = progressValue + time;
				if(progressValue<99){
					configure_pb.setProgress(progressValue);
					configure_tv.setText(progressValue + "%");
					checkHandler.sendEmptyMessageDelayed(104, 2000);					
				}
			}else if(msg.what==200){//固件有新版本提示
				have_new_tip_iv.setVisibility(View.VISIBLE);
			}
		};
	};
	/**
	 * Shared by messages 103 and 104. showUpdateProgressDialog resets it to 0.
	 */
	private int progressValue = 0;

	/**
	 * Closes the progress dialog if one exists and shows a result dialog with a single OK button.
	 * Success shows the firmware version name; failure gets a red title and its own text.
	 */
	private void showUpdatedResult(boolean isSuccess) {
		if (mUpdateProgressDialog != null) {
			mUpdateProgressDialog.dismiss();
		}
		String title = getString(R.string.ShengJiChengGong);
		String content = getString(R.string.SheBei) + mDeviceInfo.nickName
				+ getString(R.string.ShengJiChengGongXinBanBNRW)
				+ firmWareVersionName;
		final AlertDialog dialog = new AlertDialog.Builder(this,
				R.style.Theme_Transparent).create();
		View dialogLayout = dialog.getLayoutInflater().inflate(
				R.layout.dialog_addscenario_commit_, null);
		dialog.setView(dialogLayout);
		TextView sys_title_tv = (TextView) dialogLayout
				.findViewById(R.id.sys_title_tv);
		TextView sys_show_tv = (TextView) dialogLayout
				.findViewById(R.id.sys_show_tv);

		if (!isSuccess) {
			title = getString(R.string.ShengJiShiBai);
			sys_title_tv.setTextColor(getResources().getColor(R.color.red));
			content = getString(R.string.SheBei) + mDeviceInfo.nickName
					+ getString(R.string.ShengJiShiBaiQingShaoHZS);
		}
		sys_title_tv.setText(title);
		sys_show_tv.setText(content);
		sys_show_tv.setSingleLine(false);
		sys_show_tv.setGravity(android.view.Gravity.NO_GRAVITY);

		dialogLayout.findViewById(R.id.separator).setVisibility(View.GONE);

		TextView d_cancel = ((TextView) dialogLayout
				.findViewById(R.id.name_change_cancel));
		d_cancel.setVisibility(View.GONE);
		TextView d_ok = ((TextView) dialogLayout
				.findViewById(R.id.name_change_ok));
		d_ok.setText(getString(R.string.QueDing));
		d_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * The progress dialog cannot be closed by touching outside it. The first simulated progress
	 * tick is posted 2 s after it appears.
	 */
	private void showUpdateProgressDialog() {
		progressValue=0;
		mUpdateProgressDialog = new AlertDialog.Builder(this,
				R.style.Theme_Transparent).create();
		View dialogView = mUpdateProgressDialog.getLayoutInflater().inflate(
				R.layout.dialog_progress_value, null);
		mUpdateProgressDialog.setView(dialogView);
		configure_pb = (ProgressBar) dialogView
				.findViewById(R.id.configure_pb);
		configure_tv = (TextView) dialogView.findViewById(R.id.configure_tv);
		configure_pb.setMax(125);
		configure_tv.setText("0%");
		mUpdateProgressDialog.setCanceledOnTouchOutside(false);
		mUpdateProgressDialog.show();
		checkHandler.sendEmptyMessageDelayed(104, 2 * 1000);
	}

	@Override
	public void getWifiState(String did, int state, int ex) {
		
	}

	@Override
	public void getNvrDeviceInfoCallback(String did, String mac,
										 String isPublic, String isBaby, String isEMail, String cloudMealVer,
										 String cloudMealExptime, byte[] cloudAccount) {
		
	}

	@Override
	public void callBackIpcAllConfiguration(boolean isSuccess) {
		
	}

	@Override
	public void callBackGetNvrDiskInfo(NvrDiskInfo nvrDiskInfo) {
		
	}


	/**
	 * Removes pending checkHandler messages, so no poll, progress or result dialog runs after the
	 * activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		checkHandler.removeMessages(1001);
		checkHandler.removeMessages(1002);
		checkHandler.removeMessages(100);
		checkHandler.removeMessages(101);
		checkHandler.removeMessages(102);
		checkHandler.removeMessages(103);
		checkHandler.removeMessages(104);
	}

}
