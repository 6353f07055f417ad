/*
 * Drives the device pipeline from the SDK video dispatcher to decoded RGBA pictures, MP4
 * recordings, traffic counts and frame-rate alerts. Camera encodes a picture that is red on the
 * left and blue on the right with jcodec and wraps each encoded frame in an AvData. The tests push
 * these frames through dispatch, and FrameCollector samples one pixel on each half of every
 * decoded frame and releases the latches the tests wait on. Each test plays its own device id on
 * the shared DevicePlayHelper singleton and stops it in a finally block. The recording tests read
 * the MP4 back with jcodec and check that both halves keep their colour, while AvcEncoder stands
 * in for the phone's MediaCodec AVC encoder under Robolectric.
 */
package com.velravik.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Surface;

import com.velravik.sdk.device.SdkManager;
import com.velravik.sdk.device.bean.AvData;
import com.velravik.sdk.device.callback.data.OnAudioDataCallback;
import com.velravik.sdk.device.constant.DataCode;
import com.velravik.sdk.device.constant.MsgType;
import com.velravik.video.callback.OnFigureOutFrameListener;
import com.velravik.video.callback.OnRecordInitResultCallback;
import com.velravik.video.constant.Category;
import com.velravik.video.controller.DevicePlayHelper;
import com.velravik.video.controller.LowFrameRateMonitorHelper;
import com.velravik.video.controller.TrafficMonitor;
import com.velravik.video.controller.TrafficMonitorHelper;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.AudioCodecMeta;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The velravik pipeline end to end: H.264 frames published through the device SDK (SdkManager) run through
 * DistributeController, DecoderHelper and the decoder, come out of DevicePlayHelper as pictures, are recorded to MP4
 * and are counted by the traffic monitor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VelravikPipelineTest {
    /**
     * Strongly saturated colours, so that after the YCbCr round trip assertRed and assertBlue (one
     * channel above 180, the others below 70) still tell the two halves apart.
     */
    private static final int RED_R = 220, RED_G = 30, RED_B = 30;
    private static final int BLUE_R = 30, BLUE_G = 30, BLUE_B = 220;

    /** A picture whose left half is red and right half blue, H.264-encoded frame by frame with jcodec. */
    static class Camera {
        final int width;
        final int height;
        /**
         * Each Camera owns its own encoder, so the key-frame numbering restarts for every Camera a
         * test creates.
         */
        final H264Encoder encoder = H264Encoder.createH264Encoder();
        /**
         * Timestamps start at 1000 and advance by 40 per frame, giving 25 frames a second: 1000,
         * 1040, 1080 and so on.
         */
        long timestamp = 1000;

        Camera(int width, int height) {
            this.width = width;
            this.height = height;
            // jcodec emits a key frame once every 25 frames.
            encoder.setKeyInterval(25);
        }

        AvData nextFrame() {
            Picture pic = picture(width, height);
            ByteBuffer out = ByteBuffer.allocate(encoder.estimateBufferSize(pic));
            org.jcodec.common.VideoEncoder.EncodedFrame f = encoder.encodeFrame(pic, out);
            ByteBuffer data = f.getData();
            // The encoded bytes are copied out of the buffer's remaining range, so the AvData
            // holds exactly the frame's bytes and not the whole estimated buffer.
            byte[] bytes = new byte[data.remaining()];
            data.get(bytes);
            AvData av = new AvData();
            av.setData(bytes);
            av.setData_code(DataCode.H264);
            // The key flag comes from jcodec's own decision for this frame, stored as 1 or 0.
            av.setKey_frame(f.isKeyFrame() ? 1 : 0);
            av.setTime_stamp(timestamp);
            timestamp += 40;
            return av;
        }
    }

    /** What a listener of DevicePlayHelper saw of one frame. */
    static class Seen {
        int width;
        int height;
        /**
         * RGBA samples taken on the middle row at a quarter of the width (left) and at three
         * quarters of the width (right).
         */
        int[] left;
        int[] right;
    }

    /**
     * Collects the frames DevicePlayHelper delivers, which can arrive on another thread, so the
     * list is copy-on-write and the waiting is done with latches.
     */
    static class FrameCollector implements OnFigureOutFrameListener {
        final List<Seen> frames = new CopyOnWriteArrayList<>();
        final CountDownLatch first = new CountDownLatch(1);
        /**
         * Volatile because a test swaps in a fresh latch partway through, and the listener thread
         * must count down the new latch, not the old one.
         */
        volatile CountDownLatch enough;

        FrameCollector(int count) {
            enough = new CountDownLatch(count);
        }

        @Override
        public void onFigureOutFrame(String deviceId, int channel, int width, int height, ByteBuffer buffer,
                                     long timestamp, int test, int error) {
            Seen s = new Seen();
            s.width = width;
            s.height = height;
            // For 64x48 the left sample is at (16, 24) and the right one at (48, 24); the byte
            // offsets assume tightly packed RGBA rows of width pixels.
            s.left = rgba(buffer, width, width / 4, height / 2);
            s.right = rgba(buffer, width, width * 3 / 4, height / 2);
            frames.add(s);
            first.countDown();
            enough.countDown();
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void h264FramesPublishedThroughSdkComeOutDecoded() throws Exception {
        String dev = "VELRAVIK-LIVE";
        FrameCollector collector = new FrameCollector(10);
        DevicePlayHelper helper = DevicePlayHelper.getInstance();
        helper.playDevice(context, Category.LIVE_VIDEO, dev, new int[]{0}, false, false, collector);
        try {
            Camera camera = new Camera(64, 48);
            for (int i = 0; i < 10; i++) {
                // The test expects dispatch to return 1 while the device is being played; after
                // playback stops, the final assertion expects 0.
                assertEquals(1, SdkManager.get().cbDispatcher().videoDispatcher().dispatch(dev, MsgType.VIDEO, camera.nextFrame()));
                // Paces the frames rather than sending them as one burst.
                Thread.sleep(20);
            }
            // Waits up to 20 seconds for ten decoded frames, then checks the size and both colours
            // of every frame collected.
            assertTrue("decoded frames", collector.enough.await(20, TimeUnit.SECONDS));
            for (Seen s : collector.frames) {
                assertEquals(64, s.width);
                assertEquals(48, s.height);
                assertRed(s.left);
                assertBlue(s.right);
            }
        } finally {
            // Stopping in finally means a failed assertion cannot leave the device playing on the
            // shared helper.
            helper.stopPlayDevice(Category.LIVE_VIDEO, dev);
        }
        // after stopping, the device's frames no longer reach the pipeline
        assertEquals(0, SdkManager.get().cbDispatcher().videoDispatcher().dispatch(dev, MsgType.VIDEO, new Camera(64, 48).nextFrame()));
    }

    @Test
    public void recordingWritesMp4WithTheFramesAndAudio() throws Exception {
        // the phone's H.264 encoder, which Mp4Recorder takes through MediaCodec for a landscape picture
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(256 * 1024, 256 * 1024, new AvcEncoder()));
        String dev = "VELRAVIK-REC";
        File mp4 = File.createTempFile("velravik", ".mp4");
        FrameCollector collector = new FrameCollector(1);
        // Receives whatever audio DevicePlayHelper passes on to the inserted callback.
        final List<AvData> inserted = new CopyOnWriteArrayList<>();
        DevicePlayHelper helper = DevicePlayHelper.getInstance();
        // audio: 8000 Hz, 16 bit, 1 channel
        helper.playDevice(context, Category.LIVE_VIDEO, dev, new int[]{0}, 8000, 16, 1, false, false, collector);
        try {
            helper.insertAudioDataCallback(Category.LIVE_VIDEO, dev, 0, new OnAudioDataCallback() {
                @Override
                public void onRecieve(String deviceId, MsgType msgType, AvData avData) {
                    inserted.add(avData);
                }
            });
            // The entry point the test feeds PCM into, taking the place of the SDK's audio path.
            OnAudioDataCallback audioIn = helper.getAudioRawDataCallback(Category.LIVE_VIDEO, dev);
            assertNotNull(audioIn);

            Camera camera = new Camera(64, 48);
            // A first decoded frame is needed before recording; recordingBeforeAnyFrameFails
            // expects startRecord to fail without one.
            publish(dev, camera, 3);
            assertTrue(collector.first.await(20, TimeUnit.SECONDS));

            RecordResult result = new RecordResult();
            helper.startRecord(dev, mp4.getPath(), result);
            // Checked right after startRecord returns, so the test expects the init callback to
            // have run by then.
            assertTrue("record started", result.success.get());

            // A fresh latch counts only the 15 frames sent while recording.
            collector.enough = new CountDownLatch(15);
            // Each round sends one video frame and two 320-byte PCM chunks: 320 bytes are 160
            // samples, or 20 ms at 8000 Hz, so two chunks cover the 40 ms of one frame.
            for (int i = 0; i < 15; i++) {
                SdkManager.get().cbDispatcher().videoDispatcher().dispatch(dev, MsgType.VIDEO, camera.nextFrame());
                audioIn.onRecieve(dev, MsgType.AUDIO, pcm(320));
                Thread.sleep(20);
                audioIn.onRecieve(dev, MsgType.AUDIO, pcm(320));
                Thread.sleep(20);
            }
            assertTrue(collector.enough.await(20, TimeUnit.SECONDS));
            // Polls for up to 200 × 50 ms = 10 s until all 30 chunks (15 rounds × 2) have reached
            // the inserted callback.
            for (int i = 0; i < 200 && inserted.size() < 30; i++) {
                Thread.sleep(50);
            }
            // Gives the pipeline time to pass the last frames to the recorder before it is
            // stopped.
            Thread.sleep(300);
            helper.stopRecord(dev);
        } finally {
            // Passing null clears the inserted callback before playback stops.
            helper.insertAudioDataCallback(Category.LIVE_VIDEO, dev, 0, null);
            helper.stopPlayDevice(Category.LIVE_VIDEO, dev);
        }

        assertTrue("inserted audio callback got the audio", inserted.size() > 0);
        SeekableByteChannel in = NIOUtils.readableChannel(mp4);
        try {
            MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(in);
            DemuxerTrack video = demuxer.getVideoTrack();
            assertNotNull("video track", video);
            // Asks for at least 10 of the 15 frames sent while recording.
            assertRecordedFrames(video, 64, 48, 10);

            assertEquals(1, demuxer.getAudioTracks().size());
            DemuxerTrackMeta audioMeta = demuxer.getAudioTracks().get(0).getMeta();
            AudioCodecMeta audio = audioMeta.getAudioCodecMeta();
            assertEquals(8000, audio.getSampleRate());
            assertEquals(1, audio.getChannelCount());
            // A sample size of 2 bytes matches the 16 bits given to playDevice.
            assertEquals(2, audio.getSampleSize());
            // Thirty 20 ms chunks amount to about 0.6 s, so anything above 0.1 s shows that the
            // audio was written.
            assertTrue("audio duration " + audioMeta.getTotalDuration(), audioMeta.getTotalDuration() > 0.1);
        } finally {
            in.close();
            mp4.delete();
        }
    }

    @Test
    public void recordingWithoutEncoderWritesDecodedFramesToMp4() throws Exception {
        // a portrait picture: Mp4Recorder leaves MediaCodec and takes the decoded frames by address
        String dev = "VELRAVIK-ADDR";
        File mp4 = File.createTempFile("velravik", ".mp4");
        FrameCollector collector = new FrameCollector(1);
        DevicePlayHelper helper = DevicePlayHelper.getInstance();
        helper.playDevice(context, Category.LIVE_VIDEO, dev, new int[]{0}, false, false, collector);
        try {
            // Width 48 and height 64 make the picture portrait.
            Camera camera = new Camera(48, 64);
            publish(dev, camera, 2);
            assertTrue(collector.first.await(20, TimeUnit.SECONDS));
            RecordResult result = new RecordResult();
            helper.startRecord(dev, mp4.getPath(), result);
            assertTrue(result.success.get());
            collector.enough = new CountDownLatch(12);
            publish(dev, camera, 12);
            assertTrue(collector.enough.await(20, TimeUnit.SECONDS));
            Thread.sleep(300);
            helper.stopRecord(dev);
        } finally {
            helper.stopPlayDevice(Category.LIVE_VIDEO, dev);
        }
        SeekableByteChannel in = NIOUtils.readableChannel(mp4);
        try {
            MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(in);
            // No audio parameters were passed to playDevice, so the file is expected to hold a
            // video track only.
            assertRecordedFrames(demuxer.getVideoTrack(), 48, 64, 12);
            assertEquals(0, demuxer.getAudioTracks().size());
        } finally {
            in.close();
            mp4.delete();
        }
    }

    @Test
    public void recordingBeforeAnyFrameFails() throws Exception {
        String dev = "VELRAVIK-NOFRAME";
        DevicePlayHelper helper = DevicePlayHelper.getInstance();
        // A null listener, so no frame can ever be seen before startRecord.
        helper.playDevice(context, Category.LIVE_VIDEO, dev, new int[]{0}, false, false, null);
        try {
            RecordResult result = new RecordResult();
            helper.startRecord(dev, new File(context.getCacheDir(), "none.mp4").getPath(), result);
            // The failure callback must fire and the success callback must not.
            assertTrue(result.failure.get());
            assertTrue(!result.success.get());
        } finally {
            helper.stopPlayDevice(Category.LIVE_VIDEO, dev);
        }
    }

    @Test
    public void removingTheAudioCallbackKeepsThePictureComing() throws Exception {
        String dev = "VELRAVIK-MUTE";
        FrameCollector collector = new FrameCollector(1);
        final List<AvData> inserted = new CopyOnWriteArrayList<>();
        DevicePlayHelper helper = DevicePlayHelper.getInstance();
        helper.playDevice(context, Category.LIVE_VIDEO, dev, new int[]{0}, 8000, 16, 1, false, false, collector);
        try {
            helper.insertAudioDataCallback(Category.LIVE_VIDEO, dev, 0, new OnAudioDataCallback() {
                @Override
                public void onRecieve(String deviceId, MsgType msgType, AvData avData) {
                    inserted.add(avData);
                }
            });
            // The test expects this to cut off only the audio: playback continues, and the
            // raw-audio entry point can still be fetched.
            helper.removeAudioRawDataCallback(Category.LIVE_VIDEO, dev);
            OnAudioDataCallback audioIn = helper.getAudioRawDataCallback(Category.LIVE_VIDEO, dev);
            assertNotNull("the device still plays", audioIn);
            publish(dev, new Camera(64, 48), 3);
            assertTrue("the picture still comes", collector.first.await(20, TimeUnit.SECONDS));
            // Audio is fed after the removal, and the 300 ms pause gives it time to arrive
            // anywhere before the count is checked.
            audioIn.onRecieve(dev, MsgType.AUDIO, pcm(320));
            Thread.sleep(300);
            assertEquals("the sound no longer reaches the inserted callback", 0, inserted.size());
        } finally {
            helper.stopPlayDevice(Category.LIVE_VIDEO, dev);
        }
    }

    @Test
    public void trafficMonitorCountsTheBytes() throws Exception {
        String dev = "VELRAVIK-TRAFFIC";
        final List<String> reports = new CopyOnWriteArrayList<>();
        DevicePlayHelper helper = DevicePlayHelper.getInstance();
        helper.playDevice(context, Category.LIVE_VIDEO, dev, new int[]{0}, false, false, null);
        try {
            helper.registTrafficMonitor(dev, new TrafficMonitorHelper.OnTrafficMonitorListener() {
                @Override
                public void onTrafficStatistics(String id, String traffic) {
                    reports.add(id + " " + traffic);
                }
            });
            Camera camera = new Camera(64, 48);
            long total = 0;
            // Adds up getSize() of each frame, the same figure the monitor is expected to count.
            for (int i = 0; i < 8; i++) {
                AvData frame = camera.nextFrame();
                total += frame.getSize();
                SdkManager.get().cbDispatcher().videoDispatcher().dispatch(dev, MsgType.VIDEO, frame);
            }
            // Compared straight after the dispatch calls, so the test expects the counting to
            // happen synchronously inside dispatch.
            assertEquals(total, TrafficMonitor.get(dev, TrafficMonitor.Unit.SECOND).getTrafficStat());
            assertEquals(total, TrafficMonitor.get(dev, TrafficMonitor.Unit.SECOND).getTrafficStatNow());
            assertEquals(total, TrafficMonitor.get(dev, TrafficMonitor.Unit.MINUTE).getTrafficStat());

            // the monitor reports each second on the main thread, then starts a new second
            long deadline = System.currentTimeMillis() + 10000;
            // Robolectric runs posts to the main looper only when it is idled, so each pass idles
            // it to let the per-second report run.
            while (reports.isEmpty() && System.currentTimeMillis() < deadline) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The report is expected as the device id, the size as formatted by sizeConverter, and
            // "/s".
            assertEquals(dev + " " + TrafficMonitorHelper.sizeConverter(total) + "/s", reports.get(0));
            // Once the report has gone out, the second counter is expected to start again from
            // zero.
            assertEquals(0, TrafficMonitor.get(dev, TrafficMonitor.Unit.SECOND).getTrafficStat());
        } finally {
            helper.unregistTrafficMonitor(dev);
            helper.stopPlayDevice(Category.LIVE_VIDEO, dev);
        }
    }

    @Test
    public void lowFrameRateIsReportedToTheRegisteredListener() throws Exception {
        String dev = "VELRAVIK-LOWFPS";
        final List<LowFrameRateMonitorHelper.FrameRateStatus> states = new CopyOnWriteArrayList<>();
        DevicePlayHelper helper = DevicePlayHelper.getInstance();
        helper.playDevice(context, Category.LIVE_VIDEO, dev, new int[]{0}, false, false, null);
        try {
            helper.registLowFrameRateListener(dev, new LowFrameRateMonitorHelper.OnLowFrameRateListener() {
                @Override
                public void onFrameRateStatusChanged(String deviceId, LowFrameRateMonitorHelper.FrameRateStatus state) {
                    states.add(state);
                }
            });
            // 4 frames a second, well under the 20 the monitor alerts at, for the 3 seconds it waits
            Camera camera = new Camera(64, 48);
            long deadline = System.currentTimeMillis() + 10000;
            // A 250 ms pause between frames gives 4 frames a second, and the looper is idled so
            // the listener can be called on the main thread.
            while (states.isEmpty() && System.currentTimeMillis() < deadline) {
                SdkManager.get().cbDispatcher().videoDispatcher().dispatch(dev, MsgType.VIDEO, camera.nextFrame());
                Thread.sleep(250);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(LowFrameRateMonitorHelper.FrameRateStatus.LOW, states.get(0));
        } finally {
            helper.unregistLowFrameRateListener(dev);
            helper.stopPlayDevice(Category.LIVE_VIDEO, dev);
        }
    }

    @Test
    public void trafficMonitorStartsANewPeriodAfterItsUnit() {
        TrafficMonitor monitor = TrafficMonitor.get("VELRAVIK-UNIT", TrafficMonitor.Unit.SECOND);
        // Timestamps are in milliseconds: 10000 and 10400 fall in one second-long period, so the
        // total is 500 + 300 = 800.
        monitor.addTrafficStat(10000, 500);
        monitor.addTrafficStat(10400, 300);
        assertEquals(800, monitor.getTrafficStat());
        // 11000 is 1000 ms after the first sample, so a new period begins and only its 100 bytes
        // count.
        monitor.addTrafficStat(11000, 100);
        assertEquals(100, monitor.getTrafficStat());
        assertEquals(0, monitor.getTrafficStatNow()); // those seconds are long past
        monitor.cleanTrafficStat();
        assertEquals(0, monitor.getTrafficStat());
        // 1536 / 1024 = 1.5, printed with two decimals and the unit KB.
        assertEquals("1.50KB", TrafficMonitorHelper.sizeConverter(1536));
    }

    // ---------------------------------------------------------------------------------------------------------

    static class RecordResult implements OnRecordInitResultCallback {
        /**
         * Atomic flags, because the init callback may be called on a thread other than the test's.
         */
        final AtomicBoolean success = new AtomicBoolean();
        final AtomicBoolean failure = new AtomicBoolean();

        @Override
        public void onRecordInitSucess() {
            success.set(true);
        }

        @Override
        public void onRecordInitFailure() {
            failure.set(true);
        }
    }

    /**
     * An H.264 encoder for Robolectric's MediaCodec, made with jcodec: takes I420 frames and, like a phone's
     * encoder, first gives the SPS/PPS buffer and then each frame without them (one frame late).
     */
    static class AvcEncoder implements ShadowMediaCodec.CodecConfig.Codec {
        private int width;
        private int height;
        private H264Encoder encoder;
        /**
         * Holds the previous frame's slice NAL units, which makes every output one frame late.
         */
        private byte[] pending;

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            // The frame size comes from the format Mp4Recorder configures, and each input buffer
            // is read using that size.
            width = format.getInteger(MediaFormat.KEY_WIDTH);
            height = format.getInteger(MediaFormat.KEY_HEIGHT);
            encoder = H264Encoder.createH264Encoder();
            encoder.setKeyInterval(10);
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            // Input is planar I420: a Y plane of width*height bytes, then U and V planes of a
            // quarter of that each; for 64x48 that is Y at 0..3071, U at 3072..3839 and V at
            // 3840..4607.
            Picture pic = Picture.create(width, height, ColorSpace.YUV420J);
            int y = width * height;
            int c = y / 4;
            byte[][] planes = pic.getData();
            // Reads at absolute offsets from the current position, so the input buffer's position
            // does not move.
            int base = in.position();
            // Subtracting 128 turns unsigned 0..255 samples into the signed range jcodec stores.
            for (int i = 0; i < y; i++) planes[0][i] = (byte) ((in.get(base + i) & 0xff) - 128);
            for (int i = 0; i < c; i++) planes[1][i] = (byte) ((in.get(base + y + i) & 0xff) - 128);
            for (int i = 0; i < c; i++) planes[2][i] = (byte) ((in.get(base + y + c + i) & 0xff) - 128);
            ByteBuffer encoded = encoder.encodeFrame(pic, ByteBuffer.allocate(encoder.estimateBufferSize(pic))).getData();
            byte[] data = new byte[encoded.remaining()];
            encoded.get(data);
            ByteArrayOutputStream params = new ByteArrayOutputStream();
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            // SPS (type 7) and PPS (type 8) go into the config buffer and every other NAL unit
            // into the frame, each prefixed with the four-byte start code 00 00 00 01.
            for (byte[] nal : splitNals(data)) {
                int type = nal[0] & 0x1f;
                ByteArrayOutputStream to = (type == 7 || type == 8) ? params : frame;
                to.write(0);
                to.write(0);
                to.write(0);
                to.write(1);
                to.write(nal, 0, nal.length);
            }
            // The first call returns only SPS/PPS, the way a codec config buffer comes first;
            // every later call returns the frame held from the call before. That frame is kept in
            // pending, so the newest frame is not output until the next call.
            if (pending == null) {
                out.put(params.toByteArray());
            } else {
                out.put(pending);
            }
            pending = frame.toByteArray();
        }
    }

    /**
     * Sends the given number of frames 40 ms apart, the same spacing as the Camera's timestamps.
     */
    private static void publish(String dev, Camera camera, int frames) throws InterruptedException {
        for (int i = 0; i < frames; i++) {
            SdkManager.get().cbDispatcher().videoDispatcher().dispatch(dev, MsgType.VIDEO, camera.nextFrame());
            Thread.sleep(40);
        }
    }

    private static void assertRecordedFrames(DemuxerTrack video, int width, int height, int atLeast) throws Exception {
        DemuxerTrackMeta meta = video.getMeta();
        assertEquals("H264", meta.getCodec().name());
        assertEquals(width, meta.getVideoCodecMeta().getSize().getWidth());
        assertEquals(height, meta.getVideoCodecMeta().getSize().getHeight());
        assertTrue("frames in the mp4: " + meta.getTotalFrames(), meta.getTotalFrames() >= atLeast);
        // The decoder is set up from the track's codec private data, the SPS/PPS stored in the
        // MP4.
        H264Decoder decoder = H264Decoder.createH264DecoderFromCodecPrivate(meta.getCodecPrivate());
        // Decode planes are rounded up to whole 16-pixel macroblocks: 64 and 48 stay as they are,
        // while 50 would become 64.
        byte[][] planes = Picture.create((width + 15) & ~15, (height + 15) & ~15, ColorSpace.YUV420).getData();
        Packet packet = video.nextFrame();
        // Decoding can only begin at a key frame, so the first packet must be one.
        assertTrue(packet.isKeyFrame());
        int decoded = 0;
        for (; packet != null; packet = video.nextFrame()) {
            Picture pic = decoder.decodeFrame(packet.getData(), planes);
            assertNotNull(pic);
            assertEquals(width, pic.getCroppedWidth());
            assertEquals(height, pic.getCroppedHeight());
            // chroma: V high on the red half, U high on the blue half
            int cw = pic.getPlaneWidth(1);
            int row = height / 4 * cw;
            int uLeft = pic.getPlaneData(1)[row + width / 8] + 128;
            int vLeft = pic.getPlaneData(2)[row + width / 8] + 128;
            int uRight = pic.getPlaneData(1)[row + width * 3 / 8] + 128;
            int vRight = pic.getPlaneData(2)[row + width * 3 / 8] + 128;
            // Adding 128 brings the samples back to 0..255. Red gives V ≈ 95 + 128 = 223 and U ≈
            // -32 + 128 = 96; blue gives U ≈ 223 and V ≈ 113.
            assertTrue("red half V=" + vLeft + " U=" + uLeft, vLeft > 190 && uLeft < 130);
            assertTrue("blue half U=" + uRight + " V=" + vRight, uRight > 190 && vRight < 130);
            decoded++;
        }
        // Every frame the track reports must have decoded.
        assertEquals(meta.getTotalFrames(), decoded);
    }

    /**
     * Fills a full-range YCbCr 4:2:0 picture: each 2x2 block takes its chroma from its top-left
     * pixel, and that is the only place the red/blue split falls.
     */
    private static Picture picture(int w, int h) {
        Picture pic = Picture.create(w, h, ColorSpace.YUV420J);
        byte[][] p = pic.getData();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean red = x < w / 2;
                int r = red ? RED_R : BLUE_R, g = red ? RED_G : BLUE_G, b = red ? RED_B : BLUE_B;
                // Luma is shifted into jcodec's signed range: red gives Y = 0.299*220 + 0.587*30 +
                // 0.114*30 ≈ 87, stored as 87 - 128 = -41.
                p[0][y * w + x] = (byte) (Math.round(0.299 * r + 0.587 * g + 0.114 * b) - 128);
                if (y % 2 == 0 && x % 2 == 0) {
                    int i = (y / 2) * (w / 2) + x / 2;
                    // Cb and Cr are already centred on zero, so they need no shift: red gives Cb ≈
                    // -32 and Cr ≈ 95.
                    p[1][i] = (byte) (Math.round(-0.1687 * r - 0.3313 * g + 0.5 * b));
                    p[2][i] = (byte) (Math.round(0.5 * r - 0.4187 * g - 0.0813 * b));
                }
            }
        }
        return pic;
    }

    /**
     * Produces 16-bit little-endian mono PCM: a 440 Hz sine of amplitude 8000 sampled at 8000 Hz,
     * so 320 bytes hold 160 samples. The phase restarts at zero with every call, and no timestamp
     * is set.
     */
    private static AvData pcm(int bytes) {
        byte[] data = new byte[bytes];
        for (int i = 0; i < bytes / 2; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
            data[2 * i] = (byte) s;
            data[2 * i + 1] = (byte) (s >> 8);
        }
        AvData av = new AvData();
        av.setData(data);
        av.setData_code(DataCode.PCM);
        return av;
    }

    private static int[] rgba(ByteBuffer buffer, int width, int x, int y) {
        // Four bytes per pixel with rows of width pixels, read back in R, G, B, A order.
        int i = (y * width + x) * 4;
        return new int[]{buffer.get(i) & 0xff, buffer.get(i + 1) & 0xff, buffer.get(i + 2) & 0xff, buffer.get(i + 3) & 0xff};
    }

    private static void assertRed(int[] c) {
        // Alpha must be fully opaque as well as the colour being strongly red.
        assertTrue("red: " + c[0] + "," + c[1] + "," + c[2], c[0] > 180 && c[1] < 70 && c[2] < 70 && c[3] == 255);
    }

    private static void assertBlue(int[] c) {
        assertTrue("blue: " + c[0] + "," + c[1] + "," + c[2], c[2] > 180 && c[0] < 70 && c[1] < 70 && c[3] == 255);
    }

    /**
     * Splits an Annex B stream on three-byte 00 00 01 start codes. Bytes before the first start
     * code are dropped, and input without any start code gives an empty list.
     */
    private static List<byte[]> splitNals(byte[] d) {
        List<byte[]> nals = new ArrayList<>();
        int start = -1;
        for (int i = 0; i + 3 <= d.length; i++) {
            if (d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 1) {
                if (start >= 0) {
                    // Trailing zeros are trimmed off the previous unit, which also strips the
                    // extra leading zero of a four-byte start code.
                    int end = i;
                    while (end > start && d[end - 1] == 0) end--;
                    nals.add(java.util.Arrays.copyOfRange(d, start, end));
                }
                start = i + 3;
                // Together with the loop's increment this moves past the three start-code bytes;
                // start already points at the NAL header.
                i += 2;
            }
        }
        if (start >= 0) {
            // The last unit runs to the end of the data.
            nals.add(java.util.Arrays.copyOfRange(d, start, d.length));
        }
        return nals;
    }
}
