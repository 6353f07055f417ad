/*
 * Keeps device uids registered as push targets across several services: Xiaomi user accounts, a
 * JPush tag list, a call on a.a() made only when the application's googleserviceFlag is set, and a
 * stored HWTOKEN whose removal goes through CPPPPIPCChannelManagement. addTag registers a uid, and
 * listTags reloads Xiaomi's accounts and unregisters those with no local device. removeTag undoes
 * a uid in each service, and removeAllTags applies removeTag to every Xiaomi account. init must
 * supply a Context first, because every Xiaomi and JPush call passes mContext.
 */
package com.sylato.manager;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.google.firebase.messaging.a;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.sylato.UbiaApplication;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.LogHelper;
import com.sylato.util.PreferenceUtil;
import com.sylato.util.UIFuntionUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class NotificationTagManager {
	/**
	 * Cache of Xiaomi-registered uids. listTags and removeAllTags replace it wholesale with the
	 * list that MiPushClient returns.
	 */
	private List<String> xiaomiPushTags = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Uids collected by addTag. Only addJpushTags hands them to the JPush SDK.
	 */
	private List<String> jpushPushTags = Collections.synchronizedList(new ArrayList<String>());
	private static NotificationTagManager mManager;
	private Context mContext;
	private NotificationTagManager(){
		
	}
	
	public static NotificationTagManager getInstance(){
		if(mManager==null)mManager = new NotificationTagManager();
		return mManager;
	}
	
	public void init(Context c){
		// Keeps the first non-null Context passed. Once it is set, later calls leave it unchanged.
		if(mContext==null) mContext = c;
	}

	public void listTags(){

		// Replaces the cache with the account list the SDK reports, so the loop below works on
		// that list rather than on earlier local additions.
		xiaomiPushTags = MiPushClient.getAllUserAccount(mContext);// 查询已注册XM tag

		for(String item:xiaomiPushTags){
			LogHelper.d("xiaomi UID::"+item);
			 // An account with no matching local device is unregistered from Xiaomi, but it stays
			 // in the cached list until the next reload.
			 if(MainCameraFragment.getLoaclDevice(item)==null){
					MiPushClient.unsetUserAccount(mContext, item, null);//从XM推送中注销tag
			 }
		}

	}

	// JPush 操作序号
	int itag = 0;
	// 添加JPush 设备Tag标签
	public void addJpushTags() {

		// Copying into a LinkedHashSet drops duplicate uids and keeps insertion order for the call
		// below.
		Set<String> uids = new LinkedHashSet<String>();
		uids.addAll(jpushPushTags); // 添加已注册的设备 Tag 集合

		// Tags are sent only when useP2PVer2 is true and showHAICHUI is false. Otherwise the list
		// is kept but never sent.
		if (UIFuntionUtil.useP2PVer2() && UIFuntionUtil.showHAICHUI() == false) {
			JPushInterface.addTags(mContext, itag, uids);
		}
	}

	/**
	 * SET TAG
	 *
	 * @param uid
	 *            :tag set.
	 *
	 */
	public void addTag(String uid) {

		// Xiaomi registration runs only for uids that are not cached, and a failure there is
		// swallowed. The listTags call that follows reloads the cache and prunes accounts that
		// lack a local device.
		if(!xiaomiPushTags.contains(uid)){
			LogHelper.d("注册小米 xiaomi 推送 注册 tag："+ uid);
			try {
				MiPushClient.setUserAccount(mContext, uid, null);//在XM推送中注册tag
			} catch (Exception e) {

			}
			listTags();
		}

		try {
			// The contains check keeps jpushPushTags free of duplicates when addTag runs
			// repeatedly for the same uid.
			if(!jpushPushTags.contains(uid)){
				jpushPushTags.add(uid);
				LogHelper.d("注册 jpushPushTags.add tag："+uid);
			}

			// The a.a() call runs only when googleserviceFlag is true, but the log line below is
			// written either way.
			if (UbiaApplication.getInstance().googleserviceFlag) {
				a.a().a(uid);//给当前用户订阅主题
			}
			LogHelper.e("FirebaseMessaging","FirebaseMessaging.subscribeToTopic  UID="+uid);
		}catch(Exception e){

		}
	}

	public void unbind() {
		MiPushClient.unregisterPush(mContext);// 取消小米推送
	}

	/**
	 * delete setting tag and uid , xiaomi notification
	 *
	 * @param uid
	 */
	@SuppressWarnings("deprecation")
	public void removeTag(String uid) {
		// Null, empty or whitespace-only uids return at once, before any push SDK is touched.
		if (uid == null || uid.trim().equals("")) {
			return;
		}

		try {
			if (UbiaApplication.getInstance().googleserviceFlag) {
				// FCM unsubscribe
				a.a().b(uid);
			}
			// An exception from any step jumps to the empty catch and skips the rest. For example,
			// if the Xiaomi call throws, the uid stays in both local lists and the HWTOKEN step
			// never runs.
			MiPushClient.unsetUserAccount(mContext, uid, null);
			xiaomiPushTags.remove(uid);
			jpushPushTags.remove(uid);

			Set<String> uids = new LinkedHashSet<String>();
			uids.add(uid);

			//华为

			String strToken = PreferenceUtil.getInstance().getString("HWTOKEN").toString();
			// The Huawei token is removed for this uid only when a non-empty HWTOKEN has been
			// stored.
			if(!strToken.equals("")){
				CPPPPIPCChannelManagement.getInstance().hwdelPushToken(uid, strToken);
			}


		} catch (Exception e) {
		}
	}

	/**
	 *
	 * 遍历 remove
	 *
	 */
	public void removeAllTags() {
		// 重新获取已注册的 XM tag
		xiaomiPushTags = MiPushClient.getAllUserAccount(mContext);
		// Iterates by index from the end because removeTag also removes the uid from this list.
		// With 3 entries, i=2 removes index 2 and leaves size 2, so i=1 is still valid.
		for(int i= xiaomiPushTags.size()-1; i>=0; i--){
			removeTag(xiaomiPushTags.get(i));
		}
	}

}
