/*
 * Stand-in for libdecoder.so, the vendor's native decoder behind com.velravik.video.jni.Decoder, which is not in the
 * tree. How it is reached: Decoder's static block called System.loadLibrary("decoder"), which throws on a JVM, and
 * the methods DecoderHelper calls were `native`. Those lines of Decoder now call this class instead (one line each,
 * same signatures): the static block calls LibDecoder.loadLibrary("decoder"), and each called native method body is
 * `LibDecoder.of(this).sameName(...)`. The natives nothing calls (nativeCheckAuth, copyFrameDataToRGB and Decoder's
 * own startRecord/writeAudioData/stopRecord) stay declared `native`; a JVM only looks for them when they are called.
 * (Robolectric shadows could have kept even those lines, but only in instrumented test runs and with Robolectric's
 * fake clock in the recorder's frame pacing; this way the classes work in any JVM.)
 *
 * What it does, as DecoderHelper uses it: H.264 access units (Annex B, DECODE_TYPE_H264) are decoded with jcodec's
 * H264Decoder; other types (H.265, MPEG-4) have no Java decoder here and their frames are dropped.
 * decodeFrameToDirectBuffer(out, offset, yuvOut, yuvFormat) writes the last decoded frame into `out` at `offset` in
 * the format set by nativeSetFormat (COLOR_FORMAT_YUV420: I420; COLOR_FORMAT_RGB565LE; COLOR_FORMAT_BGR32: ffmpeg's
 * BGR32 on a little-endian CPU, i.e. bytes R,G,B,A, what Bitmap(ARGB_8888).copyPixelsFromBuffer takes) and an I420
 * copy into `yuvOut`, without moving the buffers' positions, as native code writing to their addresses would. YUV
 * to RGB is BT.601, limited range. Buffers are direct ByteBuffers; "freeing" one leaves it to the garbage collector.
 * While a record callback is registered (Mp4Recorder in VIDEO_TYPE_ADDR mode), each decoded frame is kept as an
 * I420 copy under an address handed to onRecordFrameCallback(addr); the mp4recorder stand-in reads and frees it.
 * The app key given to nativeInit is kept; the rule by which the vendor library checked it is not known.
 */
package com.velravik.video.jni;

import android.content.Context;
import android.util.Log;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.io.model.SeqParameterSet;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rect;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class LibDecoder {
    private static final String TAG = "LibDecoder";
    private static final String LIBRARY = "decoder";

    private static final Map<Object, LibDecoder> sInstances = new WeakHashMap<>();

    /** Decoded frames handed to a record callback, by address, until the recorder frees them. */
    private static final ConcurrentHashMap<Long, RecordFrame> sRecordFrames = new ConcurrentHashMap<>();
    private static final AtomicLong sNextAddr = new AtomicLong(0x1000);

    private final Object mOwner;
    private String mAppKey;
    private int mFormat = Decoder.COLOR_FORMAT_BGR32;
    private H264Decoder mH264Decoder;
    private byte[][] mPlanes;
    private int mPlaneWidth;
    private int mPlaneHeight;
    private Picture mFrame;
    private boolean mFrameReady;
    private int mWidth = -1;
    private int mHeight = -1;
    private Decoder.OnRecordFrameCallback mRecordCallback;

    /** One decoded frame in I420, kept for the recorder. */
    public static class RecordFrame {
        public final int width;
        public final int height;
        public final byte[] yuv;

        RecordFrame(int width, int height, byte[] yuv) {
            this.width = width;
            this.height = height;
            this.yuv = yuv;
        }
    }

    private LibDecoder(Object owner) {
        mOwner = owner;
    }

    /** In place of System.loadLibrary("decoder"): the library's functions are this class, so nothing is loaded. */
    public static void loadLibrary(String name) {
        if (!LIBRARY.equals(name)) {
            throw new UnsatisfiedLinkError("no " + name + " in the Java stand-in of lib" + LIBRARY + ".so");
        }
    }

    /** The native state of one Decoder. */
    public static LibDecoder of(Object owner) {
        synchronized (sInstances) {
            LibDecoder lib = sInstances.get(owner);
            if (lib == null) {
                lib = new LibDecoder(owner);
                sInstances.put(owner, lib);
            }
            return lib;
        }
    }

    public static RecordFrame peekRecordFrame(long addr) {
        return sRecordFrames.get(addr);
    }

    public static int freeRecordFrame(long addr) {
        return sRecordFrames.remove(addr) != null ? 0 : -1;
    }

    public synchronized void nativeInit(Context context, String appCode, int type) {
        mAppKey = appCode;
        if (type == Decoder.DECODE_TYPE_H264) {
            mH264Decoder = new H264Decoder();
        } else {
            Log.w(TAG, "decode type " + type + " has no Java decoder; its frames are dropped");
        }
    }

    public synchronized void nativeSetFormat(int colorFormat) {
        mFormat = colorFormat;
    }

    public synchronized void nativeDestroy() {
        mH264Decoder = null;
        mPlanes = null;
        mFrame = null;
        mFrameReady = false;
        mRecordCallback = null;
        synchronized (sInstances) {
            sInstances.remove(mOwner);
        }
    }

    /** The converters take the size of each frame; there is no scaler context to rebuild. */
    public synchronized void changeResolution() {
    }

    public ByteBuffer allocDecodeBuffer(int size) {
        return ByteBuffer.allocateDirect(size);
    }

    public int freeDecodeBuffer(ByteBuffer byteBuffer) {
        return 0;
    }

    public synchronized int getOutputByteSize() {
        if (mWidth < 0 || mHeight < 0) {
            return -1;
        }
        return frameSize(mFormat, mWidth, mHeight);
    }

    public synchronized boolean isFrameReady() {
        return mFrameReady;
    }

    public synchronized int getWidth() {
        return mWidth;
    }

    public synchronized int getHeight() {
        return mHeight;
    }

    public synchronized void registerOnRecordFrameCallback(Decoder.OnRecordFrameCallback callback) {
        mRecordCallback = callback;
    }

    public synchronized void unregisterOnRecordFrameCallback(Decoder.OnRecordFrameCallback callback) {
        if (mRecordCallback == callback) {
            mRecordCallback = null;
        }
    }

    /** Decodes the access unit in bytes 0..length-1 of the buffer. */
    public synchronized void consumeNalUnitsFromDirectBuffer(ByteBuffer nalUnits, int length, long timestamp,
                                                             boolean isKeyFrame) {
        if (mH264Decoder == null || nalUnits == null || length <= 0) {
            return;
        }
        ByteBuffer src = nalUnits.duplicate();
        src.clear();
        src.limit(Math.min(length, src.capacity()));
        byte[] au = new byte[src.remaining()];
        src.get(au);

        List<ByteBuffer> sps = H264Utils.getRawSPS(ByteBuffer.wrap(au));
        if (!sps.isEmpty()) {
            SeqParameterSet s = H264Utils.readSPS(sps.get(0).duplicate());
            int w = (s.picWidthInMbsMinus1 + 1) << 4;
            int h = SeqParameterSet.getPicHeightInMbs(s) << 4;
            if (mPlanes == null || w != mPlaneWidth || h != mPlaneHeight) {
                mPlanes = Picture.create(w, h, ColorSpace.YUV420).getData();
                mPlaneWidth = w;
                mPlaneHeight = h;
            }
        }
        if (mPlanes == null) {
            return; // no sequence parameters seen yet
        }
        Picture pic;
        try {
            pic = mH264Decoder.decodeFrame(ByteBuffer.wrap(au), mPlanes);
        } catch (RuntimeException e) {
            Log.w(TAG, "broken frame dropped: " + e);
            return;
        }
        if (pic == null) {
            return;
        }
        mFrame = pic;
        mFrameReady = true;
        mWidth = pic.getCroppedWidth();
        mHeight = pic.getCroppedHeight();

        if (mRecordCallback != null) {
            long addr = sNextAddr.getAndIncrement();
            sRecordFrames.put(addr, new RecordFrame(mWidth, mHeight, convert(pic, Decoder.COLOR_FORMAT_YUV420)));
            mRecordCallback.onRecordFrameCallback(addr);
        }
    }

    /**
     * Writes the decoded frame into out at offset (in the set format) and an I420 copy into yuvOut (yuvFormat);
     * returns the bytes written to out, or -1 when no frame is ready or out is too small.
     */
    public synchronized long decodeFrameToDirectBuffer(ByteBuffer out, int offset, ByteBuffer yuvOut, int yuvFormat) {
        if (!mFrameReady || mFrame == null || out == null) {
            return -1L;
        }
        byte[] data = convert(mFrame, mFormat);
        if (offset < 0 || offset + data.length > out.capacity()) {
            return -1L;
        }
        put(out, offset, data);
        if (yuvOut != null) {
            byte[] yuv = yuvFormat == mFormat ? data : convert(mFrame, yuvFormat);
            if (yuv.length <= yuvOut.capacity()) {
                put(yuvOut, 0, yuv);
            }
        }
        mFrameReady = false;
        return data.length;
    }

    private static void put(ByteBuffer dst, int offset, byte[] data) {
        ByteBuffer d = dst.duplicate();
        d.clear();
        d.position(offset);
        d.put(data);
    }

    private static int frameSize(int format, int w, int h) {
        switch (format) {
            case Decoder.COLOR_FORMAT_YUV420:
                return w * h + 2 * ((w + 1) / 2) * ((h + 1) / 2);
            case Decoder.COLOR_FORMAT_RGB565LE:
                return w * h * 2;
            default:
                return w * h * 4;
        }
    }

    /** The cropped picture in the given output format. */
    private static byte[] convert(Picture pic, int format) {
        int w = pic.getCroppedWidth();
        int h = pic.getCroppedHeight();
        Rect crop = pic.getCrop();
        int x0 = crop != null ? crop.getX() : 0;
        int y0 = crop != null ? crop.getY() : 0;
        byte[] py = pic.getPlaneData(0);
        byte[] pu = pic.getPlaneData(1);
        byte[] pv = pic.getPlaneData(2);
        int sy = pic.getPlaneWidth(0);
        int sc = pic.getPlaneWidth(1);
        byte[] out = new byte[frameSize(format, w, h)];

        if (format == Decoder.COLOR_FORMAT_YUV420) {
            int cw = (w + 1) / 2;
            int ch = (h + 1) / 2;
            int o = 0;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    out[o++] = (byte) (py[(y0 + y) * sy + x0 + x] + 128);
                }
            }
            for (int plane = 1; plane <= 2; plane++) {
                byte[] p = plane == 1 ? pu : pv;
                for (int y = 0; y < ch; y++) {
                    for (int x = 0; x < cw; x++) {
                        out[o++] = (byte) (p[(y0 / 2 + y) * sc + x0 / 2 + x] + 128);
                    }
                }
            }
            return out;
        }

        int o = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = (py[(y0 + y) * sy + x0 + x] + 128) - 16;
                int ci = ((y0 + y) >> 1) * sc + ((x0 + x) >> 1);
                int d = pu[ci];  // U - 128
                int e = pv[ci];  // V - 128
                int r = clamp((298 * c + 409 * e + 128) >> 8);
                int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
                int b = clamp((298 * c + 516 * d + 128) >> 8);
                if (format == Decoder.COLOR_FORMAT_RGB565LE) {
                    int v = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
                    out[o++] = (byte) v;
                    out[o++] = (byte) (v >> 8);
                } else {
                    out[o++] = (byte) r;
                    out[o++] = (byte) g;
                    out[o++] = (byte) b;
                    out[o++] = (byte) 0xff;
                }
            }
        }
        return out;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
