/*
 * Lists a device's cloud-stored videos and log files for one day, grouped by local date, and lets
 * the user download a video or play a local copy. onCreate looks up the device by its UID, then
 * initData runs on a background thread: it creates the OssStorage service, scans the local album
 * folder for MP4 files and asks the service for today's "video" and "logfile" listings. Results
 * come back as messages to aliHandler, which merges them into cloudFileList, marks the entries
 * that already exist on disk in assemblyData, and rebuilds mFileTreeMap for the adapter in
 * setData. Choosing a day in the calendar popup clears the lists and requests the listings again
 * for that day.
 */
package com.velbevo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivia.storage.OssStorage;
import com.sylato.UbiaApplication;
import com.sylato.adapter.VelbevoDoorBellOssInfoAdapter;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.FileInfo;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.DateUtils;
import com.sylato.util.DialogUtil;
import com.sylato.util.LogHelper;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.widget.CCalendar;
import com.sylato.widget.MyProgressBar;
import com.wise.brasalix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * chooseDate is the DialogChooseCloudSaveDateCallback method; here the calendar popup's day click
 * calls it directly.
 */
public class VelbevoDoorBellOSSInfoActivity extends BaseActivity implements View.OnClickListener,DialogUtil.DialogChooseCloudSaveDateCallback {
    private ImageView back;
    private TextView title;
    private ImageView right_image;

    private ListView oss_info_lv;

    private TextView date_tv;
    private DeviceInfo mDevice;
    private String mDevUID;

    private OssStorage ossService;

    /**
     * Set to false when a local scan starts and to true when it ends; assemblyData does nothing
     * while it is false.
     */
    private boolean isGetLocatViedoSuccess;
    /**
     * Merged video and log entries for the selected day, sorted by FileInfo's natural order. The
     * handler, the scan and the thumbnail threads all touch it, so iteration happens inside
     * synchronized blocks on the list itself.
     */
    private List<FileInfo> cloudFileList = Collections.synchronizedList(new ArrayList<FileInfo>());
    private List<FileInfo> locatFileList = Collections.synchronizedList(new ArrayList<FileInfo>());
    /**
     * Holds the last log listing, at most 30 entries, so that a later video listing can add these
     * entries back after it clears cloudFileList.
     */
    private List<FileInfo> cloudLogFileList = Collections.synchronizedList(new ArrayList<FileInfo>());
    /**
     * Keyed by DateUtils.getLocalTime of each record time; the TreeMap keeps the day keys in
     * sorted order for the adapter.
     */
    private TreeMap<String, List<FileInfo>> mFileTreeMap = new TreeMap<>();
    private LinearLayout date_head_ll;
    private PopupWindow datePopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbell_oss_info);
        // The starting intent must carry the device UID under "dev_uid", and MainCameraFragment
        // must already know that device, because mDevice is used right away.
        mDevUID = getIntent().getExtras().getString("dev_uid");
        mDevice = MainCameraFragment.getexistDevice(mDevUID);
        mProgressBar = new MyProgressBar(this);
        // The progress bar is shown only when cloud storage is enabled, since only then are
        // listings requested whose result messages dismiss it.
        if (mDevice.fgYunEnable == 1) {
            mProgressBar.show();
        }
        initView();
        // initData runs off the UI thread because the local folder scan and the service setup run
        // there.
        new Thread(new Runnable() {
            public void run() {
                initData();
            }
        }).start();
    }

    public void initView() {
        if(!UIFuntionUtil.blueTitleBar()){
            findViewById(R.id.title_father).setBackgroundColor(getResources().getColor(R.color.bg5));
        }
        back = (ImageView) findViewById(R.id.back);
        back.setImageResource(R.drawable.selector_back_img);
        back.setVisibility(View.VISIBLE);
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.YunXinXi);
        right_image = (ImageView) findViewById(R.id.right_image);
        right_image.setImageDrawable(getResources().getDrawable(R.drawable.live_downbar_icon_calendar_press_vertical));
        right_image.setVisibility(View.VISIBLE);
        right_image.setOnClickListener(this);
        findViewById(R.id.left_ll).setOnClickListener(this);
        oss_info_lv = (ListView) findViewById(R.id.oss_info_lv);
        mVelbevoDoorBellOssInfoAdapter = new VelbevoDoorBellOssInfoAdapter(VelbevoDoorBellOSSInfoActivity.this);
        mVelbevoDoorBellOssInfoAdapter.setOnitemClickInterface(mOnitemClickInterface);
        oss_info_lv.setAdapter(mVelbevoDoorBellOssInfoAdapter);
        date_head_ll = (LinearLayout) findViewById(R.id.date_head_ll);
        date_tv = (TextView) findViewById(R.id.date_tv);
        date_tv.setBackgroundResource(R.drawable.background_gray_25corner);
        oss_info_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try {
                    // The adapter's item at the first visible position is cast to String and shown
                    // as the date header, so the header follows the scroll. A row whose item is
                    // not a String throws on the cast; the exception is swallowed and the header
                    // keeps its previous text.
                    String remindTimeResult = (String) mVelbevoDoorBellOssInfoAdapter.getItem(firstVisibleItem);

                    if (!StringUtils.isEmpty(remindTimeResult) ) {
                        date_tv.setText(remindTimeResult);
                    }
                } catch (Exception e) {
                }
            }
        });
        event_playback_empty_iv = (ImageView) findViewById(R.id.event_playback_empty_iv);
    }

    public void initData() {
        // The handler is attached before any listing is requested, so every result reaches
        // aliHandler.
        ossService = OssStorage.createDefault();
        ossService.setHandler(aliHandler);
        // Scans without posting a result; a later 1001 message refreshes the list only once this
        // scan has set isGetLocatViedoSuccess.
        getAllLocatVideos(false, null);
        if(mDevice.fgYunEnable==1) {
            ossService.listFiles(mDevUID, "video", StringUtils.getTodayDate());
            ossService.listFiles(mDevUID, "logfile", StringUtils.getTodayDate());
        }
        mVelbevoDoorBellOssInfoAdapter.setOssService(ossService);
    }

    private ImageView event_playback_empty_iv;
    private MyProgressBar mProgressBar;

    /**
     * Zero hides the list and shows the empty-state image; any other count shows the list.
     */
    private void checkDataView(int dataCount) {
        if(dataCount == 0){
            oss_info_lv.setVisibility(View.GONE);
            event_playback_empty_iv.setVisibility(View.VISIBLE);
        }else{
            oss_info_lv.setVisibility(View.VISIBLE);
            event_playback_empty_iv.setVisibility(View.GONE);
        }

    }
    /**
     * Created with the no-argument Handler constructor on the UI thread, so every case below runs
     * on the main thread even though the messages are posted from background threads.
     */
    private Handler aliHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A video listing arrived. At most its first 30 entries are kept, then the current
                // log entries are appended and the list is sorted. For example, 45 videos and 5
                // logs give 35 sorted entries. The 1001 message carries no FileInfo, so
                // assemblyData only marks local copies.
                case 1:
                    if (mProgressBar != null
                            && mProgressBar.isShowing()) {
                        mProgressBar.dismiss();
                    }
                    if(mVelbevoDoorBellOssInfoAdapter != null) {
                        mVelbevoDoorBellOssInfoAdapter.setOssService(ossService);
                    }

                    synchronized (cloudFileList) {
                        List<FileInfo> cloudOssInfoList = (List<FileInfo>) msg.obj;
                        if (cloudOssInfoList != null && cloudOssInfoList.size() > 0) {
                            if (cloudOssInfoList.size() > 30) {
                                cloudFileList.clear();
                                for (int i = 0; i < 30; i++) {
                                    cloudFileList.add(cloudOssInfoList.get(i));
                                }
                                cloudFileList.addAll(cloudLogFileList);
                                Collections.sort(cloudFileList);
                                aliHandler.sendEmptyMessage(1001);
                                date_head_ll.setVisibility(View.VISIBLE);
                            } else {
                                cloudFileList.clear();
                                cloudFileList.addAll(cloudOssInfoList);
                                cloudFileList.addAll(cloudLogFileList);
                                Collections.sort(cloudFileList);
                                aliHandler.sendEmptyMessage(1001);
                                date_head_ll.setVisibility(View.VISIBLE);
                            }
                            checkDataView(1);
                        } else {
                            LogHelper.d(("cloudFileList.size():" + cloudFileList.size() + "  cloudLogFileList.size():  " + cloudLogFileList.size()));
                            if (cloudFileList.size() == 0 && cloudLogFileList.size() == 0) {
                                checkDataView(0);
                            }
                        }

                    }
                    break;
                // Cases 2 and 4 both end the wait and show the same failure text.
                case 2:
                    if (mProgressBar != null
                            && mProgressBar.isShowing()) {
                        mProgressBar.dismiss();
                    }
                    ToastUtils.show(VelbevoDoorBellOSSInfoActivity.this, R.string.HuoQuShiBai, Toast.LENGTH_SHORT);
                    break;
                // Rescans the local album; once the scan ends, it posts 1001 with this FileInfo,
                // so assemblyData also opens the entry with the same name in Mp4PlayActivity.
                case 3:
                    FileInfo fileInfo = (FileInfo) msg.obj;
                    getAllLocatVideos(true, fileInfo);
                    break;
                case 4:
                    if (mProgressBar != null
                            && mProgressBar.isShowing()) {
                        mProgressBar.dismiss();
                    }
                    Toast.makeText(VelbevoDoorBellOSSInfoActivity.this, getString(R.string.HuoQuShiBai), 0).show();
                    break;
                // Carries a FileInfo with a thumbnail, which is copied onto the matching list
                // entry before a delayed refresh.
                case 5:
                    initVideoImg((FileInfo) msg.obj);
                    break;
                // A log listing arrived, capped at 30 like the videos. It is appended to
                // cloudFileList without clearing it. If it arrives before the video listing, case
                // 1 later clears the list and adds these logs back, so either order ends with the
                // videos and the logs each present once.
                case 9:
                    if (mProgressBar != null
                            && mProgressBar.isShowing()) {
                        mProgressBar.dismiss();
                    }

                    synchronized (cloudLogFileList) {
                        List<FileInfo> cloudOssInfoList = (List<FileInfo>) msg.obj;
                        if (cloudOssInfoList != null && cloudOssInfoList.size() > 0) {
                            if (cloudOssInfoList.size() > 30) {
                                cloudLogFileList.clear();
                                for (int i = 0; i < 30; i++) {
                                    cloudLogFileList.add(cloudOssInfoList.get(i));
                                }
                                cloudFileList.addAll(cloudLogFileList);
                                Collections.sort(cloudFileList);
                                aliHandler.sendEmptyMessage(1001);
                                date_head_ll.setVisibility(View.VISIBLE);
                            } else {
                                cloudLogFileList.clear();
                                cloudLogFileList.addAll(cloudOssInfoList);
                                cloudFileList.addAll(cloudLogFileList);
                                Collections.sort(cloudFileList);
                                aliHandler.sendEmptyMessage(1001);
                                date_head_ll.setVisibility(View.VISIBLE);
                            }
                            checkDataView(1);
                        } else {
                            LogHelper.d(("cloudFileList.size():" + cloudFileList.size() + "  cloudLogFileList.size():  " + cloudLogFileList.size()));
                            if (cloudFileList.size() == 0 && cloudLogFileList.size() == 0) {
                                checkDataView(0);
                            }
                        }

                    }

                    break;
                // obj is null after a listing and holds a FileInfo after a rescan from case 3.
                case 1001:
                    assemblyData((FileInfo) msg.obj);
                    break;
                // The delayed refresh scheduled by initVideoImg; it ends the wait started by 1003
                // and redraws the list with the new thumbnails.
                case 1002:
                    if (mProgressBar != null
                            && mProgressBar.isShowing()) {
                        mProgressBar.dismiss();
                    }
                    setData();
                    mVelbevoDoorBellOssInfoAdapter.setData(mFileTreeMap);
                    break;
                case 1003:
                    if (mProgressBar != null
                            && !mProgressBar.isShowing()) {
                        mProgressBar.show();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Time of the last thumbnail message in milliseconds, 0 until the first one; DELAYTIMEREMOVE
     * is the 2000 ms delay before the refresh.
     */
    long initImgTime = 0;
    final int DELAYTIMEREMOVE = 2000;

    /**
     * The list and the flag are reset on the calling thread before the scan thread starts, so
     * assemblyData cannot use a half-filled list.
     */
    private void getAllLocatVideos(final boolean sendResult, final FileInfo fileInfo) {

        locatFileList.clear();
        isGetLocatViedoSuccess = false;

        new Thread() {
            @Override
            public void run() {
                // Files are read from DATA_COLLECTION_ALBUM_URL plus the device UID plus "/".
                File videoDir = new File(UbiaApplication.DATA_COLLECTION_ALBUM_URL + mDevUID + "/");
                if (videoDir.exists()) {
                    File audioFiles[] = videoDir.listFiles();
                    if (audioFiles != null) {
                        for (File mFile : audioFiles) {
                            if (!mFile.isDirectory() && mFile.isFile()) {
                                //判断是否是视频文件
                                if (mFile.getName().toUpperCase().contains(".MP4")) {
                                    FileInfo localFileInfo = new FileInfo();
                                    localFileInfo.setFileName(mFile.getName());
                                    localFileInfo.setFileLocatPath(mFile.getAbsolutePath());
                                    localFileInfo.setFileLocatUri("file://" + mFile.getAbsolutePath());
                                    locatFileList.add(localFileInfo);
                                }
                            }
                        }
                    }
                }
                // Set even when the folder is missing or empty, so assemblyData goes ahead with no
                // local matches.
                isGetLocatViedoSuccess = true;
                if (sendResult) {
                    Message msg = new Message();
                    msg.what = 1001;
                    msg.obj = fileInfo;
                    aliHandler.sendMessage(msg);
                }
            }
        }.start();
    }


    private VelbevoDoorBellOssInfoAdapter mVelbevoDoorBellOssInfoAdapter;


    /**
     * Each thumbnail restarts a 2-second timer when it comes within 2 s of the previous one, so a
     * burst causes a single refresh. For example, thumbnails at 0, 0.5 and 1.0 s post 1002 for 2.0
     * s, then replace it with 2.5 s, then 3.0 s. After a gap of 2 s or more, a new 1002 is posted
     * without removing the old one.
     */
    private void initVideoImg(final FileInfo fileInfo) {
        synchronized (cloudFileList) {
            new Thread(new Runnable() {
                public void run() {
                    if (0 == initImgTime) {
                        aliHandler.sendEmptyMessageDelayed(1002, DELAYTIMEREMOVE);
                    } else {
                        if (System.currentTimeMillis() - initImgTime < DELAYTIMEREMOVE) {
                            aliHandler.removeMessages(1002);
                            aliHandler.sendEmptyMessageDelayed(1002, DELAYTIMEREMOVE);
                        } else {
                            aliHandler.sendEmptyMessageDelayed(1002, DELAYTIMEREMOVE);
                        }
                    }
                    aliHandler.sendEmptyMessage(1003);
                    initImgTime = System.currentTimeMillis();
                    synchronized (cloudFileList) {
                        for (FileInfo cFileInfo : cloudFileList) {
                            // Entries are matched by file name; only the first match is updated,
                            // and a null thumbnail leaves the entry as it was.
                            if (cFileInfo.getFileName().equals(fileInfo.getFileName())) {
                                if (fileInfo.getThumbnailImg() != null)
                                    cFileInfo.setThumbnailImg(fileInfo.getThumbnailImg());
                                break;
                            }
                        }
                    }

                }
            }).start();
        }


    }

    /**
     * While the local scan is still running, the call returns without refreshing. The scan from
     * case 3 posts its own 1001 when it ends.
     */
    private void assemblyData(final FileInfo fileInfo) {
        if (isGetLocatViedoSuccess) {
            new Thread(new Runnable() {
                public void run() {
                    synchronized (cloudFileList) {
                        for (int i = 0; i < cloudFileList.size(); i++) {
                            FileInfo cFileInfo = cloudFileList.get(i);
                            synchronized (locatFileList) {
                                for (int j = 0; j < locatFileList.size(); j++) {
                                    final FileInfo lFileInfo = locatFileList.get(j);
                                    // A name match means a local copy exists: state 1 makes
                                    // onItemClick play the file instead of downloading it, and the
                                    // local path and length are copied from the scanned file.
                                    if (cFileInfo.getFileName().equals(lFileInfo.getFileName())) {
                                        //如果本地有该文件
                                        cFileInfo.setDownLoadState(1);
                                        cFileInfo.setFileLocatPath(lFileInfo.getFileLocatPath());
                                        cFileInfo.setFileTimeLength(lFileInfo.getFileTimeLength());
                                        break;
                                    }
                                }
                            }
                            // Only a rescan triggered by case 3 passes a FileInfo, so only then is
                            // the player opened for the entry with the same name.
                            if (fileInfo != null) {
                                if (cFileInfo.getFileName().equals(fileInfo.getFileName())) {
                                    Intent intent = new Intent(VelbevoDoorBellOSSInfoActivity.this, Mp4PlayActivity.class);
                                    intent.putExtra("dev_uid", mDevUID);
                                    intent.putExtra("path", cFileInfo.getFileLocatPath());
                                    intent.putExtra("fileDate", cFileInfo.getRecordTime());
                                    startActivity(intent);
                                }
                            }
                        }
                        // The tree map and the adapter are updated on the UI thread; setData takes
                        // the list lock again when this runnable runs.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressBar != null
                                        && mProgressBar.isShowing()) {
                                    mProgressBar.dismiss();
                                }
                                setData();
                                mVelbevoDoorBellOssInfoAdapter.setData(mFileTreeMap);
                            }
                        });

                    }
                }
            }).start();
        }
    }

    /**
     * Turns a UTC timestamp in seconds into the display time string through
     * DateUtils.utc_SecToTime; setData calls it for each entry's record time.
     */
    public String getTime(int secound) {
        int temp = (TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 + secound) % 86400;
        int minute = temp / 60 % 60;
        return temp / 3600 * 3600 + minute * 60 > 46740 ? DateUtils.utc_SecToTime(secound) : DateUtils.utc_SecToTime(secound);
    }

    /**
     * Pending messages are removed and the handler is detached from the service, so results that
     * arrive later do not reach a destroyed activity. The handler's cases null-check mProgressBar
     * because it is cleared here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (aliHandler != null) {
            aliHandler.removeCallbacksAndMessages(null);
        }
        if (ossService != null) {
            ossService.setHandler((Handler) null);
        }

        if (null != mProgressBar && mProgressBar.isShowing()) {
            mProgressBar.dismiss();
            mProgressBar = null;
        }
    }


    /**
     * Each entry's record time must be non-null. Entries that share a local date key go into one
     * list in cloudFileList order, which is already sorted. For example, three entries from two
     * local days give two keys with lists of two and one.
     */
    public void setData() {
        synchronized (cloudFileList) {
            mFileTreeMap.clear();
            for (FileInfo getFileInfo : cloudFileList) {
                Date fileDate = getFileInfo.getRecordTime();
                getFileInfo.setTime(getTime((int) (fileDate.getTime() / 1000)));
                String key = DateUtils.getLocalTime(fileDate.getTime());
                List<FileInfo> existFileInfos = mFileTreeMap.get(key);
                if (null != existFileInfos) {
                    existFileInfos.add(getFileInfo);
                } else {
                    List<FileInfo> newFileInfos = new ArrayList<>();
                    newFileInfos.add(getFileInfo);
                    mFileTreeMap.put(key, newFileInfos);
                }
            }
        }
    }

    /**
     * The back area sets result 1 before finishing; the calendar icon opens the date popup, or
     * closes it if it is already showing.
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.left_ll:
                this.setResult(1);
                finish();
                break;
            case R.id.right_image:
                if (datePopupWindow != null && datePopupWindow.isShowing()) {
                    datePopupWindow.dismiss();
                } else {
                    showDateDialog();
                }
            default:
                break;
        }

    }


    /**
     * The back key also sets result 1 and finishes before the default key handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.setResult(1);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    VelbevoDoorBellOssInfoAdapter.OnitemClickInterface mOnitemClickInterface = new VelbevoDoorBellOssInfoAdapter.OnitemClickInterface() {
        @Override
        public void onItemClick(FileInfo fileInfo) {
            // Log file entries do not react to clicks; state 0 starts a download through the
            // service, and state 1 plays the local path found by assemblyData.
            if (!fileInfo.getOssFileType().equals("logfile")) {
                if (fileInfo.getDownLoadState() == 0) {
                    if (mProgressBar != null
                            && !mProgressBar.isShowing()) {
                        mProgressBar.show();
                    }
                    ossService.downloadVideo(fileInfo, mDevice);
                    Toast.makeText(VelbevoDoorBellOSSInfoActivity.this, getString(R.string.ShuaXin), 500).show();
                } else if (fileInfo.getDownLoadState() == 1) {
                    Intent intent = new Intent(VelbevoDoorBellOSSInfoActivity.this, Mp4PlayActivity.class);
                    intent.putExtra("dev_uid", mDevUID);
                    intent.putExtra("path", fileInfo.getFileLocatPath());
                    intent.putExtra("fileDate", fileInfo.getRecordTime());
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * The popup object is created only once, but a new layout is inflated on every call, so the
     * calendar starts fresh and its listeners are bound again. The popup fills the screen and
     * takes focus.
     */
    private void showDateDialog() {
        View cloudSaveDateLayout = LayoutInflater.from(VelbevoDoorBellOSSInfoActivity.this).inflate(R.layout.popo_cloud_video_date, null);
        if (datePopupWindow == null) {
            datePopupWindow = new PopupWindow(cloudSaveDateLayout,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
        }

        datePopupWindow.setContentView(cloudSaveDateLayout);
        final CCalendar calendar = (CCalendar) cloudSaveDateLayout.findViewById(R.id.ccalendar);

        calendar.setOnClickListener(new CCalendar.onClickListener() {
            @Override
            public void onLeftRowClick() {
                calendar.monthChange(-1);
            }

            @Override
            public void onRightRowClick() {
                calendar.monthChange(1);
            }

            @Override
            public void onDayClick(String date) {
                if (mProgressBar != null && mDevice.fgYunEnable == 1
                        && !mProgressBar.isShowing()) {
                    mProgressBar.show();
                }
                chooseDate(date);
                if(!StringUtils.isEmpty(date)){
                    // The calendar passes an eight-character YYYYMMDD string. The first insert
                    // gives YYYY-MMDD, and the second, at index 7, gives YYYY-MM-DD for the
                    // header.
                    StringBuilder s=new StringBuilder(date);
                    s.insert(4,"-");
                    s.insert(7,"-");
                    date_tv.setText(s.toString());
                }
                datePopupWindow.dismiss();
            }

            @Override
            public void changeMonth(Date date) {
            }
        });

        // Tapping outside the calendar, on the popup's root view, closes the popup.
        cloudSaveDateLayout.findViewById(R.id.device_set_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePopupWindow.dismiss();
            }
        });

        datePopupWindow.showAtLocation((View) cloudSaveDateLayout.findViewById(R.id.device_set_root), Gravity.CENTER, 0, 0);
    }

    @Override
    public void chooseDate(String date) {
        // Both lists are cleared before the new listings come back, so case 1 and case 9 start
        // from empty lists for the new day.
        cloudFileList.clear();
        cloudLogFileList.clear();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVelbevoDoorBellOssInfoAdapter.notifyDataSetChanged();
            }
        });
        // Without cloud storage, no listing is requested, and the list stays as the adapter last
        // drew it.
        if(mDevice.fgYunEnable==1) {
            ossService.listFiles(mDevUID, "video", date);
            ossService.listFiles(mDevUID, "logfile", date);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on every resume. The dialog callbacks do nothing, so the dialog only
        // informs the user; the disabled warning appears only once getMoreSettingInfo is true.
        if (!mDevice.getSupportOssServer()) {
            DialogUtil.getInstance().showDelDialog(this, "" + getText(R.string.TiShi), "该设备不支持云存储功能~!", new DialogUtil.Dialogcallback() {
                @Override
                public void cancel() {
                }

                @Override
                public void commit() {
                }
            });
        } else if (mDevice.getMoreSettingInfo && mDevice.fgYunEnable == 0) {
            DialogUtil.getInstance().showDelDialog(this, "" + getText(R.string.TiShi), "云存储功能未开启~，请到设置中开启云存储!", new DialogUtil.Dialogcallback() {
                @Override
                public void cancel() {
                }

                @Override
                public void commit() {
                }
            });
        }
    }
}
