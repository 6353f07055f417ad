/*
 * Stand-in for the zbar-lib demo's CaptureActivityHandler (com.zbar.lib.decode, not on Maven Central): drives the
 * QR scan of CaptureActivity. It starts the preview and a decode thread, asks the camera for one frame at a time
 * and for focus, and on a decoded code calls activity.handleScanResult(String); on decode_failed (from the decode
 * thread or from the activity) it asks for the next frame. quitSynchronously() stops the preview and the thread.
 */
package com.zbar.lib.decode;

import android.os.Handler;
import android.os.Message;

import com.wise.brasalix.R;
import com.zbar.lib.CaptureActivity;
import com.zbar.lib.camera.CameraManager2;

public final class CaptureActivityHandler extends Handler {
	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final CaptureActivity activity;
	private final DecodeThread decodeThread;
	private State state;

	public CaptureActivityHandler(CaptureActivity activity) {
		this.activity = activity;
		decodeThread = new DecodeThread(activity);
		decodeThread.start();
		state = State.SUCCESS;
		CameraManager2.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.auto_focus) {
			if (state == State.PREVIEW) {
				CameraManager2.get().requestAutoFocus(this, R.id.auto_focus);
			}
		} else if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == R.id.decode_succeeded) {
			state = State.SUCCESS;
			activity.handleScanResult((String) message.obj);
		} else if (message.what == R.id.decode_failed) {
			if (state != State.DONE) {
				state = State.PREVIEW;
				CameraManager2.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			}
		}
	}

	public void quitSynchronously() {
		state = State.DONE;
		CameraManager2.get().stopPreview();
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		try {
			decodeThread.join(500);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager2.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			CameraManager2.get().requestAutoFocus(this, R.id.auto_focus);
		}
	}
}
