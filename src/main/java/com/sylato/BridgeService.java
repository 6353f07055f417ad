/*
 * Groups the device callback interfaces as nested types and keeps one static slot for the
 * parameter-result listener. PlayInterface covers video and audio data, record search and playback
 * control, camera parameters and capability, WiFi lists, sensor and push events, and presets. Only
 * PlayDataTime has a default body, so implementors must provide every other method.
 * CallBack_GSetSystemParmCallbackResult covers per-setting set results and fetched configuration.
 * Four methods are declared with identical signatures in both interfaces.
 */
package com.sylato;

import com.sylato.bean.NvrDiskInfo;
import com.sylato.bean.UpdateType;
import com.tutk.IOTC.AVFrame;

/**
 * 设备回调接口的集合: 通道管理类 (CPPPPChannelManagement / CPPPPIPCChannelManagement)
 * 把设备的应答分发给这里声明的接口.
 */
public class BridgeService {

	/**
	 * Single process-wide slot, null until set; a later setter call replaces the earlier listener.
	 */
	private static CallBack_GSetSystemParmCallbackResult mGSetSystemParmCallbackResult = null;

	/**
	 * Passing null detaches the listener, after which the getter returns null, so callers must
	 * check before use.
	 */
	public static void setCallBack_GSetSystemParmCallbackResult(CallBack_GSetSystemParmCallbackResult callback) {
		mGSetSystemParmCallbackResult = callback;
	}

	public static CallBack_GSetSystemParmCallbackResult getCallBack_GSetSystemParmCallbackResult() {
		return mGSetSystemParmCallbackResult;
	}

	/**
	 * 局域网搜索结果
	 */
	public interface AddCameraInterface {
		void callBackSearchResultData(int cameraType, String strMac, String strName,
				String strDeviceID, String strIpAddr, int port);
	}

	/**
	 * 实时视频、回放、状态等回调
	 */
	public interface PlayInterface {
		/** 录像/回放的播放时间（UTC 毫秒）；只有时间轴界面用到 */
		default void PlayDataTime(long time) {
		}

		/** msgType 0: 连接状态 param; msgType 1: P2P 模式 */
		void callBackMessageNotify(String did, int msgType, int param);

		/**
		 * Carries both the frame bytes and the IOTC AVFrame plus a channel, unlike
		 * callBaceVideoData, which carries a timestamp instead.
		 */
		void callBackH264Data(String did, byte[] h264, int type, int size, int width, int height,
				int channel, AVFrame av);

		void callBaceVideoData(String did, byte[] videobuffer, int h264Data, int len, int width,
				int height, int timestamp);

		/**
		 * Takes no device id, unlike the video callbacks.
		 */
		void callBackAudioData(byte[] data, int length, int nCodecId, long sec);

		/**
		 * filename arrives as raw bytes, not a String; converting it is left to the implementor.
		 */
		void callBackRecordFileSearchResult(String did, byte[] filename, int recordType, long time,
				int headpos, int endpos, int fileType, int cmdId);

		void callBack_PlayBackControlResult(String did, int enActionType, int result);

		/**
		 * Set and get results share one shape: device id, parameter type and result.
		 */
		void callBackSetSystemParamsResult(String did, int paramType, int result);

		void callBackGetSystemParamsResult(String did, int paramType, int result);

		void callBackCameraParamNotify(String did, int resolution, int vox, int flip, int EnvMode,
				int Record, int ircut, int InfraredLed);

		void callBackCameraParamInfo(String did, String password, String ssid, int resolution,
				int Brightness, int Contrast, int Hue, int Saturation, int flip, int EnvMode,
				int TimeZone, int PIROnOff, int MotionDetection, int RecordType, int RecordTime);

		/**
		 * Same parameters as CallBackCameraAdvanceInfo in the other interface, but the names
		 * differ in case, so they are two separate methods.
		 */
		void callBackCameraAdvanceInfo(String did, String tver, String AESKey, int recordtype,
				int recordinterval, int sdinstalled, int LDC, int wifiinstalled, int wifimode,
				int IF_I, int IF_P, int IF_Prog, int cvbr, int fps, int soft_mcu, int mode,
				int Bootmode, int h264only, int eq, int MinBitRate, int MaxBitRate, int CanWrLogo,
				int CanSetLogo, int LOGO_XSIZE, int LOGO_YSIZE, int iVideoResolutionMask,
				int iVideoResVer, int reserved1, int reserved2, byte[] old, String mac,
				String cur_ver, String patch_ver, String externMark, String panorama_Mode,
				int myStreamType);

		/**
		 * Identical in name and parameter types to the method of the same name in
		 * CallBack_GSetSystemParmCallbackResult, so a class implementing both interfaces provides
		 * one method for both. tver comes before did here, the reverse of
		 * callBackCameraAdvanceInfo; both are Strings, so swapped arguments still compile.
		 */
		void CallBack_CameraCapabilityInfo(String tver, String did, String AESKey, int recordtype,
				int recordinterval, int sdinstalled, int LDC, int wifiinstalled, int wifimode,
				int IF_I, int IF_P, int IF_Prog, int cvbr, int fps, int soft_mcu, int mode,
				int Bootmode, int h264only, int eq, int MinBitRate, int MaxBitRate, int CanWrLogo,
				int CanSetLogo, int LOGO_XSIZE, int LOGO_YSIZE, int iVideoResolutionMask,
				int iVideoResVer, int iWifiPlugType, int reserved1, int reserved2);

		/**
		 * Differs only in case from CallBackGetWIFIList in the other interface; the two are
		 * distinct methods.
		 */
		void callBackGetWIFIList(String did, byte[] wifiData, int dataCount);

		/**
		 * This callback and the two event callbacks below also exist with identical signatures in
		 * the other interface, so one implementation serves both.
		 */
		void callBack433Data(String did, byte[] data, int dataType, int Eventtype, int Allcounts,
				int SaveIndex, int EndFlag, int seq, int channel);

		void CallBack_ProcessEventSensorReport(String did, byte[] data, int cmdType, int Eventtype,
				int timeOfDaySec, int extra1, int extra2, int channel, int extra3);

		void callBack_PushEventData(String did, byte[] data, int cmdType, int Eventtype,
				int timeOfDaySec, int extra1, int extra2, int extra3, int channel, int alarmChannel);

		/**
		 * The preset callbacks take no device id.
		 */
		void Callback_GetPresetList(String presetName, int presetIndex, boolean isEnd);

		void callback_presetAddSuccess(boolean b);

		void callback_presetDelOneSuccess(boolean b);

		void callback_presetReSuccess(boolean b);

		void callback_GetPresetGuradsInfo(String name, String presetName, int presetIndex,
				int guardTime, int enable);

		void playStartError(int error);
	}

	/**
	 * 参数设置/获取结果回调
	 */
	public interface CallBack_GSetSystemParmCallbackResult {
		/**
		 * Each setter result in this group takes a device id, a type and a result code, in that
		 * order.
		 */
		void CallBack_SetMICParamCallback(String did, int paramType, int result);

		void CallBack_SetSpeakParamCallback(String did, int paramType, int result);

		void CallBack_SetTimeZoneParamCallback(String did, int paramType, int result);

		void CallBack_SetIRParamCallback(String did, int paramType, int result);

		void CallBack_SetIRLedParamCallback(String did, int paramType, int result);

		void CallBack_SetPIRParamCallback(String did, int paramType, int result);

		void CallBack_SetMotiondetectParamCallback(String did, int paramType, int result);

		void CallBack_SetAlarmModeParamCallback(String did, int paramType, int result);

		void CallBack_SetRecordTypeParamCallback(String did, int paramType, int result);

		void CallBack_SetVideoModeParamCallback(String did, int paramType, int result);

		void CallBack_SetEnvironmentModeParamCallback(String did, int paramType, int result);

		void CallBack_SetOSDItemParamCallback(String did, int paramType, int result);

		void CallBack_SetNewPasswordParamCallback(String did, int paramType, int result);

		/**
		 * Same shape as the setters above, with the second argument named wifiType.
		 */
		void CallBack_SetWifiParamCallback(String did, int wifiType, int result);

		void CallBack_SetFormatSDParamCallback(String did, int paramType, int result);

		void CallBackGetWIFIList(String did, byte[] ut, int WIFICount);

		void CallBack_GetRecordTimeWeekResult(String did, byte[] byRecordTimeWeekBuff, int iBuffLen);

		void CallBackCameraAdvanceInfo(String did, String tver, String AESKey, int recordtype,
				int recordinterval, int sdinstalled, int LDC, int wifiinstalled, int wifimode,
				int IF_I, int IF_P, int IF_Prog, int cvbr, int fps, int soft_mcu, int mode,
				int Bootmode, int h264only, int eq, int MinBitRate, int MaxBitRate, int CanWrLogo,
				int CanSetLogo, int LOGO_XSIZE, int LOGO_YSIZE, int iVideoResolutionMask,
				int iVideoResVer, int reserved1, int reserved2, byte[] old, String mac,
				String cur_ver, String patch_ver, String externMark, String panorama_Mode,
				int myStreamType);

		/**
		 * Must keep the same signature as PlayInterface's CallBack_CameraCapabilityInfo; changing
		 * only one makes a class implementing both declare two methods.
		 */
		void CallBack_CameraCapabilityInfo(String tver, String did, String AESKey, int recordtype,
				int recordinterval, int sdinstalled, int LDC, int wifiinstalled, int wifimode,
				int IF_I, int IF_P, int IF_Prog, int cvbr, int fps, int soft_mcu, int mode,
				int Bootmode, int h264only, int eq, int MinBitRate, int MaxBitRate, int CanWrLogo,
				int CanSetLogo, int LOGO_XSIZE, int LOGO_YSIZE, int iVideoResolutionMask,
				int iVideoResVer, int iWifiPlugType, int reserved1, int reserved2);

		/**
		 * The update file info arrives as one UpdateType object rather than as separate fields.
		 */
		void CallBack_Get_Updatefileinfo(String DID, UpdateType utDate);

		/**
		 * Shared with PlayInterface, with the array named data433 here; parameter names do not
		 * affect the signature.
		 */
		void callBack433Data(String did, byte[] data433, int dataType, int Eventtype, int Allcounts,
				int SaveIndex, int EndFlag, int seq, int channel);

		void CallBack_ProcessEventSensorReport(String did, byte[] data, int cmdType, int Eventtype,
				int timeOfDaySec, int extra1, int extra2, int channel, int extra3);

		void callBack_PushEventData(String did, byte[] data, int cmdType, int Eventtype,
				int timeOfDaySec, int extra1, int extra2, int extra3, int channel, int alarmChannel);

		void getWifiState(String did, int getWifiStatus, int iPreState);

		void getNvrDeviceInfoCallback(String did, String NVRVer, String HardVer, String nvrType,
				String NvrSoftPatchVer, String sWifiName, String sWifiPassWord, byte[] HardWareVersion);

		void callBackIpcAllConfiguration(boolean isPass);

		void CallBack_SetSensorAddPreset(boolean success);

		void CallBack_DelSensorToPreset(boolean success);

		void callBackGetNvrDiskInfo(NvrDiskInfo mNvrDiskInfo);
	}
}
