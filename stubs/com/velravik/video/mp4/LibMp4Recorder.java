/*
 * Stand-in for libmp4recorder.so, the vendor's native MP4 writer behind com.velravik.video.mp4.Mp4Recorder, which is
 * not in the tree. Reached like the decoder stand-in (see com.velravik.video.jni.LibDecoder): Mp4Recorder's static
 * block calls LibMp4Recorder.loadLibrary("mp4recorder") in place of System.loadLibrary, and each of its `native`
 * declarations is now a one-line body `LibMp4Recorder.of(this).sameName(...)` with the same signature.
 *
 * What it does, with jcodec's MP4Muxer: startRecord opens the file; writeVideoData takes H.264 in Annex B (what
 * Mp4Recorder's MediaCodec encoder gives in VIDEO_TYPE_YUV mode: the SPS/PPS buffer, then frames) and writes one
 * video sample per frame, starting at the first IDR frame, each 1/fps long; writeVideoDataAddr takes a decoded
 * frame by the address the decoder stand-in handed out (VIDEO_TYPE_ADDR mode), encodes it with jcodec's H264Encoder
 * (a key frame each second) and writes it; writePreVideoData writes the previous such frame again;
 * freeVideoDataAddr frees the address. writeAudioData appends PCM samples (signed, little-endian, with the sample
 * rate, channels and sample bits given to startRecord) to an audio track made at the first audio data. stopRecord
 * writes the MP4 header and closes the file; data written after it is refused.
 */
package com.velravik.video.mp4;

import android.util.Log;

import com.velravik.video.jni.LibDecoder;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.AudioFormat;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.containers.mp4.muxer.PCMMP4MuxerTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.WeakHashMap;

public class LibMp4Recorder {
    private static final String TAG = "LibMp4Recorder";
    private static final String LIBRARY = "mp4recorder";

    private static final Map<Object, LibMp4Recorder> sInstances = new WeakHashMap<>();

    private SeekableByteChannel mOut;
    private MP4Muxer mMuxer;
    private MuxerTrack mVideoTrack;
    private PCMMP4MuxerTrack mAudioTrack;
    private int mFps;
    private int mChannel;
    private int mSampleRate;
    private int mSampleBit;
    private int mWidth;
    private int mHeight;
    private byte[] mSps;
    private byte[] mPps;
    private boolean mHasKeyFrame;
    private long mFrameNo;
    private H264Encoder mEncoder;
    private Picture mPrePicture;

    /** In place of System.loadLibrary("mp4recorder"): the library's functions are this class. */
    public static void loadLibrary(String name) {
        if (!LIBRARY.equals(name)) {
            throw new UnsatisfiedLinkError("no " + name + " in the Java stand-in of lib" + LIBRARY + ".so");
        }
    }

    /** The native state of one Mp4Recorder. */
    public static LibMp4Recorder of(Object owner) {
        synchronized (sInstances) {
            LibMp4Recorder lib = sInstances.get(owner);
            if (lib == null) {
                lib = new LibMp4Recorder();
                sInstances.put(owner, lib);
            }
            return lib;
        }
    }

    public synchronized int startRecord(String path, int fps, int channel, int sampleRate, int sampleBit,
                                        int width, int height) {
        stopRecord();
        mFps = fps > 0 ? fps : 15;
        mChannel = channel > 0 ? channel : 1;
        mSampleRate = sampleRate > 0 ? sampleRate : 8000;
        mSampleBit = sampleBit > 0 ? sampleBit : 16;
        mWidth = width;
        mHeight = height;
        mSps = null;
        mPps = null;
        mHasKeyFrame = false;
        mFrameNo = 0;
        mEncoder = null;
        mPrePicture = null;
        try {
            mOut = NIOUtils.writableChannel(new File(path));
            mMuxer = MP4Muxer.createMP4MuxerToChannel(mOut);
            return 0;
        } catch (IOException e) {
            Log.e(TAG, "cannot record to " + path + ": " + e);
            close();
            return -1;
        }
    }

    /** H.264 in Annex B, read from bytes 0..bufLen-1 of buf. */
    public synchronized int writeVideoData(int videoType, boolean hasAudio, ByteBuffer buf, int bufLen) {
        if (mMuxer == null || buf == null || bufLen <= 0) {
            return -1;
        }
        ByteBuffer src = buf.duplicate();
        src.clear();
        src.limit(Math.min(bufLen, src.capacity()));
        byte[] data = new byte[src.remaining()];
        src.get(data);
        return writeAnnexB(data);
    }

    public synchronized int writeVideoDataAddr(int videoType, boolean hasAudio, long addr) {
        LibDecoder.RecordFrame frame = LibDecoder.peekRecordFrame(addr);
        if (mMuxer == null || frame == null) {
            return -1;
        }
        Picture pic = Picture.create(frame.width, frame.height, ColorSpace.YUV420J);
        int ySize = frame.width * frame.height;
        int cSize = ((frame.width + 1) / 2) * ((frame.height + 1) / 2);
        copyPlane(frame.yuv, 0, pic.getPlaneData(0), ySize);
        copyPlane(frame.yuv, ySize, pic.getPlaneData(1), cSize);
        copyPlane(frame.yuv, ySize + cSize, pic.getPlaneData(2), cSize);
        mPrePicture = pic;
        return encodeAndWrite(pic);
    }

    public synchronized int writePreVideoData() {
        if (mMuxer == null || mPrePicture == null) {
            return -1;
        }
        return encodeAndWrite(mPrePicture);
    }

    public int freeVideoDataAddr(long addr) {
        return LibDecoder.freeRecordFrame(addr);
    }

    public synchronized int writeAudioData(byte[] buf) {
        if (mMuxer == null || buf == null) {
            return -1;
        }
        try {
            if (mAudioTrack == null) {
                mAudioTrack = mMuxer.addPCMAudioTrack(new AudioFormat(mSampleRate, mSampleBit, mChannel, true, false));
            }
            mAudioTrack.addSamples(ByteBuffer.wrap(buf));
            return buf.length;
        } catch (IOException e) {
            Log.e(TAG, "audio write failed: " + e);
            return -1;
        }
    }

    public synchronized void stopRecord() {
        if (mMuxer != null) {
            try {
                mMuxer.finish();
            } catch (Exception e) {
                Log.e(TAG, "cannot finish the mp4: " + e);
            }
        }
        close();
    }

    private void close() {
        NIOUtils.closeQuietly(mOut);
        mOut = null;
        mMuxer = null;
        mVideoTrack = null;
        mAudioTrack = null;
    }

    private int encodeAndWrite(Picture pic) {
        if (mEncoder == null) {
            mEncoder = H264Encoder.createH264Encoder();
            mEncoder.setKeyInterval(mFps);
        }
        ByteBuffer out = ByteBuffer.allocate(mEncoder.estimateBufferSize(pic));
        ByteBuffer encoded = mEncoder.encodeFrame(pic, out).getData();
        byte[] data = new byte[encoded.remaining()];
        encoded.get(data);
        return writeAnnexB(data);
    }

    /** Keeps SPS/PPS, and writes the frame's other NAL units as one sample (with SPS/PPS before an IDR frame). */
    private int writeAnnexB(byte[] data) {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        boolean hasSlice = false;
        boolean idr = false;
        int start = nextStartCode(data, 0);
        while (start >= 0) {
            int nal = start + (data[start + 2] == 1 ? 3 : 4);
            int next = nextStartCode(data, nal);
            int end = next >= 0 ? next : data.length;
            if (nal < end) {
                int type = data[nal] & 0x1f;
                if (type == 7) {
                    mSps = copyOfRange(data, nal, end);
                } else if (type == 8) {
                    mPps = copyOfRange(data, nal, end);
                } else {
                    if (type == 1 || type == 5) {
                        hasSlice = true;
                        idr |= type == 5;
                    }
                    appendNal(frame, data, nal, end);
                }
            }
            start = next;
        }
        if (!hasSlice) {
            return 0;
        }
        if (!mHasKeyFrame && !(idr && mSps != null && mPps != null)) {
            return 0; // a recording starts at a key frame
        }
        mHasKeyFrame = true;
        ByteArrayOutputStream sample = new ByteArrayOutputStream();
        if (idr) {
            appendNal(sample, mSps, 0, mSps.length);
            appendNal(sample, mPps, 0, mPps.length);
        }
        byte[] body = frame.toByteArray();
        sample.write(body, 0, body.length);
        try {
            if (mVideoTrack == null) {
                mVideoTrack = mMuxer.addVideoTrack(Codec.H264,
                        VideoCodecMeta.createSimpleVideoCodecMeta(new Size(mWidth, mHeight), ColorSpace.YUV420));
            }
            mVideoTrack.addFrame(Packet.createPacket(ByteBuffer.wrap(sample.toByteArray()), mFrameNo, mFps, 1,
                    mFrameNo, idr ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
            mFrameNo++;
            return data.length;
        } catch (IOException e) {
            Log.e(TAG, "video write failed: " + e);
            return -1;
        }
    }

    private static int nextStartCode(byte[] d, int from) {
        for (int i = from; i + 2 < d.length; i++) {
            if (d[i] == 0 && d[i + 1] == 0) {
                if (d[i + 2] == 1) {
                    return i > from && d[i - 1] == 0 ? i - 1 : i;
                }
            }
        }
        return -1;
    }

    private static void appendNal(ByteArrayOutputStream out, byte[] d, int from, int to) {
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(1);
        out.write(d, from, to - from);
    }

    private static byte[] copyOfRange(byte[] d, int from, int to) {
        byte[] r = new byte[to - from];
        System.arraycopy(d, from, r, 0, r.length);
        return r;
    }

    private static void copyPlane(byte[] src, int offset, byte[] dst, int count) {
        int n = Math.min(count, Math.min(dst.length, src.length - offset));
        for (int i = 0; i < n; i++) {
            dst[i] = (byte) ((src[offset + i] & 0xff) - 128);
        }
    }
}
