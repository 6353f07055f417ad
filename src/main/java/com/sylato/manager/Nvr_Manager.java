/*
 * Routes NVR responses to one listener set through setmCallback: device search and list, device
 * add/delete/edit, NVR info, AP account, start of the AP connection listener, child channel
 * connection info and state, channel replacement, live play start, device password edit, channel
 * change notices and child snapshots. Each relay reads the listener once and does nothing when it
 * is null, so responses that arrive before registration are lost. When isLog is true, every relay
 * except searchNvrDeviceInfo, getNvrDeviceList and getNvrChildDeviceCurrentImg writes a
 * LogHelper.tipOutPut line before forwarding. Arguments are passed through unchanged.
 */
package com.sylato.manager;

import android.graphics.Bitmap;

import com.sylato.bean.DeviceInfo;
import com.sylato.manager.callbackif.NvrManagerInterface;
import com.sylato.util.LogHelper;

public class Nvr_Manager implements NvrManagerInterface {
	/**
	 * A shared static switch for the log lines only. Forwarding happens regardless.
	 */
	public static boolean isLog = true;
	private static Nvr_Manager manager = null;
	  
	/**
	 * Holds one listener at a time. setmCallback(null) stops all delivery.
	 */
	private NvrManagerInterface mCallback = null; 

	 public NvrManagerInterface getCallback() {
         return mCallback != null ? mCallback: null;
	 }
		
	 public void setmCallback(NvrManagerInterface mCallback) {
	       this.mCallback = mCallback;
	 }
	  
	  public static synchronized Nvr_Manager getInstance() {
	        
			// The method-level lock ensures concurrent first calls still yield a single instance.
			if (manager == null) {
	            synchronized(Nvr_Manager.class){
	            	manager = new Nvr_Manager();
	            }
	        }
	        return manager;
	  }

	@Override
	public void searchNvrDeviceInfo(boolean result, DeviceInfo device) {
		// Reading the listener into a local keeps the null check and the call on the same
		// reference if another thread changes it.
		NvrManagerInterface callback = getCallback();
		if(callback!=null){
			callback.searchNvrDeviceInfo(result, device);
		}
	}

	@Override
	public void getNvrDeviceList(String uid, boolean result, DeviceInfo newDevice) {
		NvrManagerInterface callback = getCallback();
		if(callback!=null){
			callback.getNvrDeviceList(uid, result, newDevice);
		}
	}

	@Override
	public void addNvrDevice(String uid,boolean result) {
		NvrManagerInterface callback = getCallback();
		if(callback!=null){
			if(isLog)LogHelper.tipOutPut(getClass().getSimpleName(), "NVR respon addNvrDevice result = "+result);
			callback.addNvrDevice(uid,result);
		}
	}

	@Override
	public void delNvrDevice(String uid, boolean result) {
		NvrManagerInterface callback = getCallback();
		if(callback!=null){
			if(isLog)LogHelper.tipOutPut(getClass().getSimpleName(), "NVR respon delNvrDevice result = "+result);
			callback.delNvrDevice(uid, result);
		}
	}

	@Override
	public void editNvrDevice(String uid,boolean result) {
		NvrManagerInterface callback = getCallback();
		if(callback!=null){
			if(isLog)LogHelper.tipOutPut(getClass().getSimpleName(), "NVR respon editNvrDevice result = "+result);
			callback.editNvrDevice(uid,result);
		}
	}

	@Override
	public void getNvrInfo(String uid, boolean result, int maxChannel, int apMode) {
		NvrManagerInterface callback = getCallback();
		if(callback!=null){
			if(isLog)LogHelper.tipOutPut(getClass().getSimpleName(), "NVR respon getNvrInfo result = "+result+" , nvrMaxChannelNs = "+maxChannel +" , nvrApMode = " +apMode);
			callback.getNvrInfo(uid, result, maxChannel, apMode);
		}
	}

	@Override
	public void getNvrApAccout(String acc, String pwd,boolean isEnd) {
		NvrManagerInterface callback = getCallback();
		if(callback!=null){
			// The password appears as *** in the log, while the real pwd is still forwarded to the
			// listener.
			if(isLog)LogHelper.tipOutPut(getClass().getSimpleName(), "NVR respon getNvrApAccout acc = "+acc +" , pwd = ***" + " , isEnd = " + isEnd);
			callback.getNvrApAccout(acc, pwd,isEnd);
		}
	}

	@Override
	public void startApConnectionListener(boolean result) {
		NvrManagerInterface callback = getCallback();
		if(callback!=null){
			if(isLog)LogHelper.tipOutPut(getClass().getSimpleName(), "NVR respon startApConnectionListener result = "+result);
			callback.startApConnectionListener(result);
		}
	}

	@Override
	public void nvrChildConectInfo(DeviceInfo device, int conectionState) {
		NvrManagerInterface callback = getCallback();
		if(callback!=null){
			// The extra device != null test keeps the log from dereferencing a null device. A null
			// device is still forwarded.
			if(isLog && device != null)LogHelper.tipOutPut(getClass().getSimpleName(), "NVR respon nvrChildConectInfo channel = "+device.getiChannel()+" , ip = " +device.getNvrIpStr() +" , nickName = " + device.nickName + " , conectionState = " + conectionState);
			callback.nvrChildConectInfo(device, conectionState);
		}
	}

	@Override
	public void replaceNvrChildChannel(boolean result) {
		NvrManagerInterface callback = getCallback();
		if(callback!=null){
			if(isLog)LogHelper.tipOutPut(getClass().getSimpleName(), "NVR respon replaceChannel result = "+result);
			callback.replaceNvrChildChannel(result);
		}
	}

	@Override
	public void startPlayLive(boolean result) {
		NvrManagerInterface callback = getCallback();
		if(callback!=null){
			if(isLog)LogHelper.tipOutPut(getClass().getSimpleName(), "NVR respon startPlayLive result = "+result);
			callback.startPlayLive(result);
		}
	}

	@Override
	public void editNvrDevicePwd(String uid, boolean result) {
		NvrManagerInterface callback = getCallback();
		if(callback!=null){
			if(isLog)LogHelper.tipOutPut(getClass().getSimpleName(), "NVR respon editNvrDevicePwd result = "+result);
			callback.editNvrDevicePwd(uid, result);
		}
	}

	@Override
	public void getNvrChildDeviceConnectionState(String uid, int result, int channel, int conState,boolean isEnd) {
		NvrManagerInterface callback = getCallback();
		if(callback!=null){
			// The log prints result, channel, conState and isEnd but not uid. All five values are
			// forwarded as received.
			if(isLog)LogHelper.tipOutPut(getClass().getSimpleName(), "NVR respon getNvrChildDeviceConnectionState result = "+result +", channel = "+channel +", conState = " + conState + ", isEnd = " + isEnd);
			callback.getNvrChildDeviceConnectionState(uid, result,channel, conState,isEnd);
		}
	}

	@Override
	public void channelHasNewChange(String uid) {
		NvrManagerInterface callback = getCallback();
		if(callback!=null){
			if(isLog)LogHelper.tipOutPut(getClass().getSimpleName(), "NVR respon channelHasNewChange uid = " + uid);
			callback.channelHasNewChange(uid);
		}
		
	}

	@Override
	public void getNvrChildDeviceCurrentImg(String uid, int channel,
			Bitmap currentImg) {
		NvrManagerInterface callback = getCallback();
		if(callback!=null){
			// Forwarded without logging. The listener receives the same Bitmap reference the
			// caller passed in.
			callback.getNvrChildDeviceCurrentImg(uid, channel, currentImg);
		}
		
	}

}
