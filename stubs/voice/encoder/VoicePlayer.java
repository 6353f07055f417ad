/*
 * Stand-in for VoicePlayer of the sound-wave Wi-Fi setup SDK (libvoiceRecog, native, not on Maven Central).
 * play(symbols, count, muteMs) plays, count times with muteMs of silence between, a start tone, one tone per symbol
 * (hex digit d -> freqs[d]; a digit equal to the one before it -> the repeat tone) and an end tone, on an AudioTrack
 * (44.1 kHz mono, 50 ms per tone) in its own thread. The start, repeat and end tones are the last three of the 19
 * frequencies set with setFreqs, as 16-bit PCM. stop() ends the playing at once. Whether a camera decodes these tones
 * is unverified; the screens send the smart-config and multicast alongside, which the stand-in devices answer.
 */
package voice.encoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class VoicePlayer {
	private static final String TAG = "VoicePlayer";
	private static final int SAMPLE_RATE = 44100;
	private static final int TONE_MS = 50;
	private static final int START = 16;
	private static final int REPEAT = 17;
	private static final int END = 18;

	private int[] freqs = new int[19];
	private volatile boolean playing;
	private Thread playThread;

	public VoicePlayer() {
		for (int i = 0; i < freqs.length; i++) {
			freqs[i] = 4000 + 150 * i;
		}
	}

	public synchronized void setFreqs(int[] freqs) {
		if (freqs != null && freqs.length >= 19) {
			this.freqs = freqs.clone();
		}
	}

	public synchronized void play(final String symbols, final int count, final int muteMs) {
		stop();
		if (symbols == null) {
			return;
		}
		final int[] tones = toTones(symbols);
		final int[] f = freqs;
		playing = true;
		playThread = new Thread(new Runnable() {
			@Override
			public void run() {
				playLoop(tones, f, count, muteMs);
			}
		}, "VoicePlayer");
		playThread.start();
	}

	public void stop() {
		Thread thread;
		synchronized (this) {
			playing = false;
			thread = playThread;
			playThread = null;
		}
		if (thread != null && thread != Thread.currentThread()) {
			thread.interrupt();
			try {
				thread.join(500);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private static int[] toTones(String symbols) {
		int[] tones = new int[symbols.length() + 2];
		tones[0] = START;
		int previous = -1;
		for (int i = 0; i < symbols.length(); i++) {
			int digit = Character.digit(symbols.charAt(i), 16);
			if (digit < 0) {
				digit = 0;
			}
			tones[i + 1] = digit == previous ? REPEAT : digit;
			previous = digit;
		}
		tones[tones.length - 1] = END;
		return tones;
	}

	private void playLoop(int[] tones, int[] f, int count, int muteMs) {
		int samplesPerTone = SAMPLE_RATE * TONE_MS / 1000;
		// 16-bit little-endian PCM
		byte[] pcm = new byte[tones.length * samplesPerTone * 2];
		for (int t = 0; t < tones.length; t++) {
			double step = 2 * Math.PI * f[tones[t]] / SAMPLE_RATE;
			for (int i = 0; i < samplesPerTone; i++) {
				short sample = (short) (Math.sin(step * i) * 16000);
				int at = (t * samplesPerTone + i) * 2;
				pcm[at] = (byte) sample;
				pcm[at + 1] = (byte) (sample >> 8);
			}
		}
		AudioTrack track;
		try {
			int minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, samplesPerTone * 4), AudioTrack.MODE_STREAM);
			track.play();
		} catch (RuntimeException e) {
			Log.e(TAG, "AudioTrack failed: " + e);
			playing = false;
			return;
		}
		try {
			for (int n = 0; n < count && playing; n++) {
				for (int off = 0; off < pcm.length && playing; off += samplesPerTone * 2) {
					track.write(pcm, off, Math.min(samplesPerTone * 2, pcm.length - off));
				}
				if (playing) {
					Thread.sleep(muteMs);
				}
			}
		} catch (InterruptedException e) {
			// stopped
		} finally {
			try {
				track.stop();
			} catch (IllegalStateException e) {
				// never started
			}
			track.release();
			playing = false;
		}
	}
}
