/*
 * Works out a two-letter country code through a fallback chain, using the Activity from the
 * constructor for both the telephony service and the resource configuration; each step runs only
 * when the step before it left null or an empty string.
 */
package com.util.country;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * 取用户所在国家的标签（ISO 3166 两位大写国家码）：先看 SIM 卡，再看当前注册的移动网络，最后用界面语言的地区
 */
public class CountryTagHelper {

	private Activity mActivity;

	public CountryTagHelper(Activity activity) {
		mActivity = activity;
	}

	public String getCountryTag() {
		String tag = null;
		try {
			TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				tag = tm.getSimCountryIso();
				if (tag == null || tag.length() == 0) {
					tag = tm.getNetworkCountryIso();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (tag == null || tag.length() == 0) {
			Locale locale = mActivity.getResources().getConfiguration().locale;
			tag = locale.getCountry();
		}
		// The result is never null: an empty locale country gives "", and for example "de" becomes
		// "DE".
		return tag == null ? "" : tag.toUpperCase(Locale.ENGLISH);
	}
}
