/*
 * Screen listing a doorbell's cloud voice messages. onCreate shows progress and starts a thread
 * that creates the OSS client and requests the list, or reports failure when the device is unknown
 * or cloud storage is off. Results come back as messages on aliHandler, which rebuilds
 * cloudMessageList, marks files already on disk and refreshes the adapter. A tap stops the playing
 * message, plays a downloaded one, or starts a download whose completion plays it. At most one
 * MediaPlayer exists at a time, and mPlayingFile marks the row that shows the playing icon.
 */
package com.obvivia;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivia.storage.OssStorage;
import com.sylato.UbiaApplication;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.FileInfo;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.LogHelper;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.widget.MyProgressBar;
import com.wise.brasalix.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 门铃云留言列表：列出云存储里该门铃的语音留言（&lt;uid&gt;/message/），新的在前；
 * 点一条留言先下载到本地（与云视频同一目录），下载好后播放，再点停止
 */
public class CloudSaveMessageListActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private TextView title;
    private ListView message_lv;
    private ImageView event_playback_empty_iv;
    private MyProgressBar mProgressBar;

    private String mDevUID;
    private DeviceInfo mDevice;
    private OssStorage ossService;
    /**
     * Synchronized wrapper for single calls; the rebuild in aliHandler also holds its lock so
     * clear, refill and sort form one step.
     */
    private List<FileInfo> cloudMessageList = Collections.synchronizedList(new ArrayList<FileInfo>());
    private MessageAdapter mMessageAdapter;
    private MediaPlayer mMediaPlayer;
    /**
     * The exact FileInfo now playing, compared by identity in onMessageClick and getView; null
     * when nothing plays.
     */
    private FileInfo mPlayingFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbell_oss_info);
        // The starting Intent must carry a dev_uid extra.
        mDevUID = getIntent().getExtras().getString("dev_uid");
        // May be null; initData then skips listing.
        mDevice = MainCameraFragment.getexistDevice(mDevUID);
        mProgressBar = new MyProgressBar(this);
        mProgressBar.show();
        // Views and adapter exist before the loader thread starts, so any handler message finds
        // them.
        initView();
        new Thread(new Runnable() {
            public void run() {
                initData();
            }
        }).start();
    }

    public void initView() {
        if (!UIFuntionUtil.blueTitleBar()) {
            findViewById(R.id.title_father).setBackgroundColor(getResources().getColor(R.color.bg5));
        }
        back = (ImageView) findViewById(R.id.back);
        back.setImageResource(R.drawable.selector_back_img);
        back.setVisibility(View.VISIBLE);
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.YunLiuYan);
        findViewById(R.id.left_ll).setOnClickListener(this);
        findViewById(R.id.right_image).setVisibility(View.GONE);
        findViewById(R.id.date_head_ll).setVisibility(View.GONE);
        message_lv = (ListView) findViewById(R.id.oss_info_lv);
        mMessageAdapter = new MessageAdapter(this);
        message_lv.setAdapter(mMessageAdapter);
        message_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMessageClick((FileInfo) parent.getItemAtPosition(position));
            }
        });
        event_playback_empty_iv = (ImageView) findViewById(R.id.event_playback_empty_iv);
    }

    public void initData() {
        ossService = OssStorage.createDefault();
        ossService.setHandler(aliHandler);
        // Listing runs only for a known device whose fgYunEnable is 1; otherwise the failure case
        // clears the progress and shows the empty image.
        if (mDevice != null && mDevice.fgYunEnable == 1) {
            // 全部留言：<uid>/message/
            ossService.listFiles(mDevUID, OssStorage.MESSAGE_TYPE, "");
        } else {
            aliHandler.sendEmptyMessage(OssStorage.MSG_LIST_FAILED);
        }
    }

    private void checkDataView(int dataCount) {
        if (dataCount == 0) {
            message_lv.setVisibility(View.GONE);
            event_playback_empty_iv.setVisibility(View.VISIBLE);
        } else {
            message_lv.setVisibility(View.VISIBLE);
            event_playback_empty_iv.setVisibility(View.GONE);
        }
    }

    private void dismissProgress() {
        // Works after the dialog is already gone; onDestroy sets mProgressBar to null, hence the
        // null check.
        if (mProgressBar != null && mProgressBar.isShowing()) {
            mProgressBar.dismiss();
        }
    }

    /**
     * Created on the UI thread, so every case below runs there even when a message is sent from
     * the loader thread.
     */
    private Handler aliHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case OssStorage.MSG_MESSAGE_LIST:
                    dismissProgress();
                    // Unchecked cast: the sender must post a List<FileInfo> or null; null leaves
                    // the list empty.
                    List<FileInfo> list = (List<FileInfo>) msg.obj;
                    synchronized (cloudMessageList) {
                        // Replaces the previous contents, so a repeated result does not duplicate
                        // rows.
                        cloudMessageList.clear();
                        if (list != null) {
                            for (FileInfo fileInfo : list) {
                                // 已下载过的留言直接播放
                                File local = localFile(fileInfo);
                                // A file already at its localFile path is marked state 1 with that
                                // path, so tapping it plays without a new download.
                                if (local.exists()) {
                                    fileInfo.setDownLoadState(1);
                                    fileInfo.setFileLocatPath(local.getAbsolutePath());
                                }
                                cloudMessageList.add(fileInfo);
                            }
                        }
                        Collections.sort(cloudMessageList);
                    }
                    mMessageAdapter.notifyDataSetChanged();
                    checkDataView(cloudMessageList.size());
                    break;
                case OssStorage.MSG_LIST_FAILED:
                    dismissProgress();
                    // Keeps any rows already shown; with none, it shows the empty image.
                    checkDataView(cloudMessageList.size());
                    // The toast appears only when listing was attempted; a skipped listing shows
                    // just the empty image.
                    if (mDevice != null && mDevice.fgYunEnable == 1) {
                        ToastUtils.show(CloudSaveMessageListActivity.this, R.string.HuoQuShiBai, Toast.LENGTH_SHORT);
                    }
                    break;
                case OssStorage.MSG_VIDEO_DOWNLOADED:
                    dismissProgress();
                    FileInfo fileInfo = (FileInfo) msg.obj;
                    fileInfo.setDownLoadState(1);
                    // The path is rebuilt with localFile, so the download must have written to
                    // that same place for play to open it.
                    fileInfo.setFileLocatPath(localFile(fileInfo).getAbsolutePath());
                    mMessageAdapter.notifyDataSetChanged();
                    play(fileInfo);
                    break;
                case OssStorage.MSG_DOWNLOAD_FAILED:
                    // Nothing here changes the item's state, so a later tap retries the download
                    // if the state is still 0.
                    dismissProgress();
                    ToastUtils.show(CloudSaveMessageListActivity.this, R.string.HuoQuShiBai, Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }
    };

    private File localFile(FileInfo fileInfo) {
        // Joins the album root, the device UID, a slash and the cloud file name as is. For UID U1
        // and file m1.amr, that is the root followed by U1/m1.amr.
        return new File(UbiaApplication.DATA_COLLECTION_ALBUM_URL + mDevUID + "/" + fileInfo.getFileName());
    }

    private void onMessageClick(FileInfo fileInfo) {
        if (fileInfo == null) {
            return;
        }
        // Tapping the playing row stops it rather than restarting it.
        if (fileInfo == mPlayingFile) {
            stopPlay();
            mMessageAdapter.notifyDataSetChanged();
        } else if (fileInfo.getDownLoadState() == 1) {
            play(fileInfo);
        } else if (fileInfo.getDownLoadState() == 0) {
            if (mProgressBar != null && !mProgressBar.isShowing()) {
                mProgressBar.show();
            }
            // The result comes back through aliHandler's download cases; an item whose state is
            // neither 0 nor 1 ignores taps.
            ossService.downloadVideo(fileInfo, mDevice);
        }
    }

    private void play(FileInfo fileInfo) {
        // Releases any earlier player so at most one message plays.
        stopPlay();
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(fileInfo.getFileLocatPath());
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlay();
                    mMessageAdapter.notifyDataSetChanged();
                }
            });
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            // Set only after start succeeds, so a failed play leaves no row marked as playing.
            mPlayingFile = fileInfo;
        } catch (Exception e) {
            LogHelper.e("CloudSaveMessageList", "play " + fileInfo.getFileLocatPath() + " failed: " + e);
            // On failure, frees the new player and clears mPlayingFile; the previous player was
            // already stopped above.
            stopPlay();
            ToastUtils.show(this, R.string.CaoZuoShiBai, Toast.LENGTH_SHORT);
        }
        // Runs in both outcomes so the row icons match mPlayingFile.
        mMessageAdapter.notifyDataSetChanged();
    }

    private void stopPlay() {
        if (mMediaPlayer != null) {
            try {
                // stop may throw if the player never started, for example when prepare failed;
                // ignoring it lets release still run.
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPlayingFile = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued results so none touch the views after destroy, and detaches the handler
        // from the OSS client.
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

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.left_ll:
                this.setResult(1);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.setResult(1);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    class MessageAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * One formatter per adapter, used only from getView on the UI thread; format accepts the
         * record time only if it is a Date or a Number.
         */
        private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        MessageAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return cloudMessageList.size();
        }

        @Override
        public Object getItem(int position) {
            return cloudMessageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row view is inflated only when none is recycled; its child views are cached in a
            // ViewHolder tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.item_doorbell_oss_info_msg, null);
                holder.msg_name_tv = (TextView) convertView.findViewById(R.id.msg_name_tv);
                holder.msg_time_tv = (TextView) convertView.findViewById(R.id.msg_time_tv);
                holder.msg_img = (ImageView) convertView.findViewById(R.id.msg_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            FileInfo fileInfo = cloudMessageList.get(position);
            String name = mContext.getString(R.string.leaveamessage);
            // The label is the leave-message text, with the file user in parentheses when set.
            if (fileInfo.getFileUser() != null) {
                name = name + " (" + fileInfo.getFileUser() + ")";
            }
            holder.msg_name_tv.setText(name);
            // Shows the time, two spaces, then the length followed by a double-quote mark; a
            // length of 12 shows as 12".
            holder.msg_time_tv.setText(mFormat.format(fileInfo.getRecordTime()) + "  " + fileInfo.getFileTimeLength() + "\"");
            // Identity comparison with mPlayingFile gives the playing icon to at most one row.
            holder.msg_img.setImageResource(fileInfo == mPlayingFile ? R.drawable.cloud_message_playing
                    : R.drawable.cloud_message_play);
            return convertView;
        }

        class ViewHolder {
            TextView msg_name_tv, msg_time_tv;
            ImageView msg_img;
        }
    }
}
