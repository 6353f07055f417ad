package com.sylato.util;

import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机 Wi-Fi 的开关、扫描、连接和本机地址
 */
public class WifiAdmin {

	/**
	 * 局域网广播地址的设置项 ubia.lan.broadcast：设了就用它（测试里设为 127.0.0.1），
	 * 没设时按当前 Wi-Fi 的地址和掩码算出广播地址
	 */
	public static String BROADCAST_ADDRESS = System.getProperty("ubia.lan.broadcast", "");

	public enum WifiCipherType {
		WIFICIPHER_WPA, WIFICIPHER_NOPASS
	}

	private WifiManager mWifiManager;
	private List<ScanResult> mWifiList = new ArrayList<ScanResult>();
	private List<WifiConfiguration> mWifiConfiguration = new ArrayList<WifiConfiguration>();

	public WifiAdmin(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	public void closeWifi() {
		if (mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(false);
		}
	}

	public boolean isWifiEnabled() {
		return mWifiManager.isWifiEnabled();
	}

	public void startScan() {
		mWifiManager.startScan();
		List<ScanResult> results = mWifiManager.getScanResults();
		mWifiList = results != null ? results : new ArrayList<ScanResult>();
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		mWifiConfiguration = configs != null ? configs : new ArrayList<WifiConfiguration>();
	}

	/**
	 * 扫描前先确认定位权限（读取 Wi-Fi 列表需要）
	 */
	public void startScan(Activity activity) {
		if (PermissionUtils.requestPermission(activity, 3)) {
			startScan();
		}
	}

	public List<ScanResult> getWifiList() {
		return mWifiList;
	}

	public List<WifiConfiguration> getConfiguration() {
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		if (configs != null) {
			mWifiConfiguration = configs;
		}
		return mWifiConfiguration;
	}

	/**
	 * 当前连接的 Wi-Fi 名称（去掉引号）；系统拿不到时为 "<unknown ssid>"
	 */
	public String getSSID() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		if (info == null || info.getSSID() == null) {
			return "";
		}
		String ssid = info.getSSID();
		if (ssid.startsWith("\"") && ssid.endsWith("\"") && ssid.length() > 1) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	public int getIPAddress() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		return info == null ? 0 : info.getIpAddress();
	}

	public int getIpAddress() {
		return getIPAddress();
	}

	public String getIpAddressBroadcasting() {
		if (BROADCAST_ADDRESS != null && BROADCAST_ADDRESS.length() > 0) {
			return BROADCAST_ADDRESS;
		}
		DhcpInfo dhcp = mWifiManager.getDhcpInfo();
		if (dhcp == null || dhcp.ipAddress == 0) {
			return "255.255.255.255";
		}
		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		return (broadcast & 0xFF) + "." + ((broadcast >> 8) & 0xFF) + "." + ((broadcast >> 16) & 0xFF) + "."
				+ ((broadcast >> 24) & 0xFF);
	}

	/**
	 * 连接设备热点（无密码）的配置
	 */
	public WifiConfiguration createWifiInfo(String ssid) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		return config;
	}

	public boolean addAndEnableNetwork(WifiConfiguration config) {
		WifiConfiguration exist = isExsits(config.SSID);
		if (exist != null) {
			mWifiManager.removeNetwork(exist.networkId);
		}
		int netId = mWifiManager.addNetwork(config);
		if (netId < 0) {
			return false;
		}
		return mWifiManager.enableNetwork(netId, true);
	}

	public boolean connect(String ssid, String password, WifiCipherType type) {
		if (!isWifiEnabled()) {
			openWifi();
		}
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		if (type == WifiCipherType.WIFICIPHER_NOPASS || password == null || password.length() == 0) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		return addAndEnableNetwork(config);
	}

	private WifiConfiguration isExsits(String quotedSsid) {
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		if (configs == null) {
			return null;
		}
		for (WifiConfiguration config : configs) {
			if (quotedSsid.equals(config.SSID)) {
				return config;
			}
		}
		return null;
	}
}
