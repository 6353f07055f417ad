/*
 * Maps the signed result codes returned by devices and the protocol layer to user-facing tip
 * strings stored in the app's resources. The constants are grouped by value range. Small negatives
 * cover system and link results, -200 to -209 cover login and user management, and -10000 onward
 * covers control modules such as sensors, infrared key tables, sub-devices, scenes, rooms and
 * presets. A few codes fall outside these ranges. getErrorTipByErrorCode is the only lookup, and
 * it returns null for any code it does not list. HAICHERRORCORD is not an error code; JSONCMDIO
 * adds offsets to it to build command ids.
 */
package com.tutk.IOTC;

import com.sylato.UbiaApplication;
import com.wise.brasalix.R;

/**
 * Holds only static constants and one static method, with no instance state, so nothing needs to
 * be set up before calling the lookup except the application object it reads resources from.
 */
public final class ErrorCodeRegisterControl {
	//成功
	public final static int SYS_NO_ERROR = 0;
	/*
	 *  系统级
	 * */
	public final static int SYS_ERROR                     		= -1;
	
	/*IOTC 连接超时*/
	public final static int SYS_ERROR_TIMEOUT = -2;
	
	/*HELPER 启动转发受限*/
	public final static int SYS_ERROR_P2P_MISC_START_LINK_VIDEO_RESULT_LIMIT = -3;
	
	/*HELPER  当前模式为省电模式，监听对讲不可用*/
	public final static int SYS_ERROR_P2P_MISC_STOP_LINK_VIDEO_CURRENT_IS_SAVE_MODE = -4;
	
	/* 当前登录用户不匹配，该用户已被修改或删除 */
	public final static int SYS_ERROR_P2P_MISC_LOGIN_USER_NO_EXIST = -5;
	/* 启动视频错误，重复启动 */
	public final static int SYS_ERROR_P2P_MISC_ALREADY_START_LIVE_VIDEO = -6;
	/* 启动音频错误，重复启动 */
	public final static int SYS_ERROR_P2P_MISC_ALREADY_START_LIVE_AUDIO = -7;
	
	/* 超出域名或IP连接限制 */
	public final static int SYS_ERROR_P2P_MISC_USER_ACCESS_LIMIT = -8;
	
	/* P2P数据节点下无数据 */
	public final static int SYS_ERROR_P2P_DATA_NODE_NO_DATA = -9;
	/* P2P分配内存失败 */
	public final static int SYS_ERROR_P2P_MALLOC_MEMORY_FAIL = -10;
	
	/* 该P2P设备不是IPCamera */
	public final static int SYS_ERROR_P2P_THIS_DEVICE_IS_NOT_IP_CAMERA = -11;
	
	/* 隐私模式 */
	public final static int YinSiMoShi = -12;
	
	/* 启动对讲错误 */
	public final static int STARTTALK_MOREONE = -14;
	
	/* 设备数据异常 */
	public final static int DATA_ERROR = -100001;
	/* 协议栈 添加内容已经存在 */
	public final static int SYS_ERROR_PROTOCOL_ALREADY_ADD = -20008;
	
	
	
	/*
	 * 用户端编号
	 * */	
	/* 登录用户不存在 */
	public final static int DengLuYongHuBuCunZ 				= -200;
	/* 登錄密碼錯誤 */
	public final static int DengLuMiMaCuoWu               	= -201;	
	/* 等待註冊 */
	public final static int DengDaiZhuCe 					= -202;
	/* 参数不对 */
	public final static int CanShuBuDui 					= -203;
	/* 旧密码不对 */
	public final static int JiuMiMaBuDui 					= -204;	
	
	/* 非管理用户 */
	public final static int SYS_ERROR_USER_MANAGE_IS_NOT_ADMIN_USER = -205;
	/* 用户已经存在 */
	public final static int SYS_ERROR_USER_MANAGE_USER_IS_EXIST = -206;
	/* 用户尚未初始化 */
	public final static int SYS_ERROR_USER_MANAGE_IS_NOT_INIT = -207; 
	/* 用户连接超时 */
	public final static int SYS_ERROR_USER_MANAGE_IS_TIMEOUT = -208; 
	/* 服务端无法识别所有操作， 该用户全权受限，无法登录 */
	public final static int YouWeiShouQuanYongHuQQDLQZY = -209; 
	/*
	 *  控制基本模块
	 */
	/* 參數錯誤 */
	public final static int FUN_PARAMETERS_IS_NULL =  -10000;
	/* 设备不支持zigbee */
	public final static int DEVICE_NOT_SUPPORT_ZIGBEE =    -10001;
	
	/**
	 * Sensor codes run from -10002 to -10009 in steps of one, and each has its own case in the
	 * lookup. -10008 and -10009 share one resource string.
	 */
	public final static int SENSOR_INDEX_TOO_BIG_ERROR = -10002;
	
	//设备无效不识有的智能设备
	public final static int SENSOR_INDEX_INVALID = -10003;
	
	/**
	 * The channel index code is separate from the plain sensor index code, so the lookup can
	 * return a different resource string for a bad channel.
	 */
	public final static int SENSOR_CHANNEL_INDEX_TOO_BIG_ERROR = -10004;
	
	public final static int SENSOR_INDEX_INTAB_TOO_BIG_ERROR = -10005;
		
	
	/**
	 * -10006 is returned when no free slot is left for saving a new sensor. The lookup maps it to
	 * its own resource key, not the one used for -10007.
	 */
	public final static int SAVE_NEW_SENSOR_INDEX_IS_FULL = -10006;
	
	/**
	 * The name is kept as it stands and equals the resource key the lookup returns for -10007.
	 */
	public final static int XueXiDuiMaShiChuanGQSYYBZYXZD = -10007;
	
	public final static int SAVE_NEW_SENSOR_NAME_IS_NULL = -10008;
	
	/**
	 * Has the same tip as SAVE_NEW_SENSOR_NAME_IS_NULL, but callers can still tell the two apart
	 * by value.
	 */
	public final static int SENSOR_NAME_IS_NULL = -10009;

	
	/**
	 * Infrared key-table codes start at -10051, so no constant in this class uses -10010 to
	 * -10050.
	 */
	public final static int IR_KEY_TAB_INDEX_TOO_BIG_ERROR = -10051;
	
	/**
	 * Every infrared key-table code from -10051 to -10056 has a case in the lookup.
	 */
	public final static int IR_KEY_TAB_DISABLE = -10052;
	
	public final static int IR_KEY_TAB_NAME_IS_NULL = -10053;
	
	public final static int IR_KEY_TAB_TYPE_TOO_BIG_ERROR = -10054;
	
	public final static int IR_KEY_TAB_ADD_KEY_FAILED = -10055;
	
	public final static int IR_KEY_TAB_IS_FULL = -10056;
	
	
	/**
	 * Sub-device codes occupy -10101 to -10103, and all three are handled by the lookup.
	 */
	public final static int SUBDEV_TAB_IS_FULL = -10101;
	
	public final static int SUBDEV_INDEX_IS_TOO_BIG_ERROR = -10102;
	
	public final static int SUBDEV_INDEX_IS_DISABLE = -10103;
	
	
	
	/**
	 * Scene codes run from -10201 to -10219 without gaps, and the lookup has a case for every one
	 * of them.
	 */
	public final static int SCENE_INDEX_TOO_BIG_ERROR = -10201;
	
	
	public final static int SCENE_INDEX_DISABLE = -10202;
	
	public final static int SCENE_INDEX_INVALID = -10203;
	
	//相同场景连续触发过快
	public final static int SAME_SCENE_ACT_TOO_OFTEN = -10204;
	
	//接连执行不同场景联动过快，等待片刻
	public final static int DIFFERENT_SCENE_ACT_TOO_OFTEN = -10205;
	
	//场景标类型错误
	public final static int SCENE_TYPE_ERROR = -10206;
	//场景中添加的触发码已经添加过该触发码防止死循环
	public final static int SCENE_ADD_SENSOR_EXIST = -10207;
	//创建新的场景数目已满
	public final static int CREATE_NEW_SCENE_INDEX_IS_FULL = -10208;
	
	//场景中修改的触发码原已存在的触发码不能修改
	public final static int SCENE_MODIFY_SENSOR_EXIST = -10209;
	
	//联动场景添加时场景重复
	public final static int LINKSCENE_ADD_LIVESCENE_EXIST = -10210;
		
	//场景名称为空
	public final static int SCENE_NEW_NAME_IS_NULL = -10211;
	
	//场景名称太长无法创建
	public final static int SCENE_NEW_NAME_TOO_LONG = -10212;
	
	//联动场景激活传感器错误
	public final static int LINKSCENE_ACTIVATE_SENSOR_NS_ERROR = -10213;
	
	
	
	//场景添加触发目标已满
	public final static int SCENE_ADD_SENSOR_INDEX_IS_FULL = -10214;
	
	//创建新的场景设备不支持(需要一触发+一激活)
	public final static int ChuangJianXinDeChangJingBJDSB = -10215;
	
	//触发目标类型错误
	public final static int ChuFaMuBiaoLeiXingCW = -10216;
	
	//触发目标索引不存在
	public final static int ChuFaMuBiaoSuoYinBCZ = -10217;
	
	
	//同一时间不允许添加相同的触发目标
	public final static int ADD_SAME_ACT_TARGET_NOT_ALLOW_IN_SAME_TIME = -10218;
	
	//同一时间不允许添加不同的触发目标
	public final static int ADD_DIFFERENT_ACT_TARGET_NOT_ALLOW_IN_SAME_TIME = -10219;
	
	
	
	/** 预置位 **/
	//预置位索引超出范围
	public final static int PRESET_INDEX_TOO_BIG_ERROR = -10401;
	
	//预置位未使能不可用
	public final static int PRESET_INDEX_IS_DISABLE = -10402;

	
	/**防区模块**/
	//防区索引号超过范围错误
	public final static int DEFENCE_INDEX_TOO_BIG_ERROR = -10305;
	//防区不可用因此索引号未使能
	public final static int DEFENCE_INDEX_IS_DISABLE = -10306;
	// 防区添加子设备设备已被添加并控件不足
	public final static int DEFENCE_ADD_SUBDEV_HAVE_BEEN_USED = -10307;
	//防区名称为空
	public final static int DEFENCE_NAME_IS_NULL = -10308;
	//防区数量已满
	public final static int DEFENCE_INDEX_IS_FULL = -10309;
	//传感器索引未在防区
	public final static int SENSOR_INDEX_NOT_IN_DEFENCE = -10310;
	
	
	//房间添加或修改子设备时UID为空
	public final static int DEFENCE_SUBDEV_UID_IS_NULL = -10301;

	//房间添加或修改子设备时名称为空
	public final static int DEFENCE_SUBDEV_NAME_IS_NULL = -10302;
	//房间添加或修改子设备时用户名为空
	public final static int DEFENCE_SUBDEV_USER_NAME_IS_NULL = -10303;
	//房间添加或修改子设备时用户密码为空
	public final static int DEFENCE_SUBDEV_USER_PASSWD_IS_NULL = -10304;
	
	

	/*未识别到SD卡*/
	public final static int WeiShiBieDaosdK = -1002;
	//隐私模式背拒绝
	public final static int PRIVATEMODE = -12;
	
	
	/**
	 * Not an error code. Because it is positive, getErrorTipByErrorCode returns null for it.
	 * JSONCMDIO adds offsets from 2 to 27 to it, giving command ids from 1002 to 1027.
	 */
	public final static int HAICHERRORCORD = 1000; 
	
	
	  //系统错误信息提示
	public static String getErrorTipByErrorCode(int errorCode){
		// Stays null unless a case below assigns it. That null is what callers get for any unknown
		// or non-negative code.
		String errorTip = null;
		
		// Every declared error code is negative. This guard sends zero and every positive value
		// straight to the null return, for example SYS_NO_ERROR (0) or a command id such as 1003.
		if(errorCode <= -1){	
			 // Case labels must be distinct compile-time constants, so a new constant that reuses
			 // a listed value cannot get its own case. Declared codes with no case, such as -5
			 // through -11 and -209, drop out of the switch and return null.
			 switch(errorCode){
			 	
			 	
			 	case SYS_ERROR:
			 		
			 		// Every branch resolves text through
			 		// UbiaApplication.getInstance().getApplicationContext(), so the application
			 		// object must exist before any tip is requested. The text returned follows the
			 		// resources active for the current configuration.
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.BuQueDingYinSuZaoCDSB);
			 		
			 		break;
			 	case SYS_ERROR_TIMEOUT:
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.ChaoShi);//超时
			 		
			 		break;
			 		
			 	// -3 and -4 are the only HELPER results from the system range that have cases.
			 	case SYS_ERROR_P2P_MISC_START_LINK_VIDEO_RESULT_LIMIT:
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.XianZhiLianJie);
			 		
			 		break;	
			 	// PRIVATEMODE has the same value, -12, so that code also lands here and gets the
			 	// same tip. A second case for it would not compile.
			 	case YinSiMoShi:
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.YinSiMoShi);
			 		
			 		break;
			 		
			 	case SYS_ERROR_P2P_MISC_STOP_LINK_VIDEO_CURRENT_IS_SAVE_MODE:
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.AnQuanMoShi);//安全模式
			 		
			 		break;
			 		
			 	// -14 is matched through STARTTALK_MOREONE. No constant or case exists for -13, so
			 	// that value returns null.
			 	case STARTTALK_MOREONE:
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.KaiQiDuiJiangShiBai);//开启对讲失败
			 		
			 		break;
			 		
			 	// Login and user-management codes -200 to -208 each have a case. -209 is declared
			 	// but not listed, so it returns null.
			 	case DengLuYongHuBuCunZ:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.DengLuYongHuBuCunZ);//登录用户不存在
			 		
			 		break;
			 		
			 	case DengLuMiMaCuoWu:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.DengLuMiMaCuoWu);//登録密码错误
			 		
			 		break;
			 	case DengDaiZhuCe:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.DengDaiZhuCe);//等待注册
			 		
			 		break;
			 	case CanShuBuDui:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.CanShuBuDui);//参数不对
			 		
			 		break;
			 	case JiuMiMaBuDui:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.JiuMiMaBuDui);//旧密码不对
			 		
			 		break;

			 	// The user-management cases are listed with -206 before -205. Case order does not
			 	// affect matching, because a switch jumps directly to the matching label.
			 	case SYS_ERROR_USER_MANAGE_USER_IS_EXIST:
			 		
					errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.YongHuYiJingCunZaiL);//用户已经存在
					
			 		break;
			 	
			 	case SYS_ERROR_USER_MANAGE_IS_NOT_ADMIN_USER:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.BingBuShiGuanLiYuan);//并不是管理员
			 		
			 		break;
			 	case SYS_ERROR_USER_MANAGE_IS_NOT_INIT:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.MeiYouChuShiHuaGuanLYH);//没有初始化管理用户
			 		
			 		break;
			 		
			 	case SYS_ERROR_USER_MANAGE_IS_TIMEOUT:
			 		//用户连接超时
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.ZhuCeYongHuChaoShi);
			 		
			 		break;
			 		
			 	// -1002 lies between the system and user ranges but is matched like any other
			 	// listed code.
			 	case WeiShiBieDaosdK:
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.WeiShiBieDaosdK);
			 		
			 		break;
			 	// Uses R.string.CanShuBuDui, the same key as case -203, so these two codes show
			 	// identical text.
			 	case FUN_PARAMETERS_IS_NULL:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.CanShuBuDui);
			 		
			 		break;
			 		
			 		
			 	case DEVICE_NOT_SUPPORT_ZIGBEE:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.SheBeiBuZhiChizigbeeGNJFWGSB);
			 		
			 		break;
			 	
			 	// The too-big sensor index code uses a different resource key from
			 	// SENSOR_INDEX_INVALID just below.
			 	case SENSOR_INDEX_TOO_BIG_ERROR:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.SheBeiWuXiaoBuShiKYDSB);
			 		
			 		break;
			 	
			 	case SENSOR_INDEX_INVALID:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.SheBeiWuXiaoBuShiKYDZNSB);
			 		
			 		break;
			 	
			 	case SENSOR_CHANNEL_INDEX_TOO_BIG_ERROR:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.ZhiNengSheBeiTongDaoHSYCW);
			 		
			 		break;
			 	case SENSOR_INDEX_INTAB_TOO_BIG_ERROR:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.ZhiNengSheBeiZaiChangJBZDSYCW);
			 		
			 		break;
			 		
			 	// -10006 and -10007 each use their own resource key, although both come from the
			 	// same sensor-saving area.
			 	case SAVE_NEW_SENSOR_INDEX_IS_FULL:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.XueXiDuiMaShiZhiNSBSYYM);
			 		
			 		break;
			 	case XueXiDuiMaShiChuanGQSYYBZYXZD:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.XueXiDuiMaShiChuanGQSYYBZYXZD);
			 		
			 		break;
			 	case SAVE_NEW_SENSOR_NAME_IS_NULL:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.ZhiNengSheBeiMingZiWK);
			 		
			 		break;
			 	// Uses the same key as -10008, so a missing name reported under either code
			 	// produces the same text.
			 	case SENSOR_NAME_IS_NULL:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.ZhiNengSheBeiMingZiWK);
			 		
			 		break;
			 	// The infrared key-table cases follow their constant order from -10051 down to
			 	// -10056.
			 	case IR_KEY_TAB_INDEX_TOO_BIG_ERROR:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.HongWaiAnJianBiaoSuoYCCFW);
			 		
			 		break;
			 	case IR_KEY_TAB_DISABLE:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.HongWaiAnJianBiaoBuCZ);
			 		
			 		break;
			 	case IR_KEY_TAB_NAME_IS_NULL:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.HongWaiAnJianBiaoMingZWK);
			 		
			 		break;
			 	case IR_KEY_TAB_TYPE_TOO_BIG_ERROR:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.HongWaiAnJianBiaoLeiXCCFW);
			 		
			 		break;
			 	case IR_KEY_TAB_ADD_KEY_FAILED:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.HongWaiAnJianBiaoTianJHWAJSB);
			 		
			 		break;
			 	case IR_KEY_TAB_IS_FULL:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.HongWaiAnJianBiaoMan);
			 		
			 		break;
			 	// The sub-device cases cover -10101 to -10103 in order.
			 	case SUBDEV_TAB_IS_FULL:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.ZiSheBeiBiaoYiJingMBNZTJZSB);
			 		
			 		break;
			 	case SUBDEV_INDEX_IS_TOO_BIG_ERROR:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.ZiSheBeiSuoYinHaoCCFW);
			 		
			 		break;
			 	case SUBDEV_INDEX_IS_DISABLE:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.ZiSheBeiBuKeYongYQSYHWSN);
			 		
			 		break;
			 	// The scene cases below cover -10201 through -10219, with the room code -10308
			 	// placed between -10213 and -10214.
			 	case SCENE_INDEX_TOO_BIG_ERROR:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.ChangJingSuoYinCuoWuCCBFW);
			 		
			 		break;
			 	case SCENE_INDEX_DISABLE:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.ChangJingBiaoBuCunZai);
			 		
			 		break;
			 	case SCENE_INDEX_INVALID:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.ChangJingBiaoCunZaiDanSWQYSX);
			 		
			 		break;
			 	case SAME_SCENE_ACT_TOO_OFTEN:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.TongGeChangJingChuFaTPF);
			 		
			 		break;
			 	case DIFFERENT_SCENE_ACT_TOO_OFTEN:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.BuTongChangJingChuFaTPF);
			 		
			 		break;
			 	case SCENE_TYPE_ERROR:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.ChangJingBiaoLeiXingCuoW);
			 		
			 		break;
			 	case SCENE_ADD_SENSOR_EXIST:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.ChangJingTianJiaDeChuFMBZF);
			 		
			 		break;
			 	case CREATE_NEW_SCENE_INDEX_IS_FULL:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.ChuangJianXinDeChangJingSCJBYM);
			 		
			 		break;
			 	case SCENE_MODIFY_SENSOR_EXIST:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.ChangJingZhongXiuGaiDeCFMBCSYYCZDCFMBZF);
			 		
			 		break;
			 	case LINKSCENE_ADD_LIVESCENE_EXIST:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.LianDongChangJingTianJiaSHCJZF);
			 		
			 		break;
			 	case SCENE_NEW_NAME_IS_NULL:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.ChangJingBiaoXinMingChengWK);
			 		
			 		break;
			 	case SCENE_NEW_NAME_TOO_LONG:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.ChangJingBiaoMingChengTaiZ);
			 		
			 		break;
			 	case LINKSCENE_ACTIVATE_SENSOR_NS_ERROR:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.LianDongChangJingBiaoChuFYCGQSLXBCW03);
			 		
			 		break;
			 	// DEFENCE_NAME_IS_NULL sits among the scene cases. Only the value matters for
			 	// matching, not where the case is written.
			 	case DEFENCE_NAME_IS_NULL:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.FangJianMingZiWeiKong);
			 		
			 		break;
			 	case SCENE_ADD_SENSOR_INDEX_IS_FULL:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.ChangJingTianJiaChuFaMBYM);
			 		
			 		break;
			 	case ChuangJianXinDeChangJingBJDSB:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.ChuangJianXinDeChangJingBJDSB);
			 		
			 		break;
			 	case ChuFaMuBiaoLeiXingCW:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.ChuFaMuBiaoLeiXingCW);
			 		
			 		break;
			 	case ChuFaMuBiaoSuoYinBCZ:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.ChuFaMuBiaoSuoYinBCZ);
			 		
			 		break;

			 	// -10218 and -10219 close the scene range and use long resource keys kept exactly
			 	// as they are named.
			 	case ADD_SAME_ACT_TARGET_NOT_ALLOW_IN_SAME_TIME:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.BuYunXuTianJiaHuoXGTYDCFMBZTYSJKGLBJLCGQ);
			 		
			 		break;
			 		
			 	case ADD_DIFFERENT_ACT_TARGET_NOT_ALLOW_IN_SAME_TIME:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.BuYunXuTianJiaHuoXGBTDCFMBZTYSJYZWHWAJ);
			 		
			 		break;
			 		
			 	// Room codes -10301 to -10310 are all handled. Their cases are split between this
			 	// block and the earlier -10308 case.
			 	case DEFENCE_SUBDEV_UID_IS_NULL:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.FangJianTianJiaHuoXiuGZSBSZSBuidWK);
			 		
			 		break;
			 	case DEFENCE_SUBDEV_NAME_IS_NULL:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.FangJianTianJiaHuoXiuGZSBSZSBMCWK);
			 		
			 		break;
			 	case DEFENCE_SUBDEV_USER_NAME_IS_NULL:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.FangJianTianJiaHuoXiuGZSBSYHMCWK);
			 		
			 		break;
			 	case DEFENCE_SUBDEV_USER_PASSWD_IS_NULL:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.FangJianTianJiaHuoXiuGZSBSYHMMWK);
			 		
			 		break;
			 	case DEFENCE_INDEX_TOO_BIG_ERROR:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.FangJianSuoYinHaoChaoCFWCW);
			 		
			 		break;
			 	case DEFENCE_INDEX_IS_DISABLE:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.FangJianBuKeYongYinQSYHWSN);
			 		
			 		break;
			 	case DEFENCE_ADD_SUBDEV_HAVE_BEEN_USED:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.FangJianTianJiaZiSheBSZSBYJBTJDQTFJ);
			 		
			 		break;
			 	case DEFENCE_INDEX_IS_FULL:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.FangJianShuLiangYiMan);
			 		
			 		break;
			 	case SENSOR_INDEX_NOT_IN_DEFENCE:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.FangJianShanChuChuanGanQSCGQBZZDFJZ);
			 		
			 		break;
			 		
			 	// -20008 comes from the protocol-stack group and falls outside the control ranges
			 	// above.
			 	case SYS_ERROR_PROTOCOL_ALREADY_ADD:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.TianJiaNeiRongYiJingCZ);
			 		
			 		break;
			 	// Matched by literal value because this class declares no named constant for
			 	// -20003.
			 	case -20003:
			 		//设备发送数据异常
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.SheBeiFaSongShuJuSYCQJCSBSXDKSBMLSZJYMLSZZW1Mbps);
			 		
			 		break;
			 	// DATA_ERROR is -100001, the most negative code this lookup handles.
			 	case DATA_ERROR:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.SheBeiShuJuYiChangQQLSBSJHZXTJ);
			 		
			 		break;
			 		
			 		
			 	// Preset codes -10401 and -10402 are the last cases. Any negative code still
			 	// unmatched at this point leaves errorTip null.
			 	case PRESET_INDEX_TOO_BIG_ERROR:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.YuZhiWeiChuanGanQiSYCW);
			 		
			 		break;
			 	case PRESET_INDEX_IS_DISABLE:
			 		
			 		errorTip = UbiaApplication.getInstance().getApplicationContext().getString(R.string.YuZhiWeiWeiShiNengBKY);
			 		
			 		break;
			 	
			 	}
			 
		}
	 // Returns null both for non-negative input and for negative codes with no case, so any caller
	 // displaying the result must handle null.
	 return errorTip;
	}
}
