/*
 * Decides, per app build, whether UI features and behaviours are enabled by comparing the static
 * code UbiaApplication.versionNameSub against a fixed set of string codes for each feature. A few
 * methods also read DeviceInfo flags, and needPrivateView and canGetStream call other predicates
 * in this class. The class keeps no state of its own and only reads application-level values, so
 * results change only when those values change. Many checks call equals on the field itself, so
 * the code must be set and non-null before most of these methods are called.
 */
package com.sylato.util;

import com.sylato.UbiaApplication;
import com.sylato.bean.DeviceInfo;

/**
 * Holds only static predicates. Each method owns its own code list, so adding a code to one
 * feature changes no other method, even where two lists are identical.
 */
public class UIFuntionUtil {

	/**
	 * Returns false for a non-null device that is low power, or whose fgSupportDbFpLock flag is 1
	 * while showCallingViewLive holds. Any other device, including null, falls through to the code
	 * list. Example: code "14" and a device that is not low power with the lock flag 1 gives
	 * false, since showCallingViewLive is true for "14". With the flag at 0, "14" is in the list,
	 * so the result is true.
	 */
	public static boolean needPrivateView(DeviceInfo mDeviceInfo){
		if(mDeviceInfo != null && (mDeviceInfo.isLowPowerDevice
				|| (mDeviceInfo.getFgSupportDbFpLock() == 1 && showCallingViewLive()))){
			return false;
		}else{
			// Literal-first terms give false on a null code, but the field-first terms further on
			// throw NullPointerException, so the code must be non-null by the time this branch
			// runs.
			return "13".equals(UbiaApplication.versionNameSub) || "14".equals(UbiaApplication.versionNameSub) 
					|| "28".equals(UbiaApplication.versionNameSub)||"45".equals(UbiaApplication.versionNameSub)
					|| "44".equals(UbiaApplication.versionNameSub)|| "43".equals(UbiaApplication.versionNameSub) 
					|| "47".equals(UbiaApplication.versionNameSub) || "30".equals(UbiaApplication.versionNameSub)
					|| "16".equals(UbiaApplication.versionNameSub)
					|| "12".equals(UbiaApplication.versionNameSub) || "20".equals(UbiaApplication.versionNameSub) 
					|| "32".equals(UbiaApplication.versionNameSub) || UbiaApplication.versionNameSub.equals("37")
					|| UbiaApplication.versionNameSub.equals("38")|| UbiaApplication.versionNameSub.equals("39")
					|| UbiaApplication.versionNameSub.equals("33") || "42".equals(UbiaApplication.versionNameSub)
					|| "31".equals(UbiaApplication.versionNameSub);
		}
	}
	
	public static boolean isOnlyHaichUI() {
		// True for code "23" only. A null code throws here because equals is called on the field.
		return UbiaApplication.versionNameSub.equals("23");
	}
	
	public static boolean useUnCludeKeeperView() {
		// Every term is literal-first, so a null code gives false instead of throwing.
		return  "32".equals(UbiaApplication.versionNameSub) || "14".equals(UbiaApplication.versionNameSub)
				|| "28".equals(UbiaApplication.versionNameSub)||"45".equals(UbiaApplication.versionNameSub)
				|| "44".equals(UbiaApplication.versionNameSub)|| "43".equals(UbiaApplication.versionNameSub)
				|| "47".equals(UbiaApplication.versionNameSub) || "48".equals(UbiaApplication.versionNameSub);
	}
	
	/**
	 * 当前设备版本号大于11的显示高级带密码的摄像机设置
	 * @param verNum
	 * @return
	 */
	public static boolean usePrivateViewWithPassword(final int verNum){
		// Uses the same codes as needPrivateView's list plus "48" and "40", with no device check,
		// and requires verNum > 11. Example: code "13" with verNum 11 gives false and with verNum
		// 12 gives true, so no listed code passes when verNum is 11 or lower.
		return ("13".equals(UbiaApplication.versionNameSub) || "14".equals(UbiaApplication.versionNameSub) 
				|| "28".equals(UbiaApplication.versionNameSub)||"45".equals(UbiaApplication.versionNameSub)
				|| "44".equals(UbiaApplication.versionNameSub)|| "43".equals(UbiaApplication.versionNameSub)
				|| "47".equals(UbiaApplication.versionNameSub) || "48".equals(UbiaApplication.versionNameSub)
				|| "30".equals(UbiaApplication.versionNameSub)
				|| "16".equals(UbiaApplication.versionNameSub)									 
				|| "12".equals(UbiaApplication.versionNameSub) || "20".equals(UbiaApplication.versionNameSub) 
				|| "32".equals(UbiaApplication.versionNameSub) || UbiaApplication.versionNameSub.equals("37") 
				|| UbiaApplication.versionNameSub.equals("38") || UbiaApplication.versionNameSub.equals("39")
				|| UbiaApplication.versionNameSub.equals("33")  || "42".equals(UbiaApplication.versionNameSub)
				|| UbiaApplication.versionNameSub.equals("40")|| "31".equals(UbiaApplication.versionNameSub))
				&& verNum > 11;
	}
	
	/**
	 * 主界面展示撤防、布防按钮
	 * @return
	 */
	public static boolean showHomeSwitchNotify() {
		// Depends only on the code. The first term is field-first, so a null code throws before
		// any list member is tried.
		return UbiaApplication.versionNameSub.equals("20")||UbiaApplication.versionNameSub.equals("13")||UbiaApplication.versionNameSub.equals("14")
				||UbiaApplication.versionNameSub.equals("12")
				||"30".equals(UbiaApplication.versionNameSub)||UbiaApplication.versionNameSub.equals("33")
				||"42".equals(UbiaApplication.versionNameSub)
				||UbiaApplication.versionNameSub.equals("37")||UbiaApplication.versionNameSub.equals("38")
				||UbiaApplication.versionNameSub.equals("39")
				||UbiaApplication.versionNameSub.equals("32")||UbiaApplication.versionNameSub.equals("36")||
				"31".equals(UbiaApplication.versionNameSub);
	}
	
	/**
	 * 主界面展示音乐按钮
	 * @return
	 */
	public static boolean showHomeSwitchMusic(DeviceInfo device) {
		// A null or low-power device returns false before the code is read, so for those devices
		// the code may still be unset.
		if(device == null || device.isLowPowerDevice) return false;
		// Both halves must hold: a listed code and at least one of the two device flags equal to
		// 1. Example: code "16" with getFgSupportMusicXMLY() 0 and getgSupportUartBt() 1 gives
		// true, while both flags at 0 give false.
		return (UbiaApplication.versionNameSub.equals("20")||UbiaApplication.versionNameSub.equals("13")
				||UbiaApplication.versionNameSub.equals("12")||"30".equals(UbiaApplication.versionNameSub)
				||"31".equals(UbiaApplication.versionNameSub)||UbiaApplication.versionNameSub.equals("33")
				||"42".equals(UbiaApplication.versionNameSub)
				||UbiaApplication.versionNameSub.equals("37")||UbiaApplication.versionNameSub.equals("38")
				||UbiaApplication.versionNameSub.equals("39")||
				"16".equals(UbiaApplication.versionNameSub)||"28".equals(UbiaApplication.versionNameSub)||"45".equals(UbiaApplication.versionNameSub)
				||"44".equals(UbiaApplication.versionNameSub)||"43".equals(UbiaApplication.versionNameSub)
				||"48".equals(UbiaApplication.versionNameSub)||"47".equals(UbiaApplication.versionNameSub)) 
				&& (device.getFgSupportMusicXMLY() == 1 || device.getgSupportUartBt()==1);
	}
	
	/**
	 * 在摄像机分类里展示音响开关
	 * @return
	 */
	public static boolean showGridViewMusic() {
		// Its list covers every code in showHomeSwitchMusic and adds "14", "32", "36" and "40". No
		// device or flag is consulted, so for the same code this can be true where
		// showHomeSwitchMusic is false.
		return UbiaApplication.versionNameSub.equals("20")||UbiaApplication.versionNameSub.equals("13")
				||UbiaApplication.versionNameSub.equals("12")||"14".equals(UbiaApplication.versionNameSub)||"28".equals(UbiaApplication.versionNameSub)||"45".equals(UbiaApplication.versionNameSub)
				||"44".equals(UbiaApplication.versionNameSub)||"47".equals(UbiaApplication.versionNameSub)|| "48".equals(UbiaApplication.versionNameSub)
				||"43".equals(UbiaApplication.versionNameSub)
				||"30".equals(UbiaApplication.versionNameSub)||"16".equals(UbiaApplication.versionNameSub)
				||UbiaApplication.versionNameSub.equals("33")
				||"42".equals(UbiaApplication.versionNameSub)
				||"32".equals(UbiaApplication.versionNameSub)
				||UbiaApplication.versionNameSub.equals("37")||UbiaApplication.versionNameSub.equals("38")
				||UbiaApplication.versionNameSub.equals("39")||UbiaApplication.versionNameSub.equals("36")
				||"30".equals(UbiaApplication.versionNameSub)||
				"31".equals(UbiaApplication.versionNameSub)||UbiaApplication.versionNameSub.equals("40")
				||"14".equals(UbiaApplication.versionNameSub);
	}
	
	/***
	 * 是否显示通过ap模式配置设置入口
	 * @return
	 */
	public static boolean showFindCamAP(){
		// Code-only check for the AP-mode setup entry. Codes "45", "28", "44", "43", "47" and "48"
		// are included here but not in showFindCamInstallMode.
		return  UbiaApplication.versionNameSub.equals("20")||UbiaApplication.versionNameSub.equals("12")||"30".equals(UbiaApplication.versionNameSub)||
				UbiaApplication.versionNameSub.equals("33")||"42".equals(UbiaApplication.versionNameSub)||
				UbiaApplication.versionNameSub.equals("37")||UbiaApplication.versionNameSub.equals("38")||
				UbiaApplication.versionNameSub.equals("39")||"31".equals(UbiaApplication.versionNameSub)||
				"45".equals(UbiaApplication.versionNameSub)||"28".equals(UbiaApplication.versionNameSub)
				||"44".equals(UbiaApplication.versionNameSub)||"43".equals(UbiaApplication.versionNameSub)||
				"47".equals(UbiaApplication.versionNameSub)||"48".equals(UbiaApplication.versionNameSub);

	}
	public static boolean showFindCamInstallMode(){
		// Shares most codes with showFindCamAP but adds "14" and leaves out the 28/43–48 group, so
		// the two setup entries are switched on independently.
		return  UbiaApplication.versionNameSub.equals("20")||UbiaApplication.versionNameSub.equals("12")||
				UbiaApplication.versionNameSub.equals("33")||"42".equals(UbiaApplication.versionNameSub)
				||UbiaApplication.versionNameSub.equals("37")||UbiaApplication.versionNameSub.equals("38")||
				UbiaApplication.versionNameSub.equals("39")||"30".equals(UbiaApplication.versionNameSub)||
				"14".equals(UbiaApplication.versionNameSub)||"31".equals(UbiaApplication.versionNameSub);
	}
	public static boolean useKannSky(){
		// Same code set as showKaanskySettingNoSleep. Keep them aligned by hand if both features
		// must follow each other.
		return  UbiaApplication.versionNameSub.equals("33")||"42".equals(UbiaApplication.versionNameSub)||UbiaApplication.versionNameSub.equals("37")||
				UbiaApplication.versionNameSub.equals("38")||
				UbiaApplication.versionNameSub.equals("20")
				||UbiaApplication.versionNameSub.equals("39")||UbiaApplication.versionNameSub.equals("40");
	}
	
	//显示左边栏 报警开关
	public static boolean showLeftPaneAlarmSwitch() {
		// The getter's return value is discarded. The comparison below reads the static field, so
		// the result follows whatever that field holds.
		UbiaApplication.getInstance().getVersionNameSub();
		return UbiaApplication.versionNameSub.equals("33")||UbiaApplication.versionNameSub.equals("23")
				||UbiaApplication.versionNameSub.equals("29")
				||"42".equals(UbiaApplication.versionNameSub)
				||UbiaApplication.versionNameSub.equals("37")||UbiaApplication.versionNameSub.equals("38")
				||UbiaApplication.versionNameSub.equals("39")||UbiaApplication.versionNameSub.equals("20")
				||"30".equals(UbiaApplication.versionNameSub)||"31".equals(UbiaApplication.versionNameSub)
				||UbiaApplication.versionNameSub.equals("40")
				||UbiaApplication.versionNameSub.equals("28")
				||UbiaApplication.versionNameSub.equals("43")
				||"48".equals(UbiaApplication.versionNameSub)||"47".equals(UbiaApplication.versionNameSub)
				||"45".equals(UbiaApplication.versionNameSub)||UbiaApplication.versionNameSub.equals("44");
	}
	
	//显示切换语言设置 
	public static boolean showChangeLan() {
		// Constant true. The code is never consulted.
		return true;
	}
	
	public static boolean showBtMusicImg(){
		// Reads the code through the instance getter rather than the static field.
		String str = UbiaApplication.getInstance().getVersionNameSub();
		// Literal-first comparisons, so a null from the getter yields false rather than an
		// exception.
		return "13".equals(str)||"16".equals(str);
	}
	
	//false is OldP2P,true is NewP2P
	public static boolean useP2PVer2() {
		// Some terms test this local value from the getter and others test the static field
		// directly, so the result assumes both sources hold the same code.
		String versionNameSub = UbiaApplication.getInstance().getVersionNameSub();
		// Any code outside this list selects the older P2P path. canGetStream relies on this
		// result to match the device's P2P flag.
		return "23".equals(versionNameSub) 
				|| UbiaApplication.versionNameSub.equals("29")
				||"32".equals(versionNameSub)||"14".equals(versionNameSub)||"28".equals(versionNameSub)||
				"45".equals(versionNameSub) ||"44".equals(versionNameSub)||"43".equals(versionNameSub)||
				"47".equals(UbiaApplication.versionNameSub)||"48".equals(UbiaApplication.versionNameSub)||
				"33".equals(versionNameSub)
				||"42".equals(UbiaApplication.versionNameSub)
				||UbiaApplication.versionNameSub.equals("37")||UbiaApplication.versionNameSub.equals("38")
				||UbiaApplication.versionNameSub.equals("39")||UbiaApplication.versionNameSub.equals("40") 
				|| "46".equals(versionNameSub)
				|| "20".equals(versionNameSub);
	}
	
	//是否显示手机本地录像回放的UI
	public static boolean showNVRUI(){
		// True for codes "23", "29", "13", "12" and "14". The first term is literal-first, but the
		// second is field-first, so a null code still throws.
		return "23".equals(UbiaApplication.versionNameSub)
				||UbiaApplication.versionNameSub.equals("29")
				||UbiaApplication.versionNameSub.equals("13")||UbiaApplication.versionNameSub.equals("12")
				||"14".equals(UbiaApplication.versionNameSub);
	}
	
	public static boolean showHAICHUI(){
		// Same two codes as isHaichUI, while isOnlyHaichUI accepts only "23".
		return UbiaApplication.versionNameSub.equals("23") 
				|| UbiaApplication.versionNameSub.equals("29");
	}
	
	public static boolean showHorDevicelist() {
		// Constant false for every code.
		return false;
	}
	//摄像机列表长按排序功能
	public static boolean showLongPressSortFuntion() {
		// Field-first throughout, so the code must be non-null.
		return UbiaApplication.versionNameSub.equals("33")||"42".equals(UbiaApplication.versionNameSub)||
				UbiaApplication.versionNameSub.equals("37")||UbiaApplication.versionNameSub.equals("38")||
				UbiaApplication.versionNameSub.equals("39")||UbiaApplication.versionNameSub.equals("39")||
				UbiaApplication.versionNameSub.equals("46")||UbiaApplication.versionNameSub.equals("45")
				||UbiaApplication.versionNameSub.equals("44")||UbiaApplication.versionNameSub.equals("43")
				||"47".equals(UbiaApplication.versionNameSub)||"48".equals(UbiaApplication.versionNameSub)
				||UbiaApplication.versionNameSub.equals("28");
	}
	
	/** 是否显示添加NO-sleep设置*/
	public static boolean showKaanskySettingNoSleep() {
		// Matches useKannSky's set exactly.
		return UbiaApplication.versionNameSub.equals("33")||"42".equals(UbiaApplication.versionNameSub)||
				UbiaApplication.versionNameSub.equals("37")||UbiaApplication.versionNameSub.equals("38")||
				UbiaApplication.versionNameSub.equals("39")||UbiaApplication.versionNameSub.equals("40") 
				|| UbiaApplication.versionNameSub.equals("20");
	}
	
	public static boolean showKaanskySetUpDev() {
		// The useKannSky set plus "46" and "14".
		return UbiaApplication.versionNameSub.equals("33") || "42".equals(UbiaApplication.versionNameSub)
				|| UbiaApplication.versionNameSub.equals("37") || UbiaApplication.versionNameSub.equals("38")
				|| UbiaApplication.versionNameSub.equals("39") || UbiaApplication.versionNameSub.equals("40")
				|| UbiaApplication.versionNameSub.equals("46") || UbiaApplication.versionNameSub.equals("20")
				|| UbiaApplication.versionNameSub.equals("14");
	}
	public static boolean useKaanskySetting(){
		// The parentheses change nothing because every term is joined by ||. The result is true
		// for "33", "37"–"40", "42", "28", "43", "44", "45", "47" and "48".
		return  (UbiaApplication.versionNameSub.equals("33")
				||UbiaApplication.versionNameSub.equals("37")||UbiaApplication.versionNameSub.equals("38")
				||UbiaApplication.versionNameSub.equals("39")||UbiaApplication.versionNameSub.equals("40")
				||"42".equals(UbiaApplication.versionNameSub))
				||"28".equals(UbiaApplication.versionNameSub)||"45".equals(UbiaApplication.versionNameSub)
				||"47".equals(UbiaApplication.versionNameSub)
				||"44".equals(UbiaApplication.versionNameSub)
				||"43".equals(UbiaApplication.versionNameSub)
				||"48".equals(UbiaApplication.versionNameSub);
	}
	
	/**特殊的一个版本本地没有只有永久直连时直接开启**/
	public static boolean useDirectSetting(){
		// Direct comparisons cover seven codes. "46" is checked through
		// UbiaApplication.isVersionNameSub instead of equals.
		return  (UbiaApplication.versionNameSub.equals("33")
				||"42".equals(UbiaApplication.versionNameSub)
				||UbiaApplication.versionNameSub.equals("37")||UbiaApplication.versionNameSub.equals("38")
				||UbiaApplication.versionNameSub.equals("39")
				||UbiaApplication.versionNameSub.equals("13")
				||UbiaApplication.versionNameSub.equals("40"))
				||UbiaApplication.isVersionNameSub("46");
	}
	
	/** 是否开启显示用户管理设备界面*/
	public static boolean showUserManagerDev() {
		// True for "33", "42", "37", "38", "39", "20", "40" and "46".
		return UbiaApplication.versionNameSub.equals("33") || "42".equals(UbiaApplication.versionNameSub)
				|| UbiaApplication.versionNameSub.equals("37") || UbiaApplication.versionNameSub.equals("38")
				|| UbiaApplication.versionNameSub.equals("39") || UbiaApplication.versionNameSub.equals("20")
				|| UbiaApplication.versionNameSub.equals("40") || UbiaApplication.versionNameSub.equals("46");
	}

	
	/**重载自动画面横竖屏切换为是否全频显示模式*/
	public static boolean isShowAutoFocusView() {
		// Exactly the same code set as isKannSkyAddView, kept as two separate methods.
		return UbiaApplication.versionNameSub.equals("33") || "42".equals(UbiaApplication.versionNameSub)
				|| UbiaApplication.versionNameSub.equals("37") || UbiaApplication.versionNameSub.equals("28")
				|| "45".equals(UbiaApplication.versionNameSub) || UbiaApplication.versionNameSub.equals("44")
				|| UbiaApplication.versionNameSub.equals("43") || UbiaApplication.versionNameSub.equals("38")
				|| "47".equals(UbiaApplication.versionNameSub) || UbiaApplication.versionNameSub.equals("39")
				|| UbiaApplication.versionNameSub.equals("20") || "48".equals(UbiaApplication.versionNameSub)
				|| UbiaApplication.versionNameSub.equals("36")
				|| UbiaApplication.versionNameSub.equals("40");
	}
	
	/**重载摄像机给出提示信息是否显示添加参数*/
	public static boolean isKannSkyAddView() {
		// Mirrors isShowAutoFocusView term for term, so editing one list does not change the
		// other.
		return UbiaApplication.versionNameSub.equals("33") || "42".equals(UbiaApplication.versionNameSub)
				|| UbiaApplication.versionNameSub.equals("37") || UbiaApplication.versionNameSub.equals("28")
				|| "45".equals(UbiaApplication.versionNameSub) || UbiaApplication.versionNameSub.equals("44")
				|| UbiaApplication.versionNameSub.equals("43") || UbiaApplication.versionNameSub.equals("38")
				|| "47".equals(UbiaApplication.versionNameSub) || UbiaApplication.versionNameSub.equals("39")
				|| UbiaApplication.versionNameSub.equals("20") || "48".equals(UbiaApplication.versionNameSub)
				|| UbiaApplication.versionNameSub.equals("36")
				|| UbiaApplication.versionNameSub.equals("40");
	}
	
	public static boolean isShowPtzInTwoView() {
		// A smaller set than isShowAutoFocusView: only "45" is taken from the 28/43–48 group, and
		// "36" and "40" are kept.
		return UbiaApplication.versionNameSub.equals("33")
				|| "42".equals(UbiaApplication.versionNameSub)
				|| UbiaApplication.versionNameSub.equals("37")
				|| "45".equals(UbiaApplication.versionNameSub)
				|| UbiaApplication.versionNameSub.equals("38")
				|| UbiaApplication.versionNameSub.equals("39")
				|| UbiaApplication.versionNameSub.equals("20")
				|| UbiaApplication.versionNameSub.equals("36") 
				|| UbiaApplication.versionNameSub.equals("40");
	}

	public static boolean isNotVRautoRunAndTexttime() {
		
		// True for "40" and "46" only, the same pair that showAlarmMessageActivity excludes.
		return UbiaApplication.versionNameSub.equals("40")||UbiaApplication.versionNameSub.equals("46");
	}
	
	public static boolean isKeeperplus() {
		
		// Single-code check. "40" alone also drives goLiveWhenOnline, checkUpdateFileInLive and
		// showConnectingOffline.
		return UbiaApplication.versionNameSub.equals("40");
	}
	
	public static boolean ishowPhotoGridBottomMenu() {
		
		// "46" goes through isVersionNameSub, unlike the plain equals used for "40".
		return UbiaApplication.versionNameSub.equals("40")||UbiaApplication.isVersionNameSub("46");
	}

	public static boolean goLiveWhenOnline() {
		return UbiaApplication.versionNameSub.equals("40");
	}
	
	public static boolean useSnapShotDirect() {
		// Constant true.
		return true;
	}
	
	public static boolean isAnenda() {
		// True for code "42" only.
		return UbiaApplication.versionNameSub.equals("42");
	}


	public static boolean isOneLoadingPage() {
		// Reads the field into a local once, though a few terms below still read the field
		// directly.
		String versionNameSub = UbiaApplication.versionNameSub;
		// Every term is literal-first, so a null code gives false for the whole method instead of
		// throwing.
		return "15".equals(versionNameSub) || "20".equals(versionNameSub)
				|| "32".equals(versionNameSub) || "42".equals(UbiaApplication.versionNameSub) 
				|| "33".equals(versionNameSub) || "23".equals(versionNameSub)
				|| "29".equals(versionNameSub) || "13".equals(versionNameSub)
				|| "28".equals(versionNameSub) || "45".equals(UbiaApplication.versionNameSub)
				|| "44".equals(versionNameSub)|| "43".equals(versionNameSub)
				|| "36".equals(versionNameSub)
				|| "47".equals(UbiaApplication.versionNameSub)|| "39".equals(versionNameSub)
				|| "37".equals(versionNameSub)|| "48".equals(UbiaApplication.versionNameSub)
				|| "45".equals(versionNameSub)|| "40".equals(versionNameSub)
				|| "38".equals(versionNameSub);

	}

	public static boolean isOneLoadingPageName_loading_1080() {
		// The code comes from the instance getter, except for the "42" term, which reads the
		// static field.
		String version =  UbiaApplication.getInstance().getVersionNameSub();
		// All seven codes here also pass isOneLoadingPage, so this narrows that set.
		return "33".equals(version) || "42".equals(UbiaApplication.versionNameSub)
				|| "36".equals(version)|| "39".equals(version)|| "37".equals(version)
				|| "40".equals(version)|| "38".equals(version);
	}

	//isDoorBellUseFullview:是否使用全屏模式 未开启全屏使用的半屏模式
	public static boolean isDoorBellUseFullview() {
		// Constant true.
		return true;
	}

	//40和46不显示
	public static boolean showAlarmMessageActivity() {
		// True for every code except "40" and "46", including codes that no other method lists. A
		// null code throws on the first equals.
		return !UbiaApplication.versionNameSub.equals("40") && !UbiaApplication.versionNameSub.equals("46");
	}

	public static boolean isWise(){
		// The six codes "28", "43", "44", "45", "47" and "48". monitorCannotClick uses the same
		// set, and isShow4Zoom differs only in how "28" is checked.
		return  UbiaApplication.versionNameSub.equals("28")||
				UbiaApplication.versionNameSub.equals("43")||
				UbiaApplication.versionNameSub.equals("47")||
				UbiaApplication.versionNameSub.equals("48")||
				UbiaApplication.versionNameSub.equals("44")||
				UbiaApplication.versionNameSub.equals("45");
	}

	public static boolean isSupportH265Decode() {
		// Constant true.
		return true;
	}

	public static boolean showCallingViewLive(){
		// needPrivateView uses this to suppress the private view for lock-capable devices. The set
		// is identical to isVelbevo's.
		return UbiaApplication.versionNameSub.equals("14")||UbiaApplication.versionNameSub.equals("46");
	}

	public static boolean canGetStream(DeviceInfo mDeviceInfo){
		// && binds tighter than ||, so this is true only when the app side and the device agree.
		// Example: useP2PVer2 true with flag 1 gives true, and useP2PVer2 false with flag 0 gives
		// true. Any other pairing, or a flag value such as 2, gives false. mDeviceInfo is
		// dereferenced without a null check.
		return useP2PVer2() && mDeviceInfo.getFgSupportP2P_2() == 1 ||
				!useP2PVer2() && mDeviceInfo.getFgSupportP2P_2() == 0;
	}

	public static boolean  showDataTraffic(){
		// The same codes as needPrivateView's list plus "48", but with no device conditions, so a
		// low-power device does not affect the result.
		String versionNameSub = UbiaApplication.versionNameSub;
		return "13".equals(versionNameSub) || "14".equals(versionNameSub)
				|| "28".equals(versionNameSub)||"45".equals(UbiaApplication.versionNameSub)
				|| "44".equals(versionNameSub)|| "43".equals(versionNameSub)
				|| "47".equals(UbiaApplication.versionNameSub) || "30".equals(versionNameSub)
				|| "16".equals(versionNameSub)|| "48".equals(UbiaApplication.versionNameSub)
				|| "12".equals(versionNameSub) || "20".equals(versionNameSub)
				|| "32".equals(versionNameSub) || UbiaApplication.versionNameSub.equals("37")
				|| UbiaApplication.versionNameSub.equals("38")|| UbiaApplication.versionNameSub.equals("39")
				|| UbiaApplication.versionNameSub.equals("33") || "42".equals(UbiaApplication.versionNameSub)
				|| "31".equals(versionNameSub);
	}

	public static boolean isVelbevo(){
		// Same two codes as showCallingViewLive.
		return UbiaApplication.versionNameSub.equals("14")||UbiaApplication.versionNameSub.equals("46");
	}

	public static boolean isNotConnectLowPower() {
		// The showCallingViewLive pair plus "40".
		return UbiaApplication.versionNameSub.equals("14") ||UbiaApplication.versionNameSub.equals("40")||UbiaApplication.versionNameSub.equals("46");
	}

	public static boolean isShowPirLevel() {
		// "14" is checked directly and "46" through isVersionNameSub.
		return UbiaApplication.versionNameSub.equals("14") ||UbiaApplication.isVersionNameSub("46");
	}

	public static boolean isSmartLock() {
		// True for "46" only. The same single-code test also backs apModePasswordFirst,
		// isPasswordErrorMoreDelDevice, showInfoSettingUID and showSDMessageNoOss.
		return UbiaApplication.versionNameSub.equals("46");
	}

	public static boolean isShow4Zoom(){
		// Same six codes as isWise, with "28" checked through isVersionNameSub.
		return  UbiaApplication.isVersionNameSub("28")||"47".equals(UbiaApplication.versionNameSub)
				||"48".equals(UbiaApplication.versionNameSub)||"43".equals(UbiaApplication.versionNameSub)
				||"45".equals(UbiaApplication.versionNameSub)||"44".equals(UbiaApplication.versionNameSub);
	}

	/**
	 * Constant false.
	 */
	public static boolean isShow3Zoom(){ return false;}

	public static boolean monitorCannotClick(){
		// Identical code set to isWise.
		return UbiaApplication.versionNameSub.equals("28") ||
				UbiaApplication.versionNameSub.equals("43") ||
				UbiaApplication.versionNameSub.equals("45")||
				UbiaApplication.versionNameSub.equals("47") ||
				UbiaApplication.versionNameSub.equals("48") ||
				UbiaApplication.versionNameSub.equals("44");

	}

	public static boolean monitorCannotFling(){
		// True for "45" only, the same test used by monitorMovePicture.
		return "45".equals(UbiaApplication.versionNameSub);

	}

	public static boolean monitorMovePicture(){
		// Single-code check on "45". A null code gives false because the comparison is
		// literal-first.
		return "45".equals(UbiaApplication.versionNameSub);
	}

	public static boolean apModePasswordFirst() {
		// True for "46" only.
		return UbiaApplication.versionNameSub.equals("46");
	}

	public static boolean showLiveMusic(){
		// Constant false.
		return false;
	}

	public static boolean showPirAlarmModeMore(){
		// True for "33", "37", "20", "42", "16", "38", "39" and "12".
		return  UbiaApplication.versionNameSub.equals("33")||UbiaApplication.versionNameSub.equals("37")||
				UbiaApplication.versionNameSub.equals("20")||UbiaApplication.versionNameSub.equals("42")||
				UbiaApplication.versionNameSub.equals("16")||UbiaApplication.versionNameSub.equals("38")||
				UbiaApplication.versionNameSub.equals("39") ||UbiaApplication.versionNameSub.equals("12");
	}

	public static boolean showGridViewCamera(){
		// The isWise group without "28" and "45".
		return "47".equals(UbiaApplication.versionNameSub)|| "48".equals(UbiaApplication.versionNameSub)
				|| "43".equals(UbiaApplication.versionNameSub) || "44".equals(UbiaApplication.versionNameSub);
	}
	public static boolean isSineojiName(){
		// True for "47" only. isSineojiAddTip and isRecordShowDownLoad use the same test.
		return UbiaApplication.versionNameSub.equals("47");
	}

	/**wise UI*/
	public static boolean isSineojiAddTip(){
		// Single-code check on "47".
		return UbiaApplication.versionNameSub.equals("47");
	}

	/**wise UI*/
	public static boolean isRecordShowDownLoad(){
		// Single-code check on "47".
		return UbiaApplication.versionNameSub.equals("47");
	}

	public static boolean blueTitleBar(){
		// True for "33" only.
		return UbiaApplication.versionNameSub.equals("33");
	}

	public static boolean eyedotNVR() {
		// True for "14" only, like showMainEmptyUI.
		return UbiaApplication.versionNameSub.equals("14");
	}

	public static boolean isPasswordErrorMoreDelDevice() {
		// True for "46" only.
		return UbiaApplication.versionNameSub.equals("46");
	}

	public static boolean showMainEmptyUI() {
		// True for "14" only.
		return UbiaApplication.versionNameSub.equals("14");

	}

	public static boolean checkUpdateFileInLive() {
		// True for "40" only.
		return UbiaApplication.versionNameSub.equals("40");

	}
	public static boolean showInfoSettingUID() {
		// True for "46" only.
		return UbiaApplication.versionNameSub.equals("46");
	}

	public static boolean isHaichUI(){
		// Same two codes as showHAICHUI.
		return UbiaApplication.versionNameSub.equals("23") ||
				UbiaApplication.versionNameSub.equals("29");
	}
	public static boolean showSDMessageNoOss(){
		// True for "46" only.
		return UbiaApplication.versionNameSub.equals("46");
	}

	public static boolean getStreamTypeFromDB(){
		// Reads the full versionName rather than versionNameSub and does a substring match, so the
		// sequence "33.14" anywhere in the name gives true.
		return  UbiaApplication.versionName.contains("33.14");
	}

	public static boolean isWTWOnlyUID(){
		// Both the receiver and the argument are literals, so the result does not depend on any
		// runtime value. With these literals it is false.
		return "com.wise.brasalix".contains("wtwpro");
	}
	public static String getLastQRCodeProduct(){
		// Uses the same literal test as isWTWOnlyUID, so with these literals control always
		// reaches the empty-string return below.
		if("com.wise.brasalix".contains("wtwpro"))
			return "WTW";
		// Callers receive an empty string, not null, when the test fails.
		return "";
	}
	public static boolean showUpdateView(){
		// The branch has an empty body, so the code has no effect on the result.
		if(UbiaApplication.versionNameSub.equals("48")){
		}
		// False for every code.
		return false;
	}

	public static boolean showConnectingOffline(){
		// True for "40" only.
		return UbiaApplication.versionNameSub.equals("40");
	}

	public static boolean showSoundTriggerView(){
		// True for "48" only. A null code throws because equals is called on the field.
		return UbiaApplication.versionNameSub.equals("48");
	}
}
