/*
 * Holds one device found by a LAN search: its UID, IP, MAC and port, plus feature flags unpacked
 * from two capability words in the device's reply. The byte-array and DatagramPacket constructors
 * parse a reply at fixed offsets: capability at 4, second capability at 8, IP at 12, UID at 16 to
 * 35, and support types at 48 to 75. When the data is too short they read 0 or zero-filled bytes
 * instead. SetCapability2 stores the doorbell flag in PreferenceUtil under a key built from UID,
 * so UID must be set before it runs, which both parsing constructors do. Only IP, UID, MAC, port
 * and isCheck go through a Parcel; the capability flags do not.
 */
package com.tutk.IOTC;

import android.os.Parcel;
import android.os.Parcelable;

import com.sylato.util.LogHelper;
import com.sylato.util.PreferenceUtil;
import com.sylato.util.StringUtils;

import java.io.Serializable;
import java.net.DatagramPacket;

public class LanSearchResult implements Parcelable, Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Dotted text form built by getip from the 32-bit value at reply offset 12.
	 */
	public String IP;
	public String UID;
	public String MAC;
	public int port;
	public boolean isSelect;
	public boolean hasSelectedToReplace;

	public boolean iscamera;
	public boolean isGateway;
	/**
	 * isCheck is the only one of these booleans that writeToParcel and the Parcel constructor
	 * carry.
	 */
	public boolean isCheck;
	/**
	 * Each fg field set by SetCapability or SetCapability2 holds 0 or 1 from a single bit, except
	 * fgUserSettingAr0130Type, which takes two bits (0 to 3).
	 */
	int fgSupportOsd;
	int fgSupportMotion;
	int fgSupportSpeaker;
	int fgSupportAudioIn;
	int fgSupportCamera;
	int fgSupportUpg;
	int fgSupportSetMotorTimer;
	int fgSupportTimerRf;
	int fgSupportAfsk;
	int fgSupportPir;
	int fgSupportRF;
	int fgSupportMotor;
	int fgSupportAudioDuplex;
	int fgSupportBt;
	int fgIrLedUseArrayLed;
	int fgUseAudioAmpSw;
	int fgIrcutLineInverse;
	int fgIrcutDrvUseAmp;
	int fgIrcutDetectInverse;
	int fgDsaCtrlMotor;
	int fgNoGlobalDefense;
	int fgUseDsa;
	int fgUartRecvEn;
	int fgUserSettingAr0130Type;
	int fgCmosResetDirNormal;
	int fgSupportZibeeMode;
	int fgConnWifiUseNl80211;
	int fgDefaultEncodeModeIsNTSC;
	int fgSupportPreset;
	
	int fgSupportXMLY;
	/**
	 * eDefenceAttr, fgNoSupportDefence and fgFullViewDevInstallWay are never filled from a
	 * capability word; only their setters change them.
	 */
	int eDefenceAttr;
	int fgNoSupportDefence;
	int fgSupportFullView;//支持全视角
	int fgFullViewDevInstallWay;//全视角设备安装方式
	int fgIsDoorbellDev;
	/**
	 * fgSupportOsd, fgSupportMotion and fgSupportSpeaker are likewise not set by either capability
	 * method.
	 */
	public int getFgSupportOsd() {
		return fgSupportOsd;
	}
	public void setFgSupportOsd(int fgSupportOsd) {
		this.fgSupportOsd = fgSupportOsd;
	}
	public int getFgSupportMotion() {
		return fgSupportMotion;
	}
	public void setFgSupportMotion(int fgSupportMotion) {
		this.fgSupportMotion = fgSupportMotion;
	}
	public int getFgSupportSpeaker() {
		return fgSupportSpeaker;
	}
	public void setFgSupportSpeaker(int fgSupportSpeaker) {
		this.fgSupportSpeaker = fgSupportSpeaker;
	}
	public int getFgSupportAudioIn() {
		return fgSupportAudioIn;
	}
	public void setFgSupportAudioIn(int fgSupportAudioIn) {
		this.fgSupportAudioIn = fgSupportAudioIn;
	}
	public int getFgSupportCamera() {
		return fgSupportCamera;
	}
	public void setFgSupportCamera(int fgSupportCamera) {
		this.fgSupportCamera = fgSupportCamera;
	}
	public int getFgSupportUpg() {
		return fgSupportUpg;
	}
	public void setFgSupportUpg(int fgSupportUpg) {
		this.fgSupportUpg = fgSupportUpg;
	}
	
	public int getFgSupportSetMotorTimer() {
		return fgSupportSetMotorTimer;
	}
	public void setFgSupportSetMotorTimer(int fgSupportSetMotorTimer) {
		this.fgSupportSetMotorTimer = fgSupportSetMotorTimer;
	}
	public int getFgSupportTimerRf() {
		return fgSupportTimerRf;
	}
	public void setFgSupportTimerRf(int fgSupportTimerRf) {
		this.fgSupportTimerRf = fgSupportTimerRf;
	}
	public int getFgSupportAfsk() {
		return fgSupportAfsk;
	}
	public void setFgSupportAfsk(int fgSupportAfsk) {
		this.fgSupportAfsk = fgSupportAfsk;
	}
	public int getFgSupportPir() {
		return fgSupportPir;
	}
	public void setFgSupportPir(int fgSupportPir) {
		this.fgSupportPir = fgSupportPir;
	}
	public int getFgSupportRF() {
		return fgSupportRF;
	}
	public void setFgSupportRF(int fgSupportRF) {
		this.fgSupportRF = fgSupportRF;
	}
	public int getFgSupportMotor() {
		return fgSupportMotor;
	}
	public void setFgSupportMotor(int fgSupportMotor) {
		this.fgSupportMotor = fgSupportMotor;
	}
	public int getFgSupportAudioDuplex() {
		return fgSupportAudioDuplex;
	}
	public void setFgSupportAudioDuplex(int fgSupportAudioDuplex) {
		this.fgSupportAudioDuplex = fgSupportAudioDuplex;
	}
	
	public int getFgSupportBt() {
		return fgSupportBt;
	}
	public void setFgSupportBt(int fgSupportBt) {
		this.fgSupportBt = fgSupportBt;
	}
	public int getFgIrLedUseArrayLed() {
		return fgIrLedUseArrayLed;
	}
	public void setFgIrLedUseArrayLed(int fgIrLedUseArrayLed) {
		this.fgIrLedUseArrayLed = fgIrLedUseArrayLed;
	}
	public int getFgUseAudioAmpSw() {
		return fgUseAudioAmpSw;
	}
	public void setFgUseAudioAmpSw(int fgUseAudioAmpSw) {
		this.fgUseAudioAmpSw = fgUseAudioAmpSw;
	}
	public int getFgIrcutLineInverse() {
		return fgIrcutLineInverse;
	}
	public void setFgIrcutLineInverse(int fgIrcutLineInverse) {
		this.fgIrcutLineInverse = fgIrcutLineInverse;
	}
	public int getFgIrcutDrvUseAmp() {
		return fgIrcutDrvUseAmp;
	}
	public void setFgIrcutDrvUseAmp(int fgIrcutDrvUseAmp) {
		this.fgIrcutDrvUseAmp = fgIrcutDrvUseAmp;
	}
	public int getFgIrcutDetectInverse() {
		return fgIrcutDetectInverse;
	}
	public void setFgIrcutDetectInverse(int fgIrcutDetectInverse) {
		this.fgIrcutDetectInverse = fgIrcutDetectInverse;
	}
	public int getFgDsaCtrlMotor() {
		return fgDsaCtrlMotor;
	}
	public void setFgDsaCtrlMotor(int fgDsaCtrlMotor) {
		this.fgDsaCtrlMotor = fgDsaCtrlMotor;
	}
	/**
	 * Lower-case variant that reads and writes the same field as getFgNoGlobalDefense and
	 * setFgNoGlobalDefense further down; SetCapability calls this one.
	 */
	public int getfgNoGlobalDefense() {
		return fgNoGlobalDefense;
	}
	public void setfgNoGlobalDefense(int fgNoGlobalDefense) {
		this.fgNoGlobalDefense = fgNoGlobalDefense;
	}
	public int getFgUseDsa() {
		return fgUseDsa;
	}
	public void setFgUseDsa(int fgUseDsa) {
		this.fgUseDsa = fgUseDsa;
	}
	public int getFgUartRecvEn() {
		return fgUartRecvEn;
	}
	public void setFgUartRecvEn(int fgUartRecvEn) {
		this.fgUartRecvEn = fgUartRecvEn;
	}
	public int getFgUserSettingAr0130Type() {
		return fgUserSettingAr0130Type;
	}
	public void setFgUserSettingAr0130Type(int fgUserSettingAr0130Type) {
		this.fgUserSettingAr0130Type = fgUserSettingAr0130Type;
	}
	public int getFgCmosResetDirNormal() {
		return fgCmosResetDirNormal;
	}
	public void setFgCmosResetDirNormal(int fgCmosResetDirNormal) {
		this.fgCmosResetDirNormal = fgCmosResetDirNormal;
	}
	public int getFgSupportZibeeMode() {
		return fgSupportZibeeMode;
	}
	public void setFgSupportZibeeMode(int fgSupportZibeeMode) {
		this.fgSupportZibeeMode = fgSupportZibeeMode;
	}
	public int getFgConnWifiUseNl80211() {
		return fgConnWifiUseNl80211;
	}
	public void setFgConnWifiUseNl80211(int fgConnWifiUseNl80211) {
		this.fgConnWifiUseNl80211 = fgConnWifiUseNl80211;
	}
	public int getFgDefaultEncodeModeIsNTSC() {
		return fgDefaultEncodeModeIsNTSC;
	}
	public void setFgDefaultEncodeModeIsNTSC(int fgDefaultEncodeModeIsNTSC) {
		this.fgDefaultEncodeModeIsNTSC = fgDefaultEncodeModeIsNTSC;
	}
	public int getFgSupportPreset() {
		return fgSupportPreset;
	}
	public void setFgSupportPreset(int fgSupportPreset) {
		this.fgSupportPreset = fgSupportPreset;
	}
	/**
	 * Unpacks the first capability word bit by bit. Bits 0 to 11 map to one flag each, bits 18 and
	 * 19 form one two-bit value, and bits 12 to 15 and 30 are not read. Bit 31 is the sign bit, so
	 * the shift is arithmetic, but the & 0x1 still reduces it to 0 or 1. Example: cap = 0x80000005
	 * sets Pir, Motor and Camera to 1 and every other flag to 0.
	 */
	public void SetCapability(int cap)
	{
		setFgSupportPir(cap & 0x1);
		setFgSupportRF((cap >> 1) & 0x1);
		setFgSupportMotor((cap >> 2) & 0X1);
		setFgSupportAudioDuplex((cap >> 3) & 0x1);
		setFgSupportBt((cap >> 4) & 0x1);
		setFgIrLedUseArrayLed((cap >> 5) & 0x1);
		setFgUseAudioAmpSw((cap >> 6) & 0x1);
		setFgIrcutLineInverse((cap >> 7) & 0x1);
		setFgIrcutDrvUseAmp((cap >> 8) & 0x1);
		setFgIrcutDetectInverse((cap >> 9) & 0x1);
		setFgDsaCtrlMotor((cap >> 10) & 0x1);
		setfgNoGlobalDefense((cap >> 11) & 0x1);
		setFgUseDsa((cap >> 16) & 0x1);
		setFgUartRecvEn((cap >> 17) & 0x1);
		// Two-bit mask: a word with only bits 18 and 19 set (0x000C0000) gives 3 here.
		setFgUserSettingAr0130Type((cap >> 18) & 0x3);
		setFgCmosResetDirNormal((cap >> 20) & 0x1);
		setFgSupportZibeeMode((cap >> 21) & 0x1);
		setFgConnWifiUseNl80211((cap >> 22) & 0x1);
		setFgDefaultEncodeModeIsNTSC((cap >> 23) & 0x1);
		setFgSupportPreset((cap >> 24) & 0x1);
		setFgSupportUpg((cap >> 25) & 0x1);
		setFgSupportSetMotorTimer((cap >> 26) & 0x1);
		setFgSupportTimerRf((cap >> 27) & 0x1);
		setFgSupportAfsk((cap >> 28) & 0x1);
		setFgSupportAudioIn((cap >> 29) & 0x1);
		setFgSupportCamera((cap >> 31) & 0x1);
	}
	/**
	 * Reads only bits 8, 12 and 14 of the second word. It then saves whether bit 14 is set as a
	 * boolean under UID + "isLowPowerDevice", so UID has to be assigned before this call.
	 */
	public void SetCapability2(int cap)
	{
		setFgSupportXMLY((cap>>8)&0x1);
		setFgSupportFullView((cap>>12)&0x1);
		setFgIsDoorbellDev((cap>>14)&0x1);
		PreferenceUtil.getInstance().putBoolean(UID+"isLowPowerDevice", fgIsDoorbellDev==1?true:false);
		LogHelper.d(UID+" --------this.fgIsDoorbellDev : "+this.fgIsDoorbellDev);
	}
	
	public int getFgNoGlobalDefense() {
		return fgNoGlobalDefense;
	}
	public void setFgNoGlobalDefense(int fgNoGlobalDefense) {
		this.fgNoGlobalDefense = fgNoGlobalDefense;
	}
	public int getFgSupportXMLY() {
		return fgSupportXMLY;
	}
	public void setFgSupportXMLY(int fgSupportXMLY) {
		this.fgSupportXMLY = fgSupportXMLY;
	}
	public int geteDefenceAttr() {
		return eDefenceAttr;
	}
	public void seteDefenceAttr(int eDefenceAttr) {
		this.eDefenceAttr = eDefenceAttr;
	}
	public int getFgNoSupportDefence() {
		return fgNoSupportDefence;
	}
	public void setFgNoSupportDefence(int fgNoSupportDefence) {
		this.fgNoSupportDefence = fgNoSupportDefence;
	}
	public int getFgSupportFullView() {
		return fgSupportFullView;
	}
	public void setFgSupportFullView(int fgSupportFullView) {
		this.fgSupportFullView = fgSupportFullView;
	}
	public int getFgFullViewDevInstallWay() {
		return fgFullViewDevInstallWay;
	}
	public void setFgFullViewDevInstallWay(int fgFullViewDevInstallWay) {
		this.fgFullViewDevInstallWay = fgFullViewDevInstallWay;
	}
	public int getFgIsDoorbellDev() {
		return fgIsDoorbellDev;
	}
	public void setFgIsDoorbellDev(int fgIsDoorbellDev) {
		this.fgIsDoorbellDev = fgIsDoorbellDev;
	}


	/**
	 * Returns 0 because the parcel holds only strings, an int and a byte.
	 */
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the read order in the Parcel constructor: IP, UID, MAC, port,
		// then the isCheck byte.
		dest.writeString(IP);
		dest.writeString(UID);
		dest.writeString(MAC);
		dest.writeInt(port);
		// The boolean goes out as byte 1 or 0 and is read back with != 0.
		dest.writeByte((byte) (isCheck ? 1 : 0));
	}

	/**
	 * Android rebuilds instances through this field by calling the Parcel constructor.
	 */
	public static final Parcelable.Creator<LanSearchResult> CREATOR = new Parcelable.Creator<LanSearchResult>() {
		public LanSearchResult createFromParcel(Parcel in) {
			return new LanSearchResult(in);
		}

		public LanSearchResult[] newArray(int size) {
			return new LanSearchResult[size];
		}
	};

	/**
	 * Leaves every field at its default: null strings, zero ints and false flags.
	 */
	public LanSearchResult() {
	}

	/**
	 * Capability flags stay 0 here, because neither capability method is called.
	 */
	public LanSearchResult(String _ip, String _id, String _mac, int _port) {
		super();
		this.IP = _ip;
		this.UID = _id;
		this.MAC = _mac;
		this.port = _port;
	}
	
	public LanSearchResult(Parcel in) {
		this.IP = in.readString();
		this.UID = in.readString();
		this.MAC = in.readString();
		this.port = in.readInt();
		this.isCheck = in.readByte() != 0;
	}

	/**
	 * Parses the whole array as a reply. MAC and port stay unset, and the support-type bytes are
	 * not read. Example: a 20-byte array still yields both capability words and the IP, and its
	 * UID comes from bytes 16 to 19 followed by 16 zero bytes.
	 */
	public LanSearchResult(byte[] resp) {
		int len = resp.length;
		byte[] byUid = copyBytes(resp, len, 16, 20);
		this.UID = StringUtils.getStringFromByte(byUid);
		this.IP = getip(readIntLittle(resp, len, 12));
		SetCapability(readIntLittle(resp, len, 4));
		SetCapability2(readIntLittle(resp, len, 8));
		LogHelper.d( this.UID+" --- " +resp.length+"     "+StringUtils.bytesToHexString(resp));
	}
	/**
	 * Limits parsing to getLength() rather than the buffer size, because a reused receive buffer
	 * can still hold bytes from a longer earlier datagram beyond the current one.
	 */
	public LanSearchResult(DatagramPacket datagramPacket){
		byte[] resp = datagramPacket.getData();
		int len = Math.min(resp.length, datagramPacket.getLength());
		byte[] byUid = copyBytes(resp, len, 16, 20);
		this.UID = StringUtils.getStringFromByte(byUid);
		this.IP = getip(readIntLittle(resp, len, 12));
		SetCapability(readIntLittle(resp, len, 4));
		SetCapability2(readIntLittle(resp, len, 8));
		// 28 bytes from offset 48; any part past the received length stays zero.
		byte[] devSupportTypes = copyBytes(resp, len, 48, 76);
		// When the packet is 50 bytes or shorter, nothing is written under UID + "DevSupportType".
		if(datagramPacket.getLength()>50){//50=所有不定长字段大小48+2
			PreferenceUtil.getInstance().putString(this.UID+"DevSupportType", StringUtils.bytesToHexString(devSupportTypes));
		}
		
		LogHelper.d( this.UID+" --- " +datagramPacket.getLength()+"     "+StringUtils.bytesToHexString(resp));
	}
	/**
	 * Always returns count bytes. It copies min(count, min(len, src.length) - offset) of them and
	 * leaves the rest zero. Example: len 30, offset 16, count 20 gives n = 14, so bytes 16 to 29
	 * are copied and the last 6 stay 0. An offset at or past the usable length makes n at most 0,
	 * so the result is all zero.
	 */
	private static byte[] copyBytes(byte[] src, int len, int offset, int count) {
		byte[] out = new byte[count];
		int n = Math.min(count, Math.min(len, src.length) - offset);
		if (n > 0) {
			System.arraycopy(src, offset, out, 0, n);
		}
		return out;
	}

	private static int readIntLittle(byte[] src, int len, int offset) {
		if (offset + 4 > Math.min(len, src.length)) {
			return 0;
		}
		return Packet.byteArrayToInt_Little(src, offset);
	}

	private String getip(final int ipaddr) {
		final byte[] b = new byte[4];
		final StringBuffer buff = new StringBuffer();

		b[3] = (byte) ipaddr;
		b[2] = (byte) (ipaddr >>> 8);
		b[1] = (byte) (ipaddr >>> 16);
		b[0] = (byte) (ipaddr >>> 24);

		// The & 0xFF undoes sign extension, so bytes of 0x80 and above print as 128 to 255 rather
		// than as negative numbers.
		buff.append((b[0] & 0xFF)).append('.');
		buff.append((b[1] & 0xFF)).append('.');
		buff.append((b[2] & 0xFF)).append('.');
		buff.append((b[3] & 0xFF));

		return buff.toString();
	}
	
}
