/*
 * Shows XiMaLaYaAlbum entries as rows, each with a cover image and the album name. Covers are
 * fetched asynchronously through the shared Universal Image Loader instance, using options built
 * once in the first constructor. Each loaded bitmap is stored back on its album object, so other
 * code holding that album can reuse it. setData replaces the list and triggers a redraw.
 */
package com.sylato.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylato.bean.XiMaLaYaAlbum;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

public class MusicLibYouLikeAdapter extends BaseAdapter {
	List<XiMaLaYaAlbum> mXiMaLaYaCategoryList = new ArrayList<XiMaLaYaAlbum>();
	Context mContext;
	private int page;
	/**
	 * Shared by all rows. It uses a transparent drawable while loading, for empty URIs and on
	 * failure, and it turns on disk caching, EXIF orientation and exact stretched scaling. It also
	 * requests RGB_565 bitmaps, which take two bytes per pixel instead of four.
	 */
	DisplayImageOptions mDisplayImageOptions;
	private int viewHeight;

	public MusicLibYouLikeAdapter(Context context) {
		this.mContext = context;
		
		//图片加载显示选项的初始化
		mDisplayImageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.tran)
		.showImageForEmptyUri(R.drawable.tran)
		.showImageOnFail(R.drawable.tran)
		.cacheOnDisc(true).considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
	}

	public MusicLibYouLikeAdapter(Context context,int page, int viewHeight) {
	}

	/**
	 * Clears before adding, so each call replaces the albums shown; the argument must be non-null.
	 */
	public void setData(List<XiMaLaYaAlbum> list) {
		mXiMaLaYaCategoryList.clear();
		mXiMaLaYaCategoryList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mXiMaLaYaCategoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return mXiMaLaYaCategoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View pView, ViewGroup arg2) {
		final ViewHolder holder;

		if (pView == null) {
			holder = new ViewHolder();
			pView = View.inflate(mContext, R.layout.item_category_like, null);
			holder.cateGoryName = (TextView) pView
					.findViewById(R.id.category_name_tv);
			holder.img = (ImageView) pView.findViewById(R.id.category_img);
			
			pView.setTag(holder);
		} else {
			holder = (ViewHolder) pView.getTag();
		}

		final XiMaLaYaAlbum mXiMaLaYaAlbum = mXiMaLaYaCategoryList.get(position);
		// Called on every bind, so a recycled row's image view is pointed at this album's cover
		// URL rather than the one it showed before.
		ImageLoader.getInstance().displayImage(mXiMaLaYaAlbum.getCover_url_large(),
				holder.img, mDisplayImageOptions, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, final View view, final Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						// Keeps the decoded cover on the album. It is set only when a load
						// completes, so it stays as it was if loading fails or is still running.
						mXiMaLaYaAlbum.mBitmap = loadedImage;
					}
				});
		
		holder.cateGoryName.setText(mXiMaLaYaAlbum.getAlbumName());
		return pView;
	}

	class ViewHolder {
		ImageView img ;
		TextView cateGoryName;
		
	}
}
