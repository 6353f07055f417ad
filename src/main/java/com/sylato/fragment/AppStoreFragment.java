/*
 * Builds a store-and-help tab screen: it inflates the layout, loads banner and list images in the
 * background, wires the tab buttons, and swaps labels and images by version sub-name and language.
 * onCreateView shows a progress bar and starts MyPictureTask, which decodes bitmaps off the main
 * thread; its onPostExecute pairs them with the device name and detail string arrays into
 * AppStoreDeviceInfo items, hides the progress bar and attaches an AppStoreDeviceAdapter. In
 * parallel, initView starts LoadPicThread, which downloads one banner image through getUrlImage
 * and hands it to PicHandler to set on banner_iv. Tab clicks replace the host content through
 * MainActivity.switchContent.
 */
package com.sylato.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.image.loader.BitmapLoader;
import com.sylato.MainActivity;
import com.sylato.UbiaApplication;
import com.sylato.base.BaseFragment;
import com.sylato.bean.AppStoreDeviceInfo;
import com.sylato.util.LogHelper;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.widget.ImageCycleView;
import com.sylato.widget.MyProgressBar;
import com.sylato.widget.ScrollViewOfListView;
import com.wise.brasalix.R;
import com.velbevo.IneyeGuideActitity;
import com.velbevo.showdevice.ImageAdapter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class AppStoreFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Shared instance handed out by getInstance; it is public and static, so other code can read
     * or replace it directly.
     */
    public static AppStoreFragment appStoreFragment;
    /**
     * Creates the fragment lazily on the first call and returns that same object on every later
     * call while the field stays set.
     */
    public static AppStoreFragment getInstance() {
        if (appStoreFragment == null) {
            appStoreFragment = new AppStoreFragment();
        }
        return appStoreFragment;
    }

    ImageAdapter adapter;
    private ImageView back;
    private TextView title;
    private ImageView mall_iv;// 商城
    private LinearLayout my_device, my_album,  help_ll,scenario_ll;
    private MainCameraFragment newContent = null;
    private LinearLayout my_demonstration_point;
    private LinearLayout my_haichlogo_point;
    private ImageView banner_iv;
    HaichLogDeviceFragment mHaichLogDeviceFragment;
    /**
     * Device names from R.array.app_store_device; their count sets how many list rows
     * onPostExecute builds.
     */
    private String[] appStore_Deivce;
    private String[] appStore_Deivce_Detail;
    private ScrollViewOfListView listView;
    private AppStoreDeviceAdapter mAdapter;
    /**
     * Created empty in onCreateView and filled only in onPostExecute; the adapter keeps this same
     * list object.
     */
    private List<AppStoreDeviceInfo> appStoreDeviceInfoList;
    /**
     * Shown in onCreateView before the picture task starts and hidden when that task reaches
     * onPostExecute.
     */
    private MyProgressBar mProgressBar;
    /**
     * Slot i holds the thumbnail for device name i; bitmapdetail uses the same indexing, and both
     * have nine slots.
     */
    private Bitmap[] bitmap = new Bitmap[9];
    private Bitmap[] bitmapdetail = new Bitmap[9];
    /**
     * Drawable resource ids decoded by MyPictureTask; position i in imageIds fills bitmap[i], and
     * the same holds for imagedetailIds and bitmapdetail.
     */
    private int imageIds[], imagedetailIds[];
    /**
     * Assigned only at the end of onCreateView; LoadPicThread checks it for null before posting
     * its result.
     */
    private Handler pic_hdl;
    private PhotoManageFragment newphotofragment = null;

    /**
     * 初始化轮播图
     */
    private void initbanner(View view) {
        // The layout must contain R.id.icv_topView, or the calls that follow fail with a
        // NullPointerException.
        mImageCycleView = (ImageCycleView) view.findViewById(R.id.icv_topView);
        mImageCycleView.setAutoCycle(true);
        // With auto-cycle on, the view advances on its own using this 4000 delay value.
        mImageCycleView.setCycleDelayed(4000);
        List<ImageCycleView.ImageInfo> imageInfoList = new ArrayList<ImageCycleView.ImageInfo>();
        // A local loader that the callback below captures; each banner image is fetched through it
        // when the cycle view asks for a page.
        BitmapLoader bitmapUtils = new BitmapLoader(getActivity());
        bitmapUtils.configure();
        // Both branches add the same two entries built from IMAGE_SERVER_URL plus a fixed store
        // image path; the extra strings go into each ImageInfo as given.
        if ("13".equals(UbiaApplication.getInstance().getVersionNameSub()) && UbiaApplication.getInstance().isChinaSetting()) {

            imageInfoList.add(new ImageCycleView.ImageInfo(UbiaApplication.IMAGE_SERVER_URL + "storeImage/android/home_mall_banner01.png",
                    "11", "eeee"));
            imageInfoList.add(new ImageCycleView.ImageInfo(UbiaApplication.IMAGE_SERVER_URL + "storeImage/android/home_mall_banner02.png",
                    "222", "rrrr"));
        } else {
            imageInfoList.add(new ImageCycleView.ImageInfo(UbiaApplication.IMAGE_SERVER_URL + "storeImage/android/home_mall_banner01.png",
                    "11", "eeee"));
            imageInfoList.add(new ImageCycleView.ImageInfo(UbiaApplication.IMAGE_SERVER_URL + "storeImage/android/home_mall_banner02.png",
                    "222", "rrrr"));
        }
        // The callback builds a new ImageView for each entry and lets BitmapLoader fill it from
        // the entry's image URL, so images load when a page is requested.
        mImageCycleView.loadData(imageInfoList, new ImageCycleView.LoadImageCallBack() {

            @Override
            public ImageView loadAndDisplay(ImageCycleView.ImageInfo imageInfo) {
                ImageView imageView = new ImageView(getActivity());
                bitmapUtils.display(imageView, imageInfo.image.toString());
                return imageView;
            }
        });

    }

    // 轮播
    private ImageCycleView mImageCycleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Applies the app language before inflating, so that string resources read below come out
        // in that language.
        UbiaApplication.getInstance().changeAppLanguage(getActivity());
        View view = View.inflate(getActivity(), R.layout.fragment_appstore, null);
        // Must exist before MyPictureTask starts, because its onPostExecute adds rows to this
        // list.
        appStoreDeviceInfoList = new ArrayList<>();

        appStore_Deivce = getActivity().getResources().getStringArray(R.array.app_store_device);
        appStore_Deivce_Detail = getActivity().getResources().getStringArray(R.array.app_store_device_detail);
        // With empty id arrays, both decode loops in MyPictureTask run zero times.
        imageIds = new int[0];
        imagedetailIds = new int[0];

        listView = (ScrollViewOfListView) view.findViewById(R.id.appstore_list);
        banner_iv = (ImageView) view.findViewById(R.id.banner_iv);
        // Shown here and hidden in MyPictureTask.onPostExecute; nothing else hides it.
        mProgressBar = new MyProgressBar(getActivity());
        mProgressBar.show();
        // Runs on the shared thread pool, so it does not wait behind other AsyncTasks that use the
        // default serial executor.
        new MyPictureTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Has to run before the version blocks below, because they call setText on title and
        // setImageResource on mall_iv, and both fields are assigned in initView.
        initView(view);
        my_device = (LinearLayout) view.findViewById(R.id.my_device);
        my_album = (LinearLayout) view.findViewById(R.id.my_album);

        help_ll = (LinearLayout) view.findViewById(R.id.help_ll);
        scenario_ll = (LinearLayout) view.findViewById(R.id.scenario_ll);
        scenario_ll.setOnClickListener(this);
        help_ll.setOnClickListener(this);
        // When the sub-name is "13", the scenario, help and album tabs are hidden, though their
        // click listeners stay set.
        if ("13".equals(UbiaApplication.getInstance().getVersionNameSub())) {
            scenario_ll.setVisibility(View.GONE);
            help_ll.setVisibility(View.GONE);
            my_album.setVisibility(View.GONE);
        }

        my_demonstration_point = (LinearLayout) view.findViewById(R.id.my_demonstration_point);
        my_demonstration_point.setOnClickListener(this);

        // Marks the demonstration tab as the current one, so its selector drawables show the
        // selected state on this screen.
        my_device.setSelected(false);
        my_album.setSelected(false);
        my_demonstration_point.setSelected(true);

        my_device.setOnClickListener(this);
        my_album.setOnClickListener(this);
        if (UIFuntionUtil.isKannSkyAddView()) {
            TextView demo_tab_tv = (TextView) view.findViewById(R.id.demo_tab_tv);
            demo_tab_tv.setText(getString(R.string.BangZhu));
        }

        // For sub-name "13", the demo tab and title become the help label, and mall_iv gets a help
        // image chosen by language; any unmatched language instead relabels the tab with the
        // product text and a different selector.
        if (UbiaApplication.versionNameSub.equals("13")) {
            ImageView demo_tab_iv = (ImageView) view.findViewById(R.id.demo_tab_iv);
            TextView demo_tab_tv = (TextView) view.findViewById(R.id.demo_tab_tv);
            demo_tab_tv.setText(getString(R.string.BangZhu));
            title.setText(getResources().getString(R.string.BangZhu));
            String language = UbiaApplication.getLanguageEnv();
            if (("English").equals(language)) {
                mall_iv.setImageResource(R.drawable.keeper_helper);
                demo_tab_iv.setImageResource(R.drawable.selector_my_demonstration_point_ineye);
            } else if (("vi").equals(language)) {
                mall_iv.setImageResource(R.drawable.keeper_helper_vn);
                demo_tab_iv.setImageResource(R.drawable.selector_my_demonstration_point_ineye);
            } else if (("Italy").equals(language)) {
                mall_iv.setImageResource(R.drawable.keeper_helper_it);
                demo_tab_iv.setImageResource(R.drawable.selector_my_demonstration_point_ineye);
            } else if (("France").equals(language)) {
                mall_iv.setImageResource(R.drawable.keeper_helper_fr);
                demo_tab_iv.setImageResource(R.drawable.selector_my_demonstration_point_ineye);
            } else if (("German").equals(language)) {
                mall_iv.setImageResource(R.drawable.keeper_helper_de);
                demo_tab_iv.setImageResource(R.drawable.selector_my_demonstration_point_ineye);
            } else if (("es").equals(language)) {
                mall_iv.setImageResource(R.drawable.keeper_helper_spanish);
                demo_tab_iv.setImageResource(R.drawable.selector_my_demonstration_point_ineye);
            } else if (("Japan").equals(language)) {
                mall_iv.setImageResource(R.drawable.keeper_helper_jp);
                demo_tab_iv.setImageResource(R.drawable.selector_my_demonstration_point_ineye);
            }else if ("ru".equals(language)) {
				mall_iv.setImageResource(R.drawable.keeper_helper_ru);
				demo_tab_iv.setImageResource(R.drawable.selector_my_demonstration_point_ineye);
			}else {
                demo_tab_tv.setText(getString(R.string.ChanPin));
                demo_tab_iv.setImageResource(R.drawable.selector_my_demonstration_point_keeper);
            }

        }
        // Only for sub-names "23" and "29", the log tab is shown, given its label and icon, and
        // made clickable; otherwise my_haichlogo_point stays null.
        if (UbiaApplication.versionNameSub.equals("23")||UbiaApplication.versionNameSub.equals("29")) {

            my_haichlogo_point = (LinearLayout) view.findViewById(R.id.my_haichlogo_point);
            my_haichlogo_point.setOnClickListener(this);
            ImageView haichlog_tab_iv = (ImageView) view.findViewById(R.id.haichlog_tab_iv);
            TextView haichlog_tab_tv = (TextView) view.findViewById(R.id.haichlog_tab_tv);
            haichlog_tab_tv.setText(getString(R.string.ShiJian));
            haichlog_tab_iv.setImageResource(R.drawable.home_tab_log);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.my_haichlogo_point);
            layout.setVisibility(View.VISIBLE);
        }

        // Sub-name "16" always sets the help label and tab icon; mall_iv changes only for the
        // listed languages and otherwise keeps whatever image it had.
        if (UbiaApplication.versionNameSub.equals("16")) {
            TextView demo_tab_tv = (TextView) view.findViewById(R.id.demo_tab_tv);
            ImageView demo_tab_iv = (ImageView) view.findViewById(R.id.demo_tab_iv);
            demo_tab_tv.setText(getString(R.string.BangZhu));
            title.setText(getResources().getString(R.string.BangZhu));
            demo_tab_iv.setImageResource(R.drawable.selector_my_demonstration_point_ineye);
            String language = UbiaApplication.getLanguageEnv();
            if (("English").equals(language)) {
                mall_iv.setImageResource(R.drawable.brasalix_help);
            } else if (("vi").equals(language)) {
                mall_iv.setImageResource(R.drawable.brasalix_helper_vn);
            } else if (("Italy").equals(language)) {
                mall_iv.setImageResource(R.drawable.brasalix_helper_it);
            } else if (("France").equals(language)) {
                mall_iv.setImageResource(R.drawable.brasalix_helper_fr);
            } else if (("German").equals(language)) {
                mall_iv.setImageResource(R.drawable.brasalix_helper_german);
            } else if (("es").equals(language)) {
                mall_iv.setImageResource(R.drawable.brasalix_helper_spanish);
            } else if (("Japan").equals(language)) {
                mall_iv.setImageResource(R.drawable.brasalix_helper_jp);
            }else if ("ru".equals(language)) {
				mall_iv.setImageResource(R.drawable.brasalix_helper_ru);
			}
        }
        // Runs after the layout lookups, so the banner is set up on a fully inflated view.
        initbanner(view);
        // Created on the main thread inside onCreateView, so the no-argument Handler binds to the
        // main looper and handleMessage runs on the UI thread.
        pic_hdl = new PicHandler();
        return view;
    }

    /**
     * Sets up the header (the back button stays hidden), starts the banner download thread, and
     * looks up mall_iv for the version-specific code that follows.
     */
    private void initView(View view) {
        back = (ImageView) view.findViewById(R.id.back);
        title = (TextView) view.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.ChanPin));
        back.setImageResource(R.drawable.selector_back_img);
        back.setVisibility(View.GONE);

        // Starts the network fetch on its own thread, because getUrlImage blocks on the connection
        // and may not run on the main thread.
        LoadPicThread pic_thread = new LoadPicThread();
        pic_thread.start();
        mall_iv = (ImageView) view.findViewById(R.id.mall_iv);
    }

    @Override
    public void onClick(View v) {

        // IDs with no case, such as the demonstration tab, fall to default and do nothing.
        switch (v.getId()) {

            case R.id.my_device:

                // Reuses the shared MainCameraFragment instance, so going back to the device tab
                // keeps that fragment's state.
                newContent = MainCameraFragment.getInstance();
                switchFragment(newContent, "MainCameraFragment");

                break;
            case R.id.scenario_ll:
                ToastUtils.show(getActivity(),getString(R.string.CiGongNengHaiWeiKaiF), 0);
                break;
            case R.id.help_ll:
                // Uses MainCameraFragment's host activity as the Intent context rather than this
                // fragment's own activity.
                startActivity(new Intent(MainCameraFragment.getInstance().getActivity(),IneyeGuideActitity.class));
                break;

            case R.id.my_album:

                // A new PhotoManageFragment is created on every click and gets "key" = -1 in its
                // arguments.
                newphotofragment = new PhotoManageFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("key", -1);
                newphotofragment.setArguments(bundle);
                switchFragment(newphotofragment, "photo");
                break;

            case R.id.my_haichlogo_point:

                // Made once and cached in the field, so later clicks switch back to the same log
                // fragment.
                if (mHaichLogDeviceFragment == null)
                    mHaichLogDeviceFragment = HaichLogDeviceFragment.getInstance();
                switchFragment(mHaichLogDeviceFragment, "ShowDevice");

                break;

            default:

                break;
        }
    }

    /**
     * Does nothing when the fragment is detached or the host is not a MainActivity; otherwise
     * MainActivity.switchContent replaces the content under TAG.
     */
    private void switchFragment(Fragment fragment, String TAG) {
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof MainActivity) {
            MainActivity ra = (MainActivity) getActivity();
            ra.switchContent(fragment, TAG);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only asks the VM to run a collection after teardown; the request may be ignored.
        System.gc();
    }

    BitmapLoader bitmapUtils;

    /**
     * Blocking download used from LoadPicThread; it returns null if any step throws or if
     * BitmapFactory cannot decode the stream.
     */
    public Bitmap getUrlImage(String url) {
        Bitmap img = null;
        try {
            URL picurl = new URL(url);
            // 获得连接
            HttpURLConnection conn = (HttpURLConnection) picurl.openConnection();
            // Connect timeout of 6000 ms; no read timeout is set, so a stalled transfer can keep
            // the thread waiting.
            conn.setConnectTimeout(6000);// 设置超时
            conn.setDoInput(true);
            conn.setUseCaches(false);// 不缓存
            conn.connect();
            InputStream is = conn.getInputStream();// 获得图片的数据流
            // decodeStream reads the whole response body into one Bitmap at full size, with no
            // sampling.
            img = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null on failure; PicHandler passes even a null bitmap straight to setImageBitmap.
        return img;
    }

    /**
     * Runs on the main looper and takes the Bitmap from msg.obj, ignoring msg.what.
     */
    class PicHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Bitmap bitmap;
            bitmap = (Bitmap) msg.obj;
            // FIT_XY stretches the downloaded image to fill banner_iv exactly, without keeping its
            // aspect ratio.
            banner_iv.setImageBitmap(bitmap);
            banner_iv.setScaleType(ImageView.ScaleType.FIT_XY);
        }

    }

    /**
     * Fetches the fixed background image from IMAGE_SERVER_URL and posts it with what = 0 to
     * pic_hdl.
     */
    class LoadPicThread extends Thread {
        @Override
        public void run() {
            Bitmap bitmap = null;
            bitmap = getUrlImage(UbiaApplication.IMAGE_SERVER_URL + "storeImage/android/home_mail_bg.png");
            // The post is skipped when pic_hdl is still unassigned, and then the downloaded bitmap
            // is dropped.
            if (pic_hdl != null) {
                Message msg = pic_hdl.obtainMessage();
                msg.what = 0;
                msg.obj = bitmap;
                pic_hdl.sendMessage(msg);
            }
        }
    }

    /**
     * Displays the shared AppStoreDeviceInfo list; row count and content follow that list, and the
     * spec badge depends only on the row position.
     */
    private class AppStoreDeviceAdapter extends BaseAdapter {
        private Context context;
        private List<AppStoreDeviceInfo> appStoreDeviceInfoList;

        public AppStoreDeviceAdapter(Context context, List<AppStoreDeviceInfo> appStoreDeviceInfoList) {
            this.context = context;
            this.appStoreDeviceInfoList = appStoreDeviceInfoList;
        }

        @Override
        public int getCount() {
            return this.appStoreDeviceInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return this.appStoreDeviceInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the ViewHolder kept in the tag to reuse recycled rows, then fills the badge by
         * position and the name, detail text and two images from the row's item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A null convertView means no row is being recycled, so a new one is inflated and its
            // child views are looked up once and cached in the holder.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_appstore_device_list, null);
                viewHolder.tv_device_name = (TextView) convertView.findViewById(R.id.tv_device_name);
                viewHolder.tv_device_tetail = (TextView) convertView.findViewById(R.id.tv_device_tetail);
                viewHolder.tv_device_spec = (TextView) convertView.findViewById(R.id.tv_device_spec);
                viewHolder.imgviewdetail = (ImageView) convertView.findViewById(R.id.detail_snapshot_iv);
                viewHolder.imgview = (ImageView) convertView.findViewById(R.id.imgview);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            AppStoreDeviceInfo deviceInfo = this.appStoreDeviceInfoList.get(position);
            // Rows 1 to 5 get fixed badge text and colors; rows 0, 6 and 7 hide the badge, and
            // rows past 7 keep whatever badge state the recycled view had.
            switch (position) {
                case 0:
                    viewHolder.tv_device_spec.setVisibility(View.GONE);
                    viewHolder.tv_device_spec.setBackgroundResource(R.drawable.backgroundbluecorner);
                    break;
                case 1:
                    viewHolder.tv_device_spec.setText(" 2.8mm ");
                    viewHolder.tv_device_spec.setBackgroundResource(R.drawable.backgroundredcorner);
                    break;
                case 2:
                    viewHolder.tv_device_spec.setText(" 2.1mm ");
                    viewHolder.tv_device_spec.setBackgroundResource(R.drawable.backgroundredcorner);
                    break;
                case 3:
                    viewHolder.tv_device_spec.setText(" 1080P ");
                    viewHolder.tv_device_spec.setBackgroundResource(R.drawable.backgroundgreencorner);
                    break;
                case 4:
                    viewHolder.tv_device_spec.setText(" 1080P ");
                    viewHolder.tv_device_spec.setBackgroundResource(R.drawable.backgroundgreencorner);
                    break;
                case 5:
                    viewHolder.tv_device_spec.setText(" HI FI ");
                    viewHolder.tv_device_spec.setBackgroundResource(R.drawable.backgroundbluecorner);
                    break;
                case 6:
                    viewHolder.tv_device_spec.setVisibility(View.GONE);
                    viewHolder.tv_device_spec.setBackgroundResource(R.drawable.backgroundgreencorner);
                    break;
                case 7:
                    viewHolder.tv_device_spec.setVisibility(View.GONE);
                    viewHolder.tv_device_spec.setBackgroundResource(R.drawable.backgroundgreencorner);

                default:
                    break;
            }
            // Either bitmap may be null when no resource was decoded for that index, and
            // setImageBitmap then clears the image.
            viewHolder.imgviewdetail.setImageBitmap(deviceInfo.getDeviceDetailSnapshort());
            viewHolder.tv_device_name.setText(deviceInfo.getDeviceName());
            viewHolder.tv_device_tetail.setText(deviceInfo.getDevicedetail());
            viewHolder.imgview.setImageBitmap(deviceInfo.getDeviceSnapshort());
            return convertView;
        }

        class ViewHolder {
            TextView tv_device_name;
            TextView tv_device_tetail;
            TextView tv_device_spec;
            ImageView imgviewdetail;
            ImageView imgview;
        }
    }

    /**
     * Decodes drawables into bitmap and bitmapdetail in the background, then builds the list rows
     * on the main thread.
     */
    class MyPictureTask extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... params) {
            // Decodes each id in order, and index i of the id array becomes index i of the bitmap
            // array.
            for (int i = 0; i < imageIds.length; i++) {
                int id = imageIds[i];
                Bitmap bmp = BitmapFactory.decodeResource(getActivity().getResources(), id);
                bitmap[i] = bmp;
            }
            for (int i = 0; i < imagedetailIds.length; i++) {
                int id = imagedetailIds[i];
                Bitmap bmp = BitmapFactory.decodeResource(getActivity().getResources(), id);
                bitmapdetail[i] = bmp;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mProgressBar.hide();
            // Makes one row per device name; the detail array and both bitmap arrays are read at
            // the same index, so each must have at least appStore_Deivce.length entries.
            for (int i = 0; i < appStore_Deivce.length; i++) {
                AppStoreDeviceInfo mdeviceInfo = new AppStoreDeviceInfo();

                mdeviceInfo.setDeviceName(appStore_Deivce[i] + "");
                mdeviceInfo.setDevicedetail(appStore_Deivce_Detail[i] + "");

                mdeviceInfo.setDeviceSnapshort(bitmap[i]);
                mdeviceInfo.setDeviceDetailSnapshort(bitmapdetail[i]);
                appStoreDeviceInfoList.add(mdeviceInfo);
                LogHelper.d("", "    appStore_Deivce:" + appStore_Deivce[i] + "        appStore_Deivce_Detail:"
                        + appStore_Deivce_Detail[i]);
            }
            // Created after every row has been added, so the list shows all rows as soon as the
            // adapter is attached.
            mAdapter = new AppStoreDeviceAdapter(getActivity(), appStoreDeviceInfoList);

            listView.setAdapter(mAdapter);
            // A tap on any row only shows a short not-yet-available toast.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    ToastUtils.showShort(getActivity(), "暂未开放，敬请期待");
                }
            });

        }

    }

}
