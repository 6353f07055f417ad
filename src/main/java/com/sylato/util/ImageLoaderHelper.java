package com.sylato.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import com.l.a.a.a.a.d;
import com.l.a.a.a.b.c;
import com.l.a.b.a.b;
import com.l.a.b.a.g;
import com.l.a.b.a.l;
import com.l.a.b.c_2;
import com.l.a.b.d_2;
import com.l.a.b.e_2;
import com.sylato.UbiaApplication;
import com.sylato.base.AntsImageDownloader;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public class ImageLoaderHelper {
	private static ImageLoaderHelper manager = null;

	public static synchronized ImageLoaderHelper getInstance() {
		if (manager == null) {
			synchronized (ImageLoaderHelper.class) {
				manager = new ImageLoaderHelper();
			}
		}
		return manager;
	}

	public void displayImage(String photoUrl, ImageView imageView, int failedId) {
		  c_2 options = new c_2.a()
				  .b(failedId)
				  .c(failedId)
				  .d(failedId)
				  .c(true)
				  .d(true)
		  .a(g.EXACTLY_STRETCHED).a(Bitmap.Config.RGB_565)
		  .d();
		  d_2.a().a(photoUrl, imageView, options);

	  }
	
	public void displayImage(String photoUrl, ImageView imageView, Drawable failedId) {
		  c_2 options = new c_2.a()
		  .a(failedId)
		  .b(failedId)
		  .c(failedId)
		  .c(true)
		  .d(true)
		  .a(g.EXACTLY_STRETCHED).a(Bitmap.Config.RGB_565)
		  .d();
		  if(!d_2.a().b())
		  	initImageLoader(UbiaApplication.getInstance().getApplicationContext());
		  d_2.a().a(photoUrl, imageView, options);

	  }

	public static void initImageLoader(Context context) {
		
		final int MEMORY_CACHE_SIZE;
		
		if(Build.VERSION.SDK_INT >= 5){
			final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			final int MEMORY_CLASS = am.getMemoryClass();
			MEMORY_CACHE_SIZE = 1024 * 1024 * (MEMORY_CLASS / 8);
		}
		else{
			MEMORY_CACHE_SIZE = 1024 * 1024 * 3;
		}
		
		// thread priority 3, memory cache size, own downloader, caches and LIFO task order
		e_2 config = new e_2.a(context).b(3)
		.c(MEMORY_CACHE_SIZE)
		.a()
		.a(new AntsImageDownloader(context))
		.a(new c())
		.a(new d(new File(UbiaApplication.UPDATE_KEEPER_SAVE_URL)))
		.a(l.LIFO)
		.c();
		d_2.a().a(config);
	}
	
	public Bitmap getCacheImageBitmap(String url){
		File cache = b.a(url, d_2.a().e());
		if(null != cache){
			Bitmap bitmap = BitmapFactory.decodeFile(cache.getPath());
			if(null != bitmap)
				return bitmap;
		}
		return null;
	}
	
	public Drawable loadImageFromNetwork(String imageUrl)
	{
		Drawable drawable = null;
		try {
			// 可以在这里通过文件名来判断，是否本地有此图片
			drawable = Drawable.createFromStream(new URL(imageUrl).openStream(), "image.jpg");
		} catch (IOException e) {
			LogHelper.d("test", e.getMessage());
		}
		if (drawable == null) {
			LogHelper.d("test", "null drawable");
		} else {
			LogHelper.d("test", "not null drawable");
		}
		
		return drawable;
	}
}
