/*
 * Hosts the main screen: a sliding side menu holding MenuFragment behind a content area that
 * starts with MainCameraFragment and is swapped by switchContent. It listens for two broadcasts,
 * one to refresh the camera list and one to log out, registering both in onCreate and
 * unregistering them in onDestroy. Logging out resets the shared user and the static camera list,
 * cancels notifications on a worker thread and returns to the login screen. The back key first
 * returns to the camera list from any other menu entry, then shows a prompt to exit or go to the
 * background.
 */
package com.sylato;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.fragment.MenuFragment;
import com.sylato.http.HttpClient;
import com.sylato.manager.UserManager;
import com.sylato.util.ActivityHelper;
import com.sylato.util.LogHelper;
import com.sylato.util.ShowDialogCallback;
import com.sylato.widget.MainSlidingMenu;
import com.wise.brasalix.R;

import org.json.JSONObject;

public class HomeActivity extends SlidingFragmentActivity implements
		View.OnClickListener {
	/**
	 * Last fragment placed in the content area through switchContent.
	 */
	private Fragment mContent;
	private MenuFragment mFrag;
	private ImageView back;
	private ImageView rightIco;
	private TextView title;
	private long mBackPressTime;
	private ActivityHelper mHelper;

	private static String TAG = "HomeActivity";

	public MenuFragment getmFrag() {
		return mFrag;
	}

	public void setmFrag(MenuFragment mFrag) {
		this.mFrag = mFrag;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBehindContentView(R.layout.menu_frame);
		// On a fresh start a new menu fragment is added. After a restore the fragment manager has
		// kept it, so the existing instance is looked up instead of adding a second one.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			mFrag = new MenuFragment();
			t.replace(R.id.menu_frame, mFrag);
			t.commit();
		} else {
			mFrag = (MenuFragment) this.getSupportFragmentManager()
					.findFragmentById(R.id.menu_frame);
		}
		// 设置滑动的模式
		getSlidingMenu().setTouchModeAbove(1);

		// 设置slidingmenu的相关属性
		MainSlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(1);

		setContentView(R.layout.content_frame);
		setContentView(R.layout.activity_home);
		initView();
		Log.i("IOTCamera", "onCreate 登陆成功！！！！");
		
		// These static flags are reset here and again in onResume, so MainCameraFragment sees its
		// devices as not loaded each time this screen starts or returns.
		MenuFragment.tag = "private";
		MainCameraFragment.mCameraLoaded = false;
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content_frame,
						MainCameraFragment.getInstance()).commit();
		mHelper = new ActivityHelper(this);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.refreshFriend");
		this.registerReceiver(mRefreshBroadcastReceiver, filter);
				
		
		IntentFilter filterdoLogout = new IntentFilter();
		filterdoLogout.addAction("action.doLogout");
		this.registerReceiver(doLogoutReceiver, filterdoLogout);
	}
	
	@Override
    protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
			
		// Bringing this activity back with a new intent returns the content area to the menu's
		// last fragment.
		new Handler().postDelayed(new Runnable(){   
            public void run() {   
				mFrag.switchToLastFragment();
            }    
		}, 100);	//100毫秒后执行Runnable中的run方法
		
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		rightIco = (ImageView) findViewById(R.id.right_image2);
		back.setImageResource(R.drawable.title_bar_guide_top_menu_press);
		back.setVisibility(View.VISIBLE);
		rightIco.setImageResource(R.drawable.title_bar_guide_connect_add_press);
		rightIco.setVisibility(View.VISIBLE);
		findViewById(R.id.left_ll).setOnClickListener(this);
		rightIco.setOnClickListener(this);
	}

	/**
	 * Reads the stored token pair and user name and asks the server for a new pair. On success it
	 * saves both values plus the current time in milliseconds, as a string, under TOKEN_TIME. Only
	 * onSuccess is handled, so a failed request leaves the stored values as they were.
	 */
	private void renewToken() {
		String Token = mHelper.getConfig("TOKEN");
		String Token_secret = mHelper.getConfig("TOKEN_SECRET");
		String userName = mHelper.getConfig("USER_NAME");

		HttpClient client = new HttpClient(Token, Token_secret);
		client.renewToken(userName, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				LogHelper.d("response", response.toString());
				String newToken = response.optString("Token");
				String newToken_secret = response.optString("Token_secret");
				mHelper.saveConfig("TOKEN", newToken);
				mHelper.saveConfig("TOKEN_SECRET", newToken_secret);
				mHelper.saveConfig("TOKEN_TIME",
						"" + System.currentTimeMillis());
			}
		});
	}

	// 切换content区域的fragment,currentFragment为doLogout时退出登录
	public void switchContent(final Fragment fragment, String currentFragment) {
		if ("doLogout".equals(currentFragment)) {
			doLogout();
		} else {
			Log.i("IOTCamera", "switchContent>>>>>>>>>>>>>");

			// mContent only records the fragment; the transaction below is what replaces the view.
			mContent = fragment;
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, fragment).commit();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning true consumes every key-up event, so key handling rests on onKeyDown.
		return true;

	}

	public void onResume() {
		super.onResume();
		Log.i("IOTCamera", "onResume 登陆成功！！！！");
		MenuFragment.tag = "private";
		MainCameraFragment.mCameraLoaded = false;
		// The helper is rebuilt on each resume, replacing the one made in onCreate.
		mHelper = new ActivityHelper(this);

	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The refresh goes through the static fragment instance held by MainCameraFragment.
			if (intent.getAction().equals("action.refreshFriend")) {
				Log.i("MainActivity", "BroadcastReceiver 重新加载");
				MainCameraFragment.mainCameraFragment.setAdapternotifyDataSetChanged();
			}
		}
	};

	private void doLogout() {
		// Only the OK choice acts. The user is logged out and cleared, the static camera list is
		// emptied, quit runs on a new thread, and the login screen is started. Then the process is
		// killed, so nothing after killProcess runs.
		mHelper.showDialog(getString(R.string.TiShi),
				getString(R.string.QueDingTuiChuDengLu),
				new ShowDialogCallback() {

					@Override
					public void callback(boolean OK_Selected) {
						if (OK_Selected) {
							UserManager.getInstance().getUser().logout();
							UserManager.getInstance().setUser(null);
							MainCameraFragment.DeviceList.clear();
							MainCameraFragment.mCameraLoaded = false;
							Log.i("IOTCamera", "quit...................1");
							Thread t = new Thread() {
								@Override
								public void run() {
									HomeActivity.this.quit();
									MainCameraFragment.DeviceList.clear();
									if(MainCameraFragment.mainCameraFragment!=null)
									{
										MainCameraFragment.mainCameraFragment = null;
										Log.i("IOTCamera", "MainCameraFragment.mainCameraFragment is finish");
									}
									
								}
							};
							t.start();
							Intent intent = new Intent(HomeActivity.this,
									SmartLockLoginActivity.class);
							startActivity(intent);
							overridePendingTransition(
									android.R.anim.slide_in_left,
									android.R.anim.slide_out_right);
							finish();

							android.os.Process.killProcess(android.os.Process.myPid());
							System.exit(0);
						}

					}
				});
	}
	/**
	 * Performs the same reset as doLogout, but without asking and without killing the process.
	 * Here finish is called before the login screen is started, and doLogoutReceiver is its
	 * caller.
	 */
	private void logoutback()
	{
			UserManager.getInstance().getUser().logout();
			UserManager.getInstance().setUser(null);
			MainCameraFragment.DeviceList.clear();
			MainCameraFragment.mCameraLoaded = false;
			Log.i("IOTCamera", "quit...................1");
			Thread t = new Thread() {
				@Override
				public void run() {
					// quit runs before mainCameraFragment is nulled on this same thread, so its
					// check still sees the instance and cancels the notifications.
					HomeActivity.this.quit();
					MainCameraFragment.DeviceList.clear();
					if(MainCameraFragment.mainCameraFragment!=null)
					{
						MainCameraFragment.mainCameraFragment = null;
						Log.i("IOTCamera", "MainCameraFragment.mainCameraFragment is finish");
					}
				}
			};
			t.start();	
			Log.i("IOTCamera", "quit...................2");
			finish();
			Intent intent = new Intent(HomeActivity.this, SmartLockLoginActivity.class);
		
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
	}

	private void quit() {
		Log.i("IOTCamera", "MainCameraFragment>>>>>>>>>>>>>quit");

		// Notifications 0 and 1 are cancelled only while the static camera fragment instance
		// exists.
		if (MainCameraFragment.mainCameraFragment != null) {
			// 取消提示
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(0);
			nm.cancel(1);

		}

		System.out.println("kill process");
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Log.i("IOTCamera", "main>>>>>>>>>>>>>quit");
		// Selection 0 is the camera list: there the back key shows ConfirmDialog and other keys go
		// to the default handling. From any other selection, every key switches back to the camera
		// list and sets selection 0, so back reaches the exit prompt in two steps.
		if (mFrag.getmSelectedMenuId() == 0) {

			if (keyCode == KeyEvent.KEYCODE_BACK) {
				new ConfirmDialog(this).show();

				return false;
			}
			return super.onKeyDown(keyCode, event);
		} else {
			switchContent(MainCameraFragment.getInstance(), "MainCameraFragment");
			mFrag.setmSelectedMenuId(0);
		}

		return true;
	}
	
	@Override  
	protected void onDestroy() {  
		super.onDestroy();  
		// Both receivers were registered in onCreate, and each unregister call needs that matching
		// registration.
		this.unregisterReceiver(mRefreshBroadcastReceiver);  
		this.unregisterReceiver(doLogoutReceiver); 
	}  



	@Override
	public void onClick(View clickedView) {
		switch (clickedView.getId()) {
		case R.id.left_ll:
			// The left title area opens MainActivity; the right icon opens the add-device chooser.
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			break;
		case R.id.right_image2:
				 Intent intent2 = new Intent(this, AddDeivceChooseActivity.class);
				 startActivity(intent2);
			break;
		}
	}

	/**
	 * Exit prompt with three buttons: cancel closes it, and background moves the task behind other
	 * apps. Exit runs quit on a thread, finishes the activity and kills the process.
	 */
	class ConfirmDialog extends Dialog implements android.view.View.OnClickListener {
		public ConfirmDialog(Context context) {
			super(context, R.style.dialog);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.dialog_confirm);
			findViewById(R.id.bn_cancel).setOnClickListener(this);
			findViewById(R.id.bn_bg).setOnClickListener(this);
			findViewById(R.id.bn_exit).setOnClickListener(this);
		}

		@Override
		public void onClick(View clickedView) {
			switch (clickedView.getId()) {
			case R.id.bn_cancel:
				this.dismiss();
				break;
			case R.id.bn_bg:
				System.out.println("后台运行");
				HomeActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						HomeActivity.this.moveTaskToBack(true);
					}
				});

				// A second moveTaskToBack runs directly, not posted, when the static camera list
				// has entries.
				if (MainCameraFragment.DeviceList.size() > 0) {
					HomeActivity.this.moveTaskToBack(true);
				}
				break;

			case R.id.bn_exit:
				System.out.println("退出进程");
				new Thread() {
					@Override
					public void run() {
						HomeActivity.this.quit();
					}
				}.start();

				HomeActivity.this.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
				break;
			}
		}

	}

	private BroadcastReceiver doLogoutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with this action logs out without a prompt, through logoutback.
			if (intent.getAction().equals("action.doLogout")) {
				Log.i("MainActivity", "BroadcastReceiver 退出登录");
				logoutback();
			}
			
		}
	};
}
