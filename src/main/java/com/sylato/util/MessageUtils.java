/*
 * Maps numeric device event types to a display name, a level and a cloud-storage list.
 * getMessageShowTpteInOSS is derived from getMessageLevel, so adding a type to a level case also
 * moves it between the video and message lists. getMessageType is independent and needs its own
 * case for a new type.
 */
package com.sylato.util;

import android.content.Context;

import com.wise.brasalix.R;

/**
 * 设备报警/事件类型的显示：名称、级别（图标）和在云存储里归入视频还是消息
 */
public class MessageUtils {

	/**
	 * Only LEVEL_INFO affects the cloud-storage classification; the other three all map to the
	 * video list.
	 */
	private static final int LEVEL_DOORBELL = 1;
	private static final int LEVEL_MOTION = 2;
	private static final int LEVEL_ALARM = 3;
	private static final int LEVEL_INFO = 4;

	/**
	 * 事件名称；user 不为空时（如开锁的用户）附在后面
	 */
	public static String getMessageType(Context context, int type, String user) {
		String s;
		switch (type) {
		case 0:
			s = context.getString(R.string.QuanShiLuXiang);
			break;
		case 2:
		case 3:
		case 6:
			s = context.getString(R.string.SheBeiBaoJing);
			break;
		case 4:
			s = context.getString(R.string.YiDongZhenCe);
			break;
		case 5:
			s = context.getString(R.string.ShiPinHuiFu);
			break;
		case 16:
			s = context.getString(R.string.XiTongYiChangZhongQi);
			break;
		case 17:
			s = context.getString(R.string.SDKaCuoWu);
			break;
		case 18:
			s = context.getString(R.string.JinJiBaoJing);
			break;
		case 38:
		case 40:
			s = context.getString(R.string.SheBeiBaoJingChuFa);
			break;
		case 39:
		case 41:
		case 42:
			s = context.getString(R.string.MenCiShiJianChuFa);
			break;
		case 43:
			s = context.getString(R.string.YiDongZhenCeChuFa);
			break;
		case 44:
			s = context.getString(R.string.HongWaiBaoJing);
			break;
		case 50:
			s = context.getString(R.string.MenLing);
			break;
		case 51:
			s = context.getString(R.string.MenLingSheBeiDiDianXH);
			break;
		case 52:
			s = context.getString(R.string.MenLingSheBeiBeiChaiK);
			break;
		case 1001:
			s = context.getString(R.string.XieChiBaoJing);
			break;
		default:
			// An unknown type shows the generic label followed by its number; for example, 99
			// gives the label plus " 99".
			s = context.getString(R.string.WeiZhiShiJian) + " " + type;
			break;
		}
		// A null or empty user adds nothing.
		if (!StringUtils.isEmpty(user)) {
			s = s + " " + user;
		}
		return s;
	}

	/**
	 * 1 门铃，2 移动/人体侦测，3 报警，4 其它消息
	 */
	public static int getMessageLevel(int type) {
		switch (type) {
		case 50:
			return LEVEL_DOORBELL;
		case 4:
		case 43:
		case 44:
			return LEVEL_MOTION;
		case 2:
		case 3:
		case 6:
		case 18:
		case 38:
		case 39:
		case 40:
		case 41:
		case 42:
		case 51:
		case 52:
		case 1001:
			return LEVEL_ALARM;
		// Named types that have no level case, such as 0, 5, 16 and 17, fall through to
		// LEVEL_INFO.
		default:
			return LEVEL_INFO;
		}
	}

	/**
	 * 云存储里的文件归类：1 进视频列表（门铃、侦测、报警都有录像），2 进消息列表
	 */
	public static int getMessageShowTpteInOSS(int triggerType) {
		// For example, 50 is level 1 and so gives 1, while 16 is level 4 and so gives 2.
		return getMessageLevel(triggerType) == LEVEL_INFO ? 2 : 1;
	}
}
