/*
 * Stand-in for the BitmapLoader image helper the app-store page uses (com.image.loader, not on Maven Central): a thin
 * wrapper over Universal Image Loader 1.9.1. configure() makes sure the loader is initialised (the app's own
 * configuration if it already ran, else UIL's default one) and sets memory and disc caching; display() loads the
 * URL into the ImageView.
 */
package com.image.loader;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BitmapLoader {
	private final Context context;
	private DisplayImageOptions options;

	public BitmapLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	public void configure() {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		}
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
	}

	public void display(ImageView imageView, String url) {
		if (options == null) {
			configure();
		}
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
