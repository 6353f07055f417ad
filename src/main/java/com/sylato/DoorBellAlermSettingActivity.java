/*
 * Shows and edits per-device doorbell alert settings, reading and writing each value through the
 * PreferenceUtil singleton under keys that end with the device UID from the launching intent.
 * onCreate reads the UID first. initView then binds the views and shows the stored alert type and
 * sound, and afterwards the do-not-disturb flag and its start and end times are restored. Clicks
 * go through onClick, either to a do-not-disturb toggle or to one of three dialogs. Every choice
 * made in a dialog is written to preferences at once and copied into its summary label, so there
 * is no separate save step.
 */
package com.sylato;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylato.base.BaseActivity;
import com.sylato.util.PreferenceUtil;
import com.sylato.util.ToastUtils;
import com.sylato.widget.DatePiView;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 常量：PreferenceUtil.getInstance().getBoolean()  IS_NODISTRUB_CHECKED: 是否开启勿扰模式
 *      PreferenceUtil.getInstance().getString()   IS_DONT_DISTURE_START_TIME：勿扰模式开始时间
 *      PreferenceUtil.getInstance().getString()   IS_DONT_DISTURE_END_TIME:勿扰模式结束时间
 * Description：门铃告警设置界面
 */
public class DoorBellAlermSettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView dont_disture_iv;
    private RelativeLayout dont_disture_starttime_rlayout;
    private TextView dont_disture_starttime_tv;
    /**
     * Current do-not-disturb switch state; onClick flips it and changeTrafficRemind persists it.
     */
    private boolean isDontDisture;
    /**
     * Window bounds as "HH:mm" strings, defaulting to "00:00" and "23:59"; every parser in this
     * class splits them at the first colon, so each must contain one and both halves must parse as
     * integers.
     */
    private String startTime, endTime;
    private String mDevUID;
    private RelativeLayout doorbell_alerm_type_rel;//告警类型
    private TextView doorbell_alerm_type_tv;
    private RelativeLayout doorbell_alerm_voice_rel;//告警声音
    private TextView doorbell_alerm_voice_tv;
    /**
     * Stored alert type code: 1 or 2; initView rewrites any other value to 2.
     */
    private int chooseItem;
    /**
     * Stored sound code: 0, 1 or 2, matching the three options of the sound dialog in order.
     */
    private int chooseVoiceItem;
    private RelativeLayout dont_disturb_rl;//勿扰模式
    private int startHour, startMin, endHour, endMin;

    /**
     * Picker contents filled in onCreate: 24 hour labels "00".."23" and 60 minute labels
     * "00".."59", zero-padded so each label's list position equals its numeric value.
     */
    private List<String> dataHours = new ArrayList<>();
    private List<String> dataMin = new ArrayList<>();

    /**
     * Hour and minute parts split out of startTime and endTime when the time dialog opens.
     */
    private String mStartDialogHour, mStartDialogMin, mEndDialogHour, mEndDialogMin;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_doorbell_alerm_setting);
        // Must run before initView and the preference reads, because every key appends mDevUID; a
        // missing extra leaves it null, and the keys then end in "null".
        mDevUID = getIntent().getStringExtra("uid");
        initView();
        isDontDisture = PreferenceUtil.getInstance().getBoolean("IS_NODISTRUB_CHECKED" + mDevUID, false);
        startTime = PreferenceUtil.getInstance().getString("IS_DONT_DISTURE_START_TIME" + mDevUID, "00:00");//00:00
        endTime = PreferenceUtil.getInstance().getString("IS_DONT_DISTURE_END_TIME" + mDevUID, "23:59");//23:59

        // The switch image follows the stored flag, and the time row is made visible only when the
        // flag is on.
        setDoorBellImageBackground(dont_disture_iv, isDontDisture);
        if (isDontDisture) {
            dont_disture_starttime_rlayout.setVisibility(View.VISIBLE);
        }
        setDoorBellImageBackground(dont_disture_iv, isDontDisture);
        // Summary label has the form start-end, e.g. "00:00-23:59" with the defaults.
        dont_disture_starttime_tv.setText(startTime + "-" + endTime);

        // One pass fills both lists: i runs from 0 to 59, and hours take only i < 24; values under
        // 10 get a leading zero, so 7 becomes "07".
        for (int i = 0; i < 60; i++) {
            if (i < 24)
                dataHours.add(i < 10 ? "0" + i : "" + i);
            dataMin.add(i < 10 ? "0" + i : "" + i);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @SuppressLint("InflateParams")
    public void initView() {
        ImageView left = (ImageView) findViewById(R.id.back);
        left.setImageResource(R.drawable.selector_back_img);
        left.setVisibility(View.VISIBLE);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("" + getString(R.string.GaoJingSheZhi));
        // Tapping the header's left area closes the screen; every setting is already saved by
        // then.
        findViewById(R.id.left_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        doorbell_alerm_type_rel = (RelativeLayout) findViewById(R.id.doorbell_alerm_type_rel);
        doorbell_alerm_voice_rel = (RelativeLayout) findViewById(R.id.doorbell_alerm_voice_rel);
        dont_disturb_rl = (RelativeLayout) findViewById(R.id.dont_disturb_rl);
        dont_disture_starttime_rlayout = (RelativeLayout) findViewById(R.id.dont_disture_starttime_rlayout);
        dont_disture_iv = (ImageView) findViewById(R.id.data_traffic_remind_iv);
        dont_disture_starttime_tv = (TextView) findViewById(R.id.dont_disture_starttime_tv);


        // All four rows send their clicks to this activity's onClick, which dispatches on the view
        // id.
        doorbell_alerm_type_rel.setOnClickListener(this);
        doorbell_alerm_voice_rel.setOnClickListener(this);
        dont_disturb_rl.setOnClickListener(this);
        dont_disture_starttime_rlayout.setOnClickListener(this);

        chooseItem = PreferenceUtil.getInstance().getInt("MESSAGETYPE_CHECK" + mDevUID);
        chooseVoiceItem = PreferenceUtil.getInstance().getInt("MESSAGETYPE_VOICE" + mDevUID);
        doorbell_alerm_type_tv = (TextView) findViewById(R.id.doorbell_alerm_type_tv);
        doorbell_alerm_voice_tv = (TextView) findViewById(R.id.doorbell_alerm_voice_tv);

        // Types 1 and 2 have their own labels; any other value is written back as 2, so the label
        // and the later dialog highlight agree.
        if (chooseItem == 1) {
            doorbell_alerm_type_tv.setText(getString(R.string.TongZhiLanMoShi));
        } else if (chooseItem == 2) {
            doorbell_alerm_type_tv.setText(getString(R.string.XiTongShengYin));
        } else {
            PreferenceUtil.getInstance().putInt("MESSAGETYPE_CHECK" + mDevUID, 2);
            doorbell_alerm_type_tv.setText(getString(R.string.XiTongShengYin));
        }

        // Sound codes 0 and 2 have their own labels; any other value, including 1, shows
        // XiTongShengYin, but unlike the type code it is not written back.
        if (chooseVoiceItem == 0) {
            doorbell_alerm_voice_tv.setText(getString(R.string.DingDong));
        } else if (chooseVoiceItem == 2) {
            doorbell_alerm_voice_tv.setText(getString(R.string.JingYin));
        } else {
            doorbell_alerm_voice_tv.setText(getString(R.string.XiTongShengYin));
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.dont_disturb_rl:
                // Flip first, then changeTrafficRemind saves the new state and updates the switch
                // image and the time row.
                isDontDisture = !isDontDisture;
                changeTrafficRemind();
                break;

            // This row can be clicked only while shown; changeTrafficRemind hides it whenever the
            // switch is turned off.
            case R.id.dont_disture_starttime_rlayout:
                showChangeTimeDialog();
                break;
            case R.id.doorbell_alerm_type_rel:
                showAlarmTypeDialog();
                break;
            case R.id.doorbell_alerm_voice_rel:
                showAlarmTypeVoiceDialog();
                break;
            default:
                break;
        }

    }

    /**
     * 设置开关图片
     */
    private void setDoorBellImageBackground(ImageView iv, boolean value) {
        if (value) {
            iv.setImageResource(R.drawable.setting_switch_on);
        } else {
            iv.setImageResource(R.drawable.setting_switch_off);
        }
    }

    /**
     * 开关勿扰模式
     */
    private void changeTrafficRemind() {
        // The flag is saved before the UI changes, so the stored value and the switch image match
        // after a toggle.
        PreferenceUtil.getInstance().putBoolean("IS_NODISTRUB_CHECKED" + mDevUID, isDontDisture);
        setDoorBellImageBackground(dont_disture_iv, isDontDisture);
        if (isDontDisture) {
            dont_disture_starttime_rlayout.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the time row from the layout entirely instead of leaving an empty gap.
            dont_disture_starttime_rlayout.setVisibility(View.GONE);
        }
    }

    public int getTime(String time) {
        if (time.charAt(0) == 0)
            return time.indexOf(1);
        else
            return Integer.parseInt(time);
    }

    /**
     * 告警类型
     */
    public void showAlarmTypeDialog() {
        // A new dialog is built from the shared choice layout on every call; only the first two
        // option views are filled in here.
        AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
        View popupView = mAlertDialog.getLayoutInflater().inflate(R.layout.item_ipc_setting_choose, null);
        mAlertDialog.setView(popupView);
        TextView mTitleTv, mOption1Tv, mOption2Tv, mOption3Tv;
        mTitleTv = (TextView) popupView.findViewById(R.id.setting_title_tv);
        mOption1Tv = (TextView) popupView.findViewById(R.id.options01_tv);
        mOption2Tv = (TextView) popupView.findViewById(R.id.options02_tv);
        mOption3Tv = (TextView) popupView.findViewById(R.id.options03_tv);
        mTitleTv.setText(getString(R.string.LaiFangTiShiLeiXing));
        mOption1Tv.setText(getString(R.string.TongZhiLanMoShi));
        mOption1Tv.setVisibility(View.VISIBLE);
        mOption2Tv.setText(getString(R.string.XiTongShengYin));
        mOption2Tv.setVisibility(View.VISIBLE);
        // Re-read from preferences so the highlight matches the last saved choice; the current
        // option gets blue_light, and a code outside 1..2 highlights nothing.
        chooseItem = PreferenceUtil.getInstance().getInt("MESSAGETYPE_CHECK" + mDevUID);
        switch (chooseItem) {
            case 1:
                mOption1Tv.setTextColor(getResources().getColor(com.wise.brasalix.R.color.blue_light));
                break;
            case 2:
                mOption2Tv.setTextColor(getResources().getColor(com.wise.brasalix.R.color.blue_light));
                break;
            default:
                break;
        }

        // Each option saves its code, updates the summary label on the activity and closes the
        // dialog; the anonymous listeners can capture mAlertDialog because it is never reassigned.
        mOption1Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                PreferenceUtil.getInstance().putInt("MESSAGETYPE_CHECK" + mDevUID, 1);
                doorbell_alerm_type_tv.setText(getString(R.string.TongZhiLanMoShi));
                mAlertDialog.dismiss();
            }
        });

        mOption2Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                PreferenceUtil.getInstance().putInt("MESSAGETYPE_CHECK" + mDevUID, 2);
                doorbell_alerm_type_tv.setText(getString(R.string.XiTongShengYin));
                mAlertDialog.dismiss();
            }
        });

        mAlertDialog.show();
    }

    /**
     * 告警提示声音
     */
    public void showAlarmTypeVoiceDialog() {
        // Same pattern as showAlarmTypeDialog, but all three options are shown, with codes 0, 1
        // and 2 in option order.
        AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
        View popupView = mAlertDialog.getLayoutInflater().inflate(R.layout.item_ipc_setting_choose, null);
        mAlertDialog.setView(popupView);
        TextView mTitleTv, mOption1Tv, mOption2Tv, mOption3Tv;
        mTitleTv = (TextView) popupView.findViewById(R.id.setting_title_tv);
        mOption1Tv = (TextView) popupView.findViewById(R.id.options01_tv);
        mOption2Tv = (TextView) popupView.findViewById(R.id.options02_tv);
        mOption3Tv = (TextView) popupView.findViewById(R.id.options03_tv);
        mTitleTv.setText(getString(R.string.GaoJingTiShiLingSheng));
        mOption1Tv.setText(getString(R.string.DingDong));
        mOption1Tv.setVisibility(View.VISIBLE);
        mOption2Tv.setText(getString(R.string.XiTongShengYin));
        mOption2Tv.setVisibility(View.VISIBLE);
        mOption3Tv.setText(R.string.JingYin);
        mOption3Tv.setVisibility(View.VISIBLE);
        chooseVoiceItem = PreferenceUtil.getInstance().getInt("MESSAGETYPE_VOICE" + mDevUID);
        // Codes 0, 1 and 2 map to options 1, 2 and 3; for example, a stored 2 colors the third
        // option.
        switch (chooseVoiceItem) {
            case 0:
                mOption1Tv.setTextColor(getResources().getColor(com.wise.brasalix.R.color.blue_light));
                break;
            case 1:
                mOption2Tv.setTextColor(getResources().getColor(com.wise.brasalix.R.color.blue_light));
                break;
            case 2:
                mOption3Tv.setTextColor(getResources().getColor(com.wise.brasalix.R.color.blue_light));
                break;
            default:
                break;
        }

        mOption1Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                PreferenceUtil.getInstance().putInt("MESSAGETYPE_VOICE" + mDevUID, 0);
                doorbell_alerm_voice_tv.setText(getString(R.string.DingDong));
                mAlertDialog.dismiss();
            }
        });

        mOption2Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                PreferenceUtil.getInstance().putInt("MESSAGETYPE_VOICE" + mDevUID, 1);
                doorbell_alerm_voice_tv.setText(getString(R.string.XiTongShengYin));
                mAlertDialog.dismiss();
            }
        });

        mOption3Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                PreferenceUtil.getInstance().putInt("MESSAGETYPE_VOICE" + mDevUID, 2);
                doorbell_alerm_voice_tv.setText(getString(R.string.JingYin));
                mAlertDialog.dismiss();
            }
        });

        mAlertDialog.show();
    }

    /**
     * The Integer from valueOf is unboxed to int; a non-numeric string throws
     * NumberFormatException, so callers pass only picker labels or halves of the "HH:mm" strings.
     */
    private int stringToInt(String s) {
        return Integer.valueOf(s);
    }

    /**
     * 设置勿扰时间段
     */
    @SuppressLint("InflateParams")
    private void showChangeTimeDialog() {

        // Rebuilt with the transparent theme each time it opens; all four pickers share the
        // prebuilt hour and minute lists.
        AlertDialog dialog = new AlertDialog.Builder(DoorBellAlermSettingActivity.this, R.style.Theme_Transparent).create();
        View dialogView = dialog.getLayoutInflater()
                .inflate(R.layout.dialog_doorbell_time_pick, null);
        dialog.setView(dialogView);

        DatePiView pv_start_hours = (DatePiView) dialogView
                .findViewById(R.id.start_hours_pv);
        DatePiView pv_start_min = (DatePiView) dialogView
                .findViewById(R.id.start_min_pv);
        DatePiView pv_end_hours = (DatePiView) dialogView
                .findViewById(R.id.end_hours_pv);
        DatePiView pv_end_min = (DatePiView) dialogView
                .findViewById(R.id.end_min_pv);

        pv_start_hours.setData(dataHours);
        pv_start_min.setData(dataMin);
        pv_end_hours.setData(dataHours);
        pv_end_min.setData(dataMin);

        // Split at the first colon, so "08:15" gives hour "08" and minute "15".
        mStartDialogHour = startTime.substring(0, startTime.indexOf(":"));
        mStartDialogMin = startTime.substring(startTime.indexOf(":") + 1);
        mEndDialogHour = endTime.substring(0, endTime.indexOf(":"));
        mEndDialogMin = endTime.substring(endTime.indexOf(":") + 1);

        // Parsing turns "08" into 8, which is also the position of "08" in the list the picker
        // holds.
        pv_start_hours.setSelected(Integer.parseInt(mStartDialogHour));
        pv_start_min.setSelected(Integer.parseInt(mStartDialogMin));
        pv_end_hours.setSelected(Integer.parseInt(mEndDialogHour));
        pv_end_min.setSelected(Integer.parseInt(mEndDialogMin));

        // Each listener builds a candidate window from the new picker value plus the other three
        // current parts and converts both ends to seconds of the day (hour*3600 + minute*60). The
        // candidate is accepted only if the end is not earlier than the start, and equal times
        // pass. Example: with start "08:15" and end "09:00", picking start hour "09" gives 33300
        // against 32400, so a toast is shown.
        pv_start_hours.setOnSelectListener(new DatePiView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                int endTimes = stringToInt(endTime.substring(0, endTime.indexOf(":"))) * 3600
                        + stringToInt(endTime.substring(endTime.indexOf(":") + 1)) * 60;
                int startTimes = stringToInt(text) * 3600
                        + stringToInt(startTime.substring(startTime.indexOf(":") + 1)) * 60;

                // On rejection, startTime, the stored preference and the label all keep their old
                // values.
                if (endTimes < startTimes) {
                    ToastUtils.showShort(DoorBellAlermSettingActivity.this, R.string.JieShuShiJianBuNengXYKSSJ);
                } else {
                    // Only the hour part is replaced and startTime's minute is kept; the result is
                    // then saved and the label is refreshed.
                    startTime = text + ":" + startTime.substring(startTime.indexOf(":") + 1);
                    PreferenceUtil.getInstance().putString("IS_DONT_DISTURE_START_TIME" + mDevUID, startTime);
                    dont_disture_starttime_tv.setText(startTime + "-"
                            + endTime);
                    mStartDialogHour = text;
                }
            }
        });
        // Mirrors the start-hour check with the end hour swapped in. With start "10:30" and end
        // "12:00", picking "10" gives 36000 < 37800 and is refused, while picking "11" gives 39600
        // and stores "11:00".
        pv_end_hours.setOnSelectListener(new DatePiView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                int endTimes = stringToInt(text) * 3600
                        + stringToInt(endTime.substring(endTime.indexOf(":") + 1)) * 60;
                int startTimes = stringToInt(startTime.substring(0, startTime.indexOf(":"))) * 3600
                        + stringToInt(startTime.substring(startTime.indexOf(":") + 1)) * 60;

                if (endTimes < startTimes) {
                    ToastUtils.showShort(DoorBellAlermSettingActivity.this, R.string.JieShuShiJianBuNengXYKSSJ);
                } else {
                    endTime = text + ":" + endTime.substring(endTime.indexOf(":") + 1);
                    PreferenceUtil.getInstance().putString("IS_DONT_DISTURE_END_TIME" + mDevUID, endTime);
                    dont_disture_starttime_tv.setText(startTime + "-"
                            + endTime);
                    mEndDialogHour = text;
                }
            }
        });
        // The minute label keeps its zero padding, so the stored time stays in "HH:mm" form, e.g.
        // "08" + ":" + "05" gives "08:05".
        pv_start_min.setOnSelectListener(new DatePiView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                int endTimes = stringToInt(endTime.substring(0, endTime.indexOf(":"))) * 3600
                        + stringToInt(endTime.substring(endTime.indexOf(":") + 1)) * 60;
                int startTimes = stringToInt(startTime.substring(0, startTime.indexOf(":"))) * 3600
                        + stringToInt(text) * 60;


                if (endTimes < startTimes) {
                    ToastUtils.showShort(DoorBellAlermSettingActivity.this, R.string.JieShuShiJianBuNengXYKSSJ);
                } else {
                    startTime = startTime.substring(0, startTime.indexOf(":")) + ":" + text;
                    PreferenceUtil.getInstance().putString("IS_DONT_DISTURE_START_TIME" + mDevUID, startTime);
                    dont_disture_starttime_tv.setText(startTime + "-"
                            + endTime);
                    mStartDialogMin = text;
                }
            }
        });
        // Compares the current start with the current end hour plus the new minute; with start
        // "08:30" and end "08:45", picking "20" yields 30000 < 30600 and is refused.
        pv_end_min.setOnSelectListener(new DatePiView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                int endTimes = stringToInt(endTime.substring(0, endTime.indexOf(":"))) * 3600
                        + stringToInt(text) * 60;
                int startTimes = stringToInt(startTime.substring(0, startTime.indexOf(":"))) * 3600
                        + stringToInt(startTime.substring(startTime.indexOf(":") + 1)) * 60;

                if (endTimes < startTimes) {
                    ToastUtils.showShort(DoorBellAlermSettingActivity.this, R.string.JieShuShiJianBuNengXYKSSJ);
                } else {
                    endTime = endTime.substring(0, endTime.indexOf(":")) + ":" + text;
                    PreferenceUtil.getInstance().putString("IS_DONT_DISTURE_END_TIME" + mDevUID, endTime);
                    dont_disture_starttime_tv.setText(startTime + "-"
                            + endTime);
                    mEndDialogHour = text;
                }
            }
        });

        // Nothing is saved when the dialog closes, because each accepted picker change was already
        // written in its listener.
        dialog.show();


    }


}
