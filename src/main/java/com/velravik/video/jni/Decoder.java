/*
 * Wraps a native video decoder for one stream type, and lets the same object drive MP4 recording
 * through an Mp4Recorder. Most decoding calls are forwarded to the LibDecoder object returned for
 * this decoder. The constructor starts the native side with the manifest app key. setFormat then
 * picks the output color format and marks the decoder usable, and destroy clears that mark before
 * native teardown. Recording starts with startRecordv, is fed through writeVideoData and
 * writeAudioDatav, and ends with stopRecordv.
 */
package com.velravik.video.jni;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.RequiresApi;

import com.velravik.video.mp4.Mp4Recorder;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class Decoder {

    static {
        LibDecoder.loadLibrary("decoder");
    }


    public final static int COLOR_FORMAT_YUV420 = 0;
    public final static int COLOR_FORMAT_RGB565LE = 1;
    public final static int COLOR_FORMAT_BGR32 = 2;


    private int colorFormat;
    /**
     * Stays -1 until setFormat is called, so getFormat reports -1 for a decoder whose format was
     * never chosen.
     */
    private int mFormat = -1;
    private int mWidth;
    private int mHeight;
    private int mType;

    private AtomicBoolean mCanUse = new AtomicBoolean(false);

    public final static int DECODE_TYPE_H264 = 1;

    public final static int DECODE_TYPE_MPEG4 = 3;

    public final static int DECODE_TYPE_H265 = 4;

    private Mp4Recorder mp4Recorder;

    public static native boolean nativeCheckAuth(Context context, String code);

    private long cdata;

    private static byte buffer[] = new byte[8];
    private static final String META_DATA_KEY = "app_key";
    private Bitmap bitmap;
    private AtomicBoolean screenShot = new AtomicBoolean(false);


    /**
     * The native format is set before the decoder is marked usable, so a caller that sees canUse()
     * true finds the format already applied.
     */
    public void setFormat(int format) {
        this.mFormat = format;
        nativeSetFormat(mFormat);
        setCanUse(true);
    }


    public void setWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    public void setHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    public int getFormat() {
        return mFormat;
    }

    public Decoder(Context context, int mType) {
        nativeInit(context, getAppKey(context), mType);
        this.mType = mType;
    }

    public int getType() {
        return mType;
    }

    /**
     * Reads the application's own manifest meta-data and returns the app_key entry cast to String.
     * It returns an empty string when the package info or its meta-data bundle is null, or when
     * the package name cannot be resolved. It returns null when the bundle exists but has no
     * app_key entry.
     */
    private String getAppKey(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo == null) {

                return "";

            } else {

                Bundle metaData = appInfo.metaData;
                if (metaData == null) {
                    return "";
                }

                return (String) metaData.get(META_DATA_KEY);

            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "";

    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * The usable flag is cleared before native teardown, so callers checking canUse() stop issuing
     * work before the native state goes away.
     */
    public void destroy() {
        mCanUse.set(false);
        nativeDestroy();
    }

    public void setCanUse(boolean canUse) {
        mCanUse.set(canUse);
    }

    public boolean canUse() {
        return mCanUse.get();
    }


    /**
     * Builds a fresh Mp4Recorder from the arguments and starts it; the returned type selects the
     * video path. For VIDEO_TYPE_ADDR the recorder is registered so that native frame addresses
     * reach it. For VIDEO_TYPE_YUV the caller must push raw frames through writeVideoData.
     */
    @RequiresApi(api = 16)
    public int startRecordv(String filePath, int fps, int sampleRate, int channel, int sampleBit, int width, int height) {
        mp4Recorder = new Mp4Recorder();
        mp4Recorder.setRecordFilePath(filePath);
        mp4Recorder.setFps(fps);
        mp4Recorder.setSampleRate(sampleRate);
        mp4Recorder.setChannel(channel);
        mp4Recorder.setWidth(width);
        mp4Recorder.setHeight(height);
        mp4Recorder.setSampleBit(sampleBit);
        int type = mp4Recorder.start();
        if (type == Mp4Recorder.VIDEO_TYPE_ADDR) {
            registerOnRecordFrameCallback(mp4Recorder);
        }
        return type;

    }


    /**
     * Must follow startRecordv, because mp4Recorder is used without a null check. Unregistering
     * comes first so that native frame callbacks stop reaching a recorder that is shutting down.
     */
    public void stopRecordv() {
        unregisterOnRecordFrameCallback(mp4Recorder);
        mp4Recorder.stop();
    }


    /**
     * Returns -1 when no recorder has been created. Otherwise it returns the recorder's result: -1
     * for a null buffer, and 1 whether the buffer was queued or dropped.
     */
    public int writeAudioDatav(byte[] buf) {
        int ret = -1;
        if (mp4Recorder != null) {
            ret = mp4Recorder.onRecordAudioFrameCallback(buf);
        }
        return ret;
    }

    public int writeVideoData(byte[] yuv) {
        return mp4Recorder.writeVideo(mWidth, mHeight, yuv);
    }


    private void nativeInit(Context context, String appCode, int cdataType) { LibDecoder.of(this).nativeInit(context, appCode, cdataType); }

    public void changeResolution() { LibDecoder.of(this).changeResolution(); }

    private void nativeDestroy() { LibDecoder.of(this).nativeDestroy(); }

    public ByteBuffer allocDecodeBuffer(int size) { return LibDecoder.of(this).allocDecodeBuffer(size); }

    public int freeDecodeBuffer(ByteBuffer byteBuffer) { return LibDecoder.of(this).freeDecodeBuffer(byteBuffer); }

    public int getOutputByteSize() { return LibDecoder.of(this).getOutputByteSize(); }

    public boolean isFrameReady() { return LibDecoder.of(this).isFrameReady(); }

    /**
     * Synchronized on this decoder, so concurrent decodes and callback registration changes, which
     * share the monitor, run one at a time.
     */
    public synchronized long decodeFrameToDirectBuffer(ByteBuffer nalUnits, int nalUnitslength, ByteBuffer rgbBuffer, int colorFormat) { return LibDecoder.of(this).decodeFrameToDirectBuffer(nalUnits, nalUnitslength, rgbBuffer, colorFormat); }

    public native long copyFrameDataToRGB(ByteBuffer rgbBuffer);

    public void consumeNalUnitsFromDirectBuffer(ByteBuffer nalUnits, int nalUnitslength, long timestamp, boolean isVideoKeyFrame) { LibDecoder.of(this).consumeNalUnitsFromDirectBuffer(nalUnits, nalUnitslength, timestamp, isVideoKeyFrame); }

    private void nativeSetFormat(int colorFormat) { LibDecoder.of(this).nativeSetFormat(colorFormat); }

    native int startRecord(String filePath, int fps, int channel, int sampleRate, int sampleBit);

    native int writeAudioData(byte[] bytes);

    native void stopRecord();

    public synchronized void registerOnRecordFrameCallback(OnRecordFrameCallback callback) { LibDecoder.of(this).registerOnRecordFrameCallback(callback); }

    public synchronized void unregisterOnRecordFrameCallback(OnRecordFrameCallback callback) { LibDecoder.of(this).unregisterOnRecordFrameCallback(callback); }

    /**
     * Dimensions come from the native side, not from the mWidth and mHeight fields set by setWidth
     * and setHeight.
     */
    public int getWidth() { return LibDecoder.of(this).getWidth(); }

    public int getHeight() { return LibDecoder.of(this).getHeight(); }

    public interface OnRecordFrameCallback {
        void onRecordFrameCallback(int width, int height, byte[] yuv);

        void onRecordFrameCallback(long addr);

        int onRecordAudioFrameCallback(byte[] buf);
    }
}
