/*
 * Builds a view Intent for a local file. The MIME type comes from the extension via MimeTypeMap,
 * falling back to wildcard video, image or generic types. The new-task flag lets the Intent be
 * started from a non-Activity context.
 */
package com.sylato.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * 用系统里能处理的应用打开本地文件（录像、图片）
 */
public class AndroidFileUtil {

	public static Intent openFile(String filePath) {
		File file = new File(filePath);
		String name = file.getName();
		String end = "";
		int dot = name.lastIndexOf('.');
		if (dot >= 0) {
			// The extension is everything after the last dot, lower-cased. A name without a dot
			// gives an empty extension and therefore the generic type.
			end = name.substring(dot + 1).toLowerCase(Locale.getDefault());
		}
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
		if (type == null) {
			if (end.equals("mp4") || end.equals("3gp") || end.equals("avi")) {
				type = "video/*";
			} else if (end.equals("jpg") || end.equals("jpeg") || end.equals("png") || end.equals("bmp")) {
				type = "image/*";
			} else {
				type = "*/*";
			}
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(Uri.fromFile(file), type);
		return intent;
	}
}
