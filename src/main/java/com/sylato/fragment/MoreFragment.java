/*
 * Shows the settings page. onCreate sets the title from R.string.GengDuo, and onCreateView wires
 * the rows to onClick and hides the logout button when the current user is not logged in. onClick
 * either opens an activity directly or calls a helper that first asks the user through
 * getHelper().showDialog and acts only on the positive button. Logout clears the user held by
 * UserManager and replaces the current activity with SmartLockLoginActivity.
 */
package com.sylato.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylato.AboutActivity;
import com.sylato.CameraInitSettingActivity;
import com.sylato.CameraUpgradeActivity;
import com.sylato.CameraWifiSettingActivity;
import com.sylato.DeviceListActivity;
import com.sylato.SmartLockLoginActivity;
import com.sylato.WelcomeGuideActivity;
import com.sylato.base.BaseContentFragment;
import com.sylato.db.DatabaseManager;
import com.sylato.manager.UserManager;
import com.sylato.util.ShowDialogCallback;
import com.wise.brasalix.R;

public class MoreFragment extends BaseContentFragment implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.GengDuo);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = View.inflate(getActivity(),R.layout.more, null);
		
		rootView.findViewById(R.id.btnLogout).setOnClickListener(this);
		rootView.findViewById(R.id.rlAccountSetting).setOnClickListener(this);
		
		rootView.findViewById(R.id.rlInitSetting).setOnClickListener(this);
		
		rootView.findViewById(R.id.rlAbout).setOnClickListener(this);
		
		rootView.findViewById(R.id.rlUserFeekback).setOnClickListener(this);
		rootView.findViewById(R.id.rlVersionUpdate).setOnClickListener(this);
		rootView.findViewById(R.id.rlAppRecommend).setOnClickListener(this);
		rootView.findViewById(R.id.rlAppIntroduce).setOnClickListener(this);
		
		rootView.findViewById(R.id.rlCameraUpgrade).setOnClickListener(this);
		
		rootView.findViewById(R.id.rlAddDevice).setOnClickListener(this);
		
		// Checked only when the view is built, so a change in login state while the view exists
		// does not show or hide the button.
		if(!UserManager.getInstance().getUser().isLogin()){
			rootView.findViewById(R.id.btnLogout).setVisibility(View.GONE);
		}
		return rootView;
	}
	
	/**
	 * Asks for confirmation and opens CameraWifiSettingActivity only on the positive button. A
	 * negative answer does nothing.
	 */
	private void doAutoFirstWifiSetting(){
		getHelper().showDialog(getString(R.string.ShouCiPeiZhi), getString(R.string.QingQueRenSheXiangJiCYLDSSZT), new ShowDialogCallback() {
			@Override
			public void callback(boolean isPositiveButton) {
				if(isPositiveButton){
					Intent intent = new Intent(getActivity(), CameraWifiSettingActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * When getHelper().isConnectedToMyAp() is false, the user is offered the Wi-Fi settings from
	 * getHelper().getWifiSettingIntent() and nothing else opens. CameraInitSettingActivity opens
	 * only when that check is true.
	 */
	private void doCameraSetting(){
		
		if(!getHelper().isConnectedToMyAp()){
			getHelper().showDialog(getString(R.string.TiShi), getString(R.string.QingXianLianJieShouJiZSXJDWiFinWiFiMCMyAP), new ShowDialogCallback() {
				@Override
				public void callback(boolean isPositiveButton) {
					if(isPositiveButton){
						startActivity(getHelper().getWifiSettingIntent());
					}
				}
			});
		}else{
			Intent intent = new Intent(getActivity(),CameraInitSettingActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Follows the same flow as doCameraSetting: it prompts for Wi-Fi settings when
	 * isConnectedToMyAp() is false and otherwise opens CameraInitSettingActivity. This is the path
	 * the rlInitSetting row reaches.
	 */
	private void doFirstWifiSetting(){
		if(!getHelper().isConnectedToMyAp()){
			getHelper().showDialog(getString(R.string.TiShi), getString(R.string.QingXianLianJieShouJiZSXJDWiFinWiFiMCMyAP), new ShowDialogCallback() {
				@Override
				public void callback(boolean isPositiveButton) {
					if(isPositiveButton){
						startActivity(getHelper().getWifiSettingIntent());
					}
				}
			});
		}else{
			Intent intent = new Intent(getActivity(),CameraInitSettingActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlCameraUpgrade:
			Intent intent = new Intent(getActivity(), CameraUpgradeActivity.class);
			startActivity(intent);
			break;
		case R.id.rlAbout:
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
		case R.id.rlAddDevice:
			Intent iAddDevice = new Intent(getActivity(), DeviceListActivity.class);
			// DeviceListActivity is started with the extra searchType set to 0.
			iAddDevice.putExtra("searchType",0);
			startActivity(iAddDevice);
			break;
		case R.id.rlInitSetting:
			doFirstWifiSetting();
			break;
		case R.id.rlAppIntroduce:
			Intent introduce = new Intent(getActivity(),WelcomeGuideActivity.class);
			introduce.putExtra("is_introduce", true);
			startActivity(introduce);
			break;
		case R.id.btnLogout:
			doLogout();
			break;
		}
	}
	
	/**
	 * Runs only after a positive answer in the confirmation dialog. logout() is called on the
	 * current user before setUser(null) drops UserManager's reference to it.
	 */
	private void doLogout(){
		getHelper().showDialog(getString(R.string.TiShi), getString(R.string.QueDingTuiChuDengLu), new ShowDialogCallback() {
			@Override
			public void callback(boolean isPositiveButton) {
				if(isPositiveButton){
					UserManager.getInstance().getUser().logout();
					UserManager.getInstance().setUser(null);
					new DatabaseManager(getActivity());
					
					// finish() only schedules the close, so getActivity() can still be used on the
					// next lines to build and start the login intent.
					getActivity().finish();
					Intent intent = new Intent(getActivity(),SmartLockLoginActivity.class);
					startActivity(intent);
				}
			}
		});
	};
}
