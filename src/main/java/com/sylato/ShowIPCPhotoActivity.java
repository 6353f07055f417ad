/*
 * Shows the photos and recordings saved on external storage for one camera, grouped by day, and
 * lets the user select and delete them. onCreate starts a background task that scans the device's
 * channel folder. The task fills the flat list mImageInfos and the day-keyed map mGroupImageMap,
 * then posts to a main-thread handler that gives the map to the timeline adapter or shows the
 * empty panel. The handler is also passed to the adapter. The selection is held in the static
 * delImgList and isEditing fields. Deleting removes the files from disk and the entries from each
 * list. The static isDetailDel and detailDelPath fields carry one deletion made elsewhere, which
 * is applied in onResume.
 */
package com.sylato;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.ImageInfo;
import com.sylato.util.DateUtils;
import com.sylato.util.LogHelper;
import com.sylato.util.ToastUtils;
import com.sylato.widget.LoadingDialog;
import com.wise.brasalix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kankan.wheel.widget.adapter.PhotoTimelineAdapter;

public class ShowIPCPhotoActivity extends BaseActivity implements View.OnClickListener {

	private ListView mListView;
	private DeviceInfo deviceInfo;
	private String deviceName;
	private RelativeLayout title_rel;
	private ImageView back, select_imgs;
	private TextView title, rightText;
	/**
	 * Flat list of every accepted file, sorted newest first by sortImages; select-all and delete
	 * work from it.
	 */
	private List<ImageInfo> mImageInfos = new ArrayList<ImageInfo>();
	/**
	 * File URIs of the scanned files, in the same order as mImageInfos after sorting.
	 */
	private ArrayList<String> mList = new ArrayList<String>();
	private PhotoTimelineAdapter dataImageListAdapter;
	private List<Integer> deletemImageInfos = new ArrayList<Integer>();
	private List<String> deletemImageUri = new ArrayList<String>();
	private LinearLayout photo_empty;
	private Map<String, DeviceInfo> deviceMap = new HashMap<String, DeviceInfo>();
	private static final int SCANNING_PICTURES_FINISH = 1;
	public static final int NOTIFY_ADAPTER_LIST = 2;
	/**
	 * Currently selected items. It is static, so initView clears it for each new instance.
	 */
	public static ArrayList<ImageInfo> delImgList = new ArrayList<ImageInfo>();

	/**
	 * Public static state shared beyond one instance: isEditing switches selection mode,
	 * isDetailDel with detailDelPath holds one pending deletion for onResume, and countSize counts
	 * the files still listed.
	 */
	public static boolean isEditing = false;
	private RelativeLayout del_bottom_layout, del_bottom_layout2, bottom_menu,
			select_all_rel;
	private Button del_btn;
	private Button delete;
	private RelativeLayout layout_top2;
	private boolean hasAllSelected = false;// 是否已全选
	private final int CHANGE_SELECT_ALL_SITUATION = 11119;
	public static boolean isDetailDel = false;
	public static String detailDelPath = "";
	public static int countSize = 0;
	private boolean mDataLoaded = false;

	/**
	 * Keys are day strings of the form "yyyy-MM-dd". Comparing rhs to lhs reverses string order,
	 * and because that format sorts lexically by date, the newest day comes first.
	 */
	private TreeMap<String, ArrayList<ImageInfo>> mGroupImageMap = new TreeMap<String, ArrayList<ImageInfo>>(
			new Comparator<String>() {
				public int compare(String lhs, String rhs) {

					return rhs.compareTo(lhs);

				}
			});
	/**
	 * Built on the main thread, so messages posted from the background scan are handled there and
	 * can touch views. They are dispatched only after onCreate returns, by which time initView has
	 * created the adapter.
	 */
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SCANNING_PICTURES_FINISH:
				dataImageListAdapter.setGroups(mGroupImageMap);
				
				if (mGroupImageMap.size() == 0) {
					photo_empty.setVisibility(View.VISIBLE);
					layout_top2.setVisibility(View.INVISIBLE);
					rightText.setVisibility(View.GONE);
				}
				break;

			case NOTIFY_ADAPTER_LIST:
				dataImageListAdapter.notifyDataSetChanged();
				break;
			// Posted when the folder is missing or no file matched; it updates the view the same
			// way as SCANNING_PICTURES_FINISH.
			case 1111:

				dataImageListAdapter.setGroups(mGroupImageMap);
				if (mGroupImageMap.size() == 0) {
					
					photo_empty.setVisibility(View.VISIBLE);
					layout_top2.setVisibility(View.INVISIBLE);
					rightText.setVisibility(View.GONE);
				}
				break;
			// Only sizes are compared. When at least as many items are selected as exist, and at
			// least one is, the selection is rebuilt as a copy of mImageInfos and the select-all
			// icon is set. Otherwise select-all is cleared.
			case CHANGE_SELECT_ALL_SITUATION:
				if (delImgList.size() >= mImageInfos.size()
						&& delImgList.size() != 0) {
					delImgList.clear();
					for (ImageInfo s : mImageInfos) {
						delImgList.add(s);
					}
					select_imgs.setImageResource(R.drawable.guide_btn_choose);
					hasAllSelected = true;
				} else {
					select_imgs.setImageResource(R.drawable.guide_btn_choose_un);
					hasAllSelected = false;
				}

				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grid);

		deviceInfo = (DeviceInfo) this.getIntent().getSerializableExtra(
				"deviceInfo");
		// The intent must carry deviceInfo, because it is dereferenced straight away.
		deviceInfo.isNvrHost = true;

		deviceName = deviceInfo.nickName;

		// onPreExecute runs synchronously here and shows the loading dialog before initView runs;
		// the scan itself runs on the thread pool.
		loadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Applies a deletion reported by another screen. Only the grouped map is pruned, and the
		// flags are reset so the same deletion is not applied twice.
		if (isDetailDel && !detailDelPath.equals("")) {
			removeImgaeinfos(detailDelPath);

			dataImageListAdapter.notifyDataSetChanged();
			detailDelPath = "";
			isDetailDel = false;
			changeShowPanel();

		}

		// Shows the empty panel when files were loaded but the count has since dropped to zero.
		if (all_photo_list.size() > 0) {
			if (countSize == 0) {
				mListView.setVisibility(View.GONE);
				photo_empty.setVisibility(View.VISIBLE);
				layout_top2.setVisibility(View.INVISIBLE);
				rightText.setVisibility(View.GONE);
			}
		}
	}

	private void changeShowPanel() {
		if (countSize > 0) {
			mListView.setVisibility(View.VISIBLE);
			photo_empty.setVisibility(View.GONE);
			layout_top2.setVisibility(View.VISIBLE);
			rightText.setVisibility(View.VISIBLE);

		} else {
			mListView.setVisibility(View.GONE);
			photo_empty.setVisibility(View.VISIBLE);
			layout_top2.setVisibility(View.INVISIBLE);
			rightText.setVisibility(View.GONE);
		}
	}

	/**
	 * A task that loads image info and load them into an alumb
	 */
	private AsyncTask<Void, Void, Void> loadDataTask = new AsyncTask<Void, Void, Void>() {

		LoadingDialog dialog = null;

		@Override
		protected void onPreExecute() {

			dialog = new LoadingDialog(ShowIPCPhotoActivity.this);
			dialog.setCancelable(true);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			getAllImages();
			sortImages();

			// Runs after grouping and sorting, so mList and all_photo_list follow the newest-first
			// order, and countSize equals the number of accepted files.
			for (ImageInfo image : mImageInfos) {
				mList.add(image.uri);
				all_photo_list.add(image);
			}

			countSize = all_photo_list.size();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Runs on the main thread once the flat lists and countSize are complete.
			dialog.dismiss();
			dataImageListAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * Size limit in bytes: during the scan, any MP4 file shorter than this is deleted from disk
	 * and never listed.
	 */
	private long UNREADABLEFILE = 25600;

	// sort images
	private class ImageInfoComparator implements Comparator<ImageInfo> {
		@Override
		public int compare(ImageInfo left, ImageInfo right) {
			// Orders by newest lastModifed first, with nulls last. Example: left 1000 and right
			// 2000 give diff 1000 and a result of 1, so the newer right item sorts before left.
			// Returning the sign of the long avoids casting the difference to int.
			if (right == null)
				return -1;
			if (left == null)
				return 1;
			long diff = right.lastModifed - left.lastModifed;
			return diff < 0 ? -1 : ((diff > 0) ? 1 : 0);
		}
	}

	protected void sortImages() {
		Collections.sort(mImageInfos, new ImageInfoComparator());
	}

	/**
	 * Scans <PHOTO_SAVE_URL><UID>/ and then posts a handler message. If the SD card check fails,
	 * nothing is posted and the list stays empty without the empty panel.
	 */
	private void getAllImages() {

		deviceMap.put(deviceInfo.UID, deviceInfo);

		File dir = new File(UbiaApplication.PHOTO_SAVE_URL + deviceInfo.UID
				+ "/");

		if (getHelper().isSDCardValid()) {
			Log.i("IOTCamera", "getAllImages:00000000");
			Log.i("IOTCamera", "getAllImages:11211221111>>>"
					+ dir.getAbsolutePath());

			if (!dir.exists()) {
				handle.sendEmptyMessage(1111);
				Log.i("IOTCamera", "getAllImages:222>>>" + dir.getAbsolutePath());
			} else {
				getDeviceImages(dir, deviceInfo.getiChannel() + "", deviceInfo);
				if (mGroupImageMap.size() == 0) {
					handle.sendEmptyMessage(1111);
					return;
				}
				handle.sendEmptyMessage(SCANNING_PICTURES_FINISH);

			}

		}

	}

	private ArrayList<ImageInfo> chiledList;

	/**
	 * The second argument names the subfolder inside imgDir; getAllImages passes the channel
	 * number. Results are appended to mImageInfos and mGroupImageMap, so a second call would add
	 * the same files again.
	 */
	private void getDeviceImages(File imgDir, String uid, DeviceInfo mDeviceInfo) {

		File dir = new File(imgDir.getAbsolutePath() + "/" + uid);

		if (!dir.exists())
			return;
		File[] images = dir.listFiles();

		if (images == null)
			return;

		for (File f : images) {
			if (f.isDirectory())
				continue;
			if (!f.isFile())
				continue;

			// Matching is a case-insensitive substring test, so a name with ".JPG" or ".MP4"
			// anywhere in it qualifies, not only at the end.
			if (f.getName().toUpperCase().contains(".JPG")
					|| f.getName().toUpperCase().contains(".MP4")) {
				LogHelper.v("getDeviceImages", "file.getTotalSpace() ="
						+ f.getTotalSpace());

				if (f.getName().toUpperCase().contains(".MP4") && f.length() < UNREADABLEFILE) {
					f.delete();
					continue;
				} else {
					ImageInfo image = new ImageInfo();
					image.name = f.getName();
					image.path = f.getAbsolutePath();
					image.uri = "file://" + image.path;
					image.lastModifed = f.lastModified();
					image.device = mDeviceInfo;
	
					// isRecodeImage marks recordings; every other accepted file is treated as a
					// photo.
					if (image.path.toUpperCase().contains(".MP4")) {
						image.isRecodeImage = true;
					} else {
						image.isRecodeImage = false;
					}
					this.mImageInfos.add(image);
					// The first 10 characters of the formatted time are the "yyyy-MM-dd" part, so
					// all files from one day share a group.
					String key = DateUtils.getStringTime(image.lastModifed,
							"yyyy-MM-dd  HH-mm-ss").substring(0, 10);
					if (!mGroupImageMap.containsKey(key)) {
	
						// chiledList only holds each day's list while it is created; every new day
						// gets a fresh list.
						chiledList = new ArrayList<ImageInfo>();
						chiledList.add(image);
						mGroupImageMap.put(key, chiledList);
	
					} else {
						mGroupImageMap.get(key).add(image);
	
					}
				}
			}

		}
	}

	private ListView lv_device_snapt_nvr_listView;

	private void initView() {
		mListView = (ListView) findViewById(R.id.lv_device_snapt);
		// Only the first list view is used; the NVR list view stays hidden.
		lv_device_snapt_nvr_listView = (ListView) findViewById(R.id.lv_device_snapt_nvr);
		mListView.setVisibility(View.VISIBLE);
		lv_device_snapt_nvr_listView.setVisibility(View.GONE);

		dataImageListAdapter = new PhotoTimelineAdapter(this, handle, deviceInfo);
		mListView.setAdapter(dataImageListAdapter);

		select_all_rel = (RelativeLayout) findViewById(R.id.select_all_rel);
		select_all_rel.setOnClickListener(this);

		select_imgs = (ImageView) findViewById(R.id.select_imgs);

		delete = (Button) findViewById(R.id.delete);
		delete.setOnClickListener(this);

		back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.selector_back_img);
		title = (TextView) findViewById(R.id.title);
		title.setText(deviceInfo.nickName);

		rightText = (TextView) findViewById(R.id.right2_tv);
		photo_empty = (LinearLayout) findViewById(R.id.photo_empty);

		layout_top2 = (RelativeLayout) findViewById(R.id.layout_top2);

		rightText.setVisibility(View.VISIBLE);
		// Reset here because these static fields may still hold values from an earlier instance.
		isEditing = false;
		delImgList.clear();
		rightText.setText(getResources().getString(R.string.BianJi));
		rightText.setOnClickListener(this);
		rightText.setTextColor(getResources()
				.getColor(R.color.text_color_blue));
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		del_bottom_layout = (RelativeLayout) findViewById(R.id.del_bottom_layout);

		del_bottom_layout2 = (RelativeLayout) findViewById(R.id.del_bottom_layout2);

		bottom_menu = (RelativeLayout) findViewById(R.id.bottom_menu);
		bottom_menu.setVisibility(View.GONE);

		del_btn = (Button) findViewById(R.id.delete);

		title_rel = (RelativeLayout) findViewById(R.id.title_rel);
		// versionNameSub values "13", "23" and "29" swap the label and icon of a bottom tab.
		if (UbiaApplication.versionNameSub.equals("13")) {
			ImageView tab_iv = (ImageView) findViewById(R.id.demo_tab_iv);
			TextView tab_tv = (TextView) findViewById(R.id.demo_tab_tv);
			tab_tv.setText(getString(R.string.ChanPin));
			tab_iv.setImageResource(R.drawable.selector_my_demonstration_point_keeper);

		}
		if (UbiaApplication.versionNameSub.equals("23")||UbiaApplication.getInstance().getVersionNameSub().equals("29")) {
			ImageView tab_iv = (ImageView) findViewById(R.id.haichlog_tab_iv);
			TextView tab_tv = (TextView) findViewById(R.id.haichlog_tab_tv);
			tab_tv.setText(getString(R.string.ShiJian));
			tab_iv.setImageResource(R.drawable.home_tab_log);
			LinearLayout point = (LinearLayout) findViewById(R.id.my_haichlogo_point);
			point.setVisibility(View.VISIBLE);
		}

	}

	private ArrayList<ImageInfo> all_photo_list = new ArrayList<ImageInfo>();

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.select_all_rel:
			hasAllSelected = hasAllSelected ? false : true;
			delImgList.clear();

			if (hasAllSelected) {
				select_imgs.setImageResource(R.drawable.guide_btn_choose);

				// Adds the same ImageInfo objects that mImageInfos holds.
				delImgList.addAll(mImageInfos);
			} else {
				select_imgs.setImageResource(R.drawable.guide_btn_choose_un);
				delImgList.clear();
			}
			dataImageListAdapter.notifyDataSetChanged();

			break;
		case R.id.back:
			finish();

			break;

		case R.id.right2_tv:

			// Leaving edit mode drops the selection; entering it keeps whatever is already
			// selected.
			if (isEditing) {

				del_bottom_layout2.setVisibility(View.GONE);
				isEditing = false;
				rightText.setText(getResources().getString(R.string.BianJi));
				delImgList.clear();
				dataImageListAdapter.notifyDataSetChanged();

			} else {

				del_bottom_layout2.setVisibility(View.VISIBLE);
				isEditing = true;
				rightText.setText(getResources().getString(R.string.WanCheng));
				dataImageListAdapter.notifyDataSetChanged();

			}

			rightText.setTextColor(getResources().getColor(
					R.color.text_color_blue));

			break;

		case R.id.delete:
			deleteImg();
			break;

		default:
			break;
		}
	}

	/**
	 * For each selected item it deletes the file, removes the item from the flat lists and
	 * decrements countSize. It then prunes each path from the grouped map, leaves edit mode, and
	 * shows the empty panel if nothing remains. With no selection it only shows a toast.
	 */
	private void deleteImg() {

		if (delImgList != null) {

			int size = delImgList.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {

					String _path = delImgList.get(i).path;

					File file = new File(_path);
					// The item is removed from the lists whatever delete() returns.
					file.delete();

					deletemImageUri.add(_path);
					all_photo_list.remove(delImgList.get(i));

					mImageInfos.remove(delImgList.get(i));

					countSize -= 1;

				}

				int j = deletemImageUri.size();
				for (int i = 0; i < j; i++) {

					removeImgaeinfos(deletemImageUri.get(i));
				}

				deletemImageUri.clear();

				delImgList.clear();

				del_bottom_layout2.setVisibility(View.GONE);
				isEditing = false;
				rightText.setText(getResources().getString(R.string.XuanZe));

				
				if (all_photo_list.size() == 0 || countSize == 0) {
					mListView.setVisibility(View.GONE);
					photo_empty.setVisibility(View.VISIBLE);

					rightText.setVisibility(View.GONE);
					
					layout_top2.setVisibility(View.INVISIBLE);
				}

				dataImageListAdapter.notifyDataSetChanged();

			} else {
				ToastUtils.showShort(ShowIPCPhotoActivity.this,
						R.string.QingXuanZeYaoShanChuDTP);

			}

		}

	}

	/**
	 * Searches the groups in day order, removes only the first item whose path matches, and stops.
	 * A group left empty keeps its key in the map. The keys are copied to a list first so groups
	 * can be fetched by index.
	 */
	private void removeImgaeinfos(String _path) {
		ArrayList<String> list = new ArrayList<String>();

		list.addAll(mGroupImageMap.keySet());
		int eligibleItem = -1;
		for (int i = 0; i < list.size(); i++) {

			ArrayList<ImageInfo> list2 = mGroupImageMap.get(list.get(i));
			int m = list2.size();
			for (int j = 0; j < m; j++) {
				if (_path.equals(list2.get(j).path)) {
					eligibleItem = j;
					break;
				}
			}
			if (eligibleItem >= 0) {
				list2.remove(eligibleItem);
				return;
			}
		}

	}
}
