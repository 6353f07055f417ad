/*
 * Writes one captured Bitmap to JPEG files in per-device folders on external storage and tells the
 * caller how it went. The constructor fixes the image once and turns it 90 degrees when the
 * device's CMOS flip flag is 1, so every save method writes that same image. Each save method
 * checks that storage is mounted and builds a folder from a base path plus the device UID,
 * sometimes with a channel. It then names the file from the current time and calls saveImage or
 * saveVideoSnapImage. Results reach the caller as SAVEPHOTOSCUESS or SAVEPHOTOFAILED messages on
 * the supplied Handler, or as toasts.
 */
package com.sylato.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.sylato.UbiaApplication;
import com.sylato.bean.DeviceInfo;
import com.wise.brasalix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class SavePhoto {
	/**
	 * Message.what values sent to the caller's handler; only savePhotoToDCIM sends
	 * SAVEPHOTOFAILED, the other methods report failure with a toast.
	 */
	public static final int SAVEPHOTOSCUESS=98;
	public static final int SAVEPHOTOFAILED=99;

	/**
	 * Image written by every save method, already rotated when needed; it is set only in the
	 * constructor.
	 */
	private Bitmap saveimg;
	private DeviceInfo device;
	private Context mycontext;
	/**
	 * Receives the result messages; sendMessage delivers them on the handler's own looper
	 * whichever thread sends them.
	 */
	private Handler handler;

	/**
	 * With a null device the bitmap is kept unrotated, but every save method except
	 * savePhotoToDCIM builds its folder from device.UID, so those need a device.
	 */
	public SavePhoto(Bitmap saveimg, DeviceInfo device, Context context,
			Handler mhandler) {
		if (device != null) {
			this.device = device;
			// Only flag value 1 rotates; rotateBitmap returns a rotated copy, so a 640x480 frame
			// is stored as 480x640.
			if (this.device.getFgCmosFlip90() == 1) {
				this.saveimg = rotateBitmap(saveimg, 90);
			} else {
				this.saveimg = saveimg;
			}
		} else {
			this.saveimg = saveimg;
		}
		this.mycontext = context;
		this.handler = mhandler;
	}

	/**
	 * Saves to PHOTO_SAVE_URL/<UID>/IMG_<time>.jpg and then asks the media scanner to index the
	 * file; the success message is sent only from the scan callback, so the caller hears of
	 * success after scanning ends. A failed write or null bitmap shows a toast and sends no
	 * message.
	 */
	public void savePhoto() {

		if (isSDCardValid()) {
			File path = new File(UbiaApplication.PHOTO_SAVE_URL + device.UID
					+ "/");
			Log.i("IOTCamera", "抓图：" + path.getAbsolutePath());
			if (!path.exists()) {
				try {
					// If the folder still does not exist afterwards, the FileOutputStream in
					// saveImage throws, saveImage returns false, and the failure toast is shown.
					path.mkdirs();
				} catch (SecurityException e) {
				}
			}

			String imgpath = path.getAbsoluteFile() + "/" + getFileNameWithTime();

			// The null check short-circuits, so saveImage is never called with a null bitmap.
			if (saveimg != null&& saveImage(imgpath, saveimg)) {
					String[] filePaths = new String[] {imgpath.toString() };
					String[] mimeTypes = new String[] { "image/*" };
					OnScanCompletedListener callback = new OnScanCompletedListener() {

						// Called by the scanner once the single path has been indexed; the uri is
						// only logged.
						public void onScanCompleted(String path, Uri uri) {
							Log.i("ExternalStorage", "Scanned " + path + ":");
							Log.i("ExternalStorage", "-> uri=" + uri);
							Message msg = handler.obtainMessage();
							msg.what = SAVEPHOTOSCUESS;
							handler.sendMessage(msg);
						}
					};
					MediaScannerConnection.scanFile(mycontext, filePaths,
							mimeTypes, callback);
				
			} else {
				Toast.makeText(mycontext, mycontext.getText(R.string.PaiZhaoShiBai), 100).show();
			}
		} else {
			Toast.makeText(mycontext,
					mycontext.getText(R.string.NinDeShouJiWeiAnZSDK).toString(), 100)
					.show();
		}
	}
	
	/**
	 * Writes a low-quality JPEG thumbnail, named by the caller, under
	 * PHOTO_SAVE_DCIM_URL/<UID>/thumbnail/ and returns true only if the write succeeded. No
	 * handler message, toast or gallery entry is produced; false comes back when storage is
	 * unmounted or the bitmap is null or recycled.
	 */
	public boolean saveVideoSnapToSystem(String path){
		boolean isok=false;
		if (isSDCardValid()) {
			File savepath = new File(UbiaApplication.PHOTO_SAVE_DCIM_URL
					+ device.UID + "/thumbnail/");
			Log.i("IOTCamera", "录像抓图：" + savepath.getAbsolutePath());
			if (!savepath.exists()) {
				try {
					savepath.mkdirs();
				} catch (SecurityException e) {
				}
			}
			
			// path is a bare file name: "clip1.jpg" gives .../<UID>/thumbnail/clip1.jpg, and an
			// existing file of that name is overwritten.
			String imgpath = savepath.getAbsoluteFile() + "/" + path;

			
			// A recycled bitmap can no longer be compressed, so it is treated like a missing
			// image.
			if (saveimg != null&&!saveimg.isRecycled()) {
				if(saveimg != null&& saveVideoSnapImage(imgpath, saveimg)){
					isok=true;
				}
				
			} 
		}
		return isok;
	}
	
	/**
	 * Same folder, naming, checks and return value as saveVideoSnapToSystem(String).
	 */
	public boolean saveVideoSnapToSystem(String path,int ifmessaged){
		boolean isok=false;
		if (isSDCardValid()) {
			File savepath = new File(UbiaApplication.PHOTO_SAVE_DCIM_URL
					+ device.UID + "/thumbnail/");
			Log.i("IOTCamera", "录像抓图：" + savepath.getAbsolutePath());
			if (!savepath.exists()) {
				try {
					savepath.mkdirs();
				} catch (SecurityException e) {
				}
			}
			
			String imgpath = savepath.getAbsoluteFile() + "/" + path;

			
			if (saveimg != null&&!saveimg.isRecycled()) {
				if(saveimg != null&& saveVideoSnapImage(imgpath, saveimg)){
					isok=true;
				}
				
			} 
		}
		return isok;
	}

	/**
	 * 保存图片到系统相册
	 */
	public void savePhotoToSystem() {
		// Picks the folder by device type: NVR hosts and NVRs get one subfolder per channel, so
		// channel 3 gives <UID>/3/. Other devices use <UID>/, or PHOTO_SAVE_DCIM_URL itself when
		// IS_SAVETOSYSTEM is on. Success sends SAVEPHOTOSCUESS at once, without waiting for a
		// scan; the gallery learns of the file through the MediaStore insert in saveImage.
		if (isSDCardValid()) {
			File savepath;
			if (device.isNvrHost||device.isNvr) {
				savepath = new File(UbiaApplication.PHOTO_SAVE_DCIM_URL
						+ device.UID + "/"+device.getiChannel()+"/");
			} else {
				savepath = new File(UbiaApplication.PHOTO_SAVE_DCIM_URL
						+ device.UID + "/");
				// The preference defaults to false, so the per-UID folder is used unless the flag
				// was stored as true.
				if(PreferenceUtil.getInstance().getBoolean("IS_SAVETOSYSTEM", false)){
					savepath = new File(UbiaApplication.PHOTO_SAVE_DCIM_URL);
				}
			}

			Log.i("IOTCamera", "抓图：" + savepath.getAbsolutePath());
			if (!savepath.exists()) {
				try {
					savepath.mkdirs();
				} catch (SecurityException e) {
				}
			}
			String imgpath = savepath.getAbsoluteFile() + "/" + getFileNameWithTime();

			// A null or recycled bitmap is only logged: no toast or message reaches the caller.
			if (saveimg != null&&!saveimg.isRecycled()) {
				if(saveimg != null&& saveImage(imgpath, saveimg)){
					Message msg = handler.obtainMessage();
					msg.what = SAVEPHOTOSCUESS;
					handler.sendMessage(msg);
					
				}else {
					Toast.makeText(mycontext, mycontext.getText(R.string.PaiZhaoShiBai), 100).show();
				}
				
			} else {
				LogHelper.v("IOTCamera","this.bitmap is  null------------------");
			}
		} else {
			Toast.makeText(mycontext,
					mycontext.getText(R.string.NinDeShouJiWeiAnZSDK).toString(), 100)
					.show();
		}
	}

	/**
	 * Only the MEDIA_MOUNTED state passes; read-only, shared or removed storage all count as
	 * unavailable.
	 */
	private boolean isSDCardValid() {
		return Environment.getExternalStorageState() // 判断sdcard是否存在
				.equals(Environment.MEDIA_MOUNTED);
	}

	/*******
	 * 获取当前时间作为文件名
	 ********/
	private String getFileNameWithTime() {
		// Builds IMG_yyyyMMdd_HHmmss.jpg with two-digit padding: month 3 and day 5 become 0305,
		// and 9:07:03 becomes 090703. With one-second resolution, two saves in the same second get
		// the same name and the later one overwrites the earlier.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so January reads 0 and is written as 01.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		calendar.get(Calendar.MILLISECOND);

		StringBuffer imgFileName = new StringBuffer();
		imgFileName.append("IMG_");
		imgFileName.append(year);
		if (month < 10) {
			imgFileName.append('0');
		}
		imgFileName.append(month);
		if (day < 10) {
			imgFileName.append('0');
		}
		imgFileName.append(day);
		imgFileName.append('_');
		if (hour < 10) {
			imgFileName.append('0');
		}
		imgFileName.append(hour);
		if (minute < 10) {
			imgFileName.append('0');
		}
		imgFileName.append(minute);
		if (second < 10) {
			imgFileName.append('0');
		}
		imgFileName.append(second);
		imgFileName.append(".jpg");

		return imgFileName.toString();
	}

	/**
	 * Writes pBitmap as JPEG at quality 90, replacing any existing file, and on success adds a
	 * MediaStore row so gallery apps list it. Any exception while opening, compressing or flushing
	 * returns false and adds no gallery entry. A null or empty path returns false before touching
	 * the disk.
	 */
	private boolean saveImage(String pImagePath, Bitmap pBitmap) {
		if ((pImagePath == null) || (pImagePath.length() <= 0)) {
			return false;
		}
		boolean ret = false;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(pImagePath, false);
			pBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			fos.close();
			ret = true;
		} catch (Exception e) {
			System.out.println("saveImage(.): " + e.getMessage());
			ret = false;
		} finally {

			if (fos != null) {
				try {
					// Covers the case where an exception skipped the close in the try; closing an
					// already closed FileOutputStream does nothing.
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (ret){
			this.addImageGallery(new File(pImagePath));
		}
		return ret;
	}
	
	/**
	 * Same steps as saveImage but at JPEG quality 10, for small thumbnails, and with no MediaStore
	 * insert, so these files are not added to the gallery here.
	 */
	private boolean saveVideoSnapImage(String pImagePath, Bitmap pBitmap) {
		if ((pImagePath == null) || (pImagePath.length() <= 0)) {
			return false;
		}
		boolean ret = false;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(pImagePath, false);
			pBitmap.compress(Bitmap.CompressFormat.JPEG, 10, fos);
			fos.flush();
			fos.close();
			ret = true;
		} catch (Exception e) {
			System.out.println("saveImage(.): " + e.getMessage());
			ret = false;
		} finally {

			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return ret;
	}

	/**
	 * Inserts the absolute path into the DATA column with MIME type image/jpeg in the external
	 * images table; the Uri returned by insert is not kept.
	 */
	private void addImageGallery(File file) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		mycontext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				values);
	}

	/****
	 * 保存图片
	 ********/
	public void savePhotoToDCIM() {
		// 开启线程保存
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on a new background thread so the file write stays off the caller's thread.
				// It saves into the shared DCIM/Camera folder, needs no device, and broadcasts a
				// media scan after success. Each failure path sends SAVEPHOTOFAILED and then posts
				// a toast to the main thread.
				if (isSDCardValid()) {
					File path = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "/DCIM/Camera/");
					if (!path.exists()) {
						try {
							// mkdir creates only the Camera level; if DCIM itself is absent, the
							// folder is not made and the write then fails.
							path.mkdir(); // 创建文件夹
						} catch (SecurityException e) {
						}
					}
					if (saveimg == null) {
						LogHelper.v("IOTCamera","this.bitmap is  null------------------");
					} else {
						String filename = path.getAbsoluteFile() + "/"
								+ getFileNameWithTime();
						if (saveimg != null&& saveImage(filename, saveimg)) {
							Message msg = handler.obtainMessage();
							msg.what = SAVEPHOTOSCUESS;
							handler.sendMessage(msg);
							// The success message goes out before the scan broadcast, so the
							// handler may run before the gallery has indexed the file.
							syncAlbum(mycontext, filename, path);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = SAVEPHOTOFAILED;
							handler.sendMessage(msg);
							showToastOnMain(mycontext.getText(R.string.PaiZhaoShiBai));
						}
					}
				} else {
					Message msg = handler.obtainMessage();
					msg.what = SAVEPHOTOFAILED;
					handler.sendMessage(msg);
					showToastOnMain(mycontext.getText(R.string.NinDeShouJiWeiAnZSDK)
							.toString());
				}
			}
		}).start();
	}

	/**
	 * A toast needs a Looper thread, so posting to the main looper lets the worker thread in
	 * savePhotoToDCIM report failures.
	 */
	private void showToastOnMain(final CharSequence text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mycontext, text, 100).show();
			}
		});
	}

	/**
	 * 同步相册 刷新图库显示新增加的照片
	 * 
	 * @param context
	 */
	static public void syncAlbum(Context context, String filePath, File file) {
		// From API 19 on, one scan intent is sent for the Uri built from the file argument;
		// savePhotoToDCIM passes the DCIM/Camera folder there, not the image path.
		if (Build.VERSION.SDK_INT >= 19) {

			Intent mediaScanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			
			Uri contentUri = Uri.fromFile(file);
			mediaScanIntent.setData(contentUri);
			context.sendBroadcast(mediaScanIntent);
		} else {
			// Below API 19 a MEDIA_MOUNTED broadcast for the whole external storage root is sent
			// instead.
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
					.parse("file://" + Environment.getExternalStorageDirectory())));
		}
	}
	
	/**
	 * 可视门铃报警抓拍图片
	 * 
	 * @param subChannel
	 */
	public void saveDoorBellPhotoToSystem(int subChannel) {
		// Same checks and reporting as savePhotoToSystem, but into
		// DATA_DOOR_BELL_IMAGE_URL/<UID>/<subChannel>/, so subChannel 2 gives
		// .../<UID>/2/IMG_<time>.jpg.
		if (isSDCardValid()) {
			File savepath;
			savepath = new File(UbiaApplication.DATA_DOOR_BELL_IMAGE_URL
					+ device.UID + "/"+ subChannel +"/");

			Log.i("IOTCamera", "抓图：" + savepath.getAbsolutePath());
			if (!savepath.exists()) {
				try {
					savepath.mkdirs();
				} catch (SecurityException e) {
				}
			}
			String imgpath = savepath.getAbsoluteFile() + "/" + getFileNameWithTime();

			if (saveimg != null&& !saveimg.isRecycled()) {
				if(saveimg != null&& saveImage(imgpath, saveimg)){
					Message msg = handler.obtainMessage();
					msg.what = SAVEPHOTOSCUESS;
					handler.sendMessage(msg);
				}else {
					Toast.makeText(mycontext, mycontext.getText(R.string.PaiZhaoShiBai), 100).show();
				}
				
			} else {
				LogHelper.v("IOTCamera","this.bitmap is  null------------------");
			}
		} else {
			Toast.makeText(mycontext,
					mycontext.getText(R.string.NinDeShouJiWeiAnZSDK).toString(), 100)
					.show();
		}
	}
	
	/** 
     * 旋转照片角度 
     * @param bitmap 
     * @param degress 
     * @return Bitmap 
     */  
    public static Bitmap rotateBitmap(Bitmap bitmap, int degress) {  
        // Null returns null; otherwise createBitmap applies the rotation matrix with filtering on,
        // and for 90 degrees the result's width and height are swapped.
        if (bitmap != null) {  
            Matrix m = new Matrix();  
            m.postRotate(degress);  
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap  
                    .getHeight(), m, true);  
            return bitmap;  
        }  
        return bitmap;  
    }  

}
