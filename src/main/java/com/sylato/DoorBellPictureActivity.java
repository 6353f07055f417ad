/*
 * Shows the image tied to one doorbell event, passed in the Intent along with its device. A
 * background thread starts the fetch: a device with OSS data loads the image from cloud storage
 * through mHandler, and otherwise the device is asked for the bitmap. Device images arrive through
 * the Nvr_Manager callback, which this activity registers in onCreate and onResume. The callback
 * forwards them to mHandler, which closes the loading dialog and shows the bitmap.
 */
package com.sylato;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvivia.storage.OssStorage;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.DoorBellLog;
import com.sylato.manager.Nvr_Manager;
import com.sylato.manager.callbackif.NvrManagerInterface;
import com.sylato.util.LogHelper;
import com.sylato.widget.LoadingDialog;
import com.wise.brasalix.R;

import uk.co.senab.photoview.PhotoView;

public class DoorBellPictureActivity extends BaseActivity implements NvrManagerInterface {
    public static final int GETIMGSUCCESS = 5;
    private PhotoView door_bell_img;
    private DoorBellLog mDoorBellLog;
    private DeviceInfo mDeviceInfo;
    LoadingDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_bell_picture);
        mDoorBellLog = (DoorBellLog) getIntent().getSerializableExtra("mDoorBellLog");
        mDeviceInfo = (DeviceInfo) getIntent().getSerializableExtra("mDeviceInfo");
        // Passes 200 as the sleep time for this device's channel before any image request is made.
        CPPPPIPCChannelManagement.getInstance().setSleepTime(mDeviceInfo.UID, 200);
        initView();
        Nvr_Manager.getInstance().setmCallback(this);
        // The fetch runs off the UI thread, and results return to the UI only through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getImage();
            }
        }).start();
    }


    @Override
    protected void onResume() {
        super.onResume();
        Nvr_Manager.getInstance().setmCallback(this);
        // The dialog is created and shown only once. Later resumes skip this, and it is closed
        // when an image reaches mHandler or LoadImageAsyncTask.
        if (dialog == null) {
            dialog = new LoadingDialog(this);
            dialog.setCancelable(true);
            dialog.setContent("" + getString(R.string.ZhengZaiJiaZai));
            dialog.show();
        }
    }

    // cloud-stored images come through OSS, others are fetched from the device
    public void getImage() {
        if (mDeviceInfo.getOssData()){
            OssStorage mOssStorage=OssStorage.createDefault();
            // OssStorage is given this activity's handler, so the loaded image can be delivered on
            // the UI thread.
            mOssStorage.setHandler(mHandler);
            mOssStorage.loadBitmap(mDoorBellLog.getFileImgCloudPath());
        }else {
            // The event's alarm time tells the device which stored picture to send. The reply
            // comes back through getNvrChildDeviceCurrentImg.
            CPPPPIPCChannelManagement.getInstance().getDoorBellBitmap(mDeviceInfo.UID, mDoorBellLog.getDwAlarmTime());

        }

    }

    /**
     * Builds a frame thumbnail of the given kind and scales it to width by height.
     * OPTIONS_RECYCLE_INPUT frees the full-size frame after scaling. A missing frame is logged
     * before scaling.
     */
    public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        LogHelper.v("videoPath","videoPath ="+videoPath );
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        if(bitmap==null){
            LogHelper.e("videoPath","videoPath = bitmap==null" );

        }
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the device stream when the screen is destroyed.
        CPPPPIPCChannelManagement.getInstance().StopPPPPLivestream(mDeviceInfo.UID);

    }

    public void initView() {

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setImageResource(R.drawable.selector_back_img);
        back.setVisibility(View.VISIBLE);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("" + getString(R.string.XiaoXiJiLu));
        findViewById(R.id.left_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        door_bell_img = (PhotoView) findViewById(R.id.door_bell_img);
    }


    /**
     * Required by NvrManagerInterface. This screen acts only on getNvrChildDeviceCurrentImg, so
     * this and the other empty callbacks ignore their input.
     */
    @Override
    public void searchNvrDeviceInfo(boolean bOnLine, DeviceInfo mDeviceInfo) {

    }

    @Override
    public void getNvrDeviceList(String uid, boolean isFail, DeviceInfo mDeviceInfo) {

    }

    @Override
    public void addNvrDevice(String uid, boolean isSuccess) {

    }

    @Override
    public void delNvrDevice(String uid, boolean isSuccess) {

    }

    @Override
    public void editNvrDevice(String uid, boolean isSuccess) {

    }

    @Override
    public void getNvrInfo(String uid, boolean isSuccess, int infoType, int infoValue) {

    }

    @Override
    public void getNvrApAccout(String uid, String wifiAccout, boolean isHasPwd) {

    }

    @Override
    public void startApConnectionListener(boolean isStart) {

    }

    @Override
    public void nvrChildConectInfo(DeviceInfo mDeviceInfo, int channel) {

    }

    @Override
    public void replaceNvrChildChannel(boolean isSuccess) {

    }

    @Override
    public void startPlayLive(boolean isPlaying) {

    }

    @Override
    public void editNvrDevicePwd(String uid, boolean isSuccess) {

    }

    @Override
    public void getNvrChildDeviceConnectionState(String uid, int channel, int channelState, int isPlaying, boolean isSleeping) {

    }

    @Override
    public void channelHasNewChange(String uid) {

    }

    @Override
    public void getNvrChildDeviceCurrentImg(String uid, int channel, Bitmap mBitmap) {
        // Bitmaps for other devices are dropped, because the manager callback is shared across
        // devices.
        if (uid.equals(mDeviceInfo.UID)) {
            Message msg = mHandler.obtainMessage(0);
            msg.obj = mBitmap;
            mHandler.sendMessage(msg);
        }

    }

    /**
     * Message 0 comes from the device callback. GETIMGSUCCESS is handled the same way: both close
     * the dialog and display msg.obj as the picture.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                case GETIMGSUCCESS:
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                    Bitmap mBitmap=(Bitmap)msg.obj;
                    door_bell_img.setImageBitmap(mBitmap);

                    System.gc();
                    break;
            }
        }

    };

    /**
     * Decodes the image file at the first path argument in the background. onPostExecute then runs
     * on the UI thread, closes the dialog and shows the result if the view exists.
     */
    public class LoadImageAsyncTask extends AsyncTask<String, Integer, Bitmap> {


        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap bitMap = BitmapFactory.decodeFile(strings[0]);

            return bitMap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if(dialog!=null){
                dialog.dismiss();
            }
            if (door_bell_img != null)
                door_bell_img.setImageBitmap(result);
        }

    }
}
