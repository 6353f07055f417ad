/*
 * Wraps Universal Image Loader: initImageLoader configures the shared ImageLoader, the
 * displayImage overloads load a URL into an ImageView with one placeholder for the loading, empty
 * and failed states, and getCacheImageBitmap reads a cached file back. loadImageFromNetwork
 * bypasses the loader and fetches an image directly. Only the Drawable overload of displayImage
 * initializes the loader on demand, so the int overload expects initImageLoader to have run first.
 */
package com.sylato.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sylato.UbiaApplication;
import com.sylato.base.AntsImageDownloader;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public class ImageLoaderHelper {
	private static ImageLoaderHelper manager = null;

	/**
	 * Returns one shared helper created on first use; the method is synchronized on the class, so
	 * concurrent first calls still create a single instance.
	 */
	public static synchronized ImageLoaderHelper getInstance() {
		if (manager == null) {
			synchronized (ImageLoaderHelper.class) {
				manager = new ImageLoaderHelper();
			}
		}
		return manager;
	}

	public void displayImage(String photoUrl, ImageView imageView, int failedId) {
		  // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha; EXACTLY_STRETCHED
		  // scales decoded images to exactly fit the target size.
		  DisplayImageOptions options = new DisplayImageOptions.Builder()
				  .showImageOnLoading(failedId)
				  .showImageForEmptyUri(failedId)
				  .showImageOnFail(failedId)
				  .cacheOnDisc(true)
				  .considerExifParams(true)
		  .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
		  .build();
		  ImageLoader.getInstance().displayImage(photoUrl, imageView, options);

	  }
	
	public void displayImage(String photoUrl, ImageView imageView, Drawable failedId) {
		  DisplayImageOptions options = new DisplayImageOptions.Builder()
		  .showImageOnLoading(failedId)
		  .showImageForEmptyUri(failedId)
		  .showImageOnFail(failedId)
		  .cacheOnDisc(true)
		  .considerExifParams(true)
		  .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
		  .build();
		  // Initializes with the application context when nothing has called initImageLoader yet.
		  if(!ImageLoader.getInstance().isInited())
		  	initImageLoader(UbiaApplication.getInstance().getApplicationContext());
		  ImageLoader.getInstance().displayImage(photoUrl, imageView, options);

	  }

	public static void initImageLoader(Context context) {
		
		final int MEMORY_CACHE_SIZE;
		
		if(Build.VERSION.SDK_INT >= 5){
			final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			final int MEMORY_CLASS = am.getMemoryClass();
			// The memory cache gets one eighth of the app's memory class in whole megabytes: a
			// class of 64 gives 8 MB, 48 gives 6 MB, and integer division turns 100 into 12 MB.
			MEMORY_CACHE_SIZE = 1024 * 1024 * (MEMORY_CLASS / 8);
		}
		else{
			// Fixed 3 MB when the SDK level is below 5.
			MEMORY_CACHE_SIZE = 1024 * 1024 * 3;
		}
		
		// thread priority 3, memory cache size, own downloader, caches and LIFO task order
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(3)
		.memoryCacheSize(MEMORY_CACHE_SIZE)
		.denyCacheImageMultipleSizesInMemory()
		.imageDownloader(new AntsImageDownloader(context))
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.discCache(new UnlimitedDiscCache(new File(UbiaApplication.UPDATE_KEEPER_SAVE_URL)))
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.build();
		ImageLoader.getInstance().init(config);
	}
	
	public Bitmap getCacheImageBitmap(String url){
		// Looks up the disk-cache file the loader stored for this exact url; null when it was
		// never cached or the file does not decode.
		File cache = DiscCacheUtil.findInCache(url, ImageLoader.getInstance().getDiscCache());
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
		// Opens the stream on the calling thread and blocks until the image is read; an
		// IOException is logged and yields a null drawable.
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
