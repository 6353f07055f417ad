/*
 * Holds the app-side state of one camera or NVR: identity and credentials, connection flags,
 * capability bits decoded from device replies, settings values, an NVR's child-channel list and a
 * cached thumbnail. Capability words arrive through SetCapability, SetCapability2,
 * SetCapability75/106/107 and setFundata. Each of these splits an integer into per-feature 0/1
 * fields that are read back through getters, and several getters then adjust the stored value by
 * device model, P2P version or app-wide UI switches. Settings come from setSettingParam and from
 * the byte block parsed by setSettingInfomation, which most constructors replay from preferences.
 * NVR children are filled by getNvrDevice, replaced or merged through update as an Observer, and
 * identified by UID for equality and by sortid for ordering.
 */
package com.sylato.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Log;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Packet;
import com.sylato.UbiaApplication;
import com.sylato.util.BitmapUtil;
import com.sylato.util.DeviceTypeName;
import com.sylato.util.FileUtils;
import com.sylato.util.LogHelper;
import com.sylato.util.PreferenceUtil;
import com.sylato.util.StringUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.util.dpUtils;
import com.wise.brasalix.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Serialization skips only the snapshot bitmap, which is transient, so a deserialized instance has
 * no snapshot until getSnapshot rebuilds one from the saved file or the default drawable. Ordering
 * (compareTo, by sortid) and identity (equals/hashCode, by UID) use different fields, so two
 * devices can sort as equal while being unequal, and the reverse.
 */
public class DeviceInfo implements Serializable, Comparable<DeviceInfo>, Observer {
    private static final long serialVersionUID = 1L;
    private static final int ROOMDEFALUTINDEX = 254;// 分组
    /**
     * the database ID of device的数据库ID
     */
    public long DBID;
    public boolean ChangePassword = false;
    public String UUID = "";
    public String nickName = "";
    public String UID;
    /**
     * This initializer holds for every constructor that doesn't assign sortid. The no-argument
     * constructor replaces it with a larger value, and the UID/nickname constructor takes sortid
     * as an argument.
     */
    public int sortid = ROOMDEFALUTINDEX;

    public String viewAccount = "admin";
    public String viewPassword = "admin";

    /**
     * event notification switch
     */
    public int EventNotification;
    public int channelIndex;
    /**
     * if show tips for format sd card
     */
    public boolean ShowTipsForFormatSDCard;

    public boolean online = false;
    /**
     * getNvrDevice, getiState, setSleep and reSetConnect write this flag together with online.
     * Constructors and direct writes that set online alone leave offline at its previous value.
     */
    public boolean offline = true;
    public boolean isOpen;
    public boolean isPhotoOpen;
    public boolean isPhotoSelect;
    public boolean isPhotoAllSelected;
    public boolean isAdmin = true;
    public boolean isPlay;
    public boolean isSelected;
    /**
     * whether is share device
     **/
    public boolean isShare;
    public String Status = "";
    /**
     * Read through getSnapshot rather than directly, because that getter fills it lazily from the
     * last snapshot file or the default drawable.
     */
    private transient Bitmap snapshot;
    public boolean isAlarm;
    public boolean isPublic;
    public boolean isPrivate;
    public boolean isMy;
    public boolean isCheck;
    public boolean isLinked;
    public boolean isHttpLogin;
    public boolean hasNewMsg;
    public int index;
    public int count_unauth;

    public boolean lineing = false;
    public boolean hasMotiondetection = false;

    public int type;
    public int bat;
    public int connect_count = 0;
    public int n_gcm_count = 0;
    public int enable;
    public byte pir_sensitivity;
    public short pir_gap;

    public int mdt_enable; // 动检开关
    public int Mode;
    public int[] mdata = new int[8];
    public boolean hasData = false;
    public int sdSize = 0;

    public int LoginCount = 0;
    public int connectionNumber = 0;
    /**
     * Set to -1 by reSetConnect and to 12 by setSleep.
     */
    public int connectionStatus = -1;
    /**
     * if the device is a NVR
     **/
    public boolean isNvrHost = false;
    public boolean isHaveIframe = false;
    public boolean isMultiChannelPlay = false;
    public boolean isIPCSelect = false;
    /**
     * getAudioCodec substitutes this initial value when an NVR host reports 0. setSettingParam
     * overwrites the field with its audiomode argument.
     */
    private int audioCodec = 144;
    /**
     * A synchronized list; getSupportedStream copies its entries out into a fresh array.
     */
    private List<AVIOCTRLDEFs.SStreamDef> mStreamDefs = Collections
            .synchronizedList(new ArrayList<AVIOCTRLDEFs.SStreamDef>());

    public String location;
    public String jvendor;
    public String shareUser;
    public String shareMessage;
    public int share;
    public int LastAudioMode;
    public int fgBak;

    public boolean isNewSettingParams = false;
    private boolean isSelectedSendBroadcastDevice = false;

    public int StatusP2Pmode;
    public boolean bIsIOAlarm;
    public int fgBakk;
    /**是否开启私密模式*/
    public boolean isPrivacy;

    public int bFramesradio = 0;
    /** 是否已展开NVR的科目信息列表 **/
    public boolean isShowNvrPanel = false;
    public boolean isGetingNvrChildList = false;
    public int onePageShowNvrSum = 4; // 每页最多显示设备数量
    public int currentPage = 0; // 当前显示页
    /**
     * Owned by this device: setNvrList copies entries into it instead of adopting the caller's
     * list, so later changes to the source list are not reflected here.
     */
    private List<DeviceInfo> nvrList = Collections.synchronizedList(new ArrayList<DeviceInfo>()); // NVR包含的科目信息
    /**
     * update clears this list at the end of every notification, whatever data it received.
     */
    public List<DeviceInfo> tempNvrList = Collections.synchronizedList(new ArrayList<DeviceInfo>()); // NVR包含的科目信息临时存储
    public List<DoorBellLog> mDoorBellLogList = new ArrayList<DoorBellLog>();
    public int updateNvrListSum = 0;
    /**更多设置参数**/
    public int mPirDelayLever;
    private int installmode = -1;
    public int vrmode = -1;
    private String ipcIp;
    private DevIpInfo dii;
    public List<DeviceInfo> mAllOnLineIPCList = new ArrayList<DeviceInfo>();
    private int bP2pVersion = 0;
    public boolean isLowPowerDevice = false;
    /**
     * Becomes true the first time a non-empty settings block is decoded by setSettingInfomation.
     * Nothing in this class sets it back to false.
     */
    public boolean getMoreSettingInfo = false;
    //扩展
    public byte db_work_mod;//工作模式
    public int lock_delay_restore;//锁恢复
    public int pir_enable;
    public int force_record_enable;
    public int play_flash_music_state;
    public int fgNeedclearYunInfo;
    public int fgYunEnable;
    public int fgLowPwrConsumptionControl;//低功耗控制位
    public int fgDisableLowPwrConsumptionControl = -1;
    public int xha_alarm_v1;
    public int whitelight_delay_force;
    public int whitelight_delay_md;
    public int whitelight_mode;
    public int fgCfgPtzcruise;// 巡航模式
    public int fgPtzCuriseEnable;//巡航开关状态
    public int fgCfgPtzLr_scan;//左右扫描是否支持
    public int getFgCfgPtzLr_scan_enable;//左右扫描状态
    public int lens_param;
    public int af_max_amp;
    public int fgDisableDigitalZoom;
    public int fgMainStreamH265VideoEnc;
    public int fgSubStreamH265VideoEnc;
    /**
     * Decodes the device's extended settings block; null or empty input changes nothing. Offsets 0
     * to 13 are read whenever the buffer is non-empty, so at least 14 bytes are expected. Bytes 16
     * to 19 are read only when the buffer reaches them, and their fields keep their prior values
     * otherwise. Most constructors call this with the copy saved in preferences, so a new instance
     * starts with the last known switch values.
     */
    public void setSettingInfomation(byte[] buff) {
        if(buff!=null&&buff.length>0){
            getMoreSettingInfo = true;
            db_work_mod = buff[0];
            lock_delay_restore =buff[1]&0xff;
            // Reads byte 2 unsigned and overwrites bat, so 0xC8 gives 200 rather than -56.
            bat = buff[2]&0xff;
            pir_sensitivity = buff[3];
            pir_gap = Packet.byteArrayToShort_Little(buff, 4);
            // A 16-bit switch word whose bits 0 to 11 each land in one 0/1 field below. Example:
            // 0x0023 (binary 100011) gives pir_enable 1, mdt_enable 1 and fgYunEnable 1, with
            // every other decoded bit 0.
            short fgPirAlarimMode1 = Packet.byteArrayToShort_Little(buff, 6);
            pir_enable = fgPirAlarimMode1&0x1;
            // pirsetting mirrors pir_enable here. A later setSettingParam call replaces it with
            // that method's own pirsetting argument.
            pirsetting = pir_enable;
            mdt_enable = (fgPirAlarimMode1>>1)&0x1;

            force_record_enable = (fgPirAlarimMode1>>2)&0x1;
            play_flash_music_state = (fgPirAlarimMode1>>3)&0x1;
            fgNeedclearYunInfo = (fgPirAlarimMode1>>4)&0x1;
            fgYunEnable = (fgPirAlarimMode1>>5)&0x1;
            fgLowPwrConsumptionControl = (fgPirAlarimMode1>>6)&0x1;
            fgCfgPtzcruise = (fgPirAlarimMode1>>7)&0x1;
            fgPtzCuriseEnable = (fgPirAlarimMode1>>8)&0x1;
            fgCfgPtzLr_scan = (fgPirAlarimMode1>>9)&0x1;
            getFgCfgPtzLr_scan_enable = (fgPirAlarimMode1>>10)&0x1;
            xha_alarm_v1 = (fgPirAlarimMode1>>11)&0x1;
            // The short results are sign-extended into int, so any stored value at or above 0x8000
            // comes out negative. The same applies to pir_gap when it is copied into
            // mPirDelayLever.
            whitelight_delay_force = Packet.byteArrayToShort_Little(buff, 8);
            whitelight_delay_md = Packet.byteArrayToShort_Little(buff, 12);
            if (buff.length >= 17) whitelight_mode = buff[16] & 0xff;
            if (buff.length >= 18) lens_param = buff[17] & 0xff;
            if (buff.length >= 19) af_max_amp = buff[18] & 0xff;
            if (buff.length >= 20) {
                // Byte 19 packs four flags in bits 0 to 3. When the buffer is shorter than 20
                // bytes, fgDisableLowPwrConsumptionControl keeps its -1 initial value, so -1 means
                // the byte was absent rather than 0.
                fgDisableDigitalZoom = buff[19] & 0x1;
                fgMainStreamH265VideoEnc = (buff[19] >> 1) & 0x1;
                fgSubStreamH265VideoEnc = (buff[19] >> 2) & 0x1;
                fgDisableLowPwrConsumptionControl = (buff[19]  >> 3) & 0x1;
            }
            // mPirDelayLever tracks pir_gap after every decode, so it changes whenever a new block
            // arrives.
            mPirDelayLever = pir_gap;
            LogHelper.d(UID+"  bat:"+bat+"  db_work_mod:"+db_work_mod+"  fgLowPwrConsumptionControl:"+fgLowPwrConsumptionControl
                +"  fgDisableLowPwrConsumptionControl:"+fgDisableLowPwrConsumptionControl+
                    "  pir_sensitivity："+(int)pir_sensitivity+"  mdt_enable："+mdt_enable+"  pir_gap："+pir_gap+
                    "  force_record_enable："+force_record_enable+"  play_flash_music_state："+play_flash_music_state+
                    "  fgNeedclearYunInfo："+fgNeedclearYunInfo+"  fgYunEnable："+fgYunEnable+
                    "  force_record_enable："+force_record_enable+"  whitelight_mode："+whitelight_mode+
                    "  whitelight_delay_force："+whitelight_delay_force+"  whitelight_delay_md："+whitelight_delay_md+
                    "  fgDisableDigitalZoom："+fgDisableDigitalZoom+"  fgPtzCuriseEnable："+fgPtzCuriseEnable
                    +"  fgCfgPtzcruise："+fgCfgPtzcruise
                    +" fgMainStreamH265VideoEnc:"+fgMainStreamH265VideoEnc+" fgSubStreamH265VideoEnc:"+fgSubStreamH265VideoEnc
                    +"  pir_enable："+pir_enable
                    +" ;lens_param:"+lens_param+" ;af_max_amp:"+af_max_amp);
        }

    }
    /**
     * True when either stream reports H.265 encoding in byte 19 of the settings block. Both flags
     * stay 0 until a buffer of 20 or more bytes has been decoded.
     */
    public boolean supportH265(){
        return fgMainStreamH265VideoEnc ==1||fgSubStreamH265VideoEnc == 1;
    }
    public int getFgCfgPtzLr_scan() {
        return fgCfgPtzLr_scan;
    }

    public void setFgCfgPtzLr_scan(int fgCfgPtzLr_scan) {
        this.fgCfgPtzLr_scan = fgCfgPtzLr_scan;
    }

    public int getGetFgCfgPtzLr_scan_enable() {
        return getFgCfgPtzLr_scan_enable;
    }

    public void setGetFgCfgPtzLr_scan_enable(int getFgCfgPtzLr_scan_enable) {
        this.getFgCfgPtzLr_scan_enable = getFgCfgPtzLr_scan_enable;
    }

    /**
     * Returns the stored flag only when all four app conditions hold: isChinaSetting is true, the
     * device is not low-power, the P2P version is 18 or higher, and showHAICHUI is false.
     * Otherwise it returns 0, whatever the device reported. Example: a device at version 17 with
     * the flag set to 1 still yields 0.
     */
    public int getFgSupportMusicXMLY() {
        LogHelper.d(UID + " showHomeSwitchMusic ：fgSupportMusicXMLY："+fgSupportMusicXMLY);
        boolean show12 =UbiaApplication.isChinaSetting()
                && !isLowPowerDevice
                && bP2pVersion >=18
                && !UIFuntionUtil.showHAICHUI();
        return show12?fgSupportMusicXMLY:0;
    }

    public void setFgSupportMusicXMLY(int fgSupportMusicXMLY) {
        this.fgSupportMusicXMLY = fgSupportMusicXMLY;
        LogHelper.d(UID + " showHomeSwitchMusic ：setFgSupportMusicXMLY："+fgSupportMusicXMLY);
    }

    public int getChannelIndex() {

        return channelIndex;
    }

    public void setChannelIndex(int channelIndex) {
        this.channelIndex = channelIndex;
        LogHelper.v("", "updateChannel setChannelIndex camera_channel------->>>>" + channelIndex);
    }

    /**
     * Swaps the default sortid for a larger value, so instances built this way sort after those
     * keeping ROOMDEFALUTINDEX. No preference lookups run, so jmodel stays empty.
     */
    public DeviceInfo() {
        this.sortid = 255555;
    }
    @Override
    public int compareTo(DeviceInfo another) {
        if (this.sortid > another.sortid)
            return 1;
        else if (this.sortid < another.sortid)
            return -1;
        else
            return 0;
    }

    public int getAudioCodec() {
        LogHelper.d("getAudioCodec:" + audioCodec);
        // An NVR host reporting codec 0 gets the initial default, and the substitution is stored,
        // so later reads skip this branch. Other devices get 0 back as stored.
        if (isNvrHost && audioCodec == 0) {
            audioCodec = 144;
        }
        return audioCodec;
    }

    public void setAudioCodec(int audioCodec) {
        this.audioCodec = audioCodec;
    }

    public void setUUID(String uuid) {
        this.UUID = uuid;
    }

    public AVIOCTRLDEFs.SStreamDef[] getSupportedStream() {
        Log.i("bbb", "this.mStreamDefs.size()" + mStreamDefs.size());
        // Copies the list into a new array sized from its current count. An empty list yields a
        // zero-length array, never null.
        AVIOCTRLDEFs.SStreamDef[] defs = new AVIOCTRLDEFs.SStreamDef[mStreamDefs.size()];
        for (int i = 0; i < defs.length; i++) {
            defs[i] = mStreamDefs.get(i);
        }
        return defs;
    }

    /**
     * Constructor
     *
     * @param dbid
     * @param nickName
     * @param uid
     * @param ViewAccount
     * @param ViewPassword
     * @param EventNotification
     * @param channel
     * @param isshare
     * @param isalarm
     */
    public DeviceInfo(long dbid, String nickName, String uid, String ViewAccount, String ViewPassword, int EventNotification, int channel, boolean isshare, boolean isalarm) {
        // UUID ends up equal to uid. Unlike most other constructors, this one does not derive
        // isLowPowerDevice from the stored model.
        this.UUID = "0";
        this.DBID = dbid;
        this.nickName = nickName;
        this.UID = uid;
        this.UUID = uid;
        this.viewAccount = ViewAccount;
        this.viewPassword = ViewPassword;
        this.EventNotification = EventNotification;
        this.channelIndex = channel;
        this.online = false;
        this.ShowTipsForFormatSDCard = true;
        this.isShare = isshare;
        this.isAlarm = isalarm;
        // A model string saved in preferences replaces jmodel only when it is longer than two
        // characters, so short entries leave the empty default. The saved settings block under the
        // second key is then decoded, giving the new instance its last known settings.
        String typeConfig = PreferenceUtil.getInstance().getString("DEVICE_MODE_STR" + uid);
        if (!typeConfig.isEmpty() && typeConfig.length() > 2) {
            this.jmodel = typeConfig;
        }
        String data= PreferenceUtil.getInstance().getString(uid+ "DEVICE_ADVANCE_DATAINFO");
        if(!data.equals("")){
            setSettingInfomation(StringUtils.StringToBytes(data));
        }
    }

    public DeviceInfo(long dbid, String nickName, String uid, String ViewAccount, String ViewPassword, int EventNotification, int channel, boolean isshare, boolean isalarm, String mode) {
        // Runs the same two preference lookups as the constructor above, and also marks the device
        // low-power when DeviceTypeName recognises the stored model.
        this.DBID = dbid;
        this.nickName = nickName;
        this.UID = uid;
        this.UUID = uid;
        this.viewAccount = ViewAccount;
        this.viewPassword = ViewPassword;
        this.EventNotification = EventNotification;
        this.channelIndex = channel;
        this.online = false;
        this.ShowTipsForFormatSDCard = true;
        this.isShare = isshare;
        this.isAlarm = isalarm;
        String typeConfig = PreferenceUtil.getInstance().getString("DEVICE_MODE_STR" + uid);
        if (!typeConfig.isEmpty() && typeConfig.length() > 2) {
            this.jmodel = typeConfig;
            if(DeviceTypeName.isLowPowerDevice(jmodel)){
                this.isLowPowerDevice = true;
            }
        }
        String data= PreferenceUtil.getInstance().getString(uid+ "DEVICE_ADVANCE_DATAINFO");
        if(!data.equals("")){
            setSettingInfomation(StringUtils.StringToBytes(data));
        }
    }

    public DeviceInfo(long dbid, String uuid, String nickName, String uid, String ViewAccount, String ViewPassword, String Status, int notifyType, int channel, Bitmap snapshot) {
        // Takes an explicit UUID separate from uid, while both preference keys are built from uid.
        this.DBID = dbid;
        this.UUID = uuid;
        this.nickName = nickName;
        this.UID = uid;
        this.viewAccount = ViewAccount;
        this.viewPassword = ViewPassword;
        this.Status = Status;
        this.EventNotification = notifyType;
        this.channelIndex = channel;
        this.snapshot = snapshot;
        this.online = false;
        this.ShowTipsForFormatSDCard = true;
        String typeConfig = PreferenceUtil.getInstance().getString("DEVICE_MODE_STR" + uid);
        if (!typeConfig.isEmpty() && typeConfig.length() > 2) {
            this.jmodel = typeConfig;
            if(DeviceTypeName.isLowPowerDevice(jmodel)){
                this.isLowPowerDevice = true;
            }
        }
        String data= PreferenceUtil.getInstance().getString(uid+ "DEVICE_ADVANCE_DATAINFO");
        if(!data.equals("")){
            setSettingInfomation(StringUtils.StringToBytes(data));
        }
    }

    public DeviceInfo(long dbid, String nickName, String uuid, String Location, String ViewAccount, String ViewPassword, String Status, int notifyType, int channel, Bitmap snapshot, boolean isPrivate, boolean isPublic, boolean isshare, boolean isalarm, boolean ismy, String shareUser, String shareMessage) {
        // UID and UUID both come from the uuid argument. The preference keys below are built from
        // the UID field, so UID must be assigned before those lookups run.
        this.DBID = dbid;
        this.UUID = uuid;
        this.nickName = nickName;
        this.UID = uuid;
        this.location = Location;
        this.viewAccount = ViewAccount;
        this.viewPassword = ViewPassword;
        this.Status = Status;
        this.EventNotification = notifyType;
        this.channelIndex = channel;
        this.snapshot = snapshot;
        this.online = false;
        this.ShowTipsForFormatSDCard = true;
        this.isPublic = isPublic;
        this.isPrivate = isPrivate;
        this.isShare = isshare;
        this.isAlarm = isalarm;
        this.isMy = ismy;
        this.shareUser = shareUser;
        this.shareMessage = shareMessage;
        String typeConfig = PreferenceUtil.getInstance().getString("DEVICE_MODE_STR" + UID);
        if (!typeConfig.isEmpty() && typeConfig.length() > 2) {
            this.jmodel = typeConfig;
            if(DeviceTypeName.isLowPowerDevice(jmodel)){
                this.isLowPowerDevice = true;
            }
        }
        String data= PreferenceUtil.getInstance().getString(UID+ "DEVICE_ADVANCE_DATAINFO");
        if(!data.equals("")){
            setSettingInfomation(StringUtils.StringToBytes(data));
        }

    }

    public DeviceInfo(long dbid, String uuid, String nickName, String uid, String Location, String ViewAccount, String ViewPassword, int channel, boolean isPrivate, boolean isPublic, boolean isshare, boolean isalarm, boolean ismy, String shareUser, String shareMessage) {
        // Unlike the overloads above, this one leaves EventNotification, Status and
        // ShowTipsForFormatSDCard at their field defaults and stores no snapshot.
        this.DBID = dbid;
        this.UUID = uuid;
        this.nickName = nickName;
        this.UID = uid;
        this.location = Location;
        this.viewAccount = ViewAccount;
        this.viewPassword = ViewPassword;
        this.channelIndex = channel;
        this.online = false;
        this.isPublic = isPublic;
        this.isPrivate = isPrivate;
        this.isShare = isshare;
        this.isAlarm = isalarm;
        this.isMy = ismy;
        this.shareUser = shareUser;
        this.shareMessage = shareMessage;
        String typeConfig = PreferenceUtil.getInstance().getString("DEVICE_MODE_STR" + uid);
        if (!typeConfig.isEmpty() && typeConfig.length() > 2) {
            this.jmodel = typeConfig;
            if(DeviceTypeName.isLowPowerDevice(jmodel)){
                this.isLowPowerDevice = true;
            }
        }
        String data= PreferenceUtil.getInstance().getString(uid+ "DEVICE_ADVANCE_DATAINFO");
        if(!data.equals("")){
            setSettingInfomation(StringUtils.StringToBytes(data));
        }
    }

    public DeviceInfo(String UID, String nickName, String viewAccount, String viewPassword, int sortid) {
        // Sets credentials, sortid and the stored model only. It does not decode saved settings or
        // set isLowPowerDevice, UUID or DBID.
        this.nickName = nickName;
        this.UID = UID;
        this.viewAccount = viewAccount;
        this.viewPassword = viewPassword;
        this.sortid = sortid;
        String typeConfig = PreferenceUtil.getInstance().getString("DEVICE_MODE_STR" + UID);
        if (!typeConfig.isEmpty() && typeConfig.length() > 2) {
            this.jmodel = typeConfig;
        }
    }

    public DeviceInfo(String UID, String nickName, String Location, String Sharer, String ShareNotice, boolean online) {
        // The shared-device form fixes credentials to the defaults and runs reSetConnect before
        // the preference lookups. reSetConnect clears the status text and resets the connection
        // counters.
        this.UID = UID;
        this.UUID = UID;
        this.location = Location;
        this.nickName = nickName;
        this.shareUser = Sharer;
        this.shareMessage = ShareNotice;
        this.isMy = false;
        this.online = online;
        this.viewAccount = "admin";
        this.viewPassword = "admin";
        reSetConnect();
        String typeConfig = PreferenceUtil.getInstance().getString("DEVICE_MODE_STR" + UID);
        if (!typeConfig.isEmpty() && typeConfig.length() > 2) {
            this.jmodel = typeConfig;
            if(DeviceTypeName.isLowPowerDevice(jmodel)){
                this.isLowPowerDevice = true;
            }
        }
        String data= PreferenceUtil.getInstance().getString(UID+ "DEVICE_ADVANCE_DATAINFO");
        if(!data.equals("")){
            setSettingInfomation(StringUtils.StringToBytes(data));
        }
    }

    public DeviceInfo(String UID, String nickName, String Location, boolean isPrivate, boolean isPublic, boolean isshare, boolean onLine) {
        // Channel is fixed to 0 and the alarm is off. online is assigned twice, and the onLine
        // argument is the value that stands.
        this.UID = UID;
        this.UUID = UID;
        this.nickName = nickName;
        this.location = Location;
        this.viewAccount = "admin";
        this.viewPassword = "admin";
        this.channelIndex = 0;
        this.online = false;
        this.isPublic = isPublic;
        this.isPrivate = isPrivate;
        this.isShare = isshare;
        this.online = onLine;
        this.isAlarm = false;
        String typeConfig = PreferenceUtil.getInstance().getString("DEVICE_MODE_STR" + UID);
        if (!typeConfig.isEmpty() && typeConfig.length() > 2) {
            this.jmodel = typeConfig;
            if(DeviceTypeName.isLowPowerDevice(jmodel)){
                this.isLowPowerDevice = true;
            }
        }
        String data= PreferenceUtil.getInstance().getString(UID+ "DEVICE_ADVANCE_DATAINFO");
        if(!data.equals("")){
            setSettingInfomation(StringUtils.StringToBytes(data));
        }
    }

    public void copyFrom(DeviceInfo item) {
        // Copies identity, credentials, sharing flags and NVR child state from item, then
        // re-derives jmodel and isLowPowerDevice from preferences for the copied UID instead of
        // copying item.jmodel. isLowPowerDevice can only become true here, never false. Capability
        // bits, settings values and the snapshot are not copied.
        this.DBID = item.DBID;
        this.UUID = item.UUID;
        this.nickName = item.nickName;
        this.UID = item.UID;
        this.location = item.location;
        this.viewAccount = item.viewAccount;
        this.viewPassword = item.viewPassword;
        this.channelIndex = item.channelIndex;
        this.isPublic = item.isPublic;
        this.isPrivate = item.isPrivate;
        this.isShare = item.isShare;
        this.isAlarm = item.isAlarm;
        // Copies entries into this device's own list. If item is this device, the clear inside
        // setNvrList runs first and leaves the list empty.
        setNvrList(item.getNvrList());
        setiChannel(item.getiChannel());
        setNvrMaxChannelNs(item.getNvrMaxChannelNs());
        setNvrApMode(item.getNvrApMode());
        // item.getiState() also rewrites item.online and item.offline from item's iState, so the
        // two copies below take that derived state.
        setiState(item.getiState());
        this.online=item.online;
        this.offline=item.offline;
        String typeConfig = PreferenceUtil.getInstance().getString("DEVICE_MODE_STR" + UID);
        if (!typeConfig.isEmpty() && typeConfig.length() > 2) {
            this.jmodel = typeConfig;
            if(DeviceTypeName.isLowPowerDevice(jmodel)){
                this.isLowPowerDevice = true;
            }
        }
    }

    public String getLastDeviceSnapPath() {
        // Builds a path under external storage with one JPEG per UID. Two instances with the same
        // UID share the file.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/.ubia/home/device_last_snapshot/" + UID + ".jpg";
    }

    @Override
    public int hashCode() {
        // Hashes only the UID, giving 31 plus the UID hash, or 31 for a null UID. This matches
        // equals, so instances work as HashMap keys. Changing UID while an instance is stored in a
        // hashed collection makes it unreachable there.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((UID == null) ? 0 : UID.hashCode());
        return result;
    }

    //创建HashMap时会用到该方法，自定义对象作为key时要同时两个方法。
    @Override
    public boolean equals(Object obj) {
        // Requires the exact same runtime class, so a subclass instance never equals a plain
        // DeviceInfo. Two null UIDs count as equal.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DeviceInfo other = (DeviceInfo) obj;
        if (UID == null) {
            if (other.UID != null)
                return false;
        } else if (!UID.equals(other.UID))
            return false;
        return true;
    }

    private boolean isHarassment;
    private boolean isDOWNLOADFILE;
    private boolean isLINKB;
    private boolean isLINKA;
    private boolean isXY;
    private boolean isPRESET;
    private boolean isSMARTHOME;
    private boolean isZOOM;
    private boolean isPIR;//是否带pir
    private boolean isIR;
    private boolean isPTZ;
    byte bitAlarmSoundSwitch;
    public int getFgDefaultEncodeModeIsNTSC() {
        return fgDefaultEncodeModeIsNTSC;
    }

    public void setFgDefaultEncodeModeIsNTSC(int fgDefaultEncodeModeIsNTSC) {
        this.fgDefaultEncodeModeIsNTSC = fgDefaultEncodeModeIsNTSC;
    }

    public int getFgBak() {
        return fgBak;
    }

    public void setFgBak(int fgBak) {
        this.fgBak = fgBak;
    }

    public int getFgBakk() {
        return fgBakk;
    }

    public void setFgBakk(int fgBakk) {
        this.fgBakk = fgBakk;
    }

    /**
     * In a fresh stack trace, index 0 is getLogInfo itself and index 1 is its direct caller. Index
     * 2 is therefore the method that called that caller, whose file, name and line are reported.
     */
    private static final String getLogInfo(String msg) {
        // 方便调试，输出调用处所在的java文件及行号
        StackTraceElement ste = new Exception().getStackTrace()[2];
        String log = String.format(
                "com.wise.brasalix  File:%s, Function:%s, Line:%d, ThreadId:%d, %s", ste.getFileName(),
                ste.getMethodName(), ste.getLineNumber(), Thread.currentThread().getId(), msg);
        return log;
    }

    int fgSupportPir = 0;   //pir(人体红外检测)
    int fgSupportRF = 0;
    int fgSupportMotor = 0;
    int fgSupportAudioDuplex = 0;
    int fgSupportBt = 0;
    int fgIrLedUseArrayLed = 0;
    int fgUseAudioAmpSw = 0;
    int fgIrcutLineInverse = 0;
    int fgIrcutDrvUseAmp = 0;
    int fgIrcutDetectInverse = 0;
    int fgDsaCtrlMotor = 0;
    int fgNoGlobalDefense = 0;
    int fgUseDsa = 0;
    int fgUartRecvEn = 0;
    int fgUserSettingAr0130Type = 0;
    int fgCmosResetDirNormal = 0;
    int fgSupportZibeeMode = 0;
    int gSupportUartBt = 0;
    int fgConnWifiUseNl80211 = 0;
    int fgSupportPreset = 0;
    int fgDefaultEncodeModeIsNTSC = 0;//默认编码模式
    int fgNoSupport720P = 0;
    int fgSupport1080p = 0;
    int fgSupportUpg = 0;
    int fgSupportSetMotorTimer = 0;
    int fgSupportTimerRf = 0;
    int fgSupportAfsk = 0;
    int fgSupportAudioIn = 0;
    int fgSupportOsd = 0;
    int fgSupportMotion = 0;
    int fgSupportSpeaker = 0;
    int fgSupportEventPush = 0;
    int fgSupportIrSet = 0;
    int fgSupportVideoFlip = 0;
    int fgSupportEnvSet = 0;
    int fgSupportWatchPreset = 0;
    public int fgSupportApMode = 0;
    public boolean isFgSupportApMode;
    int fgIsCamera = 1;
    int fgSupportSummerTime = 0;//设备是否支持夏令时
    int fgSupportAlarmSoundSwitch = 0;
    int fgSupportP2P_2 = 0;//支持p2p新版本
    int fgSupportUserKeyEncript = 0;
    public int dwSupportMaxChannelNs;				// 支持NVR时最大通道数
    public boolean isDwSupportMaxChannelNs;

    /**********
     * fg***均为其对应的能力支持标志位。fgSupport***表示该能力或支持。fgNoSupport***表示该能力不支持
     ***********/
    public int getNewAtrr() {
        return newAtrr;
    }

    public void setNewAtrr(int newAtrr) {
        this.newAtrr = newAtrr;
    }

    int newAtrr = -1;

    int fgSupportMusicXMLY = 0;// 小雅
    public int alarmmode = -1;

    public int getFgIsCamera() {
        return fgIsCamera;
    }

    public void setFgIsCamera(int fgIsCamera) {
        LogHelper.d(UID+"  视频流：fgIsCamera:"+fgIsCamera);
        this.fgIsCamera = fgIsCamera;
    }
    public int getFgSupportWhiteLight() {
        return fgSupportWhiteLight;
    }

    public void setFgSupportWhiteLight(int fgSupportWhiteLight) {
        this.fgSupportWhiteLight = fgSupportWhiteLight;
    }
    public int getfgSupportDetectionPTZ() {
        return fgSupportDetectionPTZ;
    }

    public void setfgSupportDetectionPTZ(int fgSupportDetectionPTZ) {
        this.fgSupportDetectionPTZ = fgSupportDetectionPTZ;
    }
    int fgSupportAutoFocus;
    int fgSupportDetectionPTZ;    //是否支持智能检测跟踪
    int fgSupportWhiteLight;  //是否支持联动夜灯
    int fgSupportOssServer;  //是否支持云存
    /**
     * True only for the value 1 set from bit 5 in SetCapability107. Any other value, including the
     * unset 0, reads as unsupported.
     */
    public boolean getSupportOssServer() {
        return fgSupportOssServer == 1;
    }
    /**
     * Needs both the capability bit and the enable flag taken from bit 5 of the switch word in
     * setSettingInfomation. Example: the capability is present but the block has not yet been
     * decoded, so the result is false.
     */
    public boolean getOssData() {
        return fgSupportOssServer == 1 && fgYunEnable == 1;
    }
    int fgSupportDbFpLock;    //指纹锁设备
    int fgIsDoorbellDev;    //是否是门铃设备
    public int getFgIsDoorbellDev() {
        return fgIsDoorbellDev;
    }

    public void setFgIsDoorbellDev(int fgIsDoorbellDev) {
        this.fgIsDoorbellDev = fgIsDoorbellDev;
    }
    public int getFgSupportOssServer() {
        return fgSupportOssServer;
    }

    public void setFgSupportOssServer(int fgSupportOssServer) {
        this.fgSupportOssServer = fgSupportOssServer;
    }
    public int getFgSupportDbFpLock() {
        LogHelper.d(" getFgSupportDbFpLock ：fgSupportDbFpLock："+fgSupportDbFpLock);
        // For model SAS1, each call overwrites the stored flag with 1, whatever SetCapability107
        // reported.
        if(jmodel!=null&&jmodel.equals("SAS1")){
            this.fgSupportDbFpLock = 1;
        }
        return fgSupportDbFpLock;
    }

    public void setFgSupportDbFpLock(int fgSupportDbFpLock) {
        this.fgSupportDbFpLock = fgSupportDbFpLock;
    }

    public int getFgSupportAutoFocus() {

            LogHelper.d(" getFgSupportAutoFocus ：fgSupportAutoFocus："+fgSupportAutoFocus);
        return fgSupportAutoFocus;
    }

    public void setFgSupportAutoFocus(int fgSupportAutoFocus) {
        this.fgSupportAutoFocus = fgSupportAutoFocus;
    }
    public int getgSupportUartBt() {
        LogHelper.d(" showHomeSwitchMusic ：getgSupportUartBt："+gSupportUartBt);
        return gSupportUartBt;
    }

    public void setgSupportUartBt(int gSupportUartBt) {
        this.gSupportUartBt = gSupportUartBt;
    }
    public int getFgSupportEventPush() {
        return fgSupportEventPush;
    }

    public void setFgSupportEventPush(int fgSupportEventPush) {
        this.fgSupportEventPush = fgSupportEventPush;
    }
    public int getFgSupportIrSet() {
        return fgSupportIrSet;
    }


    public void setFgSupportIrSet(int fgSupportIrSet) {
        this.fgSupportIrSet = fgSupportIrSet;
    }


    public int getFgSupportEnvSet() {
        return fgSupportEnvSet;
    }


    public void setFgSupportEnvSet(int fgSupportEnvSet) {
        this.fgSupportEnvSet = fgSupportEnvSet;
    }


    public int getFgSupportWatchPreset() {
        return fgSupportWatchPreset;
    }


    public void setFgSupportWatchPreset(int fgSupportWatchPreset) {
        this.fgSupportWatchPreset = fgSupportWatchPreset;
    }

    public int getFgSupportVideoFlip() {
        return fgSupportVideoFlip;
    }


    public void setFgSupportVideoFlip(int fgSupportVideoFlip) {
        this.fgSupportVideoFlip = fgSupportVideoFlip;
    }


    public int getFgSupportOsd() {
        return fgSupportOsd;
    }


    public void setFgSupportOsd(int fgSupportOsd) {
        this.fgSupportOsd = fgSupportOsd;
    }


    public int getFgSupportMotion() {
        return fgSupportMotion;
    }


    public void setFgSupportMotion(int value) {
        this.fgSupportMotion = value;
    }


    public int getFgSupportSpeaker() {
        return fgSupportSpeaker;
    }


    public void setFgSupportSpeaker(int fgSupportSpeaker) {
        this.fgSupportSpeaker = fgSupportSpeaker;
    }


    public int getDwSupportMaxChannelNs() {
        return dwSupportMaxChannelNs;
    }


    public void setDwSupportMaxChannelNs(int dwSupportMaxChannelNs) {
        this.dwSupportMaxChannelNs = dwSupportMaxChannelNs;
    }

    public int getFgSupportApMode() {
        return fgSupportApMode;
    }


    public void setFgSupportApMode(int fgSupportApMode) {
        this.fgSupportApMode = fgSupportApMode;
    }

    public int getfgNoSupportAudioIn() {
        return 0;
    }


    public void setfgNoSupportAudioIn(int fgSupportAudioIn) {
        this.fgSupportAudioIn = fgSupportAudioIn;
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

    public int getFgSupport1080p() {
        return fgSupport1080p;
    }


    public void setFgSupport1080p(int fgSupport1080p) {
        this.fgSupport1080p = fgSupport1080p;
        LogHelper.d("码流："+ "fgSupport1080p:"+fgSupport1080p);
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
        LogHelper.d(" fgSupportPir:"+fgSupportPir);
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

    public int getfgNoGlobalDefense() {
        return fgNoGlobalDefense;
    }

    public void setfgNoGlobalDefense(int fgNoGlobalDefense) {
        LogHelper.d("",UID+"    fgNoGlobalDefense:"+fgNoGlobalDefense);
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

    public int getFgSupportPreset() {
        return fgSupportPreset;
    }

    public void setFgSupportPreset(int fgSupportPreset) {
        this.fgSupportPreset = fgSupportPreset;
        LogHelper.d(" 预置位：fgSupportPreset:"+fgSupportPreset);
    }


    public int getFgNoSupport720P() {
        return fgNoSupport720P;
    }

    public void setFgNoSupport720P(int fgNoSupport720P) {
        this.fgNoSupport720P = fgNoSupport720P;
        LogHelper.d("码流："+ "fgNoSupport720P:"+fgNoSupport720P);
    }

    public int getFgSupportSummerTime() {
        return fgSupportSummerTime;
    }

    public void setFgSupportSummerTime(int fgSupportSummerTime) {
        this.fgSupportSummerTime = fgSupportSummerTime;
    }

    /**
     * Holds the raw bit 1 from SetCapability106. It is read through getFgSupportFullView, which
     * can override it.
     */
    int fgSupportFullView = 0;
    public int getFgSupportFullView() {
            // Resolution order: model AA08 always yields 0. Otherwise the result is 1 when the
            // debug switch is on, when a low-power device has doorbell full view enabled, or when
            // fgSupportDbFpLock is 1; failing all of these, the stored bit is returned.
            // fgSupportDbFpLock is read as a field, so the SAS1 override counts only after
            // getFgSupportDbFpLock has run.
            return  (jmodel!=null&&jmodel.equals("AA08"))?0:
                    (UbiaApplication.DEBUGFullVIEW
            || (isLowPowerDevice&&UIFuntionUtil.isDoorBellUseFullview())
            ||fgSupportDbFpLock==1)?1:fgSupportFullView;
    }

    public void setFgSupportFullView(int fgSupportFullView) {
        LogHelper.d(UID+" fgSupportFullView:"+fgSupportFullView);
        this.fgSupportFullView = fgSupportFullView;
    }

    public int getFgSupportSoundAlarm() {
        return fgSupportSoundAlarm;
    }

    public void setFgSupportSoundAlarm(int fgSupportSoundAlarm) {
        this.fgSupportSoundAlarm = fgSupportSoundAlarm;
    }

    public int getFgSupportXiaomiPush() {
        return fgSupportXiaomiPush;
    }

    public void setFgSupportXiaomiPush(int fgSupportXiaomiPush) {
        this.fgSupportXiaomiPush = fgSupportXiaomiPush;
    }

    int fgSupportSoundAlarm = 0;//是否支持声音警报
    int fgSupportXiaomiPush = 0;//是否支持小米推送
    private int mEventCount = 0;
    public void resetEventCount() {
        mEventCount = 0;
    }

    public int getEventCount() {
        return mEventCount;
    }

    /*
     * 是否仍需获取子设备的解码图片
     */
    private boolean isNeedGetChildImg = true;
    public boolean isNeedGetChildImg() {
        return isNeedGetChildImg;
    }

    public void setNeedGetChildImg(boolean isNeedGetChildImg) {
        this.isNeedGetChildImg = isNeedGetChildImg;
    }

    /**上次操作设备状态**/
    int iState = 0;
    /**
     * Stays -1 until getNvrDevice or setiChannel assigns a channel. update and
     * setChildDevConnectionState match children by this value.
     */
    int iChannel = -1;
    int nvrDeviceId; 		//记录当前搜索到的NVR的设备序列号
    int nvrIp;				//记录当前搜索到的NVR的IP地址(int类型)
    String nvrIpStr;	//记录当前搜索到的NVR的IP地址(str类型)
    public boolean isSave = false;				//当前搜索到的NVR是否存储该IPC的密码
    String macAddress;			//记录当前搜索到的NVR的MAC地址
    public int channelIpcType = 0;
    /**
     * 录像方式,用于NVR添加设备之后直接录像
     * **/
    int recodeTypeForNvr=-1;
    int nvrMaxChannelNs; 	//记录NVR最大通道数，用于NVR添加设备功能查询列表
    int nvrApMode;			//指定是否以APMODE进行连接
    public boolean isNvr = false;
    public int uSendPacketIndex = -1;

    public List<DeviceInfo> getNvrList() {
        return nvrList;
    }

    public void setNvrList(List<DeviceInfo> list) {
        // Clears first, then copies. The list is separate from the source, but the DeviceInfo
        // elements in it are the same objects.
        nvrList.clear();
        nvrList.addAll(list);
    }

    /**
     * 解析NVR搜索结果：设备号、IP、MAC及是否保存密码
     */
    public void setSearchResult(byte[] data) {
        // Record layout: int id at 0, int IPv4 at 4, eight MAC bytes at 12 and int flags at 20, so
        // data must hold at least 24 bytes.
        nvrDeviceId = Packet.byteArrayToInt_Little(data, 0);
        nvrIp = Packet.byteArrayToInt_Little(data, 4);
        // The most significant byte comes first in the dotted string: nvrIp 0xC0A80001 gives
        // 192.168.0.1.
        nvrIpStr = (nvrIp >> 24 & 0xff) + "." + (nvrIp >> 16 & 0xff) + "." + (nvrIp >> 8 & 0xff) + "." + (nvrIp & 0xff);
        byte[] mac = new byte[8];
        System.arraycopy(data, 12, mac, 0, 8);
        // Each byte becomes two lowercase hex digits joined by '-', so bytes 0x0A, 0xFF start the
        // string as 0a-ff. The first byte replaces any earlier value, so repeated calls do not
        // append to the old address.
        for (int i = 0; i < mac.length; i++) {
            String hex = Integer.toHexString(mac[i] & 0xff);
            if (hex.length() == 1) {
                hex = "0" + hex;
            }
            if (i != 0) {
                macAddress = macAddress + "-" + hex;
            } else {
                macAddress = hex;
            }
        }
        int flags = Packet.byteArrayToInt_Little(data, 20);
        // Bit 0 can only set isSave. A later result with the bit clear leaves it true.
        if ((flags & 1) == 1) {
            isSave = true;
        }
        // Bits 1 to 8 hold the IPC type, and only the values 0 and 1 are applied; any other value
        // keeps the previous channelIpcType. Example: flags 0x03 gives isSave true and type 1.
        if ((flags >>> 1 & 0xff) == 0) {
            channelIpcType = 0;
        } else if ((flags >>> 1 & 0xff) == 1) {
            channelIpcType = 1;
        }
        Log.i("ddd", channelIpcType + "=====channelIpcType");
        LogHelper.tipOutPut(getClass().getSimpleName(),
                "NVR respon Search deivceID = " + nvrDeviceId + " , ip = " + nvrIp + " , ipStr = " + nvrIpStr
                + " , macAddress = " + macAddress.toUpperCase() + " , isSave = " + isSave + "    channelIpcType:"
                + channelIpcType);
    }

    /**
     * 解析NVR子设备信息：通道、名称及在线状态
     */
    public void getNvrDevice(byte[] data) {
        // Reads one child record: int channel at 0, a 32-byte name at 4 and an int state at 36, so
        // at least 40 bytes are needed. Only state 1 means online; every other value marks the
        // child offline.
        iChannel = Packet.byteArrayToInt_Little(data, 0);
        byte[] name = new byte[32];
        System.arraycopy(data, 4, name, 0, 32);
        nickName = StringUtils.getStringFromByte(name);
        iState = Packet.byteArrayToInt_Little(data, 36);
        if (iState == 1) {
            online = true;
            offline = false;
        } else {
            online = false;
            offline = true;
        }
        LogHelper.tipOutPut(getClass().getSimpleName(),
                UID + " NVR respon Get iChannel = " + iChannel + " , deviceName = " + nickName + " , iState = " + iState);
    }

    public int getiChannel() {
        return iChannel;
    }

    public void setiChannel(int iChannel) {
        this.iChannel = iChannel;
    }

    public int getiState() {
        // This getter has a side effect: it re-derives online and offline from iState. setiState
        // alone does not change them until this runs.
        if (iState == 1) {
            online = true;
            offline = false;
        } else {
            online = false;
            offline = true;
        }
        return iState;
    }

    public void setiState(int iState) {
        this.iState = iState;
    }

    public int getNvrDeviceId() {
        return nvrDeviceId;
    }

    public void setNvrDeviceId(int nvrDeviceId) {
        this.nvrDeviceId = nvrDeviceId;
    }

    public int getNvrIp() {
        return nvrIp;
    }

    public void setNvrIp(int nvrIp) {
        this.nvrIp = nvrIp;
    }

    public String getNvrIpStr() {
        return nvrIpStr;
    }

    public void setNvrIpStr(String nvrIpStr) {
        this.nvrIpStr = nvrIpStr;
    }

    public boolean isSave() {
        return isSave;
    }

    public void setSave(boolean isSave) {
        this.isSave = isSave;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public int getNvrMaxChannelNs() {
        return nvrMaxChannelNs;
    }

    public void setNvrMaxChannelNs(int nvrMaxChannelNs) {
        this.nvrMaxChannelNs = nvrMaxChannelNs;
    }

    public int getNvrApMode() {
        return nvrApMode;
    }

    public void setNvrApMode(int nvrApMode) {
        this.nvrApMode = nvrApMode;
    }

    public int getRecodeTypeForNvr() {
        return recodeTypeForNvr;
    }

    public void setRecodeTypeForNvr(int recodeTypeForNvr) {
        this.recodeTypeForNvr = recodeTypeForNvr;
    }

    public String jmodel ="";
    /**
     * These fields, and sdTotal above, keep their sentinel initial values until setSettingParam
     * assigns them.
     */
    public int version = -1;
    public int sdTotal = -111;
    public int sdFree = -1;
    public int valid = -1;
    public int videoquality = -1;
    public int videoflips = -1;
    public int envmode = -1;
    public int motionsensitivity = -1;
    public int ir_led_mode = -1;

    public int recordmode = -1;
    public int pirsetting = -1;
    public int irsetting = -1;
    public int speakervolume = -1;
    public int micvolume = -1;
    public int Xstep_total = -1;
    public int Xstep_pos = -1;
    public int Ystep_total = -1;
    public int Ystep_pos = -1;
    public int zoomsetting = -1;
    public int nGMTDiff = -1;
    public int osdEnable = -1;
    public int MotionEnableSwitch = -1;
    public boolean isReplaceSelected;

    public byte[] preset;
    public String dwUbootVer;
    public String dwEnvVer;
    public String dwKernelVer;
    public String dwRootfsVer;
    public String sAppVer;

    public int getFgSupportP2P_2() {
        LogHelper.d("",UID+"  版本   fgSupportP2P_2:"+fgSupportP2P_2);
        return fgSupportP2P_2;
    }

    public void setFgSupportP2P_2(int fgSupportP2P_2) {
        LogHelper.d("",UID+"  版本   fgSupportP2P_2:"+fgSupportP2P_2);
        this.fgSupportP2P_2 = fgSupportP2P_2;
    }
    private int haichDeviceStatus;   //P2P版本1到7的设备上报值与设置值取反
    public int getHaichDeviceStatus() {
        LogHelper.d("",UID+"  布撤防     getHaichDeviceStatus:"+haichDeviceStatus+" this.getP2pVersion()："+this.getP2pVersion());
        return haichDeviceStatus;
    }

    public void setHaichDeviceStatus(int haichDeviceStatus) {
        LogHelper.d("",UID+"  布撤防     haichDeviceStatus:"+haichDeviceStatus+" this.getP2pVersion()："+this.getP2pVersion());
        // Inversion applies only for P2P versions 1 to 7. Version 0 and versions 8 and above store
        // the value unchanged, and values other than 0 or 1 always pass through. Example: at
        // version 5, input 1 stores 0, and the getter returns that stored 0 without inverting
        // back.
        if(this.getP2pVersion()<=7&&this.getP2pVersion()!=0){
            if(haichDeviceStatus==1){
                this.haichDeviceStatus=0;
            }else if(haichDeviceStatus==0){
                this.haichDeviceStatus=1;
            }else{
                this.haichDeviceStatus=haichDeviceStatus;
            }
        }else{
            this.haichDeviceStatus=haichDeviceStatus;
        }

    }

    /**
     * The low four bits set the alarm sound switch, summer-time enable, key encryption and
     * full-view install way; 0x0B sets bits 0, 1 and 3. The install way feeds getInstallmode when
     * its UI switches are off.
     */
    public void SetCapability75(byte b) {
        setBitAlarmSoundSwitch((byte) (b&(0x01)));
        setFgEnableSummerTime((byte) ((b>>1)&0x01));
        setFgEnableUserKeyEncrypt((byte) ((b>>2)&0x01));
        setFgFullViewDevInstallWay((byte) ((b>>3)&0x01));

    }

    /**
     * Bits 0 to 5 each map to one flag. The full-view and music bits are stored raw and later
     * filtered by their getters using model and app settings. Example: 0x22 sets only the
     * full-view and music flags.
     */
    public void SetCapability106(byte b) {
        setFgNoSupport720P(b&(0x01));
        setFgSupportFullView((b>>1)&0x01);
        setFgSupportSummerTime((b>>2)&0x01);
        setFgSupportXiaomiPush((b>>3)&0x01);
        setFgSupportSoundAlarm((b>>4)&0x01);
        setFgSupportMusicXMLY((b>>5)&0x01);
    }

    /**
     * Bits 0, 1, 2, 4, 5, 6 and 7 map to one flag each. Example: 0x60 sets fgSupportOssServer (bit
     * 5) and fgSupportWhiteLight (bit 6).
     */
    public void SetCapability107(byte b) {
        setFgNoSupportPtzFuncLevel(b&(0x01));
        setFgNoSupportPtzFuncVer((b>>1)&(0x01));
        setFgSupportAutoFocus((b>>2)&0x01);
        setFgSupportDbFpLock((b>>4)&0x01);
        setFgSupportOssServer((b>>5)&0x01);
        setFgSupportWhiteLight((b>>6)&0x01);
        setfgSupportDetectionPTZ((b>>7)&0x01);
        LogHelper.d(UID+" Capability107： "+(int)b+" setFgNoSupportPtzFuncLevel:"+fgNoSupportPtzFuncLevel+"   setFgNoSupportPtzFuncVer:"+fgNoSupportPtzFuncVer+"  fgSupportAutoFocus:"+fgSupportAutoFocus
                +"  fgSupportDbFpLock："+fgSupportDbFpLock+"  fgSupportOssServer："+fgSupportOssServer+ "  fgSupportWhiteLight："+fgSupportWhiteLight
                +"  fgSupportDetectionPTZ："+fgSupportDetectionPTZ);
    }

    /**
     * Splits the 32-bit capability word into one field per bit, except bits 18 and 19, which are
     * kept together as a value from 0 to 3. Bit 31 comes out through an arithmetic shift, but the
     * mask still yields 0 or 1. Example: 0x80001005 sets fgSupportPir, fgSupportMotor,
     * fgSupport1080p and fgIsCamera to 1.
     */
    public void SetCapability(int cap, int newAtrr) {
        setFgSupportPir(cap & 0x01);
        setFgSupportRF((cap >> 1) & 0x01);
        setFgSupportMotor((cap >> 2) & 0x01);
        setFgSupportAudioDuplex((cap >> 3) & 0x01);
        setFgSupportBt((cap >> 4) & 0x01);
        setFgIrLedUseArrayLed((cap >> 5) & 0x01);
        setFgUseAudioAmpSw((cap >> 6) & 0x01);
        setFgIrcutLineInverse((cap >> 7) & 0x01);
        setFgIrcutDrvUseAmp((cap >> 8) & 0x01);
        setFgIrcutDetectInverse((cap >> 9) & 0x01);
        setFgDsaCtrlMotor((cap >> 10) & 0x01);
        setfgNoGlobalDefense((cap >> 11) & 0x01);
        setFgSupport1080p((cap>>12)&0x01);//0 表示不支持1080P码流，1表示支持1080P码流
        setFgSupportAlarmSoundSwitch((cap >> 13) & 0x01);
        setFgSupportP2P_2((cap >> 14) & 0x01);
        setFgUseDsa((cap >> 16) & 0x01);
        setFgUartRecvEn((cap >> 17) & 0x01);
        // This two-bit field is read as a unit: cap 0x000C0000 gives 3.
        setFgUserSettingAr0130Type((cap >> 18) & 0x03);
        setFgCmosResetDirNormal((cap >> 20) & 0x01);
        setFgSupportZibeeMode((cap >> 21) & 0x01);
        setFgConnWifiUseNl80211((cap >> 22) & 0x01);
        setFgDefaultEncodeModeIsNTSC((cap >> 23) & 0x01);
        setFgSupportPreset((cap >> 24) & 0x01);
        setFgSupportUpg((cap >> 25) & 0x01);
        setFgSupportSetMotorTimer((cap >> 26) & 0x01);
        setFgSupportTimerRf((cap >> 27) & 0x01);
        setFgSupportAfsk((cap >> 28) & 0x01);
        setfgNoSupportAudioIn((cap >> 29) & 0x01);
        setFgIsCamera((cap >> 31) & 0x01);
        setgSupportUartBt((cap >> 15) & 0x01);
        setNewAtrr(newAtrr);
        Log.i("ddd",UID+"====fgSupportMotion="+fgSupportMotion+"==fgSupportMotor="+fgSupportMotor+"===fgSupportSpeaker="+fgSupportSpeaker
        +"   Capability："+ String.format("%x",cap));
        }

    public int getFgPlayFlashMusic() {
        return fgPlayFlashMusic;
    }

    public void setFgPlayFlashMusic(int fgPlayFlashMusic) {
        this.fgPlayFlashMusic = fgPlayFlashMusic;
        LogHelper.d("",UID+"    fgPlayFlashMusic:"+fgPlayFlashMusic);
    }

    int fgPlayFlashMusic;

    int fgPirAlarmMode1;

    public boolean getFgPirAlarmModeKaansky() {
        LogHelper.d(" fgPirAlarmMode1："+fgPirAlarmMode1);
        // True when bit 16 of SetCapability2 was set, or when the model is under five characters
        // and contains C32 or C31. A model like C31 therefore qualifies without the bit.
        return (fgPirAlarmMode1 ==1
        ||(jmodel.length()<5&&(jmodel.contains("C32")||jmodel.contains("C31"))));
    }

    public void setFgPirAlarmMode1(int fgPirAlarmMode1) {
        this.fgPirAlarmMode1 = fgPirAlarmMode1;
        LogHelper.d(" fgPirAlarmMode1："+fgPirAlarmMode1);
    }

    int fgForceRecordControl;

    public int getFgForceRecordControl() {
        return fgForceRecordControl;
    }

    public void setFgForceRecordControl(int fgForceRecordControl) {
        this.fgForceRecordControl = fgForceRecordControl;
        LogHelper.d(" setFgForceRecordControl ：fgForceRecordControl："+fgForceRecordControl);
    }
    int fgIpcDevCfgDingDong;

    public int getFgIpcDevCfgDingDong() {
        return fgIpcDevCfgDingDong;
    }

    public void setFgIpcDevCfgDingDong(int fgIpcDevCfgDingDong) {
        this.fgIpcDevCfgDingDong = fgIpcDevCfgDingDong;
        LogHelper.d(" setFgIpcDevCfgDingDong ：fgIpcDevCfgDingDong："+fgIpcDevCfgDingDong);
    }

    int fgCmosFlip90 ;

    public int getFgCmosFlip90() {
        return fgCmosFlip90;
    }

    public void setFgCmosFlip90(int fgCmosFlip90) {
        this.fgCmosFlip90 = fgCmosFlip90;
        LogHelper.d("",UID+"    setFgCmosFlip90:"+fgCmosFlip90);
    }

    public int getFgUse4GModule() {
        return fgUse4GModule;
    }

    public void setFgUse4GModule(int fgUse4GModule) {
        this.fgUse4GModule = fgUse4GModule;
        LogHelper.d("",UID+"    fgUse4GModule:"+fgUse4GModule);
    }

    int fgUse4GModule;

        /**
         * The low seven bits carry a time-zone table value from 0 to 127, and the higher bits are
         * single flags. Example: 0x10005 stores time-zone value 5 and sets fgPirAlarmMode1.
         */
        public void  SetCapability2(int capBitmap) {
            setFgTimeZoneTab(capBitmap&0x7f);
            setFgResetMotorHMirror((capBitmap>>7)&0x01);
            setFgResetMotorVMirror((capBitmap>>8)&0x01);
            setFgWiFiPowerControl((capBitmap>>9)&0x01);
            setFgSigLedOn((capBitmap>>10)&0x01);
            setFgIpcDevCfgDingDong((capBitmap>>12)&0x01);
            setFgForceRecordControl((capBitmap>>13)&0x01);
            setFgCmosFlip90((capBitmap>>14)&0x01);
            setFgUse4GModule((capBitmap>>15)&0x01);
            setFgPirAlarmMode1((capBitmap>>16)&0x01);
            setFgPlayFlashMusic((capBitmap>>17)&0x01);
    }

    public int getFgTimeZoneTab() {
        return fgTimeZoneTab;
    }


    public void setFgTimeZoneTab(int fgTimeZoneTab) {
        this.fgTimeZoneTab = fgTimeZoneTab;
    }


    public int getFgResetMotorHMirror() {
        return fgResetMotorHMirror;
    }


    public void setFgResetMotorHMirror(int fgResetMotorHMirror) {
        this.fgResetMotorHMirror = fgResetMotorHMirror;
    }


    public int getFgResetMotorVMirror() {
        return fgResetMotorVMirror;
    }


    public void setFgResetMotorVMirror(int fgResetMotorVMirror) {
        this.fgResetMotorVMirror = fgResetMotorVMirror;
    }


    public int getFgWiFiPowerControl() {
        return fgWiFiPowerControl;
    }


    public void setFgWiFiPowerControl(int fgWiFiPowerControl) {
        this.fgWiFiPowerControl = fgWiFiPowerControl;
    }


    public int getFgSigLedOn() {
        return fgSigLedOn;
    }


    public void setFgSigLedOn(int fgSigLedOn) {
        this.fgSigLedOn = fgSigLedOn;
    }

    int fgTimeZoneTab;			// 时区类型

    int fgResetMotorHMirror;	// 复位时电机是否需要做水平镜像

    int fgResetMotorVMirror;	// 复位时电机是否需要做垂直镜像

    int fgWiFiPowerControl;	// 是否有WiFi电源控制

    int fgSigLedOn;			// 是否有Sig灯


    public int getFgSupportAlarmSoundSwitch() {
        return fgSupportAlarmSoundSwitch;
    }


    public void setFgSupportAlarmSoundSwitch(int fgSupportMotor) {
        this.fgSupportAlarmSoundSwitch = fgSupportMotor;
    }

    @Override
    public void update(Observable observable, Object data) {
        // This is an unchecked cast, so data must be a List<DeviceInfo> or null. A list of
        // different size replaces the whole child list. A list of the same size is merged by
        // channel, renaming entries and copying state, so children whose channel is absent keep
        // their old values. Null or empty data clears the list.
        List<DeviceInfo> list = (List<DeviceInfo>) data;
        if (list != null && list.size() > 0) {
            if (nvrList.size() != list.size()) {
                nvrList.clear();
                setNvrList(list);
            } else {
                for (int j = 0; j < nvrList.size(); j++) {
                    for (int i = 0; i < list.size(); i++) {
                        // The inner loop stops at the first new entry with the same channel, so
                        // any later duplicates of that channel are ignored.
                        if (nvrList.get(j).getiChannel() == list.get(i).getiChannel()) {// 如果是同一个IPC，则更新状态
                            if (!nvrList.get(j).nickName.equals(list.get(i).nickName)) {// 名称不一样，则更新
                                nvrList.get(j).nickName = list.get(i).nickName;
                            }
                            // setiState only stores the value. The child's online flags follow
                            // once its getiState is called.
                            nvrList.get(j).setiState(list.get(i).getiState());
                            break;
                        }
                    }
                }
            }
        } else {
            nvrList.clear();
        }
        tempNvrList.clear();
    }

    /**
     * 设置单个子设备连接状态
     * @param channel
     * @param state
     */
    public void setChildDevConnectionState(int channel, int state) {
        // The first child with a matching channel gets the state. When nothing matches, the call
        // does nothing.
        DeviceInfo childDev = null;
        for (int i = 0; i < nvrList.size(); i++) {
            if (nvrList.get(i).getiChannel() == channel) {
                childDev = nvrList.get(i);
                childDev.setiState(state);
                break;
            }
        }
    }

    public String getIpcIp() {
        return ipcIp;
    }

    public void setIpcIp(String ipcIp) {
        this.ipcIp = ipcIp;
    }

    public DevIpInfo getDii() {
        return dii;
    }

    public void setDii(DevIpInfo dii) {
        this.dii = dii;
    }

    public int getVrmode() {
        // Returns the computed full-view flag rather than the vrmode field written by setVrmode.
        return getFgSupportFullView();
    }

    public void setVrmode(int vrmode) {
        this.vrmode = vrmode;
    }

    public int getInstallmode() {
        // When either UI switch is on, the stored installmode maps 0 and -1 to 4 and 1 to 2, and
        // other values pass through. Otherwise the value comes from bit 3 of capability 75.
        // Example: the default -1 with a switch on returns 4.
        return (UIFuntionUtil.showFindCamInstallMode()||UIFuntionUtil.isKeeperplus())?
                (installmode == 0|| installmode==-1)?4:installmode==1?2:installmode:fgFullViewDevInstallWay;
    }

    public void setInstallmode(int installmode) {
        this.installmode = installmode;
    }

    public int getP2pVersion() {
        return bP2pVersion;
    }

    public void setbP2pVersion(byte bP2pVersion) {
        LogHelper.d("",UID+"    bP2pVersion:"+(int)bP2pVersion);
        // Masking stores the byte as unsigned, so byte -2 (0xFE) becomes 254. Version checks such
        // as the one in getFgSupportMusicXMLY therefore see values from 0 to 255.
        this.bP2pVersion = 0xff&bP2pVersion;
    }

    public void setSnapshot(Bitmap snapshot) {
        // Null or recycled bitmaps are ignored, and the old snapshot is kept. Images wider than
        // 720 pixels are scaled by half on both sides with filtering, so 1280x720 becomes 640x360.
        // Narrower images go through createBitmap at full size.
        if (snapshot != null && !snapshot.isRecycled()) {
            Matrix m = new Matrix();
            if(snapshot.getWidth()>720){
                float wRate  =0.5f;
                m.postScale(wRate, wRate);  //长和宽放大缩小的比例
                this.snapshot = Bitmap.createBitmap(snapshot, 0, 0, snapshot.getWidth(), snapshot.getHeight(), m, true);
            }else{
                this.snapshot = Bitmap.createBitmap(snapshot, 0, 0, snapshot.getWidth(), snapshot.getHeight());
            }
            if(UIFuntionUtil.isKeeperplus()){
                this.snapshot = BitmapUtil.toRoundCorner(snapshot,dpUtils.px2dp(UbiaApplication.getInstance(),30.0f));
            }
        }
    }

    public Bitmap getSnapshot() {
        // When no usable cached bitmap exists, the fallback is the last snapshot file and then the
        // default drawable. A file hit returns at once, rounded when isKeeperplus is true.
        // Otherwise, for an NVR host in multichannel or NVR UI, or in grid view, the file is
        // reread on every call, with the default drawable returned and cached when the file is
        // missing. All other devices get the cached bitmap.
        int radius = dpUtils.px2dp(UbiaApplication.getInstance(),30.0f);
        if (snapshot == null || snapshot.isRecycled()) {
            LogHelper.d(" getSnapshot    snapshot == null || snapshot.isRecycled()   UID:"+UID);
            Bitmap faceBmp = FileUtils.getlastsnap(this);
            if (faceBmp != null) {
                snapshot = faceBmp;
                if(UIFuntionUtil.isKeeperplus()){
                    snapshot = BitmapUtil.toRoundCorner(faceBmp,radius);
                    return snapshot;
                }
                return snapshot;
            }else{
                snapshot = BitmapFactory.decodeResource(UbiaApplication.getInstance().getResources(), R.drawable.home_pics_defualt);
            }
        }
        Bitmap mBitmap = null;
        if ((UbiaApplication.ISMULTICHANNELMODEOPEN||UIFuntionUtil.showNVRUI())&&isNvrHost
                || UIFuntionUtil.showGridViewCamera()) {
            LogHelper.d(" getSnapshot  snapshot UbiaApplication.ISMULTICHANNELMODEOPEN || UIFuntionUtil.showNVRUI():");
            mBitmap = FileUtils.getlastsnap(this);
            if(mBitmap==null){
                snapshot = BitmapFactory.decodeResource(UbiaApplication.getInstance().getResources(), R.drawable.home_pics_defualt);
                return snapshot;
            }else{
                return mBitmap;
            }
        }
        else {
            return snapshot;
        }
    }

    public int getFgNoSupportPtzFuncVer() {
        return fgNoSupportPtzFuncVer;
    }

    public void setFgNoSupportPtzFuncVer(int fgNoSupportPtzFuncVer) {
        this.fgNoSupportPtzFuncVer = fgNoSupportPtzFuncVer;
    }

    public int getFgNoSupportPtzFuncLevel() {
        return fgNoSupportPtzFuncLevel;
    }

    public void setFgNoSupportPtzFuncLevel(int fgNoSupportPtzFuncLevel) {
        this.fgNoSupportPtzFuncLevel = fgNoSupportPtzFuncLevel;
    }

    public int getFgCfgPtzcruise() {
        return fgCfgPtzcruise;
    }

    public void setFgCfgPtzcruise(int fgCfgPtzcruise) {
        this.fgCfgPtzcruise = fgCfgPtzcruise;
    }

    public int getFgPtzCuriseEnable() {
        return fgPtzCuriseEnable;
    }

    public void setFgPtzCuriseEnable(int fgPtzCuriseEnable) {
        this.fgPtzCuriseEnable = fgPtzCuriseEnable;
    }

    int fgNoSupportPtzFuncVer;    //ptz 新命令行定义
    int fgNoSupportPtzFuncLevel;   //ptz 转速设置控制
    public void pritftoString() {
        if (LogHelper.isLog)
            LogHelper.tipOutPut(getClass().getSimpleName(), "NVR respon Get iChannel = " + iChannel + " , deviceName = " + nickName + " , iState = " + iState);
    }

    public void setSettingParam(String modle, String vender, int version, int total,int free, int videoformat, int videoquality, int videoflips, int envmode, int motionsensitivity,
                                int alarmmode, int recordmode, int audiomode, int pirsetting, int irsetting, int speakervolume, int micvolume, int xstep_total,
                                int xstep_pos, int ystep_total, int ystep_pos, int zoomsetting, int gmtdiff, int osdenable, int motionenableswitch,
                                int md_period, int md_mode, byte[] preset,String dwUbootVer,
                                String dwEnvVer,String dwKernelVer,String dwRootfsVer,String sAppVer,int fgSupportWatchPreset,int sbitSummerTimeSwitch) {
        LogHelper.d("jmodel:"+modle+"    jvendor:"+vender);

        // A model saved in preferences and longer than two characters takes priority over the
        // reported modle. Several arguments land in differently named fields: videoformat in
        // valid, audiomode in audioCodec and md_period in ir_led_mode.
        String typeConfig = PreferenceUtil.getInstance().getString("DEVICE_MODE_STR" + UID);
        if (!typeConfig.isEmpty() && typeConfig.length() > 2) {
            this.jmodel = typeConfig;
        }else{
            this.jmodel = modle;
        }
        this.jvendor = vender;
        this.version = version;
        this.sdTotal = total;
        this.sdFree = free;
        this.valid = videoformat;
        this.videoquality = videoquality;
        this.videoflips = videoflips;
        this.envmode = envmode;
        this.motionsensitivity = motionsensitivity;
        this.alarmmode = alarmmode;
        this.recordmode = recordmode;
        this.audioCodec = audiomode;
        this.pirsetting = pirsetting;
        this.irsetting = irsetting;
        this.speakervolume = speakervolume;
        this.micvolume = micvolume;
        this.Xstep_total = xstep_total;
        this.Xstep_pos = xstep_pos;
        this.Ystep_total = ystep_total;
        this.Ystep_pos = ystep_pos;
        this.zoomsetting = zoomsetting;
        this.nGMTDiff = gmtdiff;
        this.osdEnable = osdenable;
        this.MotionEnableSwitch = motionenableswitch;
        this.ir_led_mode = md_period;
        this.preset = preset;
        this.dwUbootVer= dwUbootVer;
        this.dwEnvVer= dwEnvVer;
        this.dwKernelVer= dwKernelVer;
        this.dwRootfsVer= dwRootfsVer;
        this.sAppVer= sAppVer;
        // Marks that a full settings reply has been applied at least once. Nothing in this class
        // resets it.
        isNewSettingParams = true;
        this.fgSupportWatchPreset = fgSupportWatchPreset;
        this.bitSummerTimeSwitch = sbitSummerTimeSwitch;

    }
    public int bitSummerTimeSwitch;
    public String tvCameraStateText;
    public byte getFgEnableSummerTime() {
        return fgEnableSummerTime;
    }

    public void setFgEnableSummerTime(byte fgEnableSummerTime) {
        this.fgEnableSummerTime = fgEnableSummerTime;
    }

    public byte getFgEnableUserKeyEncrypt() {
        return fgEnableUserKeyEncrypt;
    }

    public void setFgEnableUserKeyEncrypt(byte fgEnableUserKeyEncrypt) {
        this.fgEnableUserKeyEncrypt = fgEnableUserKeyEncrypt;
    }

    public void setFgFullViewDevInstallWay(byte fgFullViewDevInstallWay) {
        this.fgFullViewDevInstallWay = fgFullViewDevInstallWay;
    }

    int fgFullViewDevInstallWay;//有（值为1）无（值为0）
    byte fgEnableSummerTime;//使能（值为1）关闭（值为0） 夏令时
    byte fgEnableUserKeyEncrypt;//有（值为1）无（值为0）

    public byte getBitAlarmSoundSwitch() {
        return bitAlarmSoundSwitch;
    }

    public void setBitAlarmSoundSwitch(byte bitAlarmSoundSwitch) {
        this.bitAlarmSoundSwitch = bitAlarmSoundSwitch;
    }

    public int getIsSupportTimeZone() {
        return nIsSupportTimeZone;
    }

    private int nIsSupportTimeZone = 0;

    public boolean isPTZ() {
        return isPTZ;
    }

    public void setPTZ(boolean PTZ) {
        isPTZ = PTZ;
    }

    public boolean isIR() {
        return isIR;
    }

    public void setIR(boolean IR) {
        isIR = IR;
    }

    public boolean isPIR() {
        return isPIR;
    }

    public void setPIR(boolean PIR) {
        isPIR = PIR;
    }

    public boolean isZOOM() {
        return isZOOM;
    }

    public void setZOOM(boolean ZOOM) {
        isZOOM = ZOOM;
    }

    public boolean isSMARTHOME() {
        return isSMARTHOME;
    }

    public void setSMARTHOME(boolean SMARTHOME) {
        isSMARTHOME = SMARTHOME;
    }

    public boolean isPRESET() {
        return isPRESET;
    }

    public void setPRESET(boolean PRESET) {
        isPRESET = PRESET;
    }

    public boolean isXY() {
        return false;
    }

    public void setXY(boolean XY) {
        isXY = XY;
    }

    public boolean isLINKA() {
        return isLINKA;
    }

    public void setLINKA(boolean LINKA) {
        isLINKA = LINKA;
    }

    public boolean isLINKB() {
        return isLINKB;
    }

    public void setLINKB(boolean LINKB) {
        isLINKB = LINKB;
    }

    public boolean isDOWNLOADFILE() {
        return isDOWNLOADFILE;
    }

    public void setDOWNLOADFILE(boolean DOWNLOADFILE) {
        isDOWNLOADFILE = DOWNLOADFILE;
    }

    public void setFundata(int data) {
        LogHelper.v("ADVANCESETTINGS", "ADVANCESETTINGS data =" + data);
        // Only bits 0, 1, 2, 5, 6 and 9 are read, and the XY, LINKA, LINKB and download flags are
        // always cleared. Example: data 0x23 sets PTZ, PRESET and PIR.
        this.isPTZ = (data >> 0 & 1) == 1;
        this.isIR = (data >> 6 & 1) == 1;
        this.isPIR = (data >> 5 & 1) == 1;
        this.isZOOM = (data >> 2 & 1) == 1;
        this.isSMARTHOME = (data >> 9 & 1) == 1;
        this.isPRESET = (data >> 1 & 1) == 1;
        this.isXY = false;
        this.isLINKA = false;
        this.isLINKB = false;
        this.isDOWNLOADFILE = false;
    }

    public boolean isSelectedSendBroadcastDevice() {
        return isSelectedSendBroadcastDevice;
    }

    public void setSelectedSendBroadcastDevice(boolean selectedSendBroadcastDevice) {
        isSelectedSendBroadcastDevice = selectedSendBroadcastDevice;
    }

    public void setSleep() {
        // Marks the device offline like reSetConnect, but sets connect_count and LoginCount to 1
        // and connectionStatus to 12 instead of 0, -1 and -1. This leaves a sleeping device with
        // different counters from a reset one.
        Status = "";
        online = false;
        offline = true;
        lineing = false;
        connect_count = 1;
        connectionStatus = 12;
        LoginCount = 1;
    }

    public void reSetConnect() {
        // Clears the status text, marks the device offline and not connecting, and puts
        // connect_count at 0 and connectionStatus and LoginCount at -1.
        Status = "";
        online = false;
        offline = true;
        lineing = false;
        connect_count = 0;
        connectionStatus = -1;
        LoginCount = -1;
    }

}
