/*
 * Relays music-service results to the single listener the application has registered, and acts as
 * a fixed entry point for the code that produces those results. getInstance returns one
 * process-wide instance. setCallback installs or replaces the listener, and every interface method
 * passes its arguments, unchanged, to that listener. When no listener is set, each result is
 * dropped, so results that arrive before setCallback, or after it is set to null, are lost rather
 * than queued.
 */
package com.sylato.manager;

import com.sylato.bean.DeviceBlueToothMusicInfo;
import com.sylato.bean.DeviceBlueToothSystemInfo;
import com.sylato.bean.DeviceMusicInfo;
import com.sylato.manager.callbackif.XiMaLaYaMusicInterface;

public class XiMaLaYaMusicCallback implements XiMaLaYaMusicInterface{
	
	/**
	 * The only downstream listener. It is null until setCallback is called and is replaced
	 * outright by each later call, so at most one listener receives results at a time.
	 */
	private XiMaLaYaMusicInterface mXiMaLaYaMusicInterface;
	/**
	 * Lazily created shared instance, guarded by the class lock in getInstance.
	 */
	private static XiMaLaYaMusicCallback mXiMaLaYaMusicCallback;
	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private XiMaLaYaMusicCallback(){
		
	}
	/**
	 * Takes the class lock on every call, not only the first, so two threads racing here cannot
	 * each build their own instance; later calls return the same object.
	 */
	public static XiMaLaYaMusicCallback getInstance(){
		synchronized (XiMaLaYaMusicCallback.class) {
			if(mXiMaLaYaMusicCallback==null)
				mXiMaLaYaMusicCallback=new XiMaLaYaMusicCallback();
			return mXiMaLaYaMusicCallback;
		}
	}
	/**
	 * Passing null turns forwarding off; the previous listener is not told it was replaced.
	 */
	public void setCallback(XiMaLaYaMusicInterface mCall){
		mXiMaLaYaMusicInterface=mCall;
	}
	/**
	 * Both branches yield the field's value, so this returns the current listener, or null when
	 * none is set.
	 */
	public XiMaLaYaMusicInterface getCallback(){
		if(mXiMaLaYaMusicInterface!=null)
			return mXiMaLaYaMusicInterface;
		else 
			return null;
	}
	/**
	 * Each forwarding method copies the listener into a local before the null check, so the check
	 * and the call use the same reference even if setCallback runs in between; the byte array is
	 * handed on as the same reference.
	 */
	@Override
	public void getMusicCategoryListCallback(boolean resultOK, boolean overFlag, byte[] result) {
		XiMaLaYaMusicInterface call=getCallback();
		if(call!=null)
			call.getMusicCategoryListCallback(resultOK, overFlag, result);
	}
	@Override
	public void getMusicTagCallback(boolean resultOK, boolean overFlag, byte[] result) {
		XiMaLaYaMusicInterface call=getCallback();
		if(call!=null)
			call.getMusicTagCallback(resultOK, overFlag, result);
	}
	@Override
	public void getMusicAlbumListCallback(boolean resultOK, boolean overFlag, byte[] result) {
		XiMaLaYaMusicInterface call=getCallback();
		if(call!=null)
			call.getMusicAlbumListCallback(resultOK, overFlag, result);
		
	}
	@Override
	public void getAlbumVoiceFileListCallback(boolean resultOK, boolean overFlag, byte[] result) {
		XiMaLaYaMusicInterface call=getCallback();
		if(call!=null)
			call.getAlbumVoiceFileListCallback(resultOK, overFlag, result);
	}
	@Override
	public void getMusicListCallback(boolean resultOK, boolean overFlag, byte[] result) {
		XiMaLaYaMusicInterface call=getCallback();
		if(call!=null)
			call.getMusicListCallback(resultOK, overFlag, result);
		
	}
	@Override
	public void getSongListCallback(boolean resultOK, boolean overFlag, byte[] result) {
		XiMaLaYaMusicInterface call=getCallback();
		if(call!=null)
			call.getSongListCallback(resultOK, overFlag, result);
		
	}
	/**
	 * Java picks this overload by argument type; a status given as a DeviceMusicInfo reaches the
	 * listener's other overload instead.
	 */
	@Override
	public void getCurrentMusicPlayStatusCallback(int curentStatus) {
		XiMaLaYaMusicInterface call=getCallback();
		if(call!=null)
			call.getCurrentMusicPlayStatusCallback(curentStatus);
	}
	@Override
	public void controlMusicPlayStatusCallback(boolean resultOk) {
		XiMaLaYaMusicInterface call=getCallback();
		if(call!=null)
			call.controlMusicPlayStatusCallback(resultOk);
		
	}
	@Override
	public void controlMusicPlayStatusWithTimeCallback(boolean resultOk) {
		XiMaLaYaMusicInterface call=getCallback();
		if(call!=null)
			call.controlMusicPlayStatusWithTimeCallback(resultOk);
		
	}
	@Override
	public void getCurrentMusicPlayStatusCallback(DeviceMusicInfo mDeviceMusicInfo) {
		XiMaLaYaMusicInterface call=getCallback();
		if(call!=null)
			call.getCurrentMusicPlayStatusCallback(mDeviceMusicInfo);
	}
	@Override
	public void addFavoriteTrackCallback(boolean resultOk) {
		XiMaLaYaMusicInterface call=getCallback();
		if(call!=null)
			call.addFavoriteTrackCallback(resultOk);
		
	}
	@Override
	public void delFavoriteTrackCallback(boolean resultOk) {
		XiMaLaYaMusicInterface call=getCallback();
		if(call!=null)
			call.delFavoriteTrackCallback(resultOk);
	}
	/**
	 * Here the info object comes before isHavePlayId, the reverse of the collection and last-time
	 * callbacks below; the arguments are forwarded in the order received.
	 */
	@Override
	public void getHistoryPlayListCallback(boolean resultOk, DeviceMusicInfo mDeviceMusicInfo, boolean isHavePlayId) {
		XiMaLaYaMusicInterface call=getCallback();
		if(call!=null)
			call.getHistoryPlayListCallback(resultOk, mDeviceMusicInfo, isHavePlayId);
		
	}
	@Override
	public void delHistoryMusicCallback(boolean resultOk) {
		XiMaLaYaMusicInterface call=getCallback();
		if(call!=null)
			call.delHistoryMusicCallback(resultOk);
		
	}
	@Override
	public void setMusicPlayModeCallback(boolean resultOk) {
		XiMaLaYaMusicInterface call=getCallback();
		if(call!=null)
			call.setMusicPlayModeCallback(resultOk);
		
	}
	@Override
	public void getCategoryRecommendCallback(boolean resultOk, boolean overFlag, byte[] result) {
		XiMaLaYaMusicInterface call=getCallback();
		if(call!=null)
			call.getCategoryRecommendCallback(resultOk, overFlag, result);
		
	}
	/**
	 * Forwards both flags and the info object untouched, so any null check on the info is left to
	 * the listener.
	 */
	@Override
	public void getCollectionMusicCallback(boolean resultOk, boolean isHavePlayId, DeviceMusicInfo mDeviceMusicInfo) {
		XiMaLaYaMusicInterface call=getCallback();
		if(call!=null)
			call.getCollectionMusicCallback(resultOk, isHavePlayId, mDeviceMusicInfo);
	}
	@Override
	public void getLastTimePlayListCallback(boolean resultOk, boolean isHavePlayId, DeviceMusicInfo mDeviceMusicInfo) {
		XiMaLaYaMusicInterface call=getCallback();
		if(call!=null)
			call.getLastTimePlayListCallback(resultOk, isHavePlayId, mDeviceMusicInfo);
		
	}
	@Override
	public void searchMusicCallback(boolean resultOk, boolean overFlag,byte[] result) {
		XiMaLaYaMusicInterface call=getCallback();
		if(call!=null)
			call.searchMusicCallback(resultOk, overFlag,result);
		
	}
	@Override
	public void delLastTimePlayListCallback(boolean resultOk) {
		XiMaLaYaMusicInterface call=getCallback();
		if(call!=null)
			call.delLastTimePlayListCallback(resultOk);
		
	}
	@Override
	public void playHistoryMusicCallback(boolean resultOk) {
		XiMaLaYaMusicInterface call=getCallback();
		if(call!=null)
			call.playHistoryMusicCallback(resultOk);
	}
	@Override
	public void downLoadXMLYMusicCallback(boolean resultOk) {
		XiMaLaYaMusicInterface call=getCallback();
		if(call!=null)
			call.downLoadXMLYMusicCallback(resultOk);
	}
	/**
	 * Download results follow the same pattern as the other list callbacks: the success flag,
	 * overFlag and raw bytes are forwarded without inspection.
	 */
	@Override
	public void getDownLoadMusicListCallback(boolean resultOk, boolean overFlag, byte[] result) {
		XiMaLaYaMusicInterface call=getCallback();
		if(call!=null)
			call.getDownLoadMusicListCallback(resultOk, overFlag, result);
	}
	@Override
	public void delDownLoadMusicCallback(boolean resultOk) {
		XiMaLaYaMusicInterface call=getCallback();
		if(call!=null)
			call.delDownLoadMusicCallback(resultOk);
	}
	@Override
	public void getDownLoadMusicStatusCallback(boolean resultOk, boolean overFlag, byte[] result) {
		XiMaLaYaMusicInterface call=getCallback();
		if(call!=null)
			call.getDownLoadMusicStatusCallback(resultOk, overFlag, result);
	}
	/**
	 * Bluetooth-player results go to the same single listener as the other music results, so one
	 * registered object receives both groups.
	 */
	@Override
	public void getBlueToothMusicListCallback(boolean resultOk, boolean overFlag, byte[] result) {
		XiMaLaYaMusicInterface call=getCallback();
		if(call!=null)
			call.getBlueToothMusicListCallback(resultOk, overFlag, result);
	}
	@Override
	public void getCurBtPlayMusicStatusCallback(boolean resultOk, DeviceBlueToothMusicInfo mDeviceBlueToothMusicInfo) {
		XiMaLaYaMusicInterface call=getCallback();
		if(call!=null)
			call.getCurBtPlayMusicStatusCallback(resultOk, mDeviceBlueToothMusicInfo);
	}
	@Override
	public void getBtPlaySystemStatusCallback(boolean resultOk, DeviceBlueToothSystemInfo mDeviceBlueToothSystemInfo) {
		XiMaLaYaMusicInterface call=getCallback();
		if(call!=null)
			call.getBtPlaySystemStatusCallback(resultOk, mDeviceBlueToothSystemInfo);
	}
	@Override
	public void setBtPlayVoiceCallback(boolean resultOk) {
		XiMaLaYaMusicInterface call=getCallback();
		if(call!=null)
			call.setBtPlayVoiceCallback(resultOk);
	}
	@Override
	public void setBtPlayModeCallback(boolean resultOk) {
		XiMaLaYaMusicInterface call=getCallback();
		if(call!=null)
			call.setBtPlayModeCallback(resultOk);
	}
	@Override
	public void setBtPlayInputModeCallback(boolean resultOk) {
		XiMaLaYaMusicInterface call=getCallback();
		if(call!=null)
			call.setBtPlayInputModeCallback(resultOk);
	}
	@Override
	public void controlBtPlayModeCallback(boolean resultOk) {
		XiMaLaYaMusicInterface call=getCallback();
		if(call!=null)
			call.controlBtPlayModeCallback(resultOk);
	}
	@Override
	public void selectBtPlayFileCallback(boolean resultOk) {
		XiMaLaYaMusicInterface call=getCallback();
		if(call!=null)
			call.selectBtPlayFileCallback(resultOk);
	}
	@Override
	public void setBtPlayProgressCallback(boolean resultOk) {
		XiMaLaYaMusicInterface call=getCallback();
		if(call!=null)
			call.setBtPlayProgressCallback(resultOk);
	}
	/**
	 * Like every method here, it returns nothing and signals nothing when the listener is missing,
	 * so callers cannot tell whether the result was delivered.
	 */
	@Override
	public void playXMLYAlbumCallback(boolean resultOk) {
		XiMaLaYaMusicInterface call=getCallback();
		if(call!=null)
			call.playXMLYAlbumCallback(resultOk);
	}

}
