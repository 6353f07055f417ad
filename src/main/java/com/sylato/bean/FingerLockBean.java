/*
 * Models one lock user record that is exchanged with a fingerprint lock as a fixed-layout,
 * little-endian byte block. setData parses a received block into the name, three password slots,
 * five fingerprint ID slots, a timer and flag bits, and keeps a copy in editData. The edit and
 * delete methods patch editData in place, and getEditFingerLockBeanBytesMore4Finger returns it.
 * Parsing must therefore come before editing, or the bytes left untouched won't hold the device's
 * values. getAddFingerLockBeanBytesMore4Finger and getFingerLockBeanBytes instead build fresh
 * blocks from the fields with an all-day default timer.
 */
package com.sylato.bean;

import com.tutk.IOTC.Packet;
import com.sylato.util.LogHelper;
import com.sylato.util.StringUtils;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 三代锁表
 * */
public class FingerLockBean implements Serializable,Comparable<FingerLockBean>{
	/**最后一条操作记录*/
	private String mSecret="";//密码（最后一条操作记录）
	private String name="";//锁名称
	private String muserName = "";//用户名
	private String mphone = "";//手机号
	private String lastLockInfo="";
	/**
	 * setDataMore4Finger copies input into editData by the input's own length, so input longer
	 * than 204 bytes throws. Parsing reads up to offset 168, so shorter input than 169 bytes also
	 * throws.
	 */
	private byte[] data = new byte[204];
	private byte[] editData = new byte[204];
	byte[] nameByte = new byte[32];
	byte[] mSecretByte = new byte[32];
	byte[] mSecretArray16 = new byte[16];
	/**
	 * Three password slots of 20 bytes each, starting at offset 36 of a parsed block.
	 */
	private FingerLockKey [] mFingerLockKey = new FingerLockKey[3];
	/**
	 * Five fingerprint ID slots of 4 bytes each, starting at offset 96 of a parsed block.
	 */
	private FingerLockKey [] mFingerLockID = new FingerLockKey[5];
	public char bitValid;
    public char bitEnable;
    public char bitAdmin;   
	
	byte[] uIndicatorByte = new byte[4];
	byte[] timeByte = new byte[12];
	public int uEndTimeMin;
	public short wId=0;
	public byte  bWeek;
	/**
	 * One timer entry: start minute in bytes 0-3, end minute in bytes 4-7, week value in byte 9.
	 */
	public int tFINGERPRINT_TIMER_INFO_STRUCT_SIZE = 12; 
	private int uIndicator;
	public int uStartTimeMin;
	public boolean isAlarmUser;
	
	public int getuIndicator() {
		return uIndicator;
	}
	
	public void setData(byte[] data){
		setDataMore4Finger(data);
	}
	public void setTimer(byte[] data){
		// Bytes 8, 10 and 11 of the entry are not read.
		uStartTimeMin = Packet.byteArrayToInt_Little(data,  0);	
		uEndTimeMin = Packet.byteArrayToInt_Little(data, 4);	
		bWeek =  data[9];
		
		LogHelper.d(" mFingerLockID[i].bWeek:" +  bWeek + " uStartTimeMin:" + uStartTimeMin +  "   uEndTimeMin:" +  uEndTimeMin);
	}
	public byte[] getTimerData(){
		// The bytes left unset (8, 10 and 11) stay zero.
		byte[] timerData = new byte[tFINGERPRINT_TIMER_INFO_STRUCT_SIZE];
		byte[] uStartTimeMinByte = Packet.intToByteArray_Little(uStartTimeMin);
	    System.arraycopy(uStartTimeMinByte, 0, timerData, 0, uStartTimeMinByte.length);
	    byte[] uEndTimeMinByte = Packet.intToByteArray_Little(uEndTimeMin);
	    System.arraycopy(uEndTimeMinByte, 0, timerData, 4, uEndTimeMinByte.length);
	    timerData[9] =  bWeek;
		return timerData;
	}
	public void setDataMore4Finger(byte[] data ){
		// The copy keeps later changes to the caller's array out of this bean.
		this.data = Arrays.copyOf(data, data.length);
		
		// If the input is shorter than 204 bytes, the tail of editData keeps whatever it held
		// before.
		System.arraycopy(data, 0, editData, 0, data.length);
		// Block layout: bytes 0-3 are the indicator, bytes 4-35 the name.
		System.arraycopy(this.data, 0, uIndicatorByte, 0, 4);
		System.arraycopy(this.data, 4, nameByte, 0, nameByte.length);
		name = StringUtils.getStringFromByte(nameByte);
		
		for (int i = 0;i < 3; i++) {
			// Slot i holds 16 key bytes at 36+20i, a flag byte at 52+20i (bit 0 valid, bit 1
			// enable) and a type byte at 53+20i. For example, slot 2 uses 76-91, then 92 and 93.
			System.arraycopy(this.data, 20 * i + 36, mSecretArray16, 0, 16);
			String password = StringUtils.getStringFromByte(mSecretArray16);
			mFingerLockKey[i] =  new FingerLockKey();
			mFingerLockKey[i].cKey = password;
			mFingerLockKey[i].bitKeyValid = (byte) (this.data[20 * i + 52] & 0x01);
			mFingerLockKey[i].bitKeyEnable =(byte) ((this.data[20 * i + 52] >> 1) & 0x01);
			mFingerLockKey[i].bTypeKey =  this.data[20 * i + 53];
			mFingerLockKey[i].index = i;
			LogHelper.d(" mFingerLockKey[i].bitKeyValid:" +  mFingerLockKey[i].bitKeyValid + " mFingerLockKey[i].cKey:" +  mFingerLockKey[i].cKey  + "    mFingerLockKey[i].bTypeKey:" + mFingerLockKey[i].bTypeKey+ "   mFingerLockKey[i].bitKeyEnable:" +  mFingerLockKey[i].bitKeyEnable );
		}
		
		for (int i = 0;i <5; i++) {
			mFingerLockID[i] =  new FingerLockKey();
			// ID slot i holds a flag byte at 96+4i (bit 0 valid, bit 1 enable), a type byte at
			// 97+4i and a 16-bit id at 98+4i. For example, slot 4 spans 112-115.
			mFingerLockID[i].bitIDValid = (byte) (this.data[4 * i + 96] & 0x01);
			mFingerLockID[i].bitIDEnable = (byte) ((this.data[4 * i + 96] >> 1) & 0x01);
			mFingerLockID[i].wId = (short)Packet.byteArrayToShort_Little(this.data, 4 * i + 98);
			mFingerLockID[i].bTypeID =  this.data[4 * i + 97];
			mFingerLockID[i].index = i;
			LogHelper.d(" mFingerLockID[i].bitIDValid:" +  mFingerLockID[i].bitIDValid + " mFingerLockID[i].wId:" +  mFingerLockID[i].wId  + "    mFingerLockID[i].bTypeID:" + mFingerLockID[i].bTypeID+ "   mFingerLockID[i].bitIDEnable:" +  mFingerLockID[i].bitIDEnable );
		}
		byte[] timeData = new byte[tFINGERPRINT_TIMER_INFO_STRUCT_SIZE];
		// The timer starts at 116, right after the last ID slot (96 + 5*4).
		System.arraycopy(this.data, 116, timeData, 0, tFINGERPRINT_TIMER_INFO_STRUCT_SIZE);
		
		setTimer(timeData);
		
		uIndicator = Packet.byteArrayToInt_Little(uIndicatorByte);
		 this.wId = (short)Packet.byteArrayToShort_Little(this.data, 72);
		 // Byte 168 holds flags: bit 0 valid, bit 1 enable, bit 2 admin. isAlarmUser repeats bit 2
		 // as a boolean.
		 this.bitValid = (char) ((this.data[168] >>> 0) & 0x01);
		 this.bitEnable = (char) ((this.data[168] >>> 1) & 0x01);
		 this.bitAdmin= (char) ((this.data[168] >>> 2) & 0x01);//表示是否为报警用户，1:是 0：不是
		 isAlarmUser = ((this.data[168] >>> 2) & 0x01)==1?true:false;
	}
	public void setuIndicator(int uIndicator) {
		this.uIndicator = uIndicator;
	}
	//和编录 12过24
	public void editPassWordFingerLockBeanBytesMore4Finger(String s,int index){
		// Zeroes the 16 key bytes of the slot, copies in s in the default charset, sets the flag
		// byte to 0xFF and restores the parsed key type. A string over 16 bytes runs into the flag
		// and type bytes, which are then overwritten.
		Arrays.fill(editData, 32 + 4 + index * 20, 48 + 4 + index * 20, (byte) 0);
		System.arraycopy(s.getBytes(), 0, editData, 32 + 4 + index * 20, s.getBytes().length);
		editData[48 + 4 + index * 20] = (byte)0xFF;
		editData[49 + 4 +index * 20] = mFingerLockKey[index].bTypeKey;
	}
	public void editNameBytesMore4Finger(String s){
		// Name field is bytes 4-35; a name over 32 bytes would run into password slot 0.
		Arrays.fill(editData, 4, 4 + 32, (byte) 0);
		System.arraycopy(s.getBytes(), 0, editData, 4, s.getBytes().length);
	}
	public void editTimeWeek(int i){
		byte[] time = Packet.intToByteArray_Little(i);
		// Offset 125 is byte 9 of the timer at 116, where setTimer reads the week. The four bytes
		// 125-128 get i little-endian, then the loop zeroes 128-163, which clears the last of
		// those bytes.
		System.arraycopy(time, 0, editData, 25 + 4 + 96, 4);
		byte[] nullTimeByte = new byte[12];
		for (int j = 1;j < 4; j++) {
			System.arraycopy(nullTimeByte, 0, editData, 112 + j * 12 + 4, 12);
		}
	}
	
	public void editTimeStartEnd(int start,int end){
		byte[] time = Packet.intToByteArray_Little(start);
		// Start minute goes to 116 and end minute to 120, the first timer entry; the loop then
		// zeroes the three following 12-byte entries at 128, 140 and 152.
		System.arraycopy(time, 0, editData, 116, 4);
		byte[] time2 = Packet.intToByteArray_Little(end);
		System.arraycopy(time2, 0, editData, 116 +4, 4);
		byte[] nullTimeByte = new byte[12];
		for (int j = 1;j < 4; j++) {
			System.arraycopy(nullTimeByte, 0, editData, 112 + j * 12 + 4, 12);
		}
	}
	public void deletePassWordFingerLockBeanBytesMore4Finger(int index){
		byte[] nullPassword = new byte[16];
		// Clears the slot's 16 key bytes plus its flag and type bytes.
		System.arraycopy(nullPassword, 0, editData, 32 + 4 + index * 20, 16);
		 editData[48 + 4 + index * 20] = 0x00;
		 editData[49 + 4 +index * 20] = 0x00;
		
	}
	public byte[] getEditFingerLockBeanBytesMore4Finger(){
		// Returns the live array, not a copy, so later edits change what the caller holds.
		return editData;
	}
	
	//和新建一样 12变为24
	public byte[] getAddFingerLockBeanBytesMore4Finger(){
		// The add block has no indicator, so its layout sits 4 bytes earlier than a parsed block.
		// Name is at 0, key slot i at 32+20i with type at 49+20i, ID type at 93+4i and id at
		// 94+4i.
		byte[] fingerLockBean = new byte[200];
		
		byte[] nameByte = name.getBytes();
		if (nameByte.length > 32) {
			System.arraycopy(nameByte, 0, fingerLockBean,0, 32);
		}else{
			System.arraycopy(nameByte, 0, fingerLockBean, 0, nameByte.length);
		}
		byte[] mSecretByte;
		
		byte[] timerData = getTimerData();
		// The timer built from the fields goes to 144; the default timer written below goes to
		// 112.
		System.arraycopy(timerData, 0, fingerLockBean, 144, timerData.length);
		for (int i = 0; i <3; i++) {
			mSecretByte = mFingerLockKey[i].cKey.getBytes();
			System.arraycopy(mSecretByte, 0, fingerLockBean, 32+ i * 20,  mFingerLockKey[i].cKey.getBytes().length);
			fingerLockBean[49 + i * 20] = mFingerLockKey[i].bTypeKey;
		}
		
		for (int i = 0;i < 5; i++) {
			fingerLockBean[4 * i +97 - 4] = mFingerLockID[i].bTypeID;
			System.arraycopy(Packet.shortToByteArray_Little(mFingerLockID[i].wId), 0, fingerLockBean, 98 + i * 4 - 4, 2);
		}
		
		byte[] uStartTimeMin = Packet.intToByteArray_Little(0);
		byte[] uEndTimeMinByte = Packet.intToByteArray_Little(1440);
		// timeByte is a field, so this default timer (0 to 1440 minutes, one whole day, with bytes
		// 8 and 9 set to 0xFF) stays in it after the call.
		System.arraycopy(uStartTimeMin, 0, timeByte, 0, uStartTimeMin.length);
		System.arraycopy(uEndTimeMinByte, 0, timeByte, 4, uEndTimeMinByte.length);
		timeByte[8] = (byte)0xff;
		timeByte[9] = (byte)0xff;
		// 116 - 4 = 112, the shifted timer position for this layout.
		System.arraycopy(timeByte, 0, fingerLockBean, 116 - 4, timeByte.length);
		fingerLockBean[160] = (byte)0xff;
		fingerLockBean[161] = (byte)0xff;
		fingerLockBean[164] = (byte)0xff;
		fingerLockBean[165] = (byte)0xff;
		return fingerLockBean;
	}
	
	
	//三代新增    12 过12   
	public byte[] getFingerLockBeanBytes(){
		// A 156-byte block: name in 0-31, secret in 32-63, then four copies of the default timer
		// at 68, 80, 92 and 104.
		byte[] fingerLockBean = new byte[156];
		
		byte[] nameByte = name.getBytes();
		if (nameByte.length > 32) {
			System.arraycopy(nameByte, 0, fingerLockBean,0, 32);
		}else{
			System.arraycopy(nameByte, 0, fingerLockBean, 0, nameByte.length);
		}
		byte[] mSecretByte  = mSecret.getBytes();
		if (mSecretByte.length > 32) {
			System.arraycopy(mSecretByte, 0, fingerLockBean,32, 32);
		}else{
			System.arraycopy(mSecretByte, 0, fingerLockBean, 32, mSecretByte.length);
		}

		fingerLockBean[120] = 0x07;
		
		byte[] uStartTimeMin = Packet.intToByteArray_Little(0);
		byte[] uEndTimeMinByte = Packet.intToByteArray_Little(1440);
		System.arraycopy(uStartTimeMin, 0, timeByte, 0, uStartTimeMin.length);
		System.arraycopy(uEndTimeMinByte, 0, timeByte, 4, uEndTimeMinByte.length);
		timeByte[8] = (byte)0xff;
		timeByte[9] = (byte)0xff;
		for (int i = 0;i < 4; i++) {
			System.arraycopy(timeByte, 0, fingerLockBean, 68 + i * 12, timeByte.length);
		}
		// Byte 79 is byte 11 of the first timer copy at 68. It is set after the loop, so the copy
		// doesn't overwrite it.
		fingerLockBean[79] = 0x03;
		// Byte 121 becomes 1 for an alarm user and 2 otherwise.
		if (isAlarmUser) {
			fingerLockBean[121] = 0x01;
		}else{
			fingerLockBean[121] = 0x02;
		}

		return fingerLockBean;
	}
	public String getmSecret() {
		return mSecret;
	}
	public void setmSecret(String mSecret) {
		this.mSecret = mSecret;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public FingerLockBean(){
		// Only this constructor fills both slot arrays. The String constructors leave them holding
		// nulls, so the add and password-edit methods throw NullPointerException until setData or
		// the setters fill them.
		for (int i = 0; i < 3; i++) {
			mFingerLockKey[i] = new FingerLockKey();
		}
		for (int i2 = 0;i2< 5; i2++) {
			mFingerLockID[i2] = new FingerLockKey();
		}
	}
	public FingerLockBean(String mSecret,String name){
		this.mSecret = mSecret;
		this.name = name;
	}
	public FingerLockBean(String mSecret,String name,String muserNmae,String mphone){
		this.mSecret = mSecret;
		this.name = name;
		this.muserName = muserNmae;
		this.mphone = mphone;
	}
	public String getMuserName() {
		return muserName;
	}
	public void setMuserName(String muserName) {
		this.muserName = muserName;
	}
	public String getMphone() {
		return mphone;
	}
	public void setMphone(String mphone) {
		this.mphone = mphone;
	}

	
	public FingerLockKey[] getmFingerLockKey() {
		return mFingerLockKey;
	}

	public void setmFingerLockKey(FingerLockKey[] mFingerLockKey) {
		this.mFingerLockKey = mFingerLockKey;
	}

	public FingerLockKey[] getmFingerLockID() {
		return mFingerLockID;
	}

	public void setmFingerLockID(FingerLockKey[] mFingerLockID) {
		this.mFingerLockID = mFingerLockID;
	}
	@Override
	public int compareTo(FingerLockBean another) {
		
		// Ascending by uIndicator, which setData reads from bytes 0-3.
		return Integer.compare(uIndicator, another.uIndicator);
	}
	
	
}
