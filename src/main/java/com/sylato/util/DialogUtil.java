/*
 * Builds and shows the app's confirmation dialogs and a full-screen selection popup from one
 * shared instance, and passes the user's choice back through the callback interfaces declared near
 * the bottom. Each yes/no dialog inflates a layout, wires a cancel and a confirm button that
 * dismiss it and call cancel() or commit(), then shows it. The selection popup takes one of two
 * layouts depending on isDoorBellWorkMode and uid, which callers set beforehand on the same
 * instance. The popup is kept in the popupWindow field so hidePopupWindow and onKeyDown can close
 * it later. In doorbell mode the popup can open the PIR delay dialog, which reads a text view
 * captured while that popup was built.
 */
package com.sylato.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.sylato.BridgeService;
import com.sylato.UbiaApplication;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.NvrDiskInfo;
import com.sylato.bean.UpdateType;
import com.sylato.fragment.MainCameraFragment;
import com.wise.brasalix.R;

import java.lang.ref.WeakReference;

/**
 * All state lives in instance fields of the single object returned by getInstance, so a value set
 * by one caller, such as the doorbell mode or uid, stays in effect for every later caller until it
 * is changed.
 */
public class DialogUtil {

    // 单例模式init只执行一次
    static DialogUtil mDialogUtil;
    /**
     * Holds the most recently created selection popup, or whatever setPopupWindow stored;
     * hidePopupWindow and onKeyDown act on it, and it is not cleared after the popup is dismissed.
     */
    PopupWindow popupWindow = null;
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
            super.handleMessage(msg);
        }
    };
    /**
     * Captured from the doorbell layout each time showChosePiviewDialo runs in doorbell mode; no
     * code in this class writes their text, and showPirTimeDelayDialog parses the second one as
     * the current delay.
     */
    private TextView pir_change_timedelay_tv;
    private TextView pir_change_timedelay_tv2;
    /**
     * Refers to the context passed to the latest dialog method; each method reads it back at once
     * to build its Dialog.
     */
    private WeakReference<Context> weakReference;
    /**
     * Chooses which of the two popup layouts showChosePiviewDialo builds; it is set through
     * isDoorBellWorkMode(boolean).
     */
    private boolean isDoorBellWorkMode;
    /**
     * Device id used in doorbell mode to look up the DeviceInfo and request its battery state.
     */
    private String uid;

    /**
     * Creates the instance on the first call and returns the same one afterwards; the method
     * itself is synchronized, so concurrent first calls cannot create two.
     */
    public static synchronized DialogUtil getInstance() {
        if (mDialogUtil == null) {
            synchronized (DialogUtil.class) {
                if (mDialogUtil == null) {
                    mDialogUtil = new DialogUtil();
                }
            }
        }
        return mDialogUtil;
    }


    // 更换蓝牙Device模式:1-蓝牙模式 2-MP3模式 3-AUX模式
    public void showChangeModeDialog(Context context, int selectMode,
                                     final Dialogcallback callback) {

        weakReference = new WeakReference<Context>(context);
        final Dialog dialog = new Dialog(weakReference.get(),
                R.style.Theme_Transparent);
        LayoutInflater inflater = dialog.getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_bt_change_mode, null);
        // Only the two buttons close the dialog by touch; the back key still follows Dialog's
        // default cancel behaviour, which dismisses it without calling either callback.
        dialog.setCanceledOnTouchOutside(false);

        TextView tvChangeModeMessage = (TextView) v
                .findViewById(R.id.bt_change_mode_tv);
        TextView tvChangeModeCancel = (TextView) v
                .findViewById(R.id.bt_change_mode_cancel);
        TextView tvChangeModeComfirm = (TextView) v
                .findViewById(R.id.bt_change_mode_comfirm);

        // Registers a BridgeService listener whose every method is empty, so bridge events routed
        // to it while this dialog is in use produce no action from this class.
        BridgeService.setCallBack_GSetSystemParmCallbackResult(new BridgeService.CallBack_GSetSystemParmCallbackResult() {

            @Override
            public void CallBack_ProcessEventSensorReport(String did,
                                                          byte[] strPrestette, int iEventValue,
                                                          int iEventType, int iSn, int iChannel, int iPresetId,
                                                          int iParam1, int iParam2) {

            }

            @Override
            public void CallBack_Get_Updatefileinfo(String DID, UpdateType utDate) {

            }

            @Override
            public void callBack_PushEventData(String did, byte[] interfaceVersion,
                                               int PushStatus, int recordType, int mHour, int mMins, int mSec,
                                               int mYear, int mMonth, int mDay) {

            }

            @Override
            public void CallBack_CameraCapabilityInfo(String tver, String did,
                                                      String AESKey, int recordtype, int recordinterval, int sdinstalled,
                                                      int LDC, int wifiinstalled, int wifimode, int IF_I, int IF_P,
                                                      int IF_Prog, int cvbr, int fps, int soft_mcu, int mode,
                                                      int Bootmode, int h264only, int eq, int MinBitRate,
                                                      int MaxBitRate, int CanWrLogo, int CanSetLogo,
                                                      int LOGO_XSIZE, int LOGO_YSIZE, int iVideoResolutionMask,
                                                      int iVideoResVer, int iWifiPlugType, int reserved1,
                                                      int reserved2) {

            }

            @Override
            public void CallBackGetWIFIList(String did, byte[] ut, int WIFICount) {

            }

            @Override
            public void CallBack_GetRecordTimeWeekResult(String did,
                                                         byte[] byRecordTimeWeekBuff, int iBuffLen) {

            }

            @Override
            public void CallBackCameraAdvanceInfo(String did, String tver,
                                                  String AESKey, int recordtype, int recordinterval,
                                                  int sdinstalled, int LDC, int wifiinstalled, int wifimode,
                                                  int IF_I, int IF_P, int IF_Prog, int cvbr, int fps,
                                                  int soft_mcu, int mode, int Bootmode, int h264only,
                                                  int eq, int MinBitRate, int MaxBitRate, int CanWrLogo,
                                                  int CanSetLogo, int LOGO_XSIZE, int LOGO_YSIZE,
                                                  int iVideoResolutionMask, int iVideoResVer, int reserved1,
                                                  int reserved2, byte[] old, String mac, String cur_ver, String patch_ver, String externMark, String panorama_Mode, int myStreamType) {

            }

            @Override
            public void callBack433Data(String did, byte[] data433,
                                        int delay_time, int type, int rfdatamode, int rfid, int sn,
                                        int yy, int mm) {

            }

            @Override
            public void CallBack_SetMICParamCallback(String did, int paramType,
                                                     int result) {

            }

            @Override
            public void CallBack_SetSpeakParamCallback(String did, int paramType,
                                                       int result) {

            }

            @Override
            public void CallBack_SetTimeZoneParamCallback(String did,
                                                          int paramType, int result) {

            }

            @Override
            public void CallBack_SetIRParamCallback(String did, int paramType,
                                                    int result) {

            }

            @Override
            public void CallBack_SetIRLedParamCallback(String did, int paramType,
                                                       int result) {

            }

            @Override
            public void CallBack_SetPIRParamCallback(String did, int paramType,
                                                     int result) {

            }

            @Override
            public void CallBack_SetMotiondetectParamCallback(String did,
                                                              int paramType, int result) {

            }

            @Override
            public void CallBack_SetAlarmModeParamCallback(String did,
                                                           int paramType, int result) {

            }

            @Override
            public void CallBack_SetRecordTypeParamCallback(String did,
                                                            int paramType, int result) {

            }

            @Override
            public void CallBack_SetVideoModeParamCallback(String did,
                                                           int paramType, int result) {

            }

            @Override
            public void CallBack_SetEnvironmentModeParamCallback(String did,
                                                                 int paramType, int result) {

            }

            @Override
            public void CallBack_SetOSDItemParamCallback(String did,
                                                         int paramType, int result) {

            }

            @Override
            public void CallBack_SetNewPasswordParamCallback(String did,
                                                             int paramType, int result) {

            }


            @Override
            public void CallBack_SetWifiParamCallback(String did, int wifiType,
                                                      int result) {

            }

            @Override
            public void CallBack_SetFormatSDParamCallback(String did,
                                                          int paramType, int result) {

            }

            @Override
            public void getWifiState(String did, int getWifiStatus, int iPreState) {

            }

            @Override
            public void getNvrDeviceInfoCallback(String did,
                                                 String NVRVer, String HardVer,
                                                 String nvrType, String NvrSoftPatchVer,
                                                 String sWifiName, String sWifiPassWord, byte[] HardWareVersion) {

            }

            @Override
            public void callBackIpcAllConfiguration(boolean isPass) {

            }

            @Override
            public void CallBack_SetSensorAddPreset(boolean success) {

            }

            @Override
            public void CallBack_DelSensorToPreset(boolean success) {

            }

            @Override
            public void callBackGetNvrDiskInfo(NvrDiskInfo mNvrDiskInfo) {

            }
        });
        // Picks the prompt for the target mode, 1, 2 or 3; any other value leaves the message text
        // as the layout defines it.
        switch (selectMode) {
            case 1:
                tvChangeModeMessage.setText(context
                        .getString(R.string.ShiFouQieHuanDaoLanYMS));
                break;
            case 2:
                tvChangeModeMessage.setText(context
                        .getString(R.string.ShiFouQieHuanDaoMP3MS));
                break;
            case 3:
                tvChangeModeMessage.setText(context
                        .getString(R.string.ShiFouQieHuanDaoAUXMS));
                break;
        }

        tvChangeModeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses first and then notifies, so cancel() runs with the dialog
                // already closed.
                dialog.dismiss();
                if (callback != null) {
                    callback.cancel();
                }
            }
        });

        tvChangeModeComfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm notifies before dismissing, so commit() runs while the dialog is still
                // on screen.
                if (callback != null) {
                    callback.commit();
                }
                dialog.dismiss();
            }
        });

        // Content is set only after all listeners are wired, and then the dialog is shown; each
        // call creates a new dialog, so two calls in a row stack two dialogs.
        dialog.setContentView(v);
        dialog.show();

    }

    // 删除
    public void showDelDialog(Context context, String title, String txt,
                              final Dialogcallback callback) {
        weakReference = new WeakReference<Context>(context);
        final Dialog dialog = new Dialog(weakReference.get(),
                R.style.Theme_Transparent);
        LayoutInflater inflater = dialog.getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_device_del, null);
        dialog.setCanceledOnTouchOutside(false);

        TextView content = (TextView) v
                .findViewById(R.id.comfirm_del_device_content);
        TextView content2 = (TextView) v
                .findViewById(R.id.comfirm_del_device_content2);
        TextView content3 = (TextView) v
                .findViewById(R.id.comfirm_del_device_content3);
        TextView tvCancel = (TextView) v
                .findViewById(R.id.comfirm_del_device_cancel);
        TextView tvPrower = (TextView) v
                .findViewById(R.id.comfirm_del_device_comfirm);
        // Of the three content views only the third is shown, and it carries the caller's txt.
        content.setVisibility(View.GONE);
        content2.setVisibility(View.GONE);
        content3.setVisibility(View.VISIBLE);
        TextView text_title = (TextView) v.findViewById(R.id.text_title);
        // Concatenating with an empty string turns a null title into the text "null", so the check
        // below hides the title view for both a null and an empty title.
        text_title.setText("" + title);
        if (title == null || title.isEmpty()) {
            text_title.setText("" + title);
            text_title.setVisibility(View.GONE);
        }
        // A null txt is likewise displayed as the text "null".
        content3.setText("" + txt);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.cancel();
                }
            }
        });

        tvPrower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.commit();
                }
                dialog.dismiss();
            }
        });

        dialog.setContentView(v);
        dialog.show();
    }


    /**
     *    这里添加了取消确定出现的间隔 .
     * @param context
     * @param title
     * @param txt
     * @param callback
     */
    public void showComfirmAndCancelDelDialog(Context context, String title, String txt,
                                              final Dialogcallback callback) {
        weakReference = new WeakReference<Context>(context);
        final Dialog dialog = new Dialog(weakReference.get(),
                R.style.Theme_Transparent);
        LayoutInflater inflater = dialog.getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_device_del, null);
        dialog.setCanceledOnTouchOutside(false);

        TextView content = (TextView) v
                .findViewById(R.id.comfirm_del_device_content);
        TextView content2 = (TextView) v
                .findViewById(R.id.comfirm_del_device_content2);
        TextView content3 = (TextView) v
                .findViewById(R.id.comfirm_del_device_content3);
        TextView tvCancel = (TextView) v
                .findViewById(R.id.comfirm_del_device_cancel);
        TextView tvPrower = (TextView) v
                .findViewById(R.id.comfirm_del_device_comfirm);
        content.setVisibility(View.GONE);
        content2.setVisibility(View.GONE);
        content3.setVisibility(View.VISIBLE);
        ImageView separator = (ImageView) v
                .findViewById(R.id.separator);
        // The separator and cancel button are forced visible here, whereas showDelDialog leaves
        // them as the layout declares them.
        separator.setVisibility(View.VISIBLE);
        tvCancel.setVisibility(View.VISIBLE);
        TextView text_title = (TextView) v.findViewById(R.id.text_title);
        text_title.setText("" + title);
        if (title == null || title.isEmpty()) {
            text_title.setText("" + title);
            text_title.setVisibility(View.GONE);
        }
        content3.setText("" + txt);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.cancel();
                }
            }
        });

        tvPrower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.commit();
                }
                dialog.dismiss();
            }
        });

        dialog.setContentView(v);
        dialog.show();
    }

    // 仅确定的对话框 .
    public void showComfirmDelDialog(Context context, String title, String txt,
                                     final Dialogcallback callback) {
        weakReference = new WeakReference<Context>(context);
        final Dialog dialog = new Dialog(weakReference.get(),
                R.style.Theme_Transparent);
        LayoutInflater inflater = dialog.getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_device_del, null);
        dialog.setCanceledOnTouchOutside(false);

        TextView content = (TextView) v
                .findViewById(R.id.comfirm_del_device_content);
        TextView content2 = (TextView) v
                .findViewById(R.id.comfirm_del_device_content2);
        TextView content3 = (TextView) v
                .findViewById(R.id.comfirm_del_device_content3);
        TextView tvCancel = (TextView) v
                .findViewById(R.id.comfirm_del_device_cancel);
        TextView tvPrower = (TextView) v
                .findViewById(R.id.comfirm_del_device_comfirm);
        content.setVisibility(View.GONE);
        content2.setVisibility(View.GONE);
        content3.setVisibility(View.VISIBLE);
        ImageView separator = (ImageView) v
                .findViewById(R.id.separator);
        // Hiding the cancel button and separator leaves confirm as the only button the user can
        // tap; cancelling with the back key still closes the dialog without calling either
        // callback.
        separator.setVisibility(View.GONE);
        tvCancel.setVisibility(View.GONE);
        TextView text_title = (TextView) v.findViewById(R.id.text_title);
        text_title.setText("" + title);
        content3.setText("" + txt);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.cancel();
                }
            }
        });

        tvPrower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.commit();
                }
                dialog.dismiss();
            }
        });

        dialog.setContentView(v);
        dialog.show();
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void setPopupWindow(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    public void hidePopupWindow() {
        // Does nothing when no popup has been created or set.
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    // 选择对话框 .
    public void showChosePiviewDialo(final Context mcontext, String[] choice, int sel, String title, final DialogChooseItemcallback mdialogcallback) {
        // menuView is filled by one of the two branches; both layouts must contain the back, title
        // and left_ll views looked up after the branch, or those lookups return null.
        View menuView = null;
        // Doorbell mode relies on uid having been set with setUid beforehand; mDeviceInfo is
        // looked up once here and reused by the delay row.
        if (isDoorBellWorkMode) {
            final DeviceInfo mDeviceInfo = MainCameraFragment.getexistDevice(uid);
            // Asks the device for its battery state; this method neither waits for nor uses a
            // reply.
            CPPPPIPCChannelManagement.getInstance().getDoorbellBattery(uid);
            menuView = LayoutInflater.from(mcontext).inflate(R.layout.dialog_doorbell_work_mode, null);

            RelativeLayout doorbell_saving_power_rel = (RelativeLayout) menuView.findViewById(R.id.doorbell_saving_power_rel);
            final ImageView doorbell_saving_power_img = (ImageView) menuView.findViewById(R.id.doorbell_saving_power_img);
            RelativeLayout doorbell_smart_rel = (RelativeLayout) menuView.findViewById(R.id.doorbell_smart_rel);
            final ImageView doorbell_smart_img = (ImageView) menuView.findViewById(R.id.doorbell_smart_img);
            RelativeLayout pir_change_timedelay_ll = (RelativeLayout) menuView.findViewById(R.id.pir_change_timedelay_ll);
            pir_change_timedelay_tv = (TextView) menuView.findViewById(R.id.pir_change_timedelay_tv);
            pir_change_timedelay_tv2 = (TextView) menuView.findViewById(R.id.pir_change_timedelay_tv2);


            doorbell_saving_power_rel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The rows report fixed indexes, 0 for this one and 1 for the next, rather
                    // than positions from choice; choice and sel are not used in this branch.
                    if (mdialogcallback != null) {
                        mdialogcallback.chooseItem(0);
                    }

                    // Moves the check mark to the tapped row after the callback has run, then
                    // closes the popup.
                    doorbell_saving_power_img.setVisibility(View.VISIBLE);
                    doorbell_smart_img.setVisibility(View.GONE);
                    // popupWindow here is the field, because the local of the same name is
                    // declared further down; the field is assigned before the popup is shown, so
                    // it already holds this popup when a row is tapped.
                    popupWindow.dismiss();
                }
            });
            doorbell_smart_rel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mdialogcallback != null) {
                        mdialogcallback.chooseItem(1);
                    }
                    doorbell_saving_power_img.setVisibility(View.GONE);
                    doorbell_smart_img.setVisibility(View.VISIBLE);
                    popupWindow.dismiss();
                }
            });
            // Opens the PIR delay dialog on top of the popup without closing it.
            pir_change_timedelay_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPirTimeDelayDialog(mcontext, mDeviceInfo);
                }
            });
        } else {
            menuView = LayoutInflater.from(mcontext).inflate(R.layout.popo_device_setting, null);
            // The adapter lists choice and marks index sel; a null choice gives an empty list.
            ListAdapter mAdapter = new ListAdapter();
            mAdapter.setData(choice, sel);

            ListView list = (ListView) menuView.findViewById(R.id.list);
            list.setAdapter(mAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Reports the tapped row's position, which indexes into choice.
                    if (mdialogcallback != null)
                        mdialogcallback.chooseItem(position);

                    popupWindow.dismiss();
                }
            });
        }
        // 创建一个PopupWindow
        // 参数1：contentView 指定PopupWindow的内容
        // 参数2：width 指定PopupWindow的width
        // 参数3：height 指定PopupWindow的height
        final PopupWindow popupWindow = new PopupWindow(menuView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        // Stored before showing, so hidePopupWindow, onKeyDown and the row listeners above all
        // reach this popup; the last constructor argument makes the window focusable, so it
        // receives key and touch input.
        this.popupWindow = popupWindow;
        // 设置PopupWindow的内容view
        popupWindow.setContentView(menuView);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        ImageView backView = (ImageView) menuView
                .findViewById(R.id.back);
        backView.setBackgroundResource(R.drawable.selector_back_img);
        backView.setVisibility(View.VISIBLE);
        TextView titleView = (TextView) menuView.findViewById(R.id.title);
        titleView.setText("" + title);

        // Both the back arrow and the left_ll area around it close the popup without calling the
        // callback.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });


        View left_ll = menuView.findViewById(R.id.left_ll);
        left_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // mcontext must be an Activity, since its window's decor view is the anchor; the full-size
        // popup is placed at the top with no offset.
        popupWindow.showAtLocation(((Activity) mcontext).getWindow().getDecorView(), Gravity.TOP, 0, 0);
    }

    /**
     * Supplies the rows of the plain selection list: one text per entry of choseString, with a
     * check image shown only on row sel.
     */
    class ListAdapter extends BaseAdapter {
        int sel;
        String choseString[];

        public void setData(String[] cho, int s) {
            choseString = cho;
            sel = s;
        }

        @Override
        public int getCount() {
            // A null array gives zero rows, so getItem and getView are not asked for positions in
            // it.
            return choseString == null ? 0 : choseString.length;
        }

        @Override
        public Object getItem(int position) {
            return choseString[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            timezoneViewHolder mViewHolder = null;
            // Rows are recycled: a new view is inflated and its two children are cached in a
            // holder tag only when convertView is null, and a reused view just gets its holder
            // back.
            if (convertView == null) {
                mViewHolder = new timezoneViewHolder();
                // Inflated with the application context rather than the popup's context.
                convertView = View.inflate(UbiaApplication.getInstance()
                        .getApplicationContext(), R.layout.select_setting_item,
                        null);
                mViewHolder.setting_item_tv = (TextView) convertView
                        .findViewById(R.id.setting_item_tv);
                mViewHolder.setting_item_iv = (ImageView) convertView
                        .findViewById(R.id.setting_item_iv);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (timezoneViewHolder) convertView.getTag();
            }
            String text = choseString[position];
            mViewHolder.setting_item_tv.setText("" + text);

            // The check mark is set on every bind, not only on creation, because a recycled row
            // may carry another row's visibility; with sel 2 only the third row shows it, and a
            // sel outside the list shows none.
            if (position == sel) {
                mViewHolder.setting_item_iv.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.setting_item_iv.setVisibility(View.GONE);
            }
            return convertView;
        }

        class timezoneViewHolder {
            TextView setting_item_tv;
            ImageView setting_item_iv;
        }
    }


    // 回调接口.
    public interface Dialogcallback {
        /**
         * Called when the confirm button is tapped, before the dialog is dismissed.
         */
        void commit();

        /**
         * Called when the cancel button is tapped, after the dialog is dismissed.
         */
        void cancel();
    }

    // 选择回调接口.
    public interface DialogChooseItemcallback {
        /**
         * Receives a list position from the plain popup, or 0 or 1 from the two doorbell mode
         * rows.
         */
        void chooseItem(int selectorNum);
    }

    // 选择时间
    public interface DialogChooseCloudSaveDateCallback {
        void chooseDate(String date);
    }

    /**
     * Shows five PIR delay choices of 30, 60, 300, 600 and 900 seconds, highlights the current
     * one, and on a tap stores the value in mDeviceInfo and sends it to the device.
     * showChosePiviewDialo must have run in doorbell mode so that pir_change_timedelay_tv2 is set,
     * and that view's text must be a whole number or parseInt throws NumberFormatException.
     */
    public void showPirTimeDelayDialog(Context mcontext, final DeviceInfo mDeviceInfo) {
        AlertDialog mAlertDialog = new AlertDialog.Builder(mcontext)
                .create();
        LayoutInflater mInflater = mAlertDialog.getLayoutInflater();
        View mView = mInflater.inflate(
                R.layout.item_ipc_setting_choose, null);
        mAlertDialog.setView(mView);
        TextView setting_title_tv = (TextView) mView
                .findViewById(R.id.setting_title_tv);
        TextView tv_options01 = (TextView) mView
                .findViewById(R.id.options01_tv);
        TextView tv_options02 = (TextView) mView
                .findViewById(R.id.options02_tv);
        TextView tv_options03 = (TextView) mView
                .findViewById(R.id.options03_tv);
        TextView tv_options04 = (TextView) mView
                .findViewById(R.id.options04_tv);
        TextView tv_options05 = (TextView) mView
                .findViewById(R.id.options05_tv);
        setting_title_tv.setText(mcontext
                .getString(R.string.HongWaiBaoJingShiYan));

        tv_options01.setText(mcontext.getString(R.string.s30));
        tv_options01.setVisibility(View.VISIBLE);

        tv_options02.setText(mcontext.getString(R.string.min1));
        tv_options02.setVisibility(View.VISIBLE);

        tv_options03.setText(mcontext.getString(R.string.min5));
        tv_options03.setVisibility(View.VISIBLE);

        tv_options04.setText(mcontext.getString(R.string.min10));
        tv_options04.setVisibility(View.VISIBLE);

        tv_options05.setText(mcontext.getString(R.string.min15));
        tv_options05.setVisibility(View.VISIBLE);

        // 当前延时（秒）高亮显示
        switch (Integer.parseInt(pir_change_timedelay_tv2.getText().toString().trim())) {
            // For example, the text "300" highlights the third option; a value other than the five
            // leaves every option in its default colour.
            case 30:
                tv_options01.setTextColor(mcontext.getResources().getColor(R.color.blue_light));
                break;
            case 60:
                tv_options02.setTextColor(mcontext.getResources().getColor(R.color.blue_light));
                break;
            case 300:
                tv_options03.setTextColor(mcontext.getResources().getColor(R.color.blue_light));
                break;
            case 600:
                tv_options04.setTextColor(mcontext.getResources().getColor(R.color.blue_light));
                break;
            case 900:
                tv_options05.setTextColor(mcontext.getResources().getColor(R.color.blue_light));
                break;

        }
        tv_options01.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each option writes its value to mPirDelayLever and sends it as a short, together
                // with the device's pirsetting and a constant 0; the dialog is dismissed after
                // sending, without waiting for a reply.
                mDeviceInfo.mPirDelayLever = 30;
                CPPPPIPCChannelManagement.getInstance().setPIRSensitiveLever(mDeviceInfo.UID,
                        mDeviceInfo.pirsetting, 0, (short) 30);
                mAlertDialog.dismiss();
            }
        });
        tv_options02.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDeviceInfo.mPirDelayLever = 60;
                CPPPPIPCChannelManagement.getInstance().setPIRSensitiveLever(mDeviceInfo.UID,
                        mDeviceInfo.pirsetting, 0, (short) 60);
                mAlertDialog.dismiss();


            }
        });
        tv_options03.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDeviceInfo.mPirDelayLever = 300;
                CPPPPIPCChannelManagement.getInstance().setPIRSensitiveLever(mDeviceInfo.UID,
                        mDeviceInfo.pirsetting, 0, (short) 300);
                mAlertDialog.dismiss();

            }
        });
        tv_options04.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDeviceInfo.mPirDelayLever = 600;
                CPPPPIPCChannelManagement.getInstance().setPIRSensitiveLever(mDeviceInfo.UID,
                        mDeviceInfo.pirsetting, 0, (short) 600);
                mAlertDialog.dismiss();


            }
        });
        tv_options05.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDeviceInfo.mPirDelayLever = 900;
                CPPPPIPCChannelManagement.getInstance().setPIRSensitiveLever(mDeviceInfo.UID,
                        mDeviceInfo.pirsetting, 0, (short) 900);
                mAlertDialog.dismiss();


            }
        });
        mAlertDialog.show();
    }

    /**
     * Meant to be fed key events: only the back key is handled, and only by dismissing the stored
     * popup; dialogs are not touched, and the field keeps its value.
     */
    public void onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Takes effect on the next showChosePiviewDialo call, since the branch is chosen there.
     */
    public void isDoorBellWorkMode(boolean isDoorBellWorkMode) {
        this.isDoorBellWorkMode = isDoorBellWorkMode;
    }

    /**
     * Read by showChosePiviewDialo in doorbell mode; it stays set on the shared instance for later
     * calls.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }
}
