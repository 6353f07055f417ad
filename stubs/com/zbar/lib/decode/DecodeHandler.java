/*
 * Part of the stand-in for the zbar-lib demo's decode package (not on Maven Central): scans one camera frame with
 * ZBar (net.sourceforge.zbar, whose native library loads only on a phone). The frame's luma plane (the Y800 part of
 * NV21) is turned to portrait, cut to the scan box that CaptureActivity gives by getCropLeft/Top/Width/Height(), and
 * scanned; the text of the code found goes back as decode_succeeded, else decode_failed.
 */
package com.zbar.lib.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wise.brasalix.R;
import com.zbar.lib.CaptureActivity;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

final class DecodeHandler extends Handler {
	private final CaptureActivity activity;
	private ImageScanner scanner;

	DecodeHandler(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.decode) {
			decode((byte[]) message.obj, message.arg1, message.arg2);
		} else if (message.what == R.id.quit) {
			Looper.myLooper().quit();
		}
	}

	private void decode(byte[] data, int width, int height) {
		String result = null;
		try {
			// turn the luma plane 90 degrees clockwise: the preview is landscape, the scan box portrait
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					rotated[x * height + height - y - 1] = data[x + y * width];
				}
			}
			int portraitWidth = height;
			int portraitHeight = width;
			int left = clamp(activity.getCropLeft(), 0, portraitWidth - 1);
			int top = clamp(activity.getCropTop(), 0, portraitHeight - 1);
			int cropWidth = clamp(activity.getCropWidth(), 1, portraitWidth - left);
			int cropHeight = clamp(activity.getCropHeight(), 1, portraitHeight - top);
			byte[] crop = new byte[cropWidth * cropHeight];
			for (int row = 0; row < cropHeight; row++) {
				System.arraycopy(rotated, (top + row) * portraitWidth + left, crop, row * cropWidth, cropWidth);
			}
			Image image = new Image(cropWidth, cropHeight, "Y800");
			image.setData(crop);
			if (scanner == null) {
				scanner = new ImageScanner();
				scanner.setConfig(0, Config.X_DENSITY, 3);
				scanner.setConfig(0, Config.Y_DENSITY, 3);
			}
			if (scanner.scanImage(image) != 0) {
				for (Symbol symbol : scanner.getResults()) {
					result = symbol.getData();
					if (result != null && result.length() > 0) {
						break;
					}
				}
			}
		} catch (LinkageError e) {
			// ZBar's native library is missing (not a phone): nothing can be decoded
			result = null;
		}
		Handler handler = activity.getCaptureHandler();
		if (handler == null) {
			return;
		}
		if (result != null && result.length() > 0) {
			Message.obtain(handler, R.id.decode_succeeded, result).sendToTarget();
		} else {
			Message.obtain(handler, R.id.decode_failed).sendToTarget();
		}
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}
}
