/*
 * Lists the photos and recordings saved locally for one camera device, grouped into date sections,
 * and lets the user select items to delete or copy to the system album. onCreate resolves the
 * device, starts loadDataTask on a worker thread and builds the views. On the worker, getAllImages
 * and getDeviceImages scan the device folder into mImageInfos and the date-keyed mGroupImageMap,
 * then post a message to handle. The handler hands the groups to PhotoTimelineAdapter on the main
 * thread. Selection lives in the static delImgList and the static isEditing flag, which the
 * adapter reads and updates; deleteImg and copyImg act on that list and then leave edit mode.
 */
package com.velbevo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylato.UbiaApplication;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.ImageInfo;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.fragment.PhotoGridFragment;
import com.sylato.util.DateUtils;
import com.sylato.util.LogHelper;
import com.sylato.util.SavePhoto;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.widget.LoadingDialog;
import com.wise.brasalix.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kankan.wheel.widget.adapter.PhotoTimelineAdapter;

public class PhotoForSingleDeviceActivity extends BaseActivity implements OnClickListener {
    /**
     * Message codes for handle; getAllImages sends 1 when at least one date group was found, and
     * 1111 when the folder is missing or no group was built.
     */
    public static final int SCANNING_PICTURES_FINISH = 1;
    public static final int NOTIFY_ADAPTER_LIST = 2;
    /**
     * Holds every accepted file of the device, including files outside searchDate; sortImages
     * orders it newest first.
     */
    private List<ImageInfo> mImageInfos = new ArrayList<>();// 装所有照片的列表
    /**
     * File URIs of mImageInfos, in the same newest-first order, filled once by the load task.
     */
    private ArrayList<String> mList = new ArrayList<>();
    private List<Integer> deletemImageInfos = new ArrayList<>();
    /**
     * 要删除的照片的uri List
     */
    private List<String> deletemImageUri = new ArrayList<>();
    private Button delete;
    private Handler handle;
    /**
     * 设备数据
     */
    private DeviceInfo deviceInfo;
    private Button uploading_bt;
    private boolean mDataLoaded;

    private String deviceName;
    private Button del_btn;
    private TextView rightText;
    private ImageView back;
    private TextView title;
    private RelativeLayout title_rel;
    private ListView mListView;
    private ListView lv_device_snapt_nvr_listView;
    private PhotoTimelineAdapter dataImageListAdapter;
    /**
     * Public and static, so the adapter and other screens read the same edit flag; initView resets
     * it because statics outlive a previous instance of this screen.
     */
    public static boolean isEditing;// 是不是编辑状态
    /**
     * Count of loaded files, set by the load task and decremented once per deleted file;
     * changeShowPanel and onResume show the empty panel when it reaches 0.
     */
    public static int countSize;
    /**
     * Current selection for delete or copy, shared statically with the adapter; it is cleared
     * whenever edit mode ends.
     */
    public static ArrayList<ImageInfo> delImgList = new ArrayList<>();
    private RelativeLayout del_bottom_layout2;
    private ArrayList<ImageInfo> chiledList;

    /**
     * Optional day filter taken from the intent; when non-empty, only files whose date key equals
     * it are grouped.
     */
    private String searchDate;
    // 按日期键倒序排列
    private TreeMap<String, ArrayList<ImageInfo>> mGroupImageMap = new TreeMap<>(
            new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return compareKeysDesc(o1, o2);
                }

                public int compareKeysDesc(String key1, String key2) {
                    // Arguments are swapped, so keys sort in reverse string order; keys of the
                    // form year-month-day therefore put the newest day first.
                    return key2.compareTo(key1);
                }
            });
    /**
     * Flat copy of mImageInfos used only for the empty-list checks; deleteImg removes entries from
     * it as well.
     */
    private ArrayList<ImageInfo> all_photo_list = new ArrayList<>();
    private ImageView select_imgs;
    private boolean hasAllSelected;
    private LinearLayout photo_empty;
    private RelativeLayout layout_top2;
    private RelativeLayout select_all_rel;

    private boolean isFromLive;
    /**
     * Public static handoff: when isDetailDel is set together with a non-empty detailDelPath,
     * onResume removes that path from the date groups and then clears both fields.
     */
    public static boolean isDetailDel = false;
    public static String detailDelPath = "";

    /**
     * Message code handled by handle to resync the select-all icon with delImgList; the handler is
     * given to the adapter in initView.
     */
    public final int CHANGE_SELECT_ALL_SITUATION = 11119;

    // 加载图片数据
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid);
        // The device arrives as a serialized extra, or is looked up by the UID extra when that
        // extra is absent; a device must be found, because its nickName is read next.
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
        searchDate = getIntent().getStringExtra("searchDate");
        if (null == deviceInfo) {
            deviceInfo = MainCameraFragment.getexistDevice(getIntent().getStringExtra("UID"));
        }
        isFromLive = getIntent().getBooleanExtra("isFromLive", false);

        deviceName = deviceInfo.nickName;
        // The task starts before initView, but onPostExecute runs on the main thread only after
        // onCreate returns, so dataImageListAdapter already exists when the task refreshes it.
        loadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies a deletion made on another screen. countSize is not changed here, so
        // changeShowPanel shows the list while countSize stays above 0.
        if (isDetailDel && !detailDelPath.equals("")) {
            removeImgaeinfos(detailDelPath);
            dataImageListAdapter.notifyDataSetChanged();
            detailDelPath = "";
            isDetailDel = false;
            changeShowPanel();
        }
        // Shows the empty panel once the loaded list is non-empty but every file has since been
        // deleted.
        if (all_photo_list.size() > 0 && countSize == 0) {
            mListView.setVisibility(View.GONE);
            photo_empty.setVisibility(View.VISIBLE);
            layout_top2.setVisibility(View.INVISIBLE);
            rightText.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("deprecation")
    private void changeShowPanel() {
        // Shows either the list with its edit controls or the empty panel, judged only by
        // countSize.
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
     * 排序元素
     */
    protected void sortImages() {
        // Newest first by last-modified time, via ImageInfoDateComparator.
        Collections.sort(mImageInfos, new ImageInfoDateComparator());
    }

    // 查询所有图片
    private void getAllImages() {
        // Runs on the worker thread. When the storage check fails, no message is sent, so the
        // adapter never receives groups.
        deviceMap.put(deviceInfo.UID, deviceInfo);
        File currentDirFile = null;
        currentDirFile = new File(UbiaApplication.PHOTO_SAVE_URL + deviceInfo.UID + "/");
        if (getHelper().isSDCardValid()) {
            if (!currentDirFile.exists()) {
                handle.sendEmptyMessage(1111);
            } else {
                // The channel number is passed as text and is only used to pick an NVR subfolder.
                getDeviceImages(currentDirFile, deviceInfo.getiChannel() + "", deviceInfo);
                // 1111 and 1 are handled the same way; either way the adapter receives the groups
                // and the empty panel is shown when there are none.
                if (mGroupImageMap.size() == 0) {
                    handle.sendEmptyMessage(1111);
                } else {
                    handle.sendEmptyMessage(1);
                }
            }
        }
    }


    // 遍历文件夹获取所有图片路径
    private void getDeviceImages(File imageFile, String ichannel, DeviceInfo deviceInfo) {

        File dirFile = null;

        // NVR devices keep files in one subfolder per channel, so channel 2 reads the device
        // folder plus "/2"; other devices read the device folder itself.
        if (deviceInfo.isNvrHost || deviceInfo.isNvr)
            dirFile = new File(imageFile.getAbsolutePath() + "/" + ichannel);
        else
            dirFile = new File(imageFile.getAbsolutePath() + "/");
        if (dirFile.exists()) { // 如果该文件夹存在
            File[] files = dirFile.listFiles();
            // listFiles returns null when the path cannot be listed, so the scan stops with
            // nothing added.
            if (null == files) {
                return;
            }

            for (File file : files) {
                // Matches names that contain ".JPG" or ".MP4" in any case, anywhere in the name,
                // not only at the end.
                if (!file.isDirectory() && file.isFile()
                        && (file.getName().toUpperCase().contains(".JPG") || file
                        .getName().toUpperCase().contains(".MP4"))) {
                    LogHelper.v("getDeviceImages", "file.getTotalSpace() ="
                            + file.getTotalSpace());
                    // 过小的录像文件无法播放，直接删除
                    if (file.getName().toUpperCase().contains(".MP4")) {
                        // MP4 files below UNREADABLEFILE (25 * 1024 = 25600 bytes) are removed
                        // from disk and skipped, so a 20000-byte recording is deleted and never
                        // listed.
                        if (file.length() < UNREADABLEFILE) {
                            file.delete();
                            continue;
                        }
                    }
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.name = file.getName();
                    imageInfo.path = file.getAbsolutePath();
                    imageInfo.uri = "file://" + imageInfo.path;
                    imageInfo.lastModifed = file.lastModified();
                    imageInfo.device = deviceInfo;
                    // Marks recordings so that they can be told apart from photos.
                    if (imageInfo.path.toUpperCase().contains(".MP4")) {
                        imageInfo.isRecodeImage = true;
                    } else {
                        imageInfo.isRecodeImage = false;
                    }
                    // Added before the date filter, so mImageInfos also holds files that belong to
                    // no group when searchDate is set.
                    mImageInfos.add(imageInfo);
                    // Formats the modification time with the given pattern and keeps the first 10
                    // characters, the year-month-day part, as the group key.
                    String key = DateUtils.getStringTime(imageInfo.lastModifed, "yyyy-MM-dd  HH-mm-ss").substring(0, 10);

                    // With a filter, only files of that one day are grouped, so the map holds at
                    // most one key.
                    if (searchDate != null && !StringUtils.isEmpty(searchDate)) {
                        Log.i("ffs", searchDate + "====" + key + "=====" + searchDate.equals(key));
                        if (!StringUtils.isEmpty(searchDate) && searchDate.equals(key)) {
                            if (!mGroupImageMap.containsKey(key)) {
                                chiledList = new ArrayList<>();
                                chiledList.add(imageInfo);
                                mGroupImageMap.put(key, chiledList);
                            } else {
                                mGroupImageMap.get(key).add(imageInfo);
                            }
                        }
                    } else {
                        // The first file of a day creates that day's list; later files of the same
                        // day are appended in directory listing order, not sorted.
                        if (!mGroupImageMap.containsKey(key)) { // 不包括day = key
                            chiledList = new ArrayList<>();
                            chiledList.add(imageInfo);
                            mGroupImageMap.put(key, chiledList);
                        } else {
                            mGroupImageMap.get(key).add(imageInfo);
                        }
                    }
                }
            }
        }

    }

    @SuppressWarnings("unchecked")
    private AsyncTask<Void, Void, Void> loadDataTask = new AsyncTask<Void, Void, Void>() {
        // Progress dialog shown for the length of the scan.
        LoadingDialog progressDialog = null;

        protected Void doInBackground(Void... params) {
            loadImagesInBackground(params);
            return null;
        }

        protected void onPostExecute(Void result) {
            refreshAfterLoad(result);
        }

        protected void onPreExecute() {
            progressDialog = new LoadingDialog(PhotoForSingleDeviceActivity.this);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        // Runs on the worker thread: scan, sort, then copy into mList and all_photo_list, so both
        // lists follow the sorted order.
        private Void loadImagesInBackground(Void... params) {
            getAllImages();
            sortImages();
            for (ImageInfo info : mImageInfos) {
                mList.add(info.uri);
                all_photo_list.add(info);
            }
            // Counts every accepted file, including files that the date filter left out of the
            // groups.
            countSize = all_photo_list.size();
            return null;
        }

        // Back on the main thread. The groups themselves reach the adapter through the handler
        // message sent during the scan.
        private void refreshAfterLoad(Void result) {
            progressDialog.dismiss();
            dataImageListAdapter.notifyDataSetChanged();
        }
    };
    private Map<String, DeviceInfo> deviceMap = new HashMap<>();


    // 初始化UI
    private void initView() {
        mListView = (ListView) findViewById(R.id.lv_device_snapt);
        lv_device_snapt_nvr_listView = (ListView) findViewById(R.id.lv_device_snapt_nvr);

        mListView.setVisibility(View.VISIBLE);
        lv_device_snapt_nvr_listView.setVisibility(View.GONE);

        // The adapter gets handle so that it can post messages such as CHANGE_SELECT_ALL_SITUATION
        // back to this screen.
        dataImageListAdapter = new PhotoTimelineAdapter(this, handle, deviceInfo);
        mListView.setAdapter(dataImageListAdapter);
        select_all_rel = (RelativeLayout) findViewById(R.id.select_all_rel);
        select_all_rel.setOnClickListener(this);

        select_imgs = (ImageView) findViewById(R.id.select_imgs);
        delete = (Button) findViewById(R.id.delete);
        delete.setOnClickListener(this);
        uploading_bt = (Button) findViewById(R.id.uploading_bt);
        uploading_bt.setOnClickListener(this);
        back = (ImageView) findViewById(R.id.back);
        back.setImageResource(R.drawable.selector_back_img);
        title = (TextView) findViewById(R.id.title);
        title.setText(deviceInfo.nickName);
        rightText = (TextView) findViewById(R.id.right2_tv);
        // Picks the title action color from build flavour checks; the same choice is repeated when
        // edit mode toggles.
        if (UIFuntionUtil.useKannSky() && !UIFuntionUtil.isKeeperplus() && !"20".equals(UbiaApplication.versionNameSub)) {
            rightText.setTextColor(this.getResources().getColor(R.color.white));
        } else {
            rightText.setTextColor(this.getResources().getColor(R.color.photo_right_color));
        }

        photo_empty = (LinearLayout) findViewById(R.id.photo_empty);
        layout_top2 = (RelativeLayout) findViewById(R.id.layout_top2);

        rightText.setVisibility(View.VISIBLE);
        // Starts in browse mode with an empty selection, since both values are static and may
        // still hold a previous screen's state.
        isEditing = false;
        delImgList.clear();
        rightText.setText(this.getResources().getString(R.string.BianJi));

        rightText.setOnClickListener(this);

        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);

        del_bottom_layout2 = (RelativeLayout) findViewById(R.id.del_bottom_layout2);
        del_btn = (Button) findViewById(R.id.delete);

        title_rel = (RelativeLayout) findViewById(R.id.title_rel);
        findViewById(R.id.bottom_menu).setVisibility(View.GONE);
        // Flavour "13" relabels the demo tab and changes its icon.
        if (UbiaApplication.versionNameSub.equals("13")) {
            ImageView tvDemoTab = (ImageView) findViewById(R.id.demo_tab_iv);
            TextView demo_tab_tv = (TextView) findViewById(R.id.demo_tab_tv);
            demo_tab_tv.setText(getString(R.string.ChanPin));
            tvDemoTab.setImageResource(R.drawable.selector_my_demonstration_point_keeper);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_all_rel:
                // Each tap flips select-all. The selection is rebuilt from scratch: the searchDate
                // group when a filter is set, otherwise every file in mImageInfos.
                hasAllSelected = !hasAllSelected;
                delImgList.clear();
                if (hasAllSelected) {
                    select_imgs.setImageResource(R.drawable.guide_btn_choose);
                    if (searchDate != null && !StringUtils.isEmpty(searchDate)) {
                        delImgList.addAll(mGroupImageMap.get(searchDate));
                    } else {
                        delImgList.addAll(mImageInfos);
                    }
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
                // Leaving edit mode hides the bottom bar and drops the selection; entering shows
                // the bar. The adapter is refreshed in both cases so that its check marks follow
                // isEditing.
                if (isEditing) {
                    del_bottom_layout2.setVisibility(View.GONE);
                    isEditing = false;
                    rightText.setText(this.getResources().getString(R.string.BianJi));
                    delImgList.clear();
                    dataImageListAdapter.notifyDataSetChanged();
                } else {
                    del_bottom_layout2.setVisibility(View.VISIBLE);
                    isEditing = true;
                    rightText.setText(this.getResources().getString(R.string.WanCheng));
                    dataImageListAdapter.notifyDataSetChanged();
                }
                // Unlike initView, this color check ignores the flavour-"20" condition.
                if (UIFuntionUtil.useKannSky() && !UIFuntionUtil.isKeeperplus()) {
                    rightText.setTextColor(this.getResources().getColor(R.color.white));
                } else {
                    rightText.setTextColor(this.getResources().getColor(R.color.photo_right_color));
                }
                break;
            case R.id.delete:

                deleteImg();
                break;
            case R.id.uploading_bt:
                copyImg();
                break;
            default:
                break;
        }
    }

    // 照片删除方法
    private void deleteImg() {
        // Deletes each selected file from disk along with its video thumbnail, removes it from the
        // flat lists, then removes it from the date groups and leaves edit mode.
        if (delImgList != null) {
            int delImgSize = delImgList.size();
            if (delImgSize <= 0) {
                ToastUtils.showShort(PhotoForSingleDeviceActivity.this, R.string.QingXuanZeYaoShanChuDTP);
            } else {
                for (int i = 0; i < delImgSize; i++) {
                    String mFilePath = delImgList.get(i).path;
                    // A null result means there is no thumbnail to delete, as for photos.
                    String thumbnailPath = PhotoGridFragment.getVideoThumbnailPath(mFilePath);
                    if (thumbnailPath != null) {
                        File thumfile = new File(thumbnailPath);
                        thumfile.delete();
                    }
                    File file = new File(mFilePath);
                    file.delete();
                    deletemImageUri.add(mFilePath);
                    //设置界面更新需要
                    all_photo_list.remove(delImgList.get(i));
                    mImageInfos.remove(delImgList.get(i));
                    // One decrement per selected item, whether or not the file delete succeeded.
                    countSize--;
                }
                int size = deletemImageUri.size();

                // Second pass over the collected paths, because each removal has to search every
                // date group.
                for (int i = 0; i < size; i++) {
                    removeImgaeinfos(deletemImageUri.get(i));

                }

                deletemImageUri.clear();
                delImgList.clear();
                del_bottom_layout2.setVisibility(View.GONE);
                isEditing = false;
                // After a delete the action label becomes XuanZe rather than the BianJi label used
                // elsewhere.
                rightText.setText(this.getResources().getString(R.string.XuanZe));
                // When nothing is left, the list and edit controls are hidden and the empty panel
                // is shown.
                if (all_photo_list.size() == 0 || countSize == 0) {
                    mListView.setVisibility(View.GONE);
                    photo_empty.setVisibility(View.VISIBLE);
                    rightText.setVisibility(View.GONE);
                    layout_top2.setVisibility(View.INVISIBLE);
                }
                dataImageListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Scans the date groups newest first and removes the first entry whose path equals the given
     * path, then stops. A group left empty stays in the map as a key with an empty list.
     */
    private void removeImgaeinfos(String path) {
        int pos = -1;
        ArrayList<String> keysList = new ArrayList<>();
        keysList.addAll(mGroupImageMap.keySet());
        for (int i = 0; i < keysList.size(); i++) {
            ArrayList<ImageInfo> list = mGroupImageMap.get(keysList.get(i));
            for (int j = 0; j < list.size(); j++) {
                String currPath = list.get(j).path;
                if (path.equals(currPath)) {
                    pos = j;
                    break;
                }
            }
            // pos is set only on a match, so the scan moves to the next day until the path is
            // found or the groups run out.
            if (pos >= 0) {
                list.remove(pos);
                break;
            }
        }
    }

    /**
     * Copies each selected file into the DCIM folder under its own name, then leaves edit mode.
     * Nothing is removed from the lists, and the success toast appears only if every copy returned
     * 0.
     */
    private void copyImg() {
        if (delImgList != null) {
            int delImgSize = delImgList.size();
            if (delImgSize > 0) {
                boolean copyFailed = false;
                for (int i = 0; i < delImgSize; i++) {
                    String mFilePath = delImgList.get(i).path;
                    File file = new File(mFilePath);
                    // A failed copy sets the flag but does not stop the remaining copies.
                    if (CopySdcardFile(mFilePath, UbiaApplication.PHOTO_SAVE_DCIM_URL + file.getName()) != 0) {
                        copyFailed = true;
                    }
                    deletemImageUri.add(mFilePath);
                }
                // The paths gathered in the loop are discarded here without being used.
                deletemImageUri.clear();
                delImgList.clear();
                del_bottom_layout2.setVisibility(View.GONE);
                isEditing = false;
                rightText.setText(this.getResources().getString(R.string.XuanZe));
                if (all_photo_list.size() == 0 || countSize == 0) {
                    mListView.setVisibility(View.GONE);
                    photo_empty.setVisibility(View.VISIBLE);
                    rightText.setVisibility(View.GONE);
                    layout_top2.setVisibility(View.INVISIBLE);
                }
                if (!copyFailed) {
                    ToastUtils.showShort(PhotoForSingleDeviceActivity.this, getText(R.string.WenJianYiBaoCunDaoSJXTXC));
                }
                dataImageListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Same lookup as removeImgaeinfos: removes the first group entry matching the path.
     */
    private void copyImgaeinfos(String path) {
        int pos = -1;
        ArrayList<String> keysList = new ArrayList<>();
        keysList.addAll(mGroupImageMap.keySet());
        for (int i = 0; i < keysList.size(); i++) {
            ArrayList<ImageInfo> list = mGroupImageMap.get(keysList.get(i));
            for (int j = 0; j < list.size(); j++) {
                String currPath = list.get(j).path;
                if (path.equals(currPath)) {
                    pos = j;
                    break;
                }
            }
            if (pos >= 0) {
                list.remove(pos);
                break;
            }
        }
    }

    /**
     * Size limit in bytes below which an MP4 counts as unplayable: 25 * 1024 = 25600.
     */
    private long UNREADABLEFILE = (long) 25 * 1024;

    /**
     * Copies fromFile to toFile in 1024-byte chunks, overwriting any existing target, then asks
     * SavePhoto to register the copy with the album. Returns 0 on success and -1 if any step
     * throws.
     */
    public int CopySdcardFile(String fromFile, String toFile) {
        LogHelper.d("fromFile:" + fromFile + "   toFile:" + toFile);
        try {
            InputStream is = new FileInputStream(fromFile);
            OutputStream os = new FileOutputStream(toFile);
            byte[] bt = new byte[1024];
            int readLen = 0;
            // read returns -1 at end of stream, so the loop stops there; a read of 0 bytes would
            // also end it.
            while ((readLen = is.read(bt)) > 0) {
                os.write(bt, 0, readLen);
            }
            is.close();
            os.close();
            // Runs only after both streams are closed, so the album sees the finished file.
            SavePhoto.syncAlbum(this, "", new File(toFile));
        } catch (Exception ex) {
            LogHelper.d("CopySdcardFile failed: " + ex);
            return -1;
        }
        return 0;
    }

    /**
     * Orders ImageInfo by lastModifed, newest first, through the raw Comparator interface.
     */
    private class ImageInfoDateComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareModifiedDesc((ImageInfo) lhs, (ImageInfo) rhs);
        }


        public int compareModifiedDesc(ImageInfo lhs, ImageInfo rhs) {
            // A null right side returns -1, so null entries sort after non-null ones.
            if (rhs == null) {
                return -1;
            }
            if (lhs == null) {
                return 1;
            }
            // With lhs at 2000 and rhs at 1000, the difference is -1000, which returns -1 and puts
            // lhs first. Equal times return 0, and a newer rhs returns 1.
            if ((rhs.lastModifed - lhs.lastModifed) >= 0) {
                return (rhs.lastModifed - lhs.lastModifed) > (long) 0 ? 1 : 0;
            }
            return -1;
        }
    }

    {
        // Created in the instance initializer, which runs while the activity is constructed on the
        // main thread, so the no-argument Handler binds to the main looper and messages posted
        // from the worker run on the UI thread.
        handle = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Hands the date groups to the adapter. With no groups, the empty panel
                    // replaces the edit controls.
                    case SCANNING_PICTURES_FINISH:
                        dataImageListAdapter.setGroups(mGroupImageMap);
                        if (mGroupImageMap.size() == 0)
                        {
                            photo_empty.setVisibility(View.VISIBLE);
                            layout_top2.setVisibility(View.INVISIBLE);
                            rightText.setVisibility(View.GONE);
                        }
                        break;
                    case NOTIFY_ADAPTER_LIST:

                        dataImageListAdapter.notifyDataSetChanged();

                        break;
                    case 1111:
                        dataImageListAdapter.setGroups(mGroupImageMap);

                        if (mGroupImageMap.size() == 0)
                        {
                            photo_empty.setVisibility(View.VISIBLE);
                            layout_top2.setVisibility(View.INVISIBLE);
                            rightText.setVisibility(View.GONE);
                        }
                        break;

                    // Resyncs the select-all state after the adapter changes delImgList.
                    case CHANGE_SELECT_ALL_SITUATION:
                        if (searchDate != null && !StringUtils.isEmpty(searchDate)) {
                            // When the selection is at least as large as the filtered day group
                            // and not empty, it is rebuilt as exactly that group and select-all is
                            // marked on; otherwise select-all is marked off.
                            if (delImgList.size() >= mGroupImageMap.get(searchDate).size() && delImgList.size() != 0) {
                                select_imgs.setImageResource(R.drawable.guide_btn_choose);
                                delImgList.clear();
                                for (ImageInfo info : mGroupImageMap.get(searchDate)) {
                                    delImgList.add(info);
                                }
                                hasAllSelected = true;
                            } else {
                                select_imgs.setImageResource(R.drawable.guide_btn_choose_un);
                                hasAllSelected = false;
                            }

                        } else {
                            // Without a filter the same test runs against every file. For example,
                            // 5 selected out of 5 marks all selected, and 4 out of 5 clears the
                            // mark.
                            if (delImgList.size() >= mImageInfos.size() && delImgList.size() != 0) {
                                select_imgs.setImageResource(R.drawable.guide_btn_choose);
                                delImgList.clear();
                                for (ImageInfo info : mImageInfos) {
                                    delImgList.add(info);
                                }
                                hasAllSelected = true;
                            } else {
                                select_imgs.setImageResource(R.drawable.guide_btn_choose_un);
                                hasAllSelected = false;
                            }
                        }
                        break;
                }
            }
        };
    }
}
