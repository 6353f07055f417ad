/*
 * Manages a do-not-disturb period for alarm push notifications. The on/off flag and the start and
 * end times are stored in PreferenceUtil. Each change is saved straight away and pushed to
 * MiPushClient through setAcceptXiaoMiPush. Times are "HH:mm" strings. They are edited in a dialog
 * with hour and minute pickers, and each selection is checked so the start time stays strictly
 * before the end time. The pickers do not wait for a confirm button: a selection that passes the
 * check is saved and applied immediately.
 */
package com.velbevo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylato.base.BaseActivity;
import com.sylato.util.LogHelper;
import com.sylato.util.PreferenceUtil;
import com.sylato.util.ToastUtils;
import com.sylato.widget.DatePiView;
import com.wise.brasalix.R;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class AlarmPushManagementActivity extends BaseActivity implements View.OnClickListener {
    private TextView title;
    private ImageView back;
    private RelativeLayout dont_disture_starttime_rlayout;
    private RelativeLayout dont_disture_endtime_rlayout;
    private ImageView dont_disture_iv;
    private TextView start_time_tv;
    private TextView end_time_tv;

    /**
     * This mirrors the "IS_NODISTRUB_CHECKED" preference; it is toggled in onClick and reloaded
     * from preferences in setAcceptXiaoMiPush.
     */
    private boolean isDontDisture;
    private boolean isStartTiem=true;
    /**
     * Both times use the fixed "HH:mm" form (default "00:00" start and "23:59" end), which the
     * substring parsing here and in setAcceptXiaoMiPush depends on.
     */
    private String startTime;
    private String endTime;
    /**
     * These lists feed the pickers: "00" to "23" for hours and "00" to "59" for minutes; a value's
     * list index equals its number.
     */
    private List<String> dataHours = new ArrayList<String>();
    private List<String> dataMin = new ArrayList<String>();
    /**
     * These hold the dialog's current hour and minute as two-digit strings; each picker combines
     * its new value with the other's stored value.
     */
    private String dialogHour;
    private String dialogMin;
    private int startHour;
    private int startMin;
    private int endHour;
    private int endMin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_push_management);
        initView();
        isDontDisture = PreferenceUtil.getInstance().getBoolean("IS_NODISTRUB_CHECKED", false);
        startTime = PreferenceUtil.getInstance().getString("IS_DONT_DISTURE_START_TIME", "00:00");
        endTime = PreferenceUtil.getInstance().getString("IS_DONT_DISTURE_END_TIME", "23:59");;
        // The start and end rows are hidden by the layout until do-not-disturb is found to be on.
        setImageBackground(dont_disture_iv, isDontDisture);
        if (isDontDisture) {
            dont_disture_starttime_rlayout.setVisibility(View.VISIBLE);
            dont_disture_endtime_rlayout.setVisibility(View.VISIBLE);
        }
        start_time_tv.setText(startTime);
        end_time_tv.setText(endTime);
        // A single 0–59 loop fills both lists, adding hours only while i < 24; values under 10 get
        // a leading "0" so every entry has two digits.
        for(int i=0;i<60;i++){
            if (i < 24) {
                dataHours.add(i < 10 ? "0" + i : i + "");
            }
            dataMin.add(i<10? "0"+i:i+"");
        }
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.SheZhi));
        title.setOnClickListener(this);
        back.setImageResource(R.drawable.selector_back_img);
        back.setVisibility(View.VISIBLE);
        findViewById(R.id.left_ll).setOnClickListener(this);

        findViewById(R.id.dont_disturb_rl).setOnClickListener(this);
        dont_disture_starttime_rlayout = (RelativeLayout) findViewById(R.id.dont_disture_starttime_rlayout);
        dont_disture_starttime_rlayout.setOnClickListener(this);
        dont_disture_endtime_rlayout = (RelativeLayout) findViewById(R.id.dont_disture_endtime_rlayout);
        dont_disture_endtime_rlayout.setOnClickListener(this);
        dont_disture_iv = (ImageView) findViewById(R.id.data_traffic_remind_iv);
        start_time_tv=(TextView)findViewById(R.id.dont_disture_starttime_tv);
        end_time_tv=(TextView)findViewById(R.id.dont_disture_endtime_tv);
    }

    private void setImageBackground(ImageView iamgeView, boolean isChecked) {
        if (isChecked) {
            iamgeView.setImageResource(R.drawable.setting_switch_on);
        } else {
            iamgeView.setImageResource(R.drawable.setting_switch_off);
        }
    }


    /**
     * The flag and times are re-read from preferences, so this reflects whatever was just saved;
     * turning off resumes pushes, and turning on sets an accept window.
     */
    public void setAcceptXiaoMiPush(){
        isDontDisture = PreferenceUtil.getInstance().getBoolean("IS_NODISTRUB_CHECKED", false);
        startTime = PreferenceUtil.getInstance().getString("IS_DONT_DISTURE_START_TIME", "00:00");
        endTime = PreferenceUtil.getInstance().getString("IS_DONT_DISTURE_END_TIME", "23:59");
        //设置小米推送免打扰
        if(!isDontDisture){
            MiPushClient.resumePush(getApplicationContext(),"");
        }else{
            //字符串转换小时和分钟
            String sHour=startTime.substring(0,2);
            startHour=getTime(sHour);
            endHour=getTime(endTime.substring(0,2));
            String sMin=startTime.substring(3,5);
            startMin=getTime(sMin);
            endMin=getTime(endTime.substring(3, 5));
            LogHelper.i("huhu", "startHour:"  + startHour + ";startMin:" + startMin + ";" + "sHour:" + sHour + ";" + "sMin:" + sMin + "endHour:" + endHour + ";endMin:" + endMin + ";" + "sHour:" + sHour + ";" + "sMin:" + sMin);
            // The end time is passed as the window start and the start time as the window end, so
            // pushes are accepted from the quiet period's end around to its start, outside the
            // quiet period.
            MiPushClient.setAcceptTime(getApplicationContext(),endHour,endMin,startHour,startMin,null);
        }
    }
    public int getTime(String sub){
        char s=sub.charAt(0);
        return s=='\0'?sub.indexOf(1):Integer.parseInt(sub);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_ll:
                finish();
                break;
            case R.id.dont_disturb_rl:
                // The flag flips before changeTrafficRemind, which saves it and applies it.
                isDontDisture = !isDontDisture;
                changeTrafficRemind();
                break;
            case R.id.dont_disture_starttime_rlayout:
                // Times can be edited only while do-not-disturb is on; otherwise a toast is shown
                // and no dialog opens.
                if(!isDontDisture){
                    ToastUtils.showShort(AlarmPushManagementActivity.this, R.string.QingXianKaiQiWuRaoMS);
                    break;
                }
                isStartTiem=true;
                showChangeTimeDialog();
                break;
            case R.id.dont_disture_endtime_rlayout:
                if(!isDontDisture){
                    ToastUtils.showShort(AlarmPushManagementActivity.this, R.string.QingXianKaiQiWuRaoMS);
                    break;
                }
                isStartTiem =false;
                showChangeTimeDialog();
                break;
            default:
                break;
        }
    }

    private void changeTrafficRemind() {
        // The flag is saved before setAcceptXiaoMiPush runs, because that method reads it back
        // from preferences.
        PreferenceUtil.getInstance().putBoolean("IS_NODISTRUB_CHECKED", isDontDisture);
        setImageBackground(dont_disture_iv, isDontDisture);
		if(isDontDisture){
			dont_disture_starttime_rlayout.setVisibility(View.VISIBLE);
			dont_disture_endtime_rlayout.setVisibility(View.VISIBLE);
			setAcceptXiaoMiPush();
		}else{
			dont_disture_starttime_rlayout.setVisibility(View.GONE);
			dont_disture_endtime_rlayout.setVisibility(View.GONE);
			MiPushClient.resumePush(getApplicationContext(),"");
		}
    }

    private void showChangeTimeDialog(){
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View c = dialog.getLayoutInflater().inflate(
                R.layout.dialog_dont_disture_time, null);
        dialog.setView(c);
        DatePiView hoursPicker=(DatePiView)c.findViewById(R.id.hours_pv);
        DatePiView minPicker=(DatePiView)c.findViewById(R.id.min_pv);
        TextView cancelView=(TextView)c.findViewById(R.id.name_change_cancel);
        TextView okView=(TextView)c.findViewById(R.id.name_change_ok);

        hoursPicker.setData(dataHours);
        minPicker.setData(dataMin);

        // The dialog starts from whichever time is being edited, split at the colon into the hour
        // and minute strings.
        if(isStartTiem){
            dialogHour=startTime.substring(0, startTime.indexOf(":"));
            dialogMin=startTime.substring(startTime.indexOf(":")+1);
        }else{
            dialogHour=endTime.substring(0, endTime.indexOf(":"));
            dialogMin=endTime.substring(endTime.indexOf(":")+1);
        }
        // Because each list index equals its value, the parsed number ("08" gives 8) selects the
        // matching entry.
        hoursPicker.setSelected(Integer.parseInt(dialogHour));
        minPicker.setSelected(Integer.parseInt(dialogMin));
        // Both buttons only close the dialog, because valid picks are already saved in the select
        // listeners.
        okView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        cancelView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Choosing an hour builds the new time from that hour and the current dialogMin, and
        // checks it before saving.
        hoursPicker.setOnSelectListener(new DatePiView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                if(isStartTiem){
                    // The start is rejected if its hour is after the end hour, or if the hours
                    // match and the end minute is less than or equal to dialogMin; for example,
                    // with end "23:59", picking 23 while dialogMin is "59" is refused.
                    if(stringToInt(endTime.substring(0, endTime.indexOf(":")))<stringToInt(text) ||
                            (stringToInt(endTime.substring(0, endTime.indexOf(":")))==stringToInt(text)&&stringToInt(endTime.substring(endTime.indexOf(":")+1))<=stringToInt(dialogMin))){
                        ToastUtils.showShort(AlarmPushManagementActivity.this, R.string.JieShuShiJianBuNengXYKSSJ);
                        return;
                    }
                    // An accepted time is saved, displayed and applied to the push client before
                    // dialogHour is updated.
                    startTime=text+":"+dialogMin;
                    PreferenceUtil.getInstance().putString("IS_DONT_DISTURE_START_TIME", startTime);
                    start_time_tv.setText(startTime);
                }else{
                    // The end edit uses the mirror check: the end must be strictly after the saved
                    // start.
                    if(stringToInt(startTime.substring(0, startTime.indexOf(":")))>stringToInt(text) ||
                            (stringToInt(startTime.substring(0, startTime.indexOf(":")))==stringToInt(text)&&stringToInt(startTime.substring(startTime.indexOf(":")+1))>=stringToInt(dialogMin))){
                        ToastUtils.showShort(AlarmPushManagementActivity.this, R.string.JieShuShiJianBuNengXYKSSJ);
                        return;
                    }
                    endTime=text+":"+dialogMin;
                    PreferenceUtil.getInstance().putString("IS_DONT_DISTURE_END_TIME", endTime);
                    end_time_tv.setText(endTime);
                }
                setAcceptXiaoMiPush();
                // dialogHour changes only after a pick passes the check, so a rejected hour does
                // not affect later minute picks.
                dialogHour=text;
            }
        });
        // Choosing a minute follows the same rules as the hour picker, using the current
        // dialogHour and the new minute.
        minPicker.setOnSelectListener(new DatePiView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                if(isStartTiem){
                    if(stringToInt(endTime.substring(0, endTime.indexOf(":")))<stringToInt(dialogHour) ||
                            (stringToInt(endTime.substring(0, endTime.indexOf(":")))==stringToInt(dialogHour)&&stringToInt(endTime.substring(endTime.indexOf(":")+1))<=stringToInt(text))){
                        ToastUtils.showShort(AlarmPushManagementActivity.this, R.string.JieShuShiJianBuNengXYKSSJ);
                        return;
                    }
                    startTime=dialogHour+":"+text;
                    PreferenceUtil.getInstance().putString("IS_DONT_DISTURE_START_TIME", startTime);
                    start_time_tv.setText(startTime);
                    setAcceptXiaoMiPush();
                }else{
                    if(stringToInt(startTime.substring(0, startTime.indexOf(":")))>stringToInt(dialogHour) ||
                            (stringToInt(startTime.substring(0, startTime.indexOf(":")))==stringToInt(dialogHour)&&stringToInt(startTime.substring(startTime.indexOf(":")+1))>=stringToInt(text))){
                        ToastUtils.showShort(AlarmPushManagementActivity.this, R.string.JieShuShiJianBuNengXYKSSJ);
                        return;
                    }
                    endTime=dialogHour+":"+text;
                    PreferenceUtil.getInstance().putString("IS_DONT_DISTURE_END_TIME", endTime);
                    end_time_tv.setText(endTime);
                    setAcceptXiaoMiPush();
                }
                // dialogMin is updated only when the minute passes the check; a rejected pick
                // returns first and leaves the previous minute in place.
                dialogMin=text;
            }
        });

        dialog.show();
    }

    /**
     * Parses the two-digit hour or minute fields, so "05" becomes 5 and the comparisons are
     * numeric rather than by text.
     */
    private int stringToInt(String str){
        return Integer.valueOf(str);
    }
}
