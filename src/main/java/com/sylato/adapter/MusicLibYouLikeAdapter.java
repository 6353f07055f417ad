package com.sylato.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.l.a.b.a.g;
import com.l.a.b.a.m_2;
import com.l.a.b.c_2;
import com.l.a.b.d_2;
import com.sylato.bean.XiMaLaYaAlbum;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

public class MusicLibYouLikeAdapter extends BaseAdapter {
	List<XiMaLaYaAlbum> mXiMaLaYaCategoryList = new ArrayList<XiMaLaYaAlbum>();
	Context mContext;
	private int page;
	c_2 mDisplayImageOptions;
	private int viewHeight;

	public MusicLibYouLikeAdapter(Context context) {
		this.mContext = context;
		
		//图片加载显示选项的初始化
		mDisplayImageOptions = new c_2.a()
		.b(R.drawable.tran)
		.c(R.drawable.tran)
		.d(R.drawable.tran)
		.c(true).d(true)
		.a(g.EXACTLY_STRETCHED)
		.a(Bitmap.Config.RGB_565)
		.d();
		
	}

	public MusicLibYouLikeAdapter(Context context,int page, int viewHeight) {
	}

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
		d_2.a().a(mXiMaLaYaAlbum.getCover_url_large(),
				holder.img, mDisplayImageOptions, new m_2() {
					@Override
					public void onLoadingComplete(String imageUri, final View view, final Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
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
