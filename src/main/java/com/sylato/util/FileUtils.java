/*
 * Local file and snapshot helpers for an Android app: reading a file into bytes, working out a
 * download's file name from its response headers, preparing an empty target file in the update
 * folder, and locating or decoding a device's last saved snapshot. createFile reports its result
 * through the static updateDir, updateFile and isCreateFileSucess fields, so callers read those
 * fields after the call. The three snapshot methods share one path layout under external storage
 * and act only while that storage is mounted.
 */
package com.sylato.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;

import com.sylato.UbiaApplication;
import com.sylato.bean.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileUtils {
	public static File updateDir = null;
	public static File updateFile = null;
	public static boolean isCreateFileSucess;

	/**
	 * Reads the whole file into memory in 1000-byte chunks; returns null if the file is missing or
	 * a read fails, so callers must null-check.
	 */
	public static byte[] getBytes(String filePath) {
		byte[] buffer = null;
		try {
			File file = new File(filePath);
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
			byte[] b = new byte[1000];
			int n;
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			fis.close();
			bos.close();
			buffer = bos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}

	/**
	 * Opens a connection to url and scans every header value for a filename parameter, falling
	 * back to the last path segment when none is found or the request fails.
	 */
	public static String getFileName(String url) {
		String mFileName = null;

		String tempFileName = "";
		boolean flag = false;

		try {
			URL m = new URL(url);
			URLConnection conn = m.openConnection();
			if (conn == null)
				return mFileName;
			Map<String, List<String>> hf = conn.getHeaderFields();
			if (hf == null)
				return mFileName;
			Set<String> hfKeys = hf.keySet();
			if (hfKeys == null)
				return mFileName;
			for (String hfKey : hfKeys) {
				List<String> values = hf.get(hfKey);
				for (String value : values) {
					try {
						// Re-decodes the header's raw ISO-8859-1 bytes as GBK, which turns
						// GBK-encoded names sent in a header back into readable text; plain ASCII
						// text is unchanged.
						String val = new String(value.getBytes("ISO-8859-1"), "GBK");
						int position = val.indexOf("filename");
						if (position >= 0) {
							// Worked example: for the value attachment; filename="fw.bin" the
							// steps give ="fw.bin", then "fw.bin" after the '=', nothing to cut at
							// ';', and fw.bin once trimmed and unquoted.
							tempFileName = val.substring(position
									+ "filename".length());
							tempFileName = tempFileName.substring(tempFileName
									.indexOf("=") + 1);
							int end = tempFileName.indexOf(";");
							if (end >= 0)
								tempFileName = tempFileName.substring(0, end);
							tempFileName = tempFileName.trim().replace("\"", "");
							flag = true;

						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				// The flag stops the outer loop only after all values of the current header are
				// scanned, so a later value in the same header can overwrite the name.
				if (true == flag)
					break;
			}
			mFileName = tempFileName;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			mFileName = tempFileName;
		} catch (IOException e) {
			e.printStackTrace();
			mFileName = tempFileName;
		}
		// Fallback example: a url ending in /files/app.apk yields app.apk; a url with no '/' gives
		// lastIndexOf -1, so the whole url is returned.
		if (mFileName == null || ("").equals(mFileName)) {
			mFileName = url.substring(url.lastIndexOf("/") + 1);
		}
		return mFileName;
	}

	/**
	 * Creates an empty file named filename in the update directory, deleting any existing file of
	 * that name first; isCreateFileSucess ends false when storage is not mounted or file creation
	 * throws.
	 */
	public static void createFile(String filename) {
		String state = android.os.Environment.getExternalStorageState();
		if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
			isCreateFileSucess = true;
			updateDir = new File(UbiaApplication.UPDATE_APPLICATION_SAVE_URL);
			updateFile = new File(updateDir + "/" + filename);

			if (!updateDir.exists()) {
				updateDir.mkdirs();
			}
			if (!updateFile.exists()) {
				try {
					updateFile.createNewFile();
				} catch (IOException e) {
					isCreateFileSucess = false;
					e.printStackTrace();
				}
			} else {
				try {
					updateFile.delete();
					updateFile.createNewFile();
				} catch (IOException e) {
					isCreateFileSucess = false;
					e.printStackTrace();
				}
			}
		} else {
			isCreateFileSucess = false;
		}
	}
	public static String getlastsnapURI(DeviceInfo deviceInfo) {
		if(isSDCardValid()){
			File snapshotFile;
			if(deviceInfo.isNvr){
				snapshotFile = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath()+"/LastSnapshot/"+deviceInfo.UID+"/"+deviceInfo.UID+deviceInfo.getiChannel()+".jpg");
			}else{
				snapshotFile = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath()+"/LastSnapshot/"+deviceInfo.UID+"/"+deviceInfo.UID+".jpg");
			}
			if(snapshotFile.exists()){
				return "file://" + snapshotFile.getAbsoluteFile();
			}
		}
		return null;
	}
	
	/**
	 * Same path choice as getlastsnapURI, but decodes the file into a Bitmap; null when storage is
	 * unmounted, the file is absent or decoding fails.
	 */
	public static Bitmap getlastsnap(DeviceInfo deviceInfo) {
		if(isSDCardValid()){
			File snapshotFile;
			if(deviceInfo.isNvr){
				snapshotFile = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath()+"/LastSnapshot/"+deviceInfo.UID+"/"+deviceInfo.UID+deviceInfo.getiChannel()+".jpg");
			}else{
				snapshotFile = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath()+"/LastSnapshot/"+deviceInfo.UID+"/"+deviceInfo.UID+".jpg");
			}
			if(snapshotFile.exists()){
				return getLoacalBitmap(snapshotFile.getAbsoluteFile() + "");
			}
		}
		return null;
	}
	
	/**
	 * Builds the snapshot URI without checking that the file exists, so it can point at a snapshot
	 * that has not been written yet.
	 */
	public static String getPhotoFilePath(DeviceInfo deviceInfo) {
		if(isSDCardValid()){
			if(deviceInfo.isNvr){
				return "file://" + Environment.getExternalStorageDirectory()
							.getAbsolutePath()+"/LastSnapshot/"+deviceInfo.UID+"/"+deviceInfo.UID+deviceInfo.getiChannel()+".jpg";
			}else{
				return "file://" + Environment.getExternalStorageDirectory()
						.getAbsolutePath()+"/LastSnapshot/"+deviceInfo.UID+"/"+deviceInfo.UID+".jpg";
			}
		}
		return null;
	}
	/**
	 * Decodes the file at full resolution (sample size 1); returns null if the file is missing or
	 * unreadable, and BitmapFactory also yields null for data it cannot decode.
	 */
	public static Bitmap getLoacalBitmap(String url) {  
	     try {  
	          FileInputStream fis = new FileInputStream(url);  
	          Bitmap bmp = null;
	          BitmapFactory.Options option = new BitmapFactory.Options();  
	          option.inJustDecodeBounds = false;
	          option.inSampleSize = 1;
	          bmp =  BitmapFactory.decodeStream(fis,null,option);
	          fis.close();
	          return bmp;  
	     } catch (FileNotFoundException e) {  
	          e.printStackTrace();  
	          return null;  
	     } catch (IOException e) {  
	          e.printStackTrace();  
	          return null;
	     }  
	}  
	public static boolean isSDCardValid(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Draws the source into a new ARGB_4444 bitmap of the same size: a zero-radius rounded
	 * rectangle fills the whole area as an opaque mask, then SRC_IN keeps the source pixels
	 * wherever that mask was drawn.
	 */
	public static Bitmap copyBitmap(Bitmap oldBitmap) {
		if(null == oldBitmap)
			return null;
		Bitmap output = Bitmap.createBitmap(oldBitmap.getWidth(), oldBitmap.getHeight(),
		        Bitmap.Config.ARGB_4444);
		    Canvas canvas = new Canvas(output);

		    final Paint paint = new Paint();
		    paint.setAntiAlias(true);
		    final Rect rect = new Rect(0, 0, oldBitmap.getWidth(), oldBitmap.getHeight());
		    final RectF rectF = new RectF(rect);
		    final float roundPx = 0;

		    // Clearing to transparent first means any area outside the mask stays fully
		    // transparent.
		    canvas.drawARGB(0, 0, 0, 0);
		    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		    canvas.drawBitmap(oldBitmap, rect, rect, paint);

		    return output;
	}
}
