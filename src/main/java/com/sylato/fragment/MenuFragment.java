/*
 * Builds and runs the left-side menu pane. onCreateView inflates the layout, sets the background
 * image, routes a fixed set of clickable views to this fragment's onClick, and shows or hides
 * entries according to flags from UbiaApplication and UIFuntionUtil. Most clicks start another
 * activity directly; the local-photo entry goes through switchToFragment, which records the chosen
 * id in mSelectedMenuId, the same field MenuAdapter reads to highlight a row. Quitting goes
 * showExitDialog, then showDialog, then quit on a new thread, which cancels notifications,
 * uninitializes MyCamera, finishes the host and kills the process.
 */
package com.sylato.fragment;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylato.AboutActivity;
import com.sylato.SmartLockLoginActivity;
import com.sylato.MainActivity;
import com.sylato.MyCamera;
import com.sylato.NotifyDBLogActivity;
import com.sylato.PhotoGridActivity;
import com.sylato.UbiaApplication;
import com.sylato.bean.DeviceInfo;
import com.sylato.manager.UserManager;
import com.sylato.util.ActivityHelper;
import com.sylato.util.LogHelper;
import com.sylato.util.ShowDialogCallback;
import com.sylato.util.UIFuntionUtil;
import com.sylato.widget.MyProgressBar;
import com.wise.brasalix.R;
import com.velbevo.AlarmPushManagementActivity;
import com.velbevo.AppUpdateManangerActivity;
import com.velbevo.NetWorkTrafficManangerActivity;
import com.velbevo.WxQrcodeActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import object.p2pipcam.system.SystemConfig;

/**
 * Acts as the single click listener for every view wired in onCreateView, and onClick tells them
 * apart by view id.
 */
public class MenuFragment extends Fragment implements View.OnClickListener {

    /**
     * Menu ids stored in Menu.id and mSelectedMenuId; 2 is not assigned to any entry, and
     * switchToFragment only acts on MENU_PHOTO.
     */
    private static final int MENU_MY_CAMERA = 0;
    private static final int MENU_PUBLIC_CAMERA = 1;
    private static final int MENU_PHOTO = 3;//本地照片
    private static final int MENU_VIDEO = 4;//本地视频
    private static final int MENU_BUY = 5;
    private static final int MENU_MORE = 6;
    private static final int MENU_EVENT = 7;
    private static final int MENU_APPSETTINGS = 8;
    private static final int MENU_CLOUD_PHOTO = 9;
    private static final int MENU_CLOUD_VIDEO = 10;
    private static final int MENU_CAMERA_SETTINGS = 11;
    private static final int MENU_CAMERA_ADD = 12;
    private static final int MENU_CAMERA_AVATAR = 13;
    private static final int MENU_MP4 = 14;
    private static final int MENU_FILE = 15;
    private static final int MENU_DBLOG = 16;
    /**
     * Written by initMenus and switchToFragment, and read by MenuAdapter.getView to decide which
     * row gets the highlight colour.
     */
    private int mSelectedMenuId = MENU_MY_CAMERA;
    /**
     * initMenus appends to this list without clearing it, so a second call would add every entry
     * again.
     */
    private List<Menu> menus = new ArrayList<Menu>();
    private MenuAdapter menuAdapter;
    /**
     * Passed as the tag name when switchToFragment hands a fragment to switchFragment; it stays
     * null unless assigned elsewhere.
     */
    public static String tag = null;
    private ImageView avatarImageView;//左侧头像的图片
    /**
     * Base name of the avatar file: onCreateView and onActivityResult both look for external
     * storage root + "/" + "admin" + ".jpg".
     */
    String userIcon = "admin";
    int isby = 0;

    private MainCameraFragment mainCameraFragment;

    /**
     * Created lazily in onCreateView; showGoToLoginDialog and doLogout use it without a null
     * check, so they need the view to have been created first.
     */
    private ActivityHelper mHelper;

    private ImageView menu_back_img;// 左面板背景图

    private View menuFrameTop, photoMenuFrame, menuFrameThree, menuFrameFour, menuFrameFive, menuFrameSix;

    private View cloud_video_frame, cloud_photo_frame;

    private View camera_settings_frame, camera_add_frame, camera_MP4_frame, camera_FILE_frame;
    private MyProgressBar mProgressBar;


    private void setFrameBackgroundKeepPadding(View targetFrame) {
    }

    /**
     * Passes each of the twelve frame fields through setFrameBackgroundKeepPadding, so a null
     * frame is simply handed on to that helper.
     */
    protected void resetFrameBackgrounds() {
        setFrameBackgroundKeepPadding(menuFrameTop);
        setFrameBackgroundKeepPadding(photoMenuFrame);
        setFrameBackgroundKeepPadding(menuFrameThree);
        setFrameBackgroundKeepPadding(menuFrameFour);
        setFrameBackgroundKeepPadding(menuFrameFive);
        setFrameBackgroundKeepPadding(menuFrameSix);
        setFrameBackgroundKeepPadding(cloud_video_frame);
        setFrameBackgroundKeepPadding(cloud_photo_frame);
        setFrameBackgroundKeepPadding(camera_settings_frame);
        setFrameBackgroundKeepPadding(camera_add_frame);
        setFrameBackgroundKeepPadding(camera_MP4_frame);
        setFrameBackgroundKeepPadding(camera_FILE_frame);
    }


    // setBackgroundResource resets the padding, so it is restored afterwards
    private void setBackgroundKeepPadding(View targetFrame, int backgroundResId) {
        // A null frame makes this a no-op instead of throwing.
        if (null != targetFrame) {
            // All four paddings are read before the background changes, because they are needed
            // afterwards and the drawable can replace them.
            int oPaddingLeft = targetFrame.getPaddingLeft();
            int oPaddingRight = targetFrame.getPaddingRight();
            int oPaddingTop = targetFrame.getPaddingTop();
            int oPaddingBottom = targetFrame.getPaddingBottom();
            targetFrame.setBackgroundResource(backgroundResId);
            // setPadding takes left, top, right, bottom, which is why right and top are swapped
            // relative to the reads above; a frame padded 8,4,8,4 keeps exactly those values.
            targetFrame.setPadding(oPaddingLeft, oPaddingTop, oPaddingRight, oPaddingBottom);
        }
    }

    private void setFrameSelected(View targetFrame) {
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Returns null when the path does not exist, because FileNotFoundException is caught here, and
     * also when BitmapFactory cannot decode the stream's bytes.
     */
    public static Bitmap getLoacalBitmap(String url) {
        Bitmap bitmap = null;
        try {
            FileInputStream fis = new FileInputStream(url);
            bitmap = BitmapFactory.decodeStream(fis);//把流转化为Bitmap图片
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("IOTCamera", "MenuFragment onCreateView>>>>>>>>>>>>>>>>>>>>>>");
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_left_pane, container,
                false);

        avatarImageView = (ImageView) view.findViewById(R.id.avatar);
        menu_back_img = (ImageView) view.findViewById(R.id.menu_back_img);
        // Must follow the lookup of menu_back_img on the line above, since setBackImgForApp
        // dereferences that field.
        setBackImgForApp();// app的背景图

        // The helper survives view re-creation, so it is built only on the first onCreateView.
        if (mHelper == null) {
            mHelper = new ActivityHelper(getActivity());
        }

        if (userIcon != null) {
            File tfFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                    + userIcon + ".jpg");
            if (tfFile.exists()) {
            }

        }

        // Each of these ids ends up in the onClick switch below; a wired id without a case there
        // does nothing.
        view.findViewById(R.id.velbevo_setting).setOnClickListener(this);
        view.findViewById(R.id.velbevo_fetch_photo).setOnClickListener(this);
        // Forces the local-photo entry visible whatever the layout declares.
        view.findViewById(R.id.velbevo_fetch_photo).setVisibility(View.VISIBLE);
        view.findViewById(R.id.velbevo_alerm_push).setOnClickListener(this);
        view.findViewById(R.id.velbevo_check_update).setOnClickListener(this);
        view.findViewById(R.id.velbevo_about).setOnClickListener(this);
        view.findViewById(R.id.velbevo_quit).setOnClickListener(this);


        // This row may not exist in the layout, so it is null-checked; when present its visibility
        // follows UbiaApplication.isHttpLogin.
        View wxRelativeLayout = view.findViewById(R.id.camera_wx_rl);
        if (wxRelativeLayout != null) {
            wxRelativeLayout.setOnClickListener(this);
            if (UbiaApplication.isHttpLogin) {
                view.findViewById(R.id.camera_wx_rl).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.camera_wx_rl).setVisibility(View.GONE);
            }
        }


        if (UIFuntionUtil.showUpdateView()) {
            view.findViewById(R.id.velbevo_check_update).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.velbevo_check_update).setVisibility(View.GONE);
        }

        // The log entry gets a listener only in smart-lock mode, and the layout must then contain
        // that FrameLayout, because the cast result is used without a null check. The quit entry
        // is forced visible only here; otherwise it keeps its layout visibility.
        if (UIFuntionUtil.isSmartLock()) {
            FrameLayout dblogFrameLayout = (FrameLayout) view.findViewById(R.id.velbevo_fetch_dblog);
            dblogFrameLayout.setOnClickListener(this);
            if (UbiaApplication.isHttpLogin) {
                view.findViewById(R.id.velbevo_quit).setVisibility(View.VISIBLE);
            }
        }
        // Alarm push is shown or hidden purely by showLeftPaneAlarmSwitch.
        if (!UIFuntionUtil.showLeftPaneAlarmSwitch()) {
            view.findViewById(R.id.velbevo_alerm_push).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.velbevo_alerm_push).setVisibility(View.VISIBLE);
        }

        return view;
    }


    /**
     * Tests UbiaApplication.versionNameSub against a series of values in order, with
     * UIFuntionUtil.isWise checked between "29" and "33". Every matching branch sets icon_144, so
     * for example "13" yields the same image whichever way isChinaSetting answers. An unmatched
     * value such as "40" leaves the image unchanged. versionNameSub must be non-null, since equals
     * is called on it.
     */
    public void setBackImgForApp() {
        if (UbiaApplication.versionNameSub.equals("14")) {
            menu_back_img.setImageResource(R.drawable.icon_144);// 左面板底图
        } else if (UbiaApplication.versionNameSub.equals("12")) {
            menu_back_img.setImageResource(R.drawable.icon_144);// 左面板底图
        } else if (UbiaApplication.versionNameSub.equals("13")) {
            if (UbiaApplication.getInstance().isChinaSetting()) {
                menu_back_img.setImageResource(R.drawable.icon_144);// 左面板底图
            } else {
                menu_back_img.setImageResource(R.drawable.icon_144);// 左面板底图
            }
        } else if (UbiaApplication.versionNameSub.equals("15")) {
            menu_back_img.setImageResource(R.drawable.icon_144);// 左面板底图
        } else if (UbiaApplication.versionNameSub.equals("16")) {
            menu_back_img.setImageResource(R.drawable.icon_144);// 左面板底图
        } else if (UbiaApplication.versionNameSub.equals("27")) {
            menu_back_img.setImageResource(R.drawable.icon_144);// 左面板底图
        } else if (UbiaApplication.versionNameSub.equals("20")) {
            menu_back_img.setImageResource(R.drawable.icon_144);// 左面板底图
        } else if (UbiaApplication.versionNameSub.equals("30") || UbiaApplication.versionNameSub.equals("31")) {
            menu_back_img.setImageResource(R.drawable.icon_144);// 左面板底图
        } else if (UbiaApplication.versionNameSub.equals("23")) {
            menu_back_img.setImageResource(R.drawable.icon_144);// 左面板底图
        } else if (UbiaApplication.versionNameSub.equals("29")) {
            menu_back_img.setImageResource(R.drawable.icon_144);// 左面板底图
        } else if (UIFuntionUtil.isWise()) {
            menu_back_img.setImageResource(R.drawable.icon_144);// 左面板底图
        } else if (UbiaApplication.versionNameSub.equals("33") || UbiaApplication.versionNameSub.equals("42")) {
            menu_back_img.setImageResource(R.drawable.icon_144);
        } else if (UbiaApplication.versionNameSub.equals("36")) {
            menu_back_img.setImageResource(R.drawable.icon_144);
        } else if (UbiaApplication.versionNameSub.equals("37")) {
            menu_back_img.setImageResource(R.drawable.icon_144);
        } else if (UbiaApplication.versionNameSub.equals("38")) {
            menu_back_img.setImageResource(R.drawable.icon_144);
        } else if (UbiaApplication.versionNameSub.equals("39")) {
            menu_back_img.setImageResource(R.drawable.icon_144);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //初始化菜单数据
    private void initMenus() {
        // The current user is dereferenced directly, so UserManager must hold a non-null user when
        // this runs.
        if (UserManager.getInstance().getUser().isLogin()) {
            mSelectedMenuId = MENU_MY_CAMERA;
        } else {
            mSelectedMenuId = MENU_PUBLIC_CAMERA;
        }

        // The order of adds is the row order the adapter shows. A logged-in, non-Wise build gets
        // 11 entries: the 9 fixed ones plus MENU_PHOTO and MENU_MORE last. A logged-out Wise build
        // gets only the 9.
        menus.add(new Menu(MENU_MY_CAMERA, getString(R.string.WoDeSheXiangJi),
                UbiaApplication.APP_ICON));
        menus.add(new Menu(MENU_PUBLIC_CAMERA, getString(R.string.GongGongSheXiangJi),
                UbiaApplication.APP_ICON));
        menus.add(new Menu(MENU_EVENT, getString(R.string.SheXiangJiTongZhi),
                UbiaApplication.APP_ICON));
        if (!UIFuntionUtil.isWise()) {
            menus.add(new Menu(MENU_PHOTO, getString(R.string.WoDeZhaoPian),
                    UbiaApplication.APP_ICON));//本地拍摄的照片
        }
        menus.add(new Menu(MENU_VIDEO, getString(R.string.BenDiShiPin),
                UbiaApplication.APP_ICON));//本地录像
        menus.add(new Menu(MENU_CLOUD_PHOTO, getString(R.string.WoDeYunXiangCe),
                UbiaApplication.APP_ICON));
        menus.add(new Menu(MENU_CLOUD_VIDEO, getString(R.string.WoDeYunShiPin),
                UbiaApplication.APP_ICON));
        menus.add(new Menu(MENU_APPSETTINGS, getString(R.string.YingYongSheZhi),
                UbiaApplication.APP_ICON));
        menus.add(new Menu(MENU_CAMERA_SETTINGS, getString(R.string.XiuGaiSheXiangJi),
                UbiaApplication.APP_ICON));
        menus.add(new Menu(MENU_CAMERA_ADD, getString(R.string.TianJiaSheXiangJi),
                UbiaApplication.APP_ICON));
        if (UserManager.getInstance().getUser().isLogin()) {
            menus.add(new Menu(MENU_MORE, getString(R.string.TuiChuDengLu),
                    UbiaApplication.APP_ICON));
        }
    }

    //菜单id
    public int getmSelectedMenuId() {
        return mSelectedMenuId;
    }

    public void setmSelectedMenuId(int mSelectedMenuId) {
        this.mSelectedMenuId = mSelectedMenuId;
    }

    //点击
    private void switchToFragment(int menuId) {
        // The id is stored before the switch, so even ids that open nothing become the selected
        // row.
        setmSelectedMenuId(menuId);
        Fragment newContent = null;
        switch (menuId) {//本地照片
            // MENU_PHOTO opens PhotoGridActivity; for every other id newContent stays null, so the
            // only effect is the mSelectedMenuId update above.
            case MENU_PHOTO:
                startActivity(new Intent(getActivity(), PhotoGridActivity.class));
                break;
            default:
                break;
        }
        if (newContent != null) {
            switchFragment(newContent, tag);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("menu", "requestCode:" + requestCode + ",resultCode:" + resultCode);
        // Request 1 with result code 0 (RESULT_CANCELED) checks whether the avatar file exists,
        // and posts message 1 to handler on the UI thread when it does not.
        switch (requestCode) {
            case 1:
                if (resultCode == 0) {
                    File tfFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                            + userIcon + ".jpg");
                    if (!tfFile.exists()) {
                        handler.sendEmptyMessage(1);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Replays the stored id through switchToFragment, so if the last choice was MENU_PHOTO,
     * PhotoGridActivity opens again.
     */
    public void switchToLastFragment() {
        switchToFragment(mSelectedMenuId);
    }

    //登录
    private void showGoToLoginDialog() {
        // The message is shown and the login activity started straight away; nothing waits for the
        // user to acknowledge it.
        mHelper.showMessage(R.string.QingXianZhuCeHuoDengLYH);
        Intent intentLogin = new Intent(getActivity(), SmartLockLoginActivity.class);
        startActivity(intentLogin);
    }

    //切换界面的
    private void switchFragment(Fragment fragment, String tagName) {
        // The request is forwarded only while attached to a MainActivity host; when detached or
        // hosted elsewhere it is silently dropped.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.switchContent(fragment, tagName);
        }
    }

    //退出登录
    private void doLogout() {
        // Only a positive result acts: it logs the user out, clears the user in UserManager,
        // finishes the host and then starts the login screen. Cancelling leaves everything as it
        // was.
        mHelper.showDialog(getString(R.string.TiShi),
                getString(R.string.QueDingTuiChuDengLu),
                new ShowDialogCallback() {
                    @Override
                    public void callback(boolean dialogResult) {
                        if (dialogResult) {
                            UserManager.getInstance().getUser().logout();
                            UserManager.getInstance().setUser(null);
                            getActivity().finish();
                            Intent intent = new Intent(getActivity(), SmartLockLoginActivity.class);
                            startActivity(intent);
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.velbevo_fetch_dblog:
                // The login-list activity receives the extra key "DBLOG" with the same value, and
                // FLAG_ACTIVITY_NO_ANIMATION suppresses the transition.
                Bundle wSmartBundle = new Bundle();
                wSmartBundle.putString("DBLOG", "DBLOG");
                Intent dbWiseLog_intent = new Intent();
                dbWiseLog_intent.putExtras(wSmartBundle);
                dbWiseLog_intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                dbWiseLog_intent.setClass(getActivity(), NotifyDBLogActivity.class);
                startActivity(dbWiseLog_intent);

                break;
            case R.id.camera_wx_rl:
                // Uses only the first device in MainCameraFragment.DeviceList; with an empty list
                // infowx is null and the click does nothing.
                DeviceInfo infowx = MainCameraFragment.DeviceList.size() > 0 ? MainCameraFragment.DeviceList.get(0) : null;
                if (infowx != null) {
                    Intent intent = new Intent(getActivity(), WxQrcodeActivity.class);
                    intent.putExtra("uid", infowx.UID);
                    startActivity(intent);
                    // The UID goes both into the intent extra "uid" and into the global
                    // SystemConfig.uid.
                    SystemConfig.uid = infowx.UID;
                }
                break;

            //设置
            case R.id.velbevo_setting:
                startActivity(new Intent(getActivity(), NetWorkTrafficManangerActivity.class));
                break;
            //本地照片
            case R.id.velbevo_fetch_photo:
                // The literal 3 equals MENU_PHOTO, so this opens PhotoGridActivity; the frame
                // calls after it handle the pane's selection styling.
                switchToFragment(3);
                resetFrameBackgrounds();
                setFrameSelected(photoMenuFrame);
                break;
            //告警推送
            case R.id.velbevo_alerm_push:
                Intent alarmPushManagementIntent = new Intent(getActivity(), AlarmPushManagementActivity.class);
                startActivity(alarmPushManagementIntent);
                break;
            //检查更新
            case R.id.velbevo_check_update:
                Intent updateManagementsimiIntent = new Intent(getActivity(), AppUpdateManangerActivity.class);
                startActivity(updateManagementsimiIntent);
                break;
            //关于
            case R.id.velbevo_about:
                Intent about = new Intent(getActivity(), AboutActivity.class);
                startActivity(about);
                break;
            //退出
            case R.id.velbevo_quit:
                showExitDialog();
                break;


        }
    }

    /**
     * quit
     */
    public void showExitDialog() {
        // The positive button dismisses this dialog, shows the progress spinner and runs quit on a
        // new thread, so the click handler returns before shutdown begins. The negative button
        // only dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getText(R.string.QueDingTuiChuMa));
        builder.setPositiveButton(getText(R.string.TuiChu), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showDialog();
                new Thread(new Runnable() {
                    public void run() {
                        quit();
                    }
                }).start();
            }
        });

        builder.setNegativeButton(getText(R.string.QuXiao), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void quit() {
        LogHelper.i("IOTCamera", "MainActivity>>>>>>>>>>>>>quit");
        // Runs on the background thread started in showExitDialog, and calls getActivity without a
        // check, so the fragment must still be attached. Notifications 0 and 1 are cancelled only
        // when MainCameraFragment.mainCameraFragment is set.
        if (null != MainCameraFragment.mainCameraFragment) {
            NotificationManager nm = (NotificationManager) MenuFragment.this.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(0);
            nm.cancel(1);
        }
        // The camera layer is uninitialized before the activity finishes and the process is
        // killed, so it shuts down while the process is still alive.
        MyCamera.uninit();
        getActivity().finish();

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public void showDialog() {
        // The dialog is not stored anywhere, so nothing here dismisses it; it stays up until quit
        // ends the process, and touching outside it does not cancel it.
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getText(R.string.TuiChuDengLu).toString());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Holds an id from the MENU_ constants, a label and an icon resource; toString returns the
     * label.
     */
    private class Menu {
        public int id;
        public String name;
        public int imgId;

        public Menu(int id, String name, int imgId) {
            super();
            this.id = id;
            this.name = name;
            this.imgId = imgId;
        }

        @Override
        public String toString() {
            return name;
        }

    }

    /**
     * Keeps the list reference it was given rather than a copy, so entries added to that list
     * later appear once the adapter is refreshed.
     */
    private class MenuAdapter extends BaseAdapter {
        private List<Menu> menus;

        public MenuAdapter(List<Menu> menus) {
            super();
            this.menus = menus;
        }

        @Override
        public int getCount() {
            return menus.size();
        }

        @Override
        public Object getItem(int position) {
            return menus.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Menu item = menus.get(position);
            // A new row is inflated on every call and convertView is not reused, so only the
            // selected row needs a background set explicitly.
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.menu_item, null);
            TextView menuText = (TextView) view.findViewById(R.id.menu_text);
            menuText.setText(item.name);
            // Rows whose id matches mSelectedMenuId get line_color; every other row keeps the
            // layout's own background.
            if (mSelectedMenuId == item.id)
                view.setBackgroundResource(R.color.line_color);
            return view;
        }

    }

}
