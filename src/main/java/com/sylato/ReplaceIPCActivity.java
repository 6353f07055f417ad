/*
 * Lets the user choose a camera for one channel of the NVR passed in the intent's "deviceInfo"
 * extra. It starts a search of cameras connected to that NVR, collects unsaved results from the
 * Nvr_Manager callback, and on the finish signal puts the NVR's other saved channels in front and
 * fills the list. Picking a saved entry asks CPPPPChannelManagement to swap the two channels.
 * Picking a new camera configures it for this channel and adds it to the NVR. Callback results are
 * posted to mHandle, which shows a toast and, on success, sets result 1112 with a "dev_uid" extra,
 * adjusts cached snapshot files and finishes.
 */
package com.sylato;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.CPPPPChannelManagement;
import com.sylato.adapter.ReplaceIPCAdapter;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.manager.Nvr_Manager;
import com.sylato.manager.Push_ErrorMessageCallback_Manager;
import com.sylato.manager.callbackif.NvrManagerInterface;
import com.sylato.manager.callbackif.Push_ErrorMessageInterface;
import com.sylato.util.ToastUtils;
import com.wise.brasalix.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ReplaceIPCActivity extends BaseActivity implements OnClickListener, AdapterView.OnItemClickListener {
    private static String TAG = "AddDeivceLanSearchActivity";
    private TextView wifi_name;

    private ReplaceIPCAdapter mSerachLanDeivceAdapter;

    private ListView lv_deivce_list;
    private TextView data_suggest_tv;


    private ImageView back, rightIco;

    private TextView title;
    /**
     * Set true when a search starts (initData or the search icon) and false when SEARCHLAN_FINISH
     * is handled; while true, the search icon is ignored.
     */
    private boolean isSearching = false;
    private WifiInfo wifiInfo;

    private WifiManager wifiManager;

    private Button camera_select_finish;


    private static final int SEARCHLAN_ERROR = 18;

    private static final int SEARCHLAN_SUCCESS = 17;
    public static final int MATCH_GATEWAY_RESULT = 18;
    /**
     * The only search message mHandle handles, posted when the search callback reports it has
     * finished.
     */
    public static final int SEARCHLAN_FINISH = 1111;
    private static final int GET_ALL_LANSEARCH_ITEM = 2222;

    /**
     * Default view credentials written into a newly found camera before it is added to the NVR.
     */
    private String viewAccount = "admin", viewPwd = "admin";
    /**
     * Unsaved cameras found by the current search; on finish the saved channels are inserted in
     * front of them and the whole list goes to the adapter.
     */
    private List<DeviceInfo> ipc_list = new ArrayList<>();
    /**
     * The NVR's other saved channels, rebuilt from scratch by setHasAddList on each finished
     * search.
     */
    private List<DeviceInfo> has_add_ipc_list = new ArrayList<>();
    private LinearLayout list_tips;
    private PopupWindow mAlertDialog;
    private RelativeLayout replace_root;
    private DeviceInfo deviceInfo;
    /**
     * The channel being replaced, taken from the passed deviceInfo; newChannel is the partner
     * channel of a requested swap and is read by writeFile.
     */
    private int channel;
    private int newChannel;
    private CPPPPChannelManagement channelManagement;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.replace_ipc);
        channelManagement = CPPPPChannelManagement.getInstance();
        // The intent must carry a serializable DeviceInfo under "deviceInfo"; if there are no
        // extras this line throws.
        deviceInfo = (DeviceInfo) getIntent().getExtras().getSerializable("deviceInfo");
        channel = deviceInfo.getiChannel();
        initView();
        initData();
        // Starts the first search; its results arrive through the callback that onResume installs.
        channelManagement.searchNvrConnectedDevices(deviceInfo.UID);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Installs the callbacks again each time the activity returns to the foreground.
        setCallBack();
    }

    private void setCallBack() {
        Nvr_Manager.getInstance().setmCallback(new NvrManagerInterface() {
            @Override
            public void searchNvrDeviceInfo(boolean isFinished, DeviceInfo deviceinfo) {
                if (isFinished) {
                    mHandle.sendEmptyMessage(SEARCHLAN_FINISH);
                } else {
                    if (!deviceinfo.isSave()) {
                        ipc_list.add(deviceinfo);
                    }
                }
            }

            @Override
            public void getNvrInfo(String uid, boolean success, int channel, int product) {

            }

            @Override
            public void getNvrDeviceList(String uid, boolean success, DeviceInfo info) {

            }

            @Override
            public void editNvrDevice(String uid, boolean success) {

            }

            @Override
            public void delNvrDevice(String uid, boolean success) {

            }

            @Override
            public void addNvrDevice(String uid, boolean success) {
                // The uid travels in msg.obj so returnToMainFragment can build the result extra
                // and the snapshot path.
                if (success) {
                    Message message = mHandle.obtainMessage(ADD_IPC_SUCCESS);
                    message.obj = uid;
                    mHandle.sendMessage(message);
                } else {
                    Message message = mHandle.obtainMessage(ADD_IPC_FAIL);
                    message.obj = uid;
                    mHandle.sendMessage(message);
                }
            }

            @Override
            public void getNvrApAccout(String uid, String oldAccount, boolean isOnce) {

            }

            @Override
            public void startApConnectionListener(boolean isNetConnected) {

            }

            @Override
            public void nvrChildConectInfo(DeviceInfo deviceinfo, int connectState) {


            }

            @Override
            public void replaceNvrChildChannel(boolean success) {
                // The swap outcome is mapped to EXCHANGE_SUCCESS or EXCHANGE_FAIL for mHandle.
                if (success) {
                    mHandle.sendEmptyMessage(EXCHANGE_SUCCESS);
                } else {
                    mHandle.sendEmptyMessage(EXCHANGE_FAIL);
                }
            }

            @Override
            public void startPlayLive(boolean success) {

            }

            @Override
            public void editNvrDevicePwd(String uid, boolean success) {

            }

            @Override
            public void getNvrChildDeviceConnectionState(String uid, int channel, int chStatus, int chStatus2, boolean isBack) {

            }

            @Override
            public void channelHasNewChange(String uid) {

            }

            @Override
            public void getNvrChildDeviceCurrentImg(String uid, int channel, Bitmap bitmap) {

            }
        });
        Push_ErrorMessageCallback_Manager.getInstance().setmCallback(new Push_ErrorMessageInterface() {

            @Override
            public void push_ErrorMessage(String uid, int errorCode) {
                // Only the latest code is kept and the uid is ignored; ADD_IPC_FAIL reads this
                // value to decide whether the replacement still counts as done.
                ReplaceIPCActivity.this.errorCode = errorCode;
            }
        });
    }

    // Swaps the cached snapshots of the two exchanged channels via a temporary file.
    private void writeFile() {
        // Snapshots are stored as <external storage>/LastSnapshot/<uid>/<uid><channel>.jpg. For
        // example, swapping channel 2 with 5 copies X2.jpg to XTemp.jpg and deletes it, renames
        // X5.jpg to X2.jpg, then renames XTemp.jpg to X5.jpg.
        String oldFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LastSnapshot/" + deviceInfo.UID + "/" + deviceInfo.UID + channel + ".jpg";
        String newFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LastSnapshot/" + deviceInfo.UID + "/" + deviceInfo.UID + newChannel + ".jpg";
        String temporary = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LastSnapshot/" + deviceInfo.UID + "/" + deviceInfo.UID + "Temp.jpg";
        File oldImage = new File(oldFile);
        File newImage = new File(newFile);
        File temporaryImage = new File(temporary);
        // The old snapshot is copied byte by byte into the temporary file and then deleted; if the
        // copy throws, the exception is printed and the delete is skipped.
        if (oldImage.exists()) {
            InputStream oldImageInput = null;
            FileOutputStream temporaryOutput = null;
            try {
                oldImageInput = new FileInputStream(oldImage);
                temporaryOutput = new FileOutputStream(temporaryImage);
                int read;
                // The buffer size only sets the chunk length of the copy loop; read returns -1 at
                // end of file.
                byte[] data = new byte[1444];
                while ((read = oldImageInput.read(data)) != -1) {
                    temporaryOutput.write(data, 0, read);
                }
                oldImage.delete();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    oldImageInput.close();
                    temporaryOutput.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        // This runs after the old snapshot has been moved aside, so its name is free; if there was
        // no old snapshot, the new one just takes the old channel's name.
        if (newImage.exists()) {
            newImage.renameTo(new File(oldFile));
        }
        // Completes the swap by giving the saved copy of the old snapshot the partner channel's
        // name.
        if (temporaryImage.exists()) {
            temporaryImage.renameTo(new File(newFile));
        }

    }


    /**
     * Wires the header icons, the device list and its adapter; a list item click opens the replace
     * dialog through onItemClick.
     */
    private void initView() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        rightIco = findViewById(R.id.right_image);
        data_suggest_tv = findViewById(R.id.data_suggest_tv);
        list_tips = findViewById(R.id.list_tips);
        lv_deivce_list = findViewById( R.id.lv_deivce_list);
        title.setText(getResources().getString(R.string.TiHuanSheXiangJi));
        back.setImageResource(R.drawable.selector_back_img);
        back.setVisibility(View.VISIBLE);
        findViewById(R.id.left_ll).setOnClickListener(this);

        rightIco.setImageResource(R.drawable.selector_search_img);
        rightIco.setVisibility(View.VISIBLE);
        findViewById(R.id.left_ll).setOnClickListener(this);
        rightIco.setOnClickListener(this);

        mSerachLanDeivceAdapter = new ReplaceIPCAdapter(this);

        findViewById(R.id.camera_select_finish).setOnClickListener(this);
        lv_deivce_list.setVisibility(View.VISIBLE);
        lv_deivce_list.setAdapter(mSerachLanDeivceAdapter);
        lv_deivce_list.setOnItemClickListener(this);
        replace_root = findViewById(R.id.replace_root);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_ll:
                close();
                break;

            case R.id.right_image:
                // A press during a running search does nothing; otherwise the unsaved results are
                // cleared and a new search is started.
                if (isSearching) {

                } else {
                    ipc_list.clear();
                    isSearching = true;
                    channelManagement.searchNvrConnectedDevices(deviceInfo.UID);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through close and is consumed, so the default handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void close() {
        this.finish();
    }

    /**
     * Marks the first search as running and shows the searching hint until SEARCHLAN_FINISH
     * replaces it.
     */
    private void initData() {
        ipc_list.clear();
        isSearching = true;
        data_suggest_tv.setText(getResources().getString(R.string.ZhengZaiSouSuo));
        data_suggest_tv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each list item is a DeviceInfo, either a saved channel or a newly found camera.
        DeviceInfo dev = (DeviceInfo) parent.getItemAtPosition(position);
        showReplaceDialo(dev);
    }

    /**
     * Shows a full-screen focusable popup whose text and confirm action depend on dev.isSave: a
     * saved channel leads to a channel swap, an unsaved camera to a replacement on this channel.
     */
    private void showReplaceDialo(DeviceInfo dev) {
        View dialog = LayoutInflater.from(this).inflate(R.layout.dialog_ipc_replace, null);
        mAlertDialog = new PopupWindow(dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        dialog.findViewById(R.id.tran).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
        TextView replaceTitle = dialog.findViewById(R.id.replace_title);
        TextView replaceTv = dialog.findViewById(R.id.replace_tv);
        if (dev.isSave) {
            replaceTitle.setText(getString(R.string.TongDaoHuHuan));
            // The message names this entry's channel and the chosen saved channel.
            replaceTv.setText(getString(R.string.QueDingJiang) + deviceInfo.getiChannel() + getString(R.string.TongDaoYu) + dev.getiChannel() + getString(R.string.TongDaoHuHuanWeiZhi));
        } else {
            replaceTitle.setText(getString(R.string.TongDaoTiHuan));
            replaceTv.setText(getString(R.string.QueDingJiangCiSheBeiTHDTD) + channel);
        }
        dialog.findViewById(R.id.replace_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dev.isSave) {
                    // newChannel is recorded here so writeFile can swap the two snapshots after
                    // the swap succeeds.
                    channelManagement.replaceNvrChildChannel(dev.UID, channel, dev.getiChannel());
                    newChannel = dev.getiChannel();
                } else {
                    // The found camera takes over this activity's channel, gets the default view
                    // credentials, and its UID is overwritten with the NVR's UID before it is
                    // sent.
                    dev.setiChannel(channel);
                    dev.viewAccount = viewAccount;
                    dev.viewPassword = viewPwd;
                    dev.UID = deviceInfo.UID;
                    dev.nickName = "IPC" + dev.getNvrIpStr().substring(dev.getNvrIpStr().length() - 2, dev.getNvrIpStr().length());
                    channelManagement.addDeviceToNvr(deviceInfo.UID, dev);
                }
                mAlertDialog.dismiss();
            }
        });
        dialog.findViewById(R.id.replace_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
        // The popup is centred over replace_root.
        mAlertDialog.showAtLocation(replace_root, Gravity.CENTER, 0, 0);

    }

    /**
     * Looks up the NVR through MainCameraFragment.getexistDevice and copies every child except the
     * one on this activity's channel. Each copied entry is marked isSave so the dialog offers a
     * swap. If the NVR is not found, the list stays empty.
     */
    public void setHasAddList() {
        has_add_ipc_list.clear();
        DeviceInfo device = MainCameraFragment.getexistDevice(deviceInfo.UID);
        if (device != null) {
            List<DeviceInfo> nvrList = device.getNvrList();
            for (DeviceInfo one : nvrList) {
                if (deviceInfo.getiChannel() != one.getiChannel()) {
                    one.isSave = true;
                    has_add_ipc_list.add(one);
                }
            }
        }
    }

    public DeviceInfo selectDevice;
    /**
     * Message codes for add and swap results, distinct from SEARCHLAN_FINISH (1111).
     */
    private final int ADD_IPC_SUCCESS = 11111;
    private final int ADD_IPC_FAIL = 11112;
    private final int EXCHANGE_SUCCESS = 11113;
    private final int EXCHANGE_FAIL = 11114;
    /**
     * Last pushed error code; it stays 0 until a push arrives.
     */
    private int errorCode = 0;

    @SuppressLint("HandlerLeak")
    Handler mHandle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEARCHLAN_FINISH:
                    isSearching = false;
                    setHasAddList();
                    // Saved channels go first: with two saved channels and three found cameras,
                    // positions 0 and 1 are the saved ones.
                    ipc_list.addAll(0, has_add_ipc_list);
                    if (ipc_list.size() > 0) {
                        mSerachLanDeivceAdapter.addAll(ipc_list);
                        data_suggest_tv.setVisibility(View.GONE);
                        list_tips.setVisibility(View.GONE);
                        lv_deivce_list.setVisibility(View.VISIBLE);

                    } else {
                        // An empty result keeps the list area as it is and replaces the searching
                        // hint with a no-camera message.
                        data_suggest_tv.setText(getResources().getString(R.string.WeiJianCeDaoSheXiangJ));
                        data_suggest_tv.setVisibility(View.VISIBLE);
                    }
                    break;
                case ADD_IPC_SUCCESS:
                    ToastUtils.show(ReplaceIPCActivity.this, getString(R.string.TiHuanChengGong), Toast.LENGTH_SHORT);
                    returnToMainFragment(msg);
                    break;
                case EXCHANGE_SUCCESS:
                    ToastUtils.show(ReplaceIPCActivity.this, getString(R.string.HuHuanChengGong), Toast.LENGTH_SHORT);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("dev_uid", deviceInfo.UID);
                    intent.putExtras(bundle);
                    // Sets the result before writeFile swaps the cached snapshots and the activity
                    // finishes.
                    ReplaceIPCActivity.this.setResult(1112, intent);
                    writeFile();
                    ReplaceIPCActivity.this.finish();
                    break;
                case EXCHANGE_FAIL:
                    ToastUtils.show(ReplaceIPCActivity.this, getString(R.string.HuHuanShiBai), Toast.LENGTH_SHORT);
                    break;
                case ADD_IPC_FAIL:
                    // Three specific push error codes still count as a completed replacement and
                    // return to the caller with a warning toast; any other code only shows the
                    // failure toast and leaves the activity open.
                    if (errorCode == -30002) {
                        ToastUtils.show(ReplaceIPCActivity.this, getString(R.string.TiHuanChengGongDanSheBLX), Toast.LENGTH_SHORT);
                        returnToMainFragment(msg);
                    } else if (errorCode == -30003) {
                        ToastUtils.show(ReplaceIPCActivity.this, getString(R.string.TiHuanChengGongDanMiMCW), Toast.LENGTH_SHORT);
                        returnToMainFragment(msg);
                    } else if (errorCode == -30006) {
                        ToastUtils.show(ReplaceIPCActivity.this, getString(R.string.TiHuanChengGongDanMiMCW), Toast.LENGTH_SHORT);
                        returnToMainFragment(msg);
                    } else {
                        ToastUtils.show(ReplaceIPCActivity.this, getString(R.string.TiHuanShiBai), Toast.LENGTH_SHORT);
                    }
                // ADD_IPC_FAIL has no break and falls into default, which only breaks.
                default:
                    break;
            }
        }

        private void returnToMainFragment(Message msg) {
            // For an add, this is the uid that the addNvrDevice callback reported.
            String uid = (String) msg.obj;
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("dev_uid", uid);
            intent.putExtras(bundle);
            ReplaceIPCActivity.this.setResult(1112, intent);
            // Deletes the cached snapshot of the replaced channel, so the previous camera's last
            // image is not shown for it.
            String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LastSnapshot/" + uid + "/" + uid + channel + ".jpg";
            File file = new File(fileName);
            if (file.exists()) {
                file.delete();
            }
            ReplaceIPCActivity.this.finish();
        }
    };

}
