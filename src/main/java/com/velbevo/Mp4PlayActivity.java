/*
 * Plays one MP4 file in a VideoView with a play/pause button, a seek bar and labels for elapsed
 * and total time. onCreate takes the path from the "path" extra or else the intent data, and the
 * date from the "fileDate" extra or else the file's modified time. initView then wires the
 * listeners and startPlay sets the video URI. Playback begins only in onPrepared, which sets
 * isPrepared; the click, seek and pause paths check that flag. While playing, handler repeats
 * UPDATE_PROGRESS every 500 ms, and onPause keeps the position in lastPosition for the next
 * onPrepared.
 */
package com.velbevo;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.LogHelper;
import com.sylato.util.ToastUtils;
import com.wise.brasalix.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 播放本地录像或已下载的云存储录像（MP4）
 */
public class Mp4PlayActivity extends BaseActivity implements View.OnClickListener {

	private static final int UPDATE_PROGRESS = 1;

	private VideoView mVideoView;
	private ImageView playImage;
	private SeekBar mSeekBar;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private TextView title;
	private TextView fileDateText;

	private String mDevUID;
	private String path;
	private Date fileDate;
	private boolean isPrepared = false;
	private boolean isTracking = false;
	/**
	 * The position in milliseconds to seek to on the next onPrepared; 0 means start from the
	 * beginning.
	 */
	private int lastPosition = 0;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UPDATE_PROGRESS) {
				// While the user drags, the bar is left alone so the thumb does not jump back
				// under the finger.
				if (isPrepared && !isTracking) {
					int current = mVideoView.getCurrentPosition();
					mSeekBar.setProgress(current);
					currentTimeText.setText(formatTime(current));
				}
				// The loop ends itself once playback stops; play() starts it again.
				if (mVideoView.isPlaying()) {
					sendEmptyMessageDelayed(UPDATE_PROGRESS, 500);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mp4_play);
		mDevUID = getIntent().getStringExtra("dev_uid");
		path = getIntent().getStringExtra("path");
		fileDate = (Date) getIntent().getSerializableExtra("fileDate");
		// 以“打开方式”进来时（AndroidFileUtil.openFile），路径在 data 里
		if (path == null && getIntent().getData() != null) {
			path = getIntent().getData().getPath();
		}
		// With no date extra, the file's last-modified time is used, and only when the file
		// exists.
		if (fileDate == null && path != null) {
			File file = new File(path);
			if (file.exists()) {
				fileDate = new Date(file.lastModified());
			}
		}
		LogHelper.v("Mp4PlayActivity", "path =" + path);
		initView();
		startPlay();
	}

	private void initView() {
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		findViewById(R.id.left_ll).setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		// The title is the device nickname when the uid matches a known device, otherwise the file
		// name.
		DeviceInfo device = mDevUID == null ? null : MainCameraFragment.getexistDevice(mDevUID);
		if (device != null) {
			title.setText(device.nickName);
		} else if (path != null) {
			title.setText(new File(path).getName());
		}
		fileDateText = (TextView) findViewById(R.id.mp4_date_tv);
		if (fileDate != null) {
			fileDateText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(fileDate));
		}

		mVideoView = (VideoView) findViewById(R.id.mp4_video_view);
		playImage = (ImageView) findViewById(R.id.mp4_play_iv);
		playImage.setOnClickListener(this);
		mSeekBar = (SeekBar) findViewById(R.id.mp4_seekbar);
		currentTimeText = (TextView) findViewById(R.id.mp4_current_tv);
		totalTimeText = (TextView) findViewById(R.id.mp4_total_tv);
		currentTimeText.setText(formatTime(0));
		totalTimeText.setText(formatTime(0));

		// Progress is in milliseconds, because onPrepared sets the maximum to the duration.
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					// Only drags update the label here; the label for the regular progress updates
					// is set in handler.
					currentTimeText.setText(formatTime(progress));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isTracking = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				isTracking = false;
				if (isPrepared) {
					// The seek happens once, when the finger is released, not on every step of the
					// drag.
					mVideoView.seekTo(seekBar.getProgress());
				}
			}
		});

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				isPrepared = true;
				int duration = mVideoView.getDuration();
				// An unknown or negative duration gives a maximum of 0, which makes the bar inert.
				mSeekBar.setMax(duration > 0 ? duration : 0);
				totalTimeText.setText(formatTime(duration));
				// Returns to the position saved in onPause, if the player prepares again.
				if (lastPosition > 0) {
					mVideoView.seekTo(lastPosition);
				}
				play();
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				handler.removeMessages(UPDATE_PROGRESS);
				playImage.setImageResource(R.drawable.timeline_video_btn_play);
				// Snaps to the end, because the last tick can lag playback by up to 500 ms.
				mSeekBar.setProgress(mSeekBar.getMax());
				currentTimeText.setText(formatTime(mSeekBar.getMax()));
				// Reset so that a later onPrepared does not seek back to the end.
				lastPosition = 0;
				ToastUtils.showShort(Mp4PlayActivity.this, R.string.BoFangYiJieShu);
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				LogHelper.e("Mp4PlayActivity", "play error what=" + what + " extra=" + extra);
				handler.removeMessages(UPDATE_PROGRESS);
				playImage.setImageResource(R.drawable.timeline_video_btn_play);
				ToastUtils.showShort(Mp4PlayActivity.this, R.string.BoFangLuXiangShiBai);
				// Returning true marks the error handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
	}

	private void startPlay() {
		// For a missing file the button is disabled, and isPrepared stays false, so no player call
		// follows.
		if (path == null || !new File(path).exists()) {
			ToastUtils.showShort(this, R.string.BoFangLuXiangShiBai);
			playImage.setEnabled(false);
			return;
		}
		mVideoView.setVideoURI(Uri.fromFile(new File(path)));
		mVideoView.requestFocus();
	}

	private void play() {
		mVideoView.start();
		playImage.setImageResource(R.drawable.timeline_video_btn_pause);
		// Removing before sending keeps a single update loop, so repeated play() calls do not
		// speed up the ticks.
		handler.removeMessages(UPDATE_PROGRESS);
		handler.sendEmptyMessage(UPDATE_PROGRESS);
	}

	private void pause() {
		mVideoView.pause();
		playImage.setImageResource(R.drawable.timeline_video_btn_play);
		handler.removeMessages(UPDATE_PROGRESS);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ll:
			finish();
			break;
		case R.id.mp4_play_iv:
			// Taps are ignored until onPrepared has run.
			if (!isPrepared) {
				break;
			}
			if (mVideoView.isPlaying()) {
				pause();
			} else {
				play();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isPrepared) {
			// Saved before pausing so that playback can resume at this point.
			lastPosition = mVideoView.getCurrentPosition();
			if (mVideoView.isPlaying()) {
				pause();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeMessages(UPDATE_PROGRESS);
		mVideoView.stopPlayback();
	}

	private static String formatTime(int millis) {
		// For example, 125000 ms is 125 s and gives "02:05". Minutes do not wrap: 3700000 ms gives
		// "61:40".
		int seconds = millis / 1000;
		return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
	}
}
