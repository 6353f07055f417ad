/*
 * Settings screen that toggles saving photos to the system, mobile-data traffic monitoring with a
 * megabyte threshold, the app language, and, on Keeperplus devices, a do-not-disturb window that
 * limits MiPush delivery. Each toggle handled in onClick flips a boolean field, mirrors it to
 * PreferenceUtil under a fixed key, and has setImageBackground repaint its on/off icon. onCreate
 * calls initView first so the views exist before stored values are applied; showKeeperplusUI runs
 * at the end of initView and fills the hour and minute lists only on that device type. The time
 * and traffic dialogs save each wheel selection as soon as it is made, so their OK and cancel
 * buttons only close them. A language choice passes through a confirmation dialog and then a
 * handler message that relaunches MainActivity and ends the process.
 */
package com.velbevo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylato.MainActivity;
import com.sylato.UbiaApplication;
import com.sylato.base.BaseActivity;
import com.sylato.bean.NetworkTraffic;
import com.sylato.util.DialogUtil;
import com.sylato.util.DialogUtil.Dialogcallback;
import com.sylato.util.LogHelper;
import com.sylato.util.PreferenceUtil;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.widget.DataTrafficePiView;
import com.sylato.widget.DatePiView;
import com.wise.brasalix.R;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own OnClickListener, so most rows share the single onClick switch below; the
 * language row and every option in the language dialog use anonymous listeners instead.
 */
@SuppressLint("HandlerLeak")
public class NetWorkTrafficManangerActivity extends BaseActivity implements OnClickListener {
    /**
     * Traffic warning threshold in megabytes, shown with an "M" suffix (20 shows as "20M"). It is
     * read in onCreate with default 1, and after a pick on the wheel it lies between 5 and 59.
     */
    private int dataMaxSize;
    private ImageView back;
    private TextView title;
    /**
     * The save-photo row and its icon may be missing from the layout, so initView and onClick
     * check them for null before use.
     */
    private RelativeLayout savephoto_tosystem_rl;
    private ImageView savephoto_tosystem_iv;
    private ImageView data_traffic_remind_iv;
    /**
     * Displays dataMaxSize followed by "M"; updated in onCreate and on every threshold wheel pick.
     */
    private TextView remind_interval_tv;
    /**
     * Entries for the threshold wheel, "05" to "59", built in onCreate; the entry at index i holds
     * the value i + 5.
     */
    private List<String> dataM = new ArrayList<String>();
    /**
     * Filled with "00" to "23" only on Keeperplus, so a wheel index equals the hour it shows.
     */
    private List<String> dataHours = new ArrayList<String>();// 时
    /**
     * Filled with "00" to "59" only on Keeperplus, so a wheel index equals the minute it shows.
     */
    private List<String> dataMin = new ArrayList<String>();// 分
    private boolean isSaveToSystem;// 是否保存到系统
    /**
     * Looked up only when the device is not Keeperplus.
     */
    private TextView combination_lock_tv;// 小锁锁的状态
    private boolean isOpenCombinationLock;// 是否开启小锁锁

    /**
     * Rows for the two ends of the quiet window, looked up only in showKeeperplusUI; they are made
     * visible while isDontDisture is true and hidden when it is turned off.
     */
    private RelativeLayout dont_disture_starttime_rlayout, dont_disture_endtime_rlayout;
    private RelativeLayout change_language_rl;
    private TextView end_time_tv, start_time_tv;
    private ImageView dont_disture_iv;
    private boolean isDontDisture;// 是否设置免打扰
    private boolean isOpenRemindInterval;// 是否打开流量监控
    /**
     * dialogHour and dialogMin track the two wheels while the time dialog is open. startTime and
     * endTime are "HH:MM" strings mirrored to preferences, with defaults "00:00" and "23:59".
     */
    private String dialogHour, dialogMin, startTime, endTime;
    private boolean isStartTiem = true;// 是开始时间还是结束时间，控制时间滚轮
    /**
     * Language dialog, kept in a field so the nested commit and cancel callbacks can reach it.
     */
    Dialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_traffic);
        // Must run before the preference values below are applied, because setImageBackground and
        // setText need the views that initView finds.
        initView();

        isSaveToSystem = PreferenceUtil.getInstance().getBoolean("IS_SAVETOSYSTEM", false);
        isOpenCombinationLock = PreferenceUtil.getInstance().getBoolean("IS_SET_COMBINATION_LOCK", false);
        isOpenRemindInterval = PreferenceUtil.getInstance().getBoolean("NETWORK_TRAFFIC_MONITORING", false);
        // The default of 1 stays in effect until the user picks a value on the threshold wheel.
        dataMaxSize = PreferenceUtil.getInstance().getInt("MOBLIE_TRAFFIC_MAXSIZE", 1);
        setImageBackground(data_traffic_remind_iv, isOpenRemindInterval);

        if (isOpenCombinationLock) {
            combination_lock_tv.setText(getString(R.string.YiSheZhi));
        }

        remind_interval_tv.setText(dataMaxSize + "M");
        // Builds 55 entries for the values 5 to 59, zero-padded below 10, so i = 5 gives "05" and
        // i = 42 gives "42". showPWDDialo depends on each entry's index being its value minus 5.
        for (int i = 5; i < 60; i++) {
            dataM.add(i < 10 ? ("0" + i) : ("" + i));
        }
    }

    /**
     * Finds the common views and attaches click handlers. Rows that depend on the device type or
     * on the language feature are looked up and wired only in the branch that allows them, so a
     * row's listener exists only when its views were found.
     */
    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.SheZhi));
        title.setOnClickListener(this);
        back.setImageResource(R.drawable.selector_back_img);
        back.setVisibility(View.VISIBLE);
        findViewById(R.id.left_ll).setOnClickListener(this);
        if (!UIFuntionUtil.isKeeperplus()) {// 除了kp这款设备，其他的全部显示 设置小锁
            combination_lock_tv = (TextView) findViewById(R.id.combination_lock_tv);
            findViewById(R.id.combination_lock_rl).setOnClickListener(this);
        }

        savephoto_tosystem_rl = (RelativeLayout) findViewById(R.id.savephoto_tosystem_rl);
        // Each optional save-photo view gets its listener only if the layout contains it.
        if (savephoto_tosystem_rl != null) {
            savephoto_tosystem_rl.setOnClickListener(this);
        }

        savephoto_tosystem_iv = (ImageView) findViewById(R.id.savephoto_tosystem_iv);
        if (savephoto_tosystem_iv != null) {
            isSaveToSystem = PreferenceUtil.getInstance().getBoolean("IS_SAVETOSYSTEM", false);
            savephoto_tosystem_iv.setOnClickListener(this);
            setImageBackground(savephoto_tosystem_iv, isSaveToSystem);
        }

        findViewById(R.id.data_traffic_remind_rl).setOnClickListener(this);
        findViewById(R.id.remind_interval_rl).setOnClickListener(this);
        data_traffic_remind_iv = (ImageView) findViewById(R.id.data_traffic_remind_iv);
        remind_interval_tv = (TextView) findViewById(R.id.remind_interval_tv);

        change_language_rl = (RelativeLayout) findViewById(R.id.change_language_rl);
        // The language row is shown and wired only when showChangeLan returns true; otherwise it
        // keeps the layout's visibility and has no listener.
        if (UIFuntionUtil.showChangeLan()) {
            change_language_rl.setVisibility(View.VISIBLE);
            change_language_rl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChooseDialog();
                }
            });
        }
        // Runs last so the Keeperplus-only rows are set up after the common ones.
        showKeeperplusUI();
    }

    // ---kp begin
    public void showKeeperplusUI() {
        // The do-not-disturb views are looked up only on Keeperplus. On other devices these fields
        // stay null and their rows get no click listeners, so the onClick cases that use them are
        // never reached.
        if (UIFuntionUtil.isKeeperplus()) {
            findViewById(R.id.dont_disturb_rl).setOnClickListener(this);
            dont_disture_starttime_rlayout = (RelativeLayout) findViewById(R.id.dont_disture_starttime_rlayout);
            dont_disture_starttime_rlayout.setOnClickListener(this);
            dont_disture_endtime_rlayout = (RelativeLayout) findViewById(R.id.dont_disture_endtime_rlayout);
            dont_disture_endtime_rlayout.setOnClickListener(this);

            dont_disture_iv = (ImageView) findViewById(R.id.msg_traffic_remind_iv);
            start_time_tv = (TextView) findViewById(R.id.dont_disture_starttime_tv);
            end_time_tv = (TextView) findViewById(R.id.dont_disture_endtime_tv);

            // Loads the saved quiet window. The time rows are shown only while the feature is on;
            // when it is off they keep the visibility set in the layout.
            isDontDisture = PreferenceUtil.getInstance().getBoolean("IS_NODISTRUB_CHECKED", false);
            startTime = PreferenceUtil.getInstance().getString("IS_DONT_DISTURE_START_TIME", "00:00");
            endTime = PreferenceUtil.getInstance().getString("IS_DONT_DISTURE_END_TIME", "23:59");
            setImageBackground(dont_disture_iv, isDontDisture);
            if (isDontDisture) {
                dont_disture_starttime_rlayout.setVisibility(View.VISIBLE);
                dont_disture_endtime_rlayout.setVisibility(View.VISIBLE);
            }
            start_time_tv.setText(startTime);
            end_time_tv.setText(endTime);
            // One loop fills both lists: hours for i below 24 ("00" to "23") and minutes for all
            // 60 values ("00" to "59"), zero-padded so that i = 7 gives "07".
            for (int i = 0; i < 60; i++) {
                if (i < 24) {
                    dataHours.add(i < 10 ? ("0" + i) : ("" + i));
                }
                dataMin.add(i < 10 ? ("0" + i) : ("" + i));
            }

        }

    }

    // ---kp end

    // 切换语言对话框
    private void showChooseDialog() {
        // Builds the language picker: a title and thirteen option rows, each made visible and
        // labeled from string resources. The row for the current language is tinted, and every row
        // is wired to confirm and store its language code.
        mAlertDialog = new Dialog(this, R.style.Theme_Transparent);
        View cameraOptionsView = mAlertDialog.getLayoutInflater().inflate(R.layout.item_ipc_setting_choose, null);
        mAlertDialog.setContentView(cameraOptionsView);
        TextView mTitle_tv = (TextView) cameraOptionsView.findViewById(R.id.setting_title_tv);
        TextView english_tv = (TextView) cameraOptionsView.findViewById(R.id.options01_tv);
        TextView other01_tv = (TextView) cameraOptionsView.findViewById(R.id.options02_tv);
        TextView other02_tv = (TextView) cameraOptionsView.findViewById(R.id.options03_tv);
        TextView other03_tv = (TextView) cameraOptionsView.findViewById(R.id.options04_tv);
        TextView other04_tv = (TextView) cameraOptionsView.findViewById(R.id.options05_tv);
        TextView other05_tv = (TextView) cameraOptionsView.findViewById(R.id.options06_tv);
        TextView other06_tv = (TextView) cameraOptionsView.findViewById(R.id.options07_tv);
        TextView other07_tv = (TextView) cameraOptionsView.findViewById(R.id.options08_tv);// 日文
        TextView other08_tv = (TextView) cameraOptionsView.findViewById(R.id.options09_tv);// 跟随系统
        TextView other09_tv = (TextView) cameraOptionsView.findViewById(R.id.options11_tv);// 葡萄牙
        TextView other10_tv = (TextView) cameraOptionsView.findViewById(R.id.options10_tv);// 俄罗斯

        TextView normal_cancel_tv = (TextView) cameraOptionsView.findViewById(R.id.options12_tv);// 韩语
        TextView other11_tv = (TextView) cameraOptionsView.findViewById(R.id.options13_tv);// 波兰语
        normal_cancel_tv.setVisibility(View.VISIBLE);
        normal_cancel_tv.setText("" + getString(R.string.HanYu));
        english_tv.setVisibility(View.VISIBLE);
        other01_tv.setVisibility(View.VISIBLE);
        other02_tv.setVisibility(View.VISIBLE);
        other03_tv.setVisibility(View.VISIBLE);
        other04_tv.setVisibility(View.VISIBLE);
        other05_tv.setVisibility(View.VISIBLE);
        other06_tv.setVisibility(View.VISIBLE);
        other07_tv.setVisibility(View.VISIBLE);
        other08_tv.setVisibility(View.VISIBLE);
        other10_tv.setVisibility(View.VISIBLE);
        other09_tv.setVisibility(View.VISIBLE);
        other11_tv.setVisibility(View.VISIBLE);
        mTitle_tv.setText("" + getString(R.string.QieHuanYuYan));
        english_tv.setText("" + getString(R.string.JianTiZhongWen));
        other01_tv.setText("" + getString(R.string.English));
        other02_tv.setText("" + getString(R.string.TiếngViệt));
        other03_tv.setText("" + getString(R.string.Italiano));
        other04_tv.setText("" + getString(R.string.Français));
        other05_tv.setText("" + getString(R.string.Deutsch));
        other06_tv.setText("" + getString(R.string.Español));
        other07_tv.setText("" + getString(R.string.RiBenYu));
        other08_tv.setText("" + getString(R.string.GenSuiXiTong));
        other10_tv.setText("" + getString(R.string.Русскийязык));
        other09_tv.setText("" + getString(R.string.PuTaoYa));
        other11_tv.setText("" + getString(R.string.BoLangYu));

        // getLanguageEnv supplies the active setting. The branches below compare it with values
        // such as "zh-CN", "English" or "pt-BR" and tint the matching row blue_light; any other
        // value leaves every row in its default color.
        String language = UbiaApplication.getLanguageEnv();
        if ("zh-CN".equals(language)) {
            english_tv.setTextColor(getResources().getColor(R.color.blue_light));
        } else if ("English".equals(language)) {
            other01_tv.setTextColor(getResources().getColor(R.color.blue_light));
        } else if ("pt".equals(language) || "pt-BR".equals(language) || "pt-PT".equals(language)) {
            other09_tv.setTextColor(getResources().getColor(R.color.blue_light));
        } else if ("vi".equals(language)) {
            other02_tv.setTextColor(getResources().getColor(R.color.blue_light));
        } else if ("Italy".equals(language)) {
            other03_tv.setTextColor(getResources().getColor(R.color.blue_light));
        } else if ("France".equals(language)) {
            other04_tv.setTextColor(getResources().getColor(R.color.blue_light));
        } else if ("de".equals(language)) {
            other05_tv.setTextColor(getResources().getColor(R.color.blue_light));
        } else if ("es".equals(language)) {
            other06_tv.setTextColor(getResources().getColor(R.color.blue_light));
        } else if ("Japan".equals(language)) {
            other07_tv.setTextColor(getResources().getColor(R.color.blue_light));
        } else if ("ru".equals(language)) {
            other10_tv.setTextColor(getResources().getColor(R.color.blue_light));
        } else if ("auto".equals(language)) {
            other08_tv.setTextColor(getResources().getColor(R.color.blue_light));
        } else if ("kr".equals(language)) {
            other08_tv.setTextColor(getResources().getColor(R.color.blue_light));
        } else if ("pl".equals(language)) {
            other11_tv.setTextColor(getResources().getColor(R.color.blue_light));
        }
        // Every option follows the same pattern: close the picker, open a confirmation dialog, and
        // on commit store a code under the "Language" key and send message 999 to restart; cancel
        // only closes. Here the code is Locale.SIMPLIFIED_CHINESE.getLanguage(), which is "zh".
        english_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker closes before the confirmation opens. The later dismiss calls in
                // commit and cancel act on the same dialog, which is no longer showing.
                mAlertDialog.dismiss();
                DialogUtil.getInstance().showDelDialog(NetWorkTrafficManangerActivity.this,
                        "" + getText(R.string.QieHuanYuYan),
                        "" + getText(R.string.QieHuanYuYanHouYingYJZQGHYYSFGH), new Dialogcallback() {
                            @Override
                            public void commit() {
                                PreferenceUtil.getInstance().putString("Language", Locale.SIMPLIFIED_CHINESE.getLanguage());
                                mAlertDialog.dismiss();
                                // The restart is posted to mUpdateHandler, so it runs as a
                                // separate main-thread message after this callback returns.
                                mUpdateHandler.sendEmptyMessage(999);
                            }

                            @Override
                            public void cancel() {
                                mAlertDialog.dismiss();
                            }
                        });
            }
        });
        other11_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                DialogUtil.getInstance().showDelDialog(NetWorkTrafficManangerActivity.this,
                        "" + getText(R.string.QieHuanYuYan),
                        "" + getText(R.string.QieHuanYuYanHouYingYJZQGHYYSFGH), new Dialogcallback() {
                            @Override
                            public void commit() {
                                // Stores the literal code "pl".
                                PreferenceUtil.getInstance().putString("Language", "pl");
                                mAlertDialog.dismiss();
                                mUpdateHandler.sendEmptyMessage(999);
                            }

                            @Override
                            public void cancel() {
                                mAlertDialog.dismiss();
                            }
                        });
            }
        });

        other09_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                DialogUtil.getInstance().showDelDialog(NetWorkTrafficManangerActivity.this,
                        "" + getText(R.string.QieHuanYuYan),
                        "" + getText(R.string.QieHuanYuYanHouYingYJZQGHYYSFGH), new Dialogcallback() {
                            @Override
                            public void commit() {
                                // Stores "pt". The highlight code above also treats "pt-BR" and
                                // "pt-PT" as this row.
                                PreferenceUtil.getInstance().putString("Language", "pt");
                                mAlertDialog.dismiss();
                                mUpdateHandler.sendEmptyMessage(999);
                            }

                            @Override
                            public void cancel() {
                                mAlertDialog.dismiss();
                            }
                        });
            }
        });
        other10_tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                DialogUtil.getInstance().showDelDialog(NetWorkTrafficManangerActivity.this,
                        "" + getText(R.string.QieHuanYuYan),
                        "" + getText(R.string.QieHuanYuYanHouYingYJZQGHYYSFGH), new Dialogcallback() {
                            @Override
                            public void commit() {
                                PreferenceUtil.getInstance().putString("Language", "ru");
                                mAlertDialog.dismiss();
                                mUpdateHandler.sendEmptyMessage(999);
                            }

                            @Override
                            public void cancel() {
                                mAlertDialog.dismiss();
                            }
                        });
            }
        });
        other08_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                DialogUtil.getInstance().showDelDialog(NetWorkTrafficManangerActivity.this,
                        "" + getText(R.string.QieHuanYuYan),
                        "" + getText(R.string.QieHuanYuYanHouYingYJZQGHYYSFGH), new Dialogcallback() {
                            @Override
                            public void commit() {
                                // Stores "auto", the value the highlight code maps to the
                                // follow-the-system row.
                                PreferenceUtil.getInstance().putString("Language", "auto");
                                mAlertDialog.dismiss();
                                mUpdateHandler.sendEmptyMessage(999);
                            }

                            @Override
                            public void cancel() {
                                mAlertDialog.dismiss();
                            }
                        });
            }
        });
        other01_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                DialogUtil.getInstance().showDelDialog(NetWorkTrafficManangerActivity.this,
                        "" + getText(R.string.QieHuanYuYan),
                        "" + getText(R.string.QieHuanYuYanHouYingYJZQGHYYSFGH), new Dialogcallback() {
                            @Override
                            public void commit() {
                                // Locale.ENGLISH.getLanguage() gives "en".
                                PreferenceUtil.getInstance().putString("Language", Locale.ENGLISH.getLanguage());
                                mAlertDialog.dismiss();
                                mUpdateHandler.sendEmptyMessage(999);
                            }

                            @Override
                            public void cancel() {
                                mAlertDialog.dismiss();
                            }
                        });
            }
        });
        other06_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                DialogUtil.getInstance().showDelDialog(NetWorkTrafficManangerActivity.this,
                        "" + getText(R.string.QieHuanYuYan),
                        "" + getText(R.string.QieHuanYuYanHouYingYJZQGHYYSFGH), new Dialogcallback() {
                            @Override
                            public void commit() {
                                // Stores the literal code "es".
                                PreferenceUtil.getInstance().putString("Language", "es");
                                mAlertDialog.dismiss();
                                mUpdateHandler.sendEmptyMessage(999);
                            }

                            @Override
                            public void cancel() {
                                mAlertDialog.dismiss();
                            }
                        });
            }
        });
        other05_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                DialogUtil.getInstance().showDelDialog(NetWorkTrafficManangerActivity.this,
                        "" + getText(R.string.QieHuanYuYan),
                        "" + getText(R.string.QieHuanYuYanHouYingYJZQGHYYSFGH), new Dialogcallback() {
                            @Override
                            public void commit() {
                                // Stores the literal code "de".
                                PreferenceUtil.getInstance().putString("Language", "de");
                                mAlertDialog.dismiss();
                                mUpdateHandler.sendEmptyMessage(999);
                            }

                            @Override
                            public void cancel() {
                                mAlertDialog.dismiss();
                            }
                        });
            }
        });
        other04_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                DialogUtil.getInstance().showDelDialog(NetWorkTrafficManangerActivity.this,
                        "" + getText(R.string.QieHuanYuYan),
                        "" + getText(R.string.QieHuanYuYanHouYingYJZQGHYYSFGH), new Dialogcallback() {
                            @Override
                            public void commit() {
                                // Locale.FRANCE.getLanguage() gives "fr".
                                PreferenceUtil.getInstance().putString("Language", Locale.FRANCE.getLanguage());
                                mAlertDialog.dismiss();
                                mUpdateHandler.sendEmptyMessage(999);
                            }

                            @Override
                            public void cancel() {
                                mAlertDialog.dismiss();
                            }
                        });
            }
        });
        other03_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                DialogUtil.getInstance().showDelDialog(NetWorkTrafficManangerActivity.this,
                        "" + getText(R.string.QieHuanYuYan),
                        "" + getText(R.string.QieHuanYuYanHouYingYJZQGHYYSFGH), new Dialogcallback() {
                            @Override
                            public void commit() {
                                // Locale.ITALY.getLanguage() gives "it".
                                PreferenceUtil.getInstance().putString("Language", Locale.ITALY.getLanguage());
                                mAlertDialog.dismiss();
                                mUpdateHandler.sendEmptyMessage(999);
                            }

                            @Override
                            public void cancel() {
                                mAlertDialog.dismiss();
                            }
                        });
            }
        });
        other02_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                DialogUtil.getInstance().showDelDialog(NetWorkTrafficManangerActivity.this,
                        "" + getText(R.string.QieHuanYuYan),
                        "" + getText(R.string.QieHuanYuYanHouYingYJZQGHYYSFGH), new Dialogcallback() {
                            @Override
                            public void commit() {
                                // Stores the literal code "vi".
                                PreferenceUtil.getInstance().putString("Language", "vi");
                                mAlertDialog.dismiss();
                                mUpdateHandler.sendEmptyMessage(999);
                            }

                            @Override
                            public void cancel() {
                                mAlertDialog.dismiss();
                            }
                        });
            }
        });
        other07_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                DialogUtil.getInstance().showDelDialog(NetWorkTrafficManangerActivity.this,
                        "" + getText(R.string.QieHuanYuYan),
                        "" + getText(R.string.QieHuanYuYanHouYingYJZQGHYYSFGH), new Dialogcallback() {
                            @Override
                            public void commit() {
                                // Locale.JAPAN.getLanguage() gives "ja".
                                PreferenceUtil.getInstance().putString("Language", Locale.JAPAN.getLanguage());
                                mAlertDialog.dismiss();
                                mUpdateHandler.sendEmptyMessage(999);
                            }

                            @Override
                            public void cancel() {
                                mAlertDialog.dismiss();
                            }
                        });
            }
        });
        normal_cancel_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                DialogUtil.getInstance().showDelDialog(NetWorkTrafficManangerActivity.this,
                        "" + getText(R.string.QieHuanYuYan),
                        "" + getText(R.string.QieHuanYuYanHouYingYJZQGHYYSFGH), new Dialogcallback() {
                            @Override
                            public void commit() {

                                // Locale.KOREA.getLanguage() gives "ko".
                                PreferenceUtil.getInstance().putString("Language", Locale.KOREA.getLanguage());
                                mAlertDialog.dismiss();
                                mUpdateHandler.sendEmptyMessage(999);
                            }

                            @Override
                            public void cancel() {
                                mAlertDialog.dismiss();
                            }
                        });
            }
        });

        // Shown only after every option has its listener.
        mAlertDialog.show();

    }

    /**
     * Main-thread handler created with the activity; message 999 is the only code it acts on.
     */
    @SuppressLint("HandlerLeak")
    Handler mUpdateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 999:
                    // Relaunches MainActivity as the root of a new task, clearing the old one. It
                    // then kills this process and exits the VM, so the app comes back up in a
                    // fresh process after the Language preference has been written.
                    Intent yinuo = new Intent(NetWorkTrafficManangerActivity.this, MainActivity.class);
                    yinuo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(yinuo);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Shows the on or off switch drawable for the given flag; obj must not be null.
     */
    private void setImageBackground(ImageView obj, boolean b) {
        if (b) {
            obj.setImageResource(R.drawable.setting_switch_on);
        } else {
            obj.setImageResource(R.drawable.setting_switch_off);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case changes one setting. The rows for the time window and the threshold first
        // require their feature to be on; otherwise they show a toast and return without opening a
        // dialog.
        switch (v.getId()) {
            case R.id.savephoto_tosystem_iv:
                if (savephoto_tosystem_iv != null) {
                    // Flip, persist, then repaint, so the preference and the icon match the field
                    // after every tap.
                    isSaveToSystem = !isSaveToSystem;
                    PreferenceUtil.getInstance().putBoolean("IS_SAVETOSYSTEM", isSaveToSystem);
                    setImageBackground(savephoto_tosystem_iv, isSaveToSystem);
                }
                break;
            case R.id.dont_disturb_rl:
                // changeDisturb reads the field, so the value must be flipped before the call.
                isDontDisture = !isDontDisture;
                changeDisturb();
                break;
            case R.id.dont_disture_starttime_rlayout:
                if (!isDontDisture) {
                    ToastUtils.showShort(NetWorkTrafficManangerActivity.this, R.string.QingXianKaiQiWuRaoMS);
                    return;
                }
                // isStartTiem tells showChangeTimeDialog and its wheel listeners which end of the
                // window to seed from and write to.
                isStartTiem = true;
                showChangeTimeDialog();
                break;
            case R.id.dont_disture_endtime_rlayout:
                if (!isDontDisture) {
                    ToastUtils.showShort(NetWorkTrafficManangerActivity.this, R.string.QingXianKaiQiWuRaoMS);
                    return;
                }
                isStartTiem = false;
                showChangeTimeDialog();
                break;
            case R.id.data_traffic_remind_rl:
                // changeTrafficRemind persists whatever the field now holds, so the flip must come
                // first.
                isOpenRemindInterval = !isOpenRemindInterval;
                changeTrafficRemind();
                break;
            case R.id.remind_interval_rl:
                if (!isOpenRemindInterval) {
                    ToastUtils.showShort(NetWorkTrafficManangerActivity.this, R.string.QingXianKaiQiLiuLiangJK);
                    return;
                }
                // Opens the threshold wheel; it is reached only while monitoring is on.
                showPWDDialo();
                break;
            case R.id.left_ll:
                finish();
                break;

        }
    }

    /**
     * Integer.valueOf parses the string and the result is unboxed on return; a non-numeric string
     * throws NumberFormatException.
     */
    private int stringToInt(String str) {
        return Integer.valueOf(str);
    }

    /**
     * Opens hour and minute wheels for one end of the quiet window. Each selection is checked
     * against the other end, and if the start stays strictly earlier than the end it is saved to
     * preferences, shown in its row and applied to MiPush at once.
     */
    private void showChangeTimeDialog() {
        final AlertDialog builder = new AlertDialog.Builder(NetWorkTrafficManangerActivity.this).create();
        View view = builder.getLayoutInflater().inflate(R.layout.dialog_dont_disture_time, null);
        builder.setView(view);
        DatePiView hours_pv = (DatePiView) view.findViewById(R.id.hours_pv);
        DatePiView min_pv = (DatePiView) view.findViewById(R.id.min_pv);
        TextView cancel = (TextView) view.findViewById(R.id.name_change_cancel);
        TextView ok = (TextView) view.findViewById(R.id.name_change_ok);

        hours_pv.setData(dataHours);
        min_pv.setData(dataMin);
        // Splits the edited time at the colon, so "07:30" gives dialogHour "07" and dialogMin
        // "30". These values set the wheels' starting positions and supply the part that is not
        // being scrolled.
        if (isStartTiem) {
            dialogHour = startTime.substring(0, startTime.indexOf(":"));
            dialogMin = startTime.substring(startTime.indexOf(":") + 1);
        } else {
            dialogHour = endTime.substring(0, endTime.indexOf(":"));
            dialogMin = endTime.substring(endTime.indexOf(":") + 1);
        }
        // A wheel index equals its number because both lists start at "00" with no gaps, so "07"
        // selects index 7.
        hours_pv.setSelected(Integer.parseInt(dialogHour));
        min_pv.setSelected(Integer.parseInt(dialogMin));
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();

            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        hours_pv.setOnSelectListener(new DatePiView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                if (isStartTiem) {
                    // Rejects a start hour that would not be strictly before endTime: either
                    // endTime's hour is earlier, or the hours match and endTime's minute is not
                    // above dialogMin. With endTime "08:30" and dialogMin "30", picking "08" gives
                    // 8 == 8 and 30 <= 30, so a toast shows and nothing is saved; picking "07"
                    // stores "07:30".
                    if (stringToInt(endTime.substring(0, endTime.indexOf(":"))) < stringToInt(text)
                            || (stringToInt(endTime.substring(0, endTime.indexOf(":"))) == stringToInt(text)
                            && stringToInt(endTime.substring(endTime.indexOf(":") + 1)) <= stringToInt(dialogMin))) {
                        ToastUtils.showShort(NetWorkTrafficManangerActivity.this, R.string.JieShuShiJianBuNengXYKSSJ);
                        return;
                    }
                    // Joins the picked hour with the minute held in dialogMin. The wheel string is
                    // used as is, so its zero padding keeps the "HH:MM" shape.
                    startTime = text + ":" + dialogMin;
                    PreferenceUtil.getInstance().putString("IS_DONT_DISTURE_START_TIME", startTime);
                    start_time_tv.setText(startTime);
                } else {
                    // The end case mirrors the start case: an end hour is rejected if startTime's
                    // hour is later, or if the hours match and startTime's minute is at or above
                    // dialogMin. With startTime "22:15" and dialogMin "10", picking "22" fails
                    // because 15 >= 10.
                    if (stringToInt(startTime.substring(0, startTime.indexOf(":"))) > stringToInt(text)
                            || (stringToInt(startTime.substring(0, startTime.indexOf(":"))) == stringToInt(text)
                            && stringToInt(startTime.substring(startTime.indexOf(":") + 1)) >= stringToInt(dialogMin))) {
                        ToastUtils.showShort(NetWorkTrafficManangerActivity.this, R.string.JieShuShiJianBuNengXYKSSJ);
                        return;
                    }
                    endTime = text + ":" + dialogMin;
                    PreferenceUtil.getInstance().putString("IS_DONT_DISTURE_END_TIME", endTime);
                    end_time_tv.setText(endTime);
                }
                // Reloads the window from preferences and reapplies it to MiPush. dialogHour is
                // updated only after a save, because a rejected pick returns before reaching this
                // line.
                setAcceptXiaoMiPush();
                dialogHour = text;
            }
        });
        min_pv.setOnSelectListener(new DatePiView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                if (isStartTiem) {
                    // The same check, with the minute wheel's value in place of dialogMin and
                    // dialogHour as the hour. With endTime "08:30" and dialogHour "08", picking
                    // "29" passes (30 > 29) and stores "08:29"; picking "30" fails.
                    if (stringToInt(endTime.substring(0, endTime.indexOf(":"))) < stringToInt(dialogHour)
                            || (stringToInt(endTime.substring(0, endTime.indexOf(":"))) == stringToInt(dialogHour)
                            && stringToInt(endTime.substring(endTime.indexOf(":") + 1)) <= stringToInt(text))) {
                        ToastUtils.showShort(NetWorkTrafficManangerActivity.this, R.string.JieShuShiJianBuNengXYKSSJ);
                        return;
                    }
                    startTime = dialogHour + ":" + text;
                    PreferenceUtil.getInstance().putString("IS_DONT_DISTURE_START_TIME", startTime);
                    start_time_tv.setText(startTime);
                } else {
                    // With startTime "06:45" and dialogHour "06", picking "45" fails because 45 >=
                    // 45; picking "46" stores "06:46".
                    if (stringToInt(startTime.substring(0, startTime.indexOf(":"))) > stringToInt(dialogHour)
                            || (stringToInt(startTime.substring(0, startTime.indexOf(":"))) == stringToInt(dialogHour)
                            && stringToInt(startTime.substring(startTime.indexOf(":") + 1)) >= stringToInt(text))) {
                        ToastUtils.showShort(NetWorkTrafficManangerActivity.this, R.string.JieShuShiJianBuNengXYKSSJ);
                        return;
                    }
                    endTime = dialogHour + ":" + text;
                    PreferenceUtil.getInstance().putString("IS_DONT_DISTURE_END_TIME", endTime);
                    end_time_tv.setText(endTime);
                }
                setAcceptXiaoMiPush();
                dialogMin = text;
            }
        });

        builder.show();

    }

    /**
     * 设置小米推送
     */
    public void setAcceptXiaoMiPush() {
        // Rereads the flag and both times from preferences and overwrites the fields with them, so
        // the result matches whatever the caller just stored.
        isDontDisture = PreferenceUtil.getInstance().getBoolean("IS_NODISTRUB_CHECKED", false);
        startTime = PreferenceUtil.getInstance().getString("IS_DONT_DISTURE_START_TIME", "00:00");
        endTime = PreferenceUtil.getInstance().getString("IS_DONT_DISTURE_END_TIME", "23:59");
        // With quiet mode off, push delivery is resumed.
        if (!isDontDisture) {
            MiPushClient.resumePush(getApplicationContext(), "");
        } else {
            // The fixed offsets assume the "HH:MM" shape with two-digit fields, which the
            // zero-padded wheel values and the defaults provide; "07:30" yields hour "07" and
            // minute "30".
            String sHour = startTime.substring(0, 2);
            startHour = getTime(sHour);
            endHour = getTime(endTime.substring(0, 2));
            String sMin = startTime.substring(3, 5);
            startMin = getTime(sMin);
            endMin = getTime(endTime.substring(3, 5));
            // setAcceptTime then receives the end of the quiet window as its start and the
            // window's start as its end. A quiet window of 01:00 to 07:00 therefore becomes an
            // accept window starting at 7:00 and ending at 1:00.
            LogHelper.i("huhu", "startHour:" + startHour + ";startMin:" + startMin + ";sHour:" + sHour + ";sMin:" + sMin
                    + "endHour:" + endHour + ";endMin:" + endMin + ";sHour:" + sHour + ";sMin:" + sMin);
            // 免打扰时段之外接收推送
            MiPushClient.setAcceptTime(getApplicationContext(), endHour, endMin, startHour, startMin, null);
        }
    }

    /**
     * Parsed parts of the quiet window, written only by setAcceptXiaoMiPush just before it calls
     * MiPushClient.
     */
    private int startHour, startMin;// 开始小时 分钟
    private int endHour, endMin;// 结束小时分钟

    /**
     * For an ordinary two-digit field this comes down to Integer.parseInt, so "07" gives 7 and
     * "23" gives 23.
     */
    public int getTime(String sHour) {
        if (sHour.charAt(0) == '\0') {
            return sHour.indexOf(1);
        }
        return Integer.parseInt(sHour);
    }

    /**
     * Persists the flag that was already flipped, repaints its icon, and shows or hides the time
     * rows. Turning the feature on applies the saved window through setAcceptXiaoMiPush; turning
     * it off resumes pushes directly.
     */
    private void changeDisturb() {
        PreferenceUtil.getInstance().putBoolean("IS_NODISTRUB_CHECKED", isDontDisture);
        setImageBackground(dont_disture_iv, isDontDisture);
        if (isDontDisture) {
            dont_disture_starttime_rlayout.setVisibility(View.VISIBLE);
            dont_disture_endtime_rlayout.setVisibility(View.VISIBLE);
            setAcceptXiaoMiPush();
        } else {
            dont_disture_starttime_rlayout.setVisibility(View.GONE);
            dont_disture_endtime_rlayout.setVisibility(View.GONE);
            MiPushClient.resumePush(getApplicationContext(), "");
        }
    }

    /**
     * Keeps the preference and the static NetworkTraffic.isMonitoring flag in step with the
     * switch. onClick opens the threshold wheel only while this flag is on.
     */
    private void changeTrafficRemind() {
        PreferenceUtil.getInstance().putBoolean("NETWORK_TRAFFIC_MONITORING", isOpenRemindInterval);
        NetworkTraffic.isMonitoring = isOpenRemindInterval;
        setImageBackground(data_traffic_remind_iv, isOpenRemindInterval);
    }

    /**
     * Shows the threshold wheel. Each pick takes effect as the wheel moves: it is parsed ("05"
     * gives 5), saved, passed to NetworkTraffic.setMaxSize and shown in the row. OK and cancel
     * only close the dialog.
     */
    private void showPWDDialo() {
        final AlertDialog builder = new AlertDialog.Builder(NetWorkTrafficManangerActivity.this).create();
        View view = builder.getLayoutInflater().inflate(R.layout.dialog_network_traffic, null);
        builder.setView(view);
        DataTrafficePiView data_m_pv = (DataTrafficePiView) view.findViewById(R.id.data_m_pv);
        TextView cancel = (TextView) view.findViewById(R.id.name_change_cancel);
        TextView ok = (TextView) view.findViewById(R.id.name_change_ok);
        data_m_pv.setData(dataM);
        // dataM starts at 5, so the index is the value minus 5; a stored 20 selects index 15,
        // which holds "20".
        data_m_pv.setSelected(dataMaxSize - 5);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();

            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        data_m_pv.setOnSelectListener(new DataTrafficePiView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // parseInt drops the zero padding, so "05" gives 5 and the row shows "5M".
                dataMaxSize = Integer.parseInt(text);
                PreferenceUtil.getInstance().putInt("MOBLIE_TRAFFIC_MAXSIZE", dataMaxSize);
                NetworkTraffic.setMaxSize(dataMaxSize);
                remind_interval_tv.setText(dataMaxSize + "M");
            }
        });
        builder.show();
    }
}
