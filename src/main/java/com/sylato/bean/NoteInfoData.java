/*
 * Describes one notification source, decoded either from a 36-byte sensor record or from a short
 * event record. For certain sensor index values the name read from the bytes is replaced by a
 * fixed label from the app's string resources, and getcSensorName repeats that replacement on
 * every call. UbiaApplication.getInstance() must return a live instance whenever one of those
 * resource labels is chosen.
 */
package com.sylato.bean;

import com.sylato.UbiaApplication;
import com.sylato.util.LogHelper;
import com.sylato.util.StringUtils;
import com.wise.brasalix.R;

public class NoteInfoData {

	/**
	 * Values the two-argument constructor stores in evenType.
	 */
	public static class ENUM_ENVIRONMENT_MODE
	{
		public static final  int eP2P_EVENT_PUSH_TYPE_MOTION = 0;
		public static final  int eP2P_EVENT_PUSH_TYPE_PIR = 1;
	}
	public String cSensorName;
	public byte bSensorIndex;
	public byte bSensorType;
	public byte bRoomIndex;
	public byte fgDisplayPush;
	
	/**
	 * Length of the record read by the one-argument constructor: 32 name bytes plus four
	 * single-byte fields.
	 */
	public static final int SIZE = 36;
	/**
	 * Stays -1 for objects built from the 36-byte record and for unknown first bytes in the short
	 * record.
	 */
	public int evenType = -1;  //事件类型 0 移动侦测 1 PIR
	/**
	 * Needs at least SIZE bytes, or arraycopy or the indexing throws; bytes 32 to 35 are index,
	 * type, room and push flag in that order.
	 */
	public NoteInfoData(byte[] b) {
		byte[] cSensorName_byte = new byte[32];
		System.arraycopy(b, 0, cSensorName_byte, 0, 32);
		this.cSensorName =  StringUtils.getStringFromByte(cSensorName_byte);
		this.bSensorIndex = b[32];
		this.bSensorType = b[33];
		this.bRoomIndex = b[34];
		this.fgDisplayPush = b[35];
		
		// Masking with 0xff reads the signed byte as 0 to 255, so a stored -3 compares as 253. The
		// numbered labels run 251 gives 1, 239 gives 2, 238 gives 3, then 237 down to 233 give 4
		// to 8; indices not listed keep the decoded name.
		if (253 == (this.bSensorIndex& 0xff)) {
			this.cSensorName = UbiaApplication.getInstance().getString(R.string.YiDongZhenCe);
		}else if(252 == (this.bSensorIndex& 0xff)){
			this.cSensorName = "PIR";
		} else if (251 == (this.bSensorIndex& 0xff)) {
			this.cSensorName = UbiaApplication.getInstance().getString(R.string.YouXianFangQuBaoJing)+"1";
		} else if (238 == (this.bSensorIndex& 0xff)) {
			this.cSensorName = UbiaApplication.getInstance().getString(R.string.YouXianFangQuBaoJing)+"3";
		} else if (239 ==  (this.bSensorIndex& 0xff)) {
			this.cSensorName = UbiaApplication.getInstance().getString(R.string.YouXianFangQuBaoJing)+"2";
		} else if (237 ==  (this.bSensorIndex& 0xff)) {
			this.cSensorName = UbiaApplication.getInstance().getString(R.string.YouXianFangQuBaoJing)+"4";
		} else if (236 ==  (this.bSensorIndex& 0xff)) {
			this.cSensorName = UbiaApplication.getInstance().getString(R.string.YouXianFangQuBaoJing)+"5";
		} else if (235 == (this.bSensorIndex& 0xff)) {
			this.cSensorName = UbiaApplication.getInstance().getString(R.string.YouXianFangQuBaoJing)+"6";
		} else if (234 == (this.bSensorIndex& 0xff)) {
			this.cSensorName = UbiaApplication.getInstance().getString(R.string.YouXianFangQuBaoJing)+"7";
		} else if (233 == (this.bSensorIndex& 0xff)) {
			this.cSensorName = UbiaApplication.getInstance().getString(R.string.YouXianFangQuBaoJing)+"8";
		} else if (248 == (this.bSensorIndex& 0xff)) {
			this.cSensorName = UbiaApplication.getInstance().getString(R.string.MenLingTuiSong);
		} else if (249 == (this.bSensorIndex& 0xff)) {
			this.cSensorName = UbiaApplication.getInstance().getString(R.string.DiDianBaoJing);
		} else if (247 == (this.bSensorIndex& 0xff)) {
			this.cSensorName = UbiaApplication.getInstance().getString(R.string.SheBeiBaChuBaoJing);
		}
			LogHelper.d("构造通知类：(this.bSensorIndex&0xff)："+(this.bSensorIndex&0xff)+
				"    this.cSensorName："+this.cSensorName+"    this.fgDisplayPush："+(int)this.fgDisplayPush);
		
	}
	
	/**
	 * len is not read; only b[0] and b[1] are used, so b needs at least two bytes. A first byte
	 * other than 0 or 1 gets the WeiZhi2 label and leaves evenType at -1.
	 */
	public NoteInfoData(byte[] b,int len) {
		if(b[0] == 1){
			this.evenType = 1;
			this.cSensorName = "PIR";
		}else if(b[0] == 0){
			this.evenType = 0;
			this.cSensorName = UbiaApplication.getInstance().getString(R.string.YiDongZhenCe);
		}else{
			this.cSensorName = UbiaApplication.getInstance().getString(R.string.WeiZhi2);
		}
		this.fgDisplayPush = b[1];
	}

	/**
	 * Writes the mapped label back into cSensorName before returning. Objects from the
	 * short-record constructor have bSensorIndex 0, which matches no branch, so they return the
	 * name set there.
	 */
	public String getcSensorName() {
		if (253 == (this.bSensorIndex& 0xff)) {
			this.cSensorName = UbiaApplication.getInstance().getString(R.string.YiDongZhenCe);
		}else if(252 == (this.bSensorIndex& 0xff)){
			this.cSensorName = "PIR";
		} else if (251 == (this.bSensorIndex& 0xff)) {
			this.cSensorName = UbiaApplication.getInstance().getString(R.string.YouXianFangQuBaoJing)+"1";
		} else if (238 == (this.bSensorIndex& 0xff)) {
			this.cSensorName = UbiaApplication.getInstance().getString(R.string.YouXianFangQuBaoJing)+"3";
		} else if (239 ==  (this.bSensorIndex& 0xff)) {
			this.cSensorName = UbiaApplication.getInstance().getString(R.string.YouXianFangQuBaoJing)+"2";
		} else if (237 ==  (this.bSensorIndex& 0xff)) {
			this.cSensorName = UbiaApplication.getInstance().getString(R.string.YouXianFangQuBaoJing)+"4";
		} else if (236 ==  (this.bSensorIndex& 0xff)) {
			this.cSensorName = UbiaApplication.getInstance().getString(R.string.YouXianFangQuBaoJing)+"5";
		} else if (235 == (this.bSensorIndex& 0xff)) {
			this.cSensorName = UbiaApplication.getInstance().getString(R.string.YouXianFangQuBaoJing)+"6";
		} else if (234 == (this.bSensorIndex& 0xff)) {
			this.cSensorName = UbiaApplication.getInstance().getString(R.string.YouXianFangQuBaoJing)+"7";
		} else if (233 == (this.bSensorIndex& 0xff)) {
			this.cSensorName = UbiaApplication.getInstance().getString(R.string.YouXianFangQuBaoJing)+"8";
		} else if (248 == (this.bSensorIndex& 0xff)) {
			this.cSensorName = UbiaApplication.getInstance().getString(R.string.MenLingTuiSong);
		} else if (249 == (this.bSensorIndex& 0xff)) {
			this.cSensorName = UbiaApplication.getInstance().getString(R.string.DiDianBaoJing);
		} else if (247 == (this.bSensorIndex& 0xff)) {
			this.cSensorName = UbiaApplication.getInstance().getString(R.string.SheBeiBaChuBaoJing);
		}
		return cSensorName;
	}
	
	
}
