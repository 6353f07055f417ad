/*
 * Records one voice message at a time into the hq_100 folder on external storage. start does
 * nothing if storage is not mounted or a recording is already running. stop ends and frees the
 * recorder, and getAmplitude can be polled in between for a smoothed level.
 */
package com.recordSend.recorder;

import android.media.MediaRecorder;
import android.os.Environment;

import com.sylato.util.LogHelper;

import java.io.File;
import java.io.IOException;

/**
 * 录制语音留言：用 MediaRecorder 录成 AMR-NB（12.2 kbit/s，"#!AMR\n" 文件头 + 每帧 32 字节），
 * 存到 SD 卡的 hq_100/ 目录下；录音时可以取当前音量（0 ~ 12）显示音量条。
 */
public class SoundMeter {
	private static final double EMA_FILTER = 0.6;
	private static final String DIR_NAME = "hq_100";

	private MediaRecorder mRecorder = null;
	private double mEMA = 0.0;

	public void start(String name) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		if (mRecorder == null) {
			File dir = new File(Environment.getExternalStorageDirectory(), DIR_NAME);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setAudioSamplingRate(8000);
			mRecorder.setAudioEncodingBitRate(12200);
			mRecorder.setOutputFile(new File(dir, name).getAbsolutePath());
			try {
				mRecorder.prepare();
				mRecorder.start();
				// Smoothing restarts from 0 for each recording.
				mEMA = 0.0;
			} catch (IllegalStateException e) {
				LogHelper.d("SoundMeter start failed: " + e);
				// A failed prepare or start frees the recorder, so the next start builds a fresh
				// one.
				release();
			} catch (IOException e) {
				LogHelper.d("SoundMeter start failed: " + e);
				release();
			}
		}
	}

	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// 录音时间太短，没有数据
				LogHelper.d("SoundMeter stop: " + e);
			}
			// The recorder is released even when stop throws.
			release();
		}
	}

	/** 当前音量，0 ~ 12（按最大振幅 32767 折算，平滑处理） */
	public double getAmplitude() {
		if (mRecorder != null) {
			// Divides the max amplitude since the previous call by 2700, so 32767 gives about
			// 12.1. The result is smoothed with weight 0.6 on the new sample: starting from 0, two
			// readings of 10 give 6, then 8.4.
			double amp = mRecorder.getMaxAmplitude() / 2700.0;
			mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
			return mEMA;
		}
		return 0;
	}

	private void release() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}
}
