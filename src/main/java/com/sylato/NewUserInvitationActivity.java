/*
 * Shows an invitation QR code for a device and manages how long it stays valid. onCreate reads the
 * device uid, the names and the haichiNVR flag from the intent. It then draws the first code
 * through createQRImage and, unless haichiNVR is set, starts a one-second countdown in
 * mTimeRunnable. Device events arrive through a UserInfoInterface handed to the shared
 * UserInfoCallbackManager and are forwarded as messages 990 to 993 to mHandler, which redraws the
 * code, ends the countdown or closes the screen. The flags isShowTime,
 * isGetVerificationCodeSuccess and isThisCodeCanApplication, together with tip, decide through
 * changeUi which controls are visible.
 */
package com.sylato;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.push.UserInfoCallbackManager;
import com.baidu.push.UserInfoInterface;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.SmartHomeUserInfo;
import com.sylato.bean.tempUser;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.SavePhoto;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.wise.brasalix.R;

import java.util.Hashtable;

public class NewUserInvitationActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView left_iv, invitation_code_iv;
	private TextView bottom_tv, save_qrcode_tv, overdue_tip_tv, refresh_tv;
	private LinearLayout timing_prompt_ll;
	private String nikeName = "";
	private String deviceName = "";
	private String gatewayNewName = "";
	/**
	 * Device uid from the intent. It is the key for the device lookup, the first field after the
	 * prefix in every QR payload, and the target of createTempUserNew.
	 */
	private String dev_uid;
	/** 生成的二维码宽 **/
	private int 				QR_WIDTH  				= 646;
	/** 生成的二维码高 **/
	private int 				QR_HEIGHT 				= 646;
	//最多记录60秒
	private int 				initTime 				= 60;
	//记录分钟
	private int 				minutes 				= 0;
	//记录秒
	private int 				seconds 				= 0;
	/**
	 * Seconds left on the current code. The countdown shows it as mm:ss and treats 0 as expired,
	 * and it is set back to initTime each time a new code is drawn.
	 */
	private int 				time 					= initTime;
	/** 二维码图像 **/
	private Bitmap qrCodeImage = null;
	private DeviceInfo mDeviceInfo;
	/**是否显示计时部分**/
	private boolean isShowTime = true;
	private String tip = "";
	/**
	 * True while the shown code is valid; the save button acts only while it is set.
	 */
	private boolean isGetVerificationCodeSuccess = false;
	private boolean hasSetUpAllView;
	private boolean isRefreshing = false;
	/**
	 * When true, the payload uses '=' separators and gatewayNewName, the timing row is hidden and
	 * initView starts no countdown.
	 */
	private boolean haichiNVR;
	/**此情景的验证码是否可申请**/
	private boolean isThisCodeCanApplication = true;
	//PPPP通道管理
	private CPPPPIPCChannelManagement mChannelManagement = CPPPPIPCChannelManagement.getInstance();
	/**
	 * setCallback hands this manager a new listener on create, on every resume and every five
	 * seconds of the countdown.
	 */
	private UserInfoCallbackManager mUserInfoCallbackManager = UserInfoCallbackManager.getInstance();
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_user_invitation);
		nikeName = this.getIntent().getStringExtra("nikeName");
		deviceName = this.getIntent().getStringExtra("deviceName");
		gatewayNewName = this.getIntent().getStringExtra("gatewayNewName");
		dev_uid = this.getIntent().getStringExtra("dev_uid");
		haichiNVR = getIntent().getBooleanExtra("haichiNVR", false);
		// When this returns null, initData shows a toast and registers no callback.
		mDeviceInfo = MainCameraFragment.getexistDevice(dev_uid);
		initView();
		initData();
	}
	
	private void initView() {
		//修改标题栏基本样式
		findViewById(R.id.title_line).setVisibility(View.GONE);
		
		left_iv = (ImageView) findViewById(R.id.back);
		left_iv.setImageResource(R.drawable.selector_back_img);
		left_iv.setVisibility(View.VISIBLE);
		findViewById(R.id.left_ll).setOnClickListener(this);
		((TextView)findViewById(R.id.title)).setText(getString(R.string.ErWeiMaYaoQing));
		
		invitation_code_iv = (ImageView) findViewById(R.id.invitation_code_iv);
		
		bottom_tv = (TextView) findViewById(R.id.bottom_tv);
		// time is still initTime here, so this shows 01:00.
		bottom_tv.setText(computationTime());
		
		timing_prompt_ll = (LinearLayout) findViewById(R.id.timing_prompt_ll);
		if(haichiNVR) {
			timing_prompt_ll.setVisibility(View.GONE);
		}
		overdue_tip_tv = (TextView) findViewById(R.id.overdue_tip_tv);
		refresh_tv = (TextView) findViewById(R.id.refresh_tv);
		
		save_qrcode_tv = (TextView) findViewById(R.id.save_qrcode_tv);
		if(UIFuntionUtil.isKeeperplus()) {
			save_qrcode_tv.setBackgroundResource(R.drawable.selector_velbevo_btn);
		}
		refresh_tv.setOnClickListener(this);
		save_qrcode_tv.setOnClickListener(this);
		
		if(haichiNVR) {
			// Example: with dev_uid ABC, nikeName x and gatewayNewName g, the payload is
			// jyPrefix=ABC=x=g.
			createQRImage("jyPrefix=" +  dev_uid + "=" + nikeName.trim() + "=" + gatewayNewName);
		} else {
			if(UIFuntionUtil.isWTWOnlyUID()){
				createQRImage("jyPrefix-" +  dev_uid + "-" + nikeName.trim() + "-" + deviceName + "-WTW");
			}else{
				createQRImage("jyPrefix-" +  dev_uid + "-" + nikeName.trim() + "-" + deviceName);
			}
		}
		
		time = initTime;
		bottom_tv.setText(computationTime());
		isGetVerificationCodeSuccess = true;
		isShowTime = true;
		if(!haichiNVR) {
			// The first tick comes after one second; mTimeRunnable reposts itself until time
			// reaches 0.
			mHandler.postDelayed(mTimeRunnable, 1000);
			changeUi();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending ticks and messages so none run on the destroyed activity. The callbacks
		// read mHandler into a local and skip sending once the field is null.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
	}

	private void initData() {
		if(mDeviceInfo == null){
			ToastUtils.showShort(this, R.string.QingLianJieDaoSheBei);
		}else{
			setCallback();
		}

	}
	
	@Override
	protected void onResume() {
		// Registers this screen's listener again on every resume.
		setCallback();
		super.onResume();
	}

	private void setCallback() {
		// Only the four callbacks that post messages do any work; the others are empty. Each reads
		// mHandler once into a local, so the null check and the send use the same reference.
		mUserInfoCallbackManager.setmCallback(new UserInfoInterface() {
				
				@Override
				public void temporaryAuthenticationCode(String temporaryAuthenticationCode,int resultCode) {
					// Message 990 carries the new code as msg.obj, and the handler builds the next
					// payload from it.
					Message msg = new Message();
					msg.what = 990;
					msg.obj = temporaryAuthenticationCode;
					Handler handler = mHandler;
					if (handler != null) {
						handler.sendMessage(msg);
					}
				}
				
				@Override
				public void qrCodeTimeOut(boolean iscoded) {
					Handler handler = mHandler;
					if (handler != null) {
						handler.sendEmptyMessage(991);
					}
					
				}


				@Override
				public void newUserLoginSuccess() {
					Handler handler = mHandler;
					if (handler != null) {
						handler.sendEmptyMessage(992);
					}
				}

				@Override
				public void getUserListback(SmartHomeUserInfo info,
                                            boolean iscoded) {

				}

				@Override
				public void editUserback(boolean iscoded) {
					
				}

				@Override
				public void delUserback(boolean iscoded) {
					
				}
				
				@Override
				public void createUserback(boolean iscoded) {
					
				}

				@Override
				public void createTempUserback(tempUser user) {
					
				}

				@Override
				public void applyforLoginbackSHUI(SmartHomeUserInfo info) {
					
				}
				
				@Override
				public void applyforLoginback(boolean isSuccess) {
					
				}


				@Override
				public void applyforLoginback(tempUser user,boolean isSuccess) {
					
				}

				@Override
				public void exitUser(boolean iscoded) {

					
				}



				@Override
				public void applicationCovered() {
					Handler handler = mHandler;
					if (handler != null) {
						handler.sendEmptyMessage(993);
					}
				}
				
			
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.refresh_tv:
			if(isRefreshing) {
				
			}
			// Asks the device for a fresh temporary user; the new code is expected back through
			// temporaryAuthenticationCode as message 990.
			mChannelManagement.createTempUserNew(dev_uid, new SmartHomeUserInfo(gatewayNewName, ""));
			tip = "";
			overdue_tip_tv.setText(getString(R.string.ZhengZaiZhongXinShenQingYQMQSH));
			// Set again so that messages 992 and 993 are acted on for the next code.
			isThisCodeCanApplication = true;
			initData();
			isRefreshing = true;
			break;
		
		case R.id.save_qrcode_tv:
			if(isGetVerificationCodeSuccess) {
				if(qrCodeImage != null) {
					WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					DisplayMetrics dm = new DisplayMetrics();
					wm.getDefaultDisplay().getMetrics(dm);

					int width = wm.getDefaultDisplay().getWidth();
					int height = wm.getDefaultDisplay().getHeight();

					int imageWidth = qrCodeImage.getWidth();
					int imageHeight = qrCodeImage.getHeight();
					// The canvas is at least the screen size and never smaller than the code.
					// Example: a 1080x1920 screen and a 600x600 code give a 1080x1920 canvas with
					// the code placed at (240, 660).
					width = Math.max(width, imageWidth);
					height = Math.max(height, imageHeight);
					int[] pixels = new int[imageWidth * imageHeight];
					qrCodeImage.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
					
					Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					Paint paint = new Paint(); 
					paint.setColor(0xFFFFFFFF);
					Canvas cas = new Canvas(bitmap);
					// Fills the canvas white first, so the area around the code is not transparent
					// in the saved image.
					cas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
					bitmap.setPixels(pixels, 0, imageWidth, (width - imageWidth) / 2, (height - imageHeight) / 2, imageWidth, imageHeight); 
					if(bitmap != null) {
						new SavePhoto(bitmap,mDeviceInfo,this,mHandler).savePhotoToDCIM();
					}
				} else {
					ToastUtils.showShort(this, R.string.CaoZuoShiBai);
				}
				
			}
			break;
		case R.id.left_ll:
			// Stops the countdown before leaving; at time 0 it has already stopped itself.
			if(time > 0) {
				mHandler.removeCallbacks(mTimeRunnable);
			}
			finish();
			break;

		default:
			break;
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Returns early once the code has expired, because expiry clears
			// isThisCodeCanApplication; a late scan event then cannot close the screen.
			case 992:
				if(!isThisCodeCanApplication) {
					return;
				}
				tip = getString(R.string.YiYouYongHuSaoMaCG);
				time = 0;
				isShowTime = false;
				mHandler.removeCallbacks(mTimeRunnable);
				changeUi();
				NewUserInvitationActivity.this.finish();
				break;
			case 991:
				tip = getString(R.string.GaiYaoQingMaYiChaoSQSX);
				mHandler.removeCallbacks(mTimeRunnable);
				time = 0;
				isShowTime = false;
				isThisCodeCanApplication = false;
				isGetVerificationCodeSuccess = false;
				changeUi();
				
				break;
			case 990:
				String s = (String) msg.obj;
				if(UIFuntionUtil.isWTWOnlyUID()){
					createQRImage("jyPrefix-" +  dev_uid + "-" + s.trim() + "-" + deviceName +"-WTW");
				}else{					
					createQRImage("jyPrefix-" +  dev_uid + "-" + s.trim() + "-" + deviceName);
				}
				// Restarts the full initTime lifetime for the new code.
				time = initTime;
				bottom_tv.setText(computationTime());
				mHandler.postDelayed(mTimeRunnable, 1000);
				isGetVerificationCodeSuccess = true;
				isShowTime = true;
				changeUi();
				break;
			case 993:
				if(!isThisCodeCanApplication) {
					return;
				}
				// Hides the countdown and the save button and shows this tip with the refresh
				// control.
				tip = getString(R.string.GaiYaoQingMaYiBeiQTYQMFG);
				time = 0;
				isShowTime = false;
				isGetVerificationCodeSuccess = false;
				changeUi();
				break;
			case 98:
				ToastUtils.showShort(NewUserInvitationActivity.this, getText(R.string.ZhaoPianYiBaoCunDaoWDXC));
				break;
			}
		};
	};
	 
	Runnable mTimeRunnable = new Runnable() {
		public void run() {
			// Runs once a second on mHandler. It decrements and redraws, then either stops at 0 or
			// posts itself again.
			time = time - 1;
			bottom_tv.setText(computationTime());
			// Re-registers the listener whenever time % 5 is 1; counting down from 60, that
			// happens at 56, 51 and so on down to 1.
			if(time % 5 == 1) {
				setCallback();
			}
			if (time == 0) {
				// Keeps a tip already set by another event and fills in the expiry text only when
				// tip is empty.
				if(tip.equals("")) {
					tip = getString(R.string.GaiYaoQingMaYiChaoSQSX);
				}
				mHandler.removeCallbacks(mTimeRunnable);
				isThisCodeCanApplication = false;
				isShowTime = false;
				isGetVerificationCodeSuccess = false;
				changeUi();
			} else {
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	public  void createQRImage(String url) {
		try {
			// An empty payload hides the image and leaves qrCodeImage unchanged.
			if (url == null || "".equals(url) || url.length() < 1) {
				invitation_code_iv.setVisibility(View.GONE);
				return;
			}
			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// The encoder scales the code into QR_WIDTH by QR_HEIGHT with a white margin, and the
			// steps below crop that margin off.
			BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
			// rec holds left, top, width and height of the set modules. The copy starts at (left,
			// top) and spans width+1 by height+1 pixels.
			int[] rec = bitMatrix.getEnclosingRectangle();
			int resWidth = rec[2] + 1;
			int resHeight = rec[3] + 1;
			BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
			resMatrix.clear();
			for (int i = 0; i < resWidth; i++) {
				for (int j = 0; j < resHeight; j++) {
					if (bitMatrix.get(i + rec[0], j + rec[1]))
						resMatrix.set(i, j);
				}
			}
			int width = resMatrix.getWidth();
			int height = resMatrix.getHeight();
			int[] pixels = new int[width * height];
			// 下面这里按照二维码的算法，逐个生成二维码的图片，
			// 两个for循环是图片横列扫描的结果
			for (int y = 0; y < width; y++) {
				for (int x = 0; x < height; x++) {
					if (resMatrix.get(x, y))
						pixels[y * width + x] = 0xff000000;
					else
						pixels[y * width + x] = 0xffffffff;
				}
			}

			// 生成二维码图片的格式，使用ARGB_8888
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			invitation_code_iv.setImageBitmap(bitmap);
			// Kept so the save button can copy its pixels.
			qrCodeImage = bitmap;
			invitation_code_iv.setVisibility(View.VISIBLE);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
	
	private void changeUi() {
		// There are two states: counting, which shows the timer and save button, or ended, which
		// shows tip and refresh and swaps the code for the default placeholder. qrCodeImage still
		// holds the last code while the placeholder shows, so saving also checks
		// isGetVerificationCodeSuccess.
		if(isShowTime) {
			timing_prompt_ll.setVisibility(View.VISIBLE);
			overdue_tip_tv.setVisibility(View.GONE);
			refresh_tv.setVisibility(View.GONE);
			save_qrcode_tv.setVisibility(View.VISIBLE);
		} else {
			timing_prompt_ll.setVisibility(View.GONE);
			overdue_tip_tv.setText(tip);
			overdue_tip_tv.setVisibility(View.VISIBLE);
			refresh_tv.setVisibility(View.VISIBLE);
			save_qrcode_tv.setVisibility(View.GONE);
			invitation_code_iv.setImageResource(R.drawable.setting_pics_code_default);
		}
		RelativeLayout user_list_root = (RelativeLayout) findViewById(R.id.user_list_root);
	}
	
	/**
	 * moethod desc:计算剩余时间，格式为 mm:ss
	 */
	
	private String computationTime() {
		// Example: time 75 gives minutes 1 and seconds 15, so "01:15", and time 5 gives "00:05".
		// Padding only adds one leading zero below 10.
		minutes = time / 60;
		//记录秒
		seconds = time - 60 * minutes;
		String minutesS =  "" + minutes;
		String secondsS = "" + seconds;
		if(minutes < 10) {
			minutesS = "0" + minutesS;
		}
		if(seconds < 10) {
			secondsS = "0" + secondsS;
		}
		return minutesS + ":" + secondsS;
	}
	
}
