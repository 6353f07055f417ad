/*
 * Shows a swipeable full-screen gallery of image URIs from the launching intent, and lets the user
 * share or delete the photo on screen. onCreate builds mList from the extras, dropping null and
 * .MP4 entries and correcting position to match, then initView binds PhotoPagerAdapter to the
 * ViewPager. position is the shared cursor: the page listener, showIndex, sharing and deletion all
 * read or write it. Deleting removes the file, sets static fields on one of two photo list
 * activities, then rebuilds every page because the adapter reports each item as POSITION_NONE.
 */
package com.sylato;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.util.DialogUtil;
import com.sylato.util.ImageLoaderHelper;
import com.sylato.util.LogHelper;
import com.sylato.util.ToastUtils;
import com.velbevo.PhotoForSingleDeviceActivity;
import com.wise.brasalix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import uk.co.senab.photoview.PhotoView;

/**
 * 相册大图浏览：左右滑动查看同一天的照片，可分享、删除
 */
public class PhotoViewActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager mViewPager;
	private TextView title;
	private TextView indexText;
	private ArrayList<String> mList = new ArrayList<String>();
	/**
	 * Index into mList of the page on screen; kept within 0..size-1 whenever mList is non-empty.
	 */
	private int position;
	private String deviceName;
	private DeviceInfo deviceInfo;
	private PhotoPagerAdapter mAdapter;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_view);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			position = bundle.getInt("position", 0);
			deviceName = bundle.getString("deviceName");
			deviceInfo = (DeviceInfo) bundle.getSerializable("deviceInfo");
			ArrayList<String> list = bundle.getStringArrayList("list");
			if (list != null) {
				// 同一天的列表里也有录像，录像不在这里看
				int index = 0, skipped = 0;
				// Null entries are dropped like videos, so they also count toward skipped.
				for (String item : list) {
					if (item != null && !item.toUpperCase(Locale.US).endsWith(".MP4")) {
						mList.add(item);
					} else if (index < position) {
						skipped++;
					}
					index++;
				}
				// Shift position back by the entries removed before it, e.g. [a.jpg, b.mp4, c.jpg]
				// with position 2 gives skipped 1 and position 1, still c.jpg; if the entry at
				// position was itself a video it is not counted, so the pager opens on the photo
				// after it.
				position -= skipped;
			}
		}
		// The uri extra is the only page when the list yields nothing, and if it is in mList its
		// index overrides the passed position.
		String uri = getIntent().getStringExtra("uri");
		if (mList.isEmpty() && uri != null) {
			mList.add(uri);
		}
		if (uri != null && mList.indexOf(uri) >= 0) {
			position = mList.indexOf(uri);
		}
		// Clamp out-of-range values; with mList empty position becomes 0 and the pager simply has
		// no pages.
		if (position < 0 || position >= mList.size()) {
			position = 0;
		}
		LogHelper.v("PhotoViewActivity", "position =" + position + " size =" + mList.size());

		// The pager adapter calls displayImage, so the loader must be set up before initView.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderHelper.initImageLoader(getApplicationContext());
		}
		// Missing or failed images fall back to the same placeholder; EXIF orientation is
		// honoured, and RGB_565 uses two bytes per pixel instead of four for full-size photos.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.timeline_searchresults_video_default)
				.showImageOnFail(R.drawable.timeline_searchresults_video_default)
				.cacheInMemory()
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		initView();
	}

	private void initView() {
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		findViewById(R.id.left_ll).setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		if (deviceName != null) {
			title.setText(deviceName);
		} else if (deviceInfo != null) {
			title.setText(deviceInfo.nickName);
		}
		indexText = (TextView) findViewById(R.id.photo_index_tv);
		findViewById(R.id.photo_share_ll).setOnClickListener(this);
		findViewById(R.id.photo_delete_ll).setOnClickListener(this);

		mViewPager = (ViewPager) findViewById(R.id.photo_view_pager);
		mAdapter = new PhotoPagerAdapter();
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(position);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				position = arg0;
				showIndex();
			}
		});
		// The listener is attached after setCurrentItem, so the first label is set here directly.
		showIndex();
	}

	private void showIndex() {
		if (mList.size() == 0) {
			indexText.setText("");
		} else {
			// The label is 1-based, e.g. position 2 of 5 photos shows 3/5.
			indexText.setText((position + 1) + "/" + mList.size());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ll:
			finish();
			break;
		case R.id.photo_share_ll:
			sharePhoto();
			break;
		case R.id.photo_delete_ll:
			if (mList.size() == 0) {
				break;
			}
			DialogUtil.getInstance().showDelDialog(this, getString(R.string.TiShi),
					getString(R.string.ShanChuZhaoPianTiShi), new DialogUtil.Dialogcallback() {
						@Override
						public void commit() {
							deletePhoto();
						}

						@Override
						public void cancel() {
						}
					});
			break;
		default:
			break;
		}
	}

	private String getCurrentPath() {
		String uri = mList.get(position);
		if (uri.startsWith("file://")) {
			return uri.substring("file://".length());
		}
		return uri;
	}

	private void sharePhoto() {
		if (mList.size() == 0) {
			return;
		}
		File file = new File(getCurrentPath());
		// The entry can outlive its file, so check before offering it to other apps.
		if (!file.exists()) {
			ToastUtils.showShort(this, R.string.WenJianBuCunZai);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		// Lets the receiving app read the shared file URI.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(intent, getString(R.string.FenXiang)));
	}

	/**
	 * 删除当前照片，并告诉打开本界面的照片列表（PhotoGridAdapter 按 isNvrHost 区分）
	 */
	private void deletePhoto() {
		String path = getCurrentPath();
		File file = new File(path);
		// A missing file counts as already deleted and the list is still updated; only a failed
		// delete of an existing file stops here.
		if (file.exists() && !file.delete()) {
			ToastUtils.showShort(this, R.string.ShanChuShiBai);
			return;
		}
		// The deleted path, a flag and a decremented count are written to static fields of
		// whichever photo list activity matches the device type.
		if (deviceInfo != null && deviceInfo.isNvrHost) {
			ShowIPCPhotoActivity.isDetailDel = true;
			ShowIPCPhotoActivity.detailDelPath = path;
			ShowIPCPhotoActivity.countSize--;
		} else {
			PhotoForSingleDeviceActivity.isDetailDel = true;
			PhotoForSingleDeviceActivity.detailDelPath = path;
			PhotoForSingleDeviceActivity.countSize--;
		}
		ToastUtils.showShort(this, R.string.ShanChuChengGong);
		mList.remove(position);
		// Deleting the last photo closes the viewer rather than showing an empty pager.
		if (mList.size() == 0) {
			finish();
			return;
		}
		// Deleting the last page moves back one, e.g. removing index 4 of 5 leaves 4 items and
		// position 3.
		if (position >= mList.size()) {
			position = mList.size() - 1;
		}
		// Because getItemPosition returns POSITION_NONE, this recreates every page, so no page
		// keeps showing the removed image; the move is not animated.
		mAdapter.notifyDataSetChanged();
		mViewPager.setCurrentItem(position, false);
		showIndex();
	}

	private class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int index) {
			PhotoView photoView = new PhotoView(container.getContext());
			// Each page carries its URI as its tag.
			photoView.setTag(mList.get(index));
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ImageLoader.getInstance().displayImage(mList.get(index), photoView, options);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int index, Object object) {
			// The object is the PhotoView returned by instantiateItem.
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// 删除后重新生成各页
			return POSITION_NONE;
		}
	}
}
