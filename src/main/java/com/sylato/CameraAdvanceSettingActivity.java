/*
 * Advanced settings for one device passed as a serialized DeviceInfo under the "device" extra:
 * sharing it with a friend, removing users it is shared with, switching it between public and
 * private, and a reboot button. Each server action reads the token, token secret, user name and
 * password from getHelper().getConfig, builds an HttpClient from the token pair, shows
 * mProgressBar when the request starts and dismisses it on success or failure. Most replies count
 * as success when their text contains "successful"; the share-user lookup instead parses JSON. The
 * public state lives in mDevice.isPublic, and the button label is kept in step with it.
 */
package com.sylato;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.http.HttpClient;
import com.sylato.manager.CameraManager;
import com.sylato.util.LogHelper;
import com.sylato.util.ShowDialogCallback;
import com.sylato.widget.MyProgressBar;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraAdvanceSettingActivity extends BaseActivity implements
                android.view.View.OnClickListener {
        /**
         * Reboot states; mRebootState starts at 0, the INIT value.
         */
        private final int INIT = 0;
        private final int REBOOTING = 1;
        private final int REBOOTED = 2;

        private int mRebootState = 0;

        private DeviceInfo mDevice;
        private View rlShareToFriend;// 分享给好友
        private View rlShareUserManage;// 管理分享用户
        private Button btnShareToAll;// 公共摄像机

        /**
         * Built once on first use and reused, so the friend-share form keeps what was typed when
         * it is reopened after a validation prompt.
         */
        private AlertDialog mShareToFriendDialog;
        /**
         * One progress indicator is shared by every request on this screen.
         */
        private MyProgressBar mProgressBar;
        private MyCamera myCamera;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.camera_other_setting);
                setTitle(R.string.GaoJiSheZhi);
                mProgressBar = new MyProgressBar(this);
                // The extra must be present: isPublic is read from mDevice a few lines below
                // without a null check, and every request uses mDevice.UID.
                mDevice = (DeviceInfo) getIntent().getSerializableExtra("device");
                rlShareToFriend = findViewById(R.id.rlShareToFriend);
                btnShareToAll = (Button) findViewById(R.id.btnShareToAll);
                btnShareToAll.setOnClickListener(this);
                rlShareUserManage = findViewById(R.id.rlShareUserManage);
                rlShareToFriend.setOnClickListener(this);
                rlShareUserManage.setOnClickListener(this);
                // The label names the action a tap performs: cancel public sharing when the device
                // is already public, otherwise make it public.
                if (mDevice.isPublic) {
                        btnShareToAll.setText(R.string.QuXiaoGongGongSheXiangJ);
                } else {
                        btnShareToAll.setText(R.string.SheZhiWeiGongGongSheXJ);
                }
                findViewById(R.id.btnReboot).setOnClickListener(this);	
                myCamera = CameraManager.getCamera(mDevice);
        }

        private void createShareToFriendDialog() {// 创建分享给好友的对话框
                // The form view is inflated on every call but only used when the dialog is built
                // here, since the OK listener reads its EditTexts from this same view instance.
                final View shareToFriendView = LayoutInflater.from(this)
                                .inflate(R.layout.share_to_friend, null);

                if (mShareToFriendDialog == null) {
                        mShareToFriendDialog = new AlertDialog.Builder(this)
                                        .setTitle(R.string.GongXiangJiHaoYou)
                                        .setView(shareToFriendView)
                                        .setPositiveButton(R.string.QueDing,
                                                        new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog,
                                                                                int whichButton) {

                                                                        // The fields are read when OK is pressed, not when
                                                                        // the dialog is built, so they hold whatever the
                                                                        // user typed.
                                                                        EditText edtShareFriendAccount = (EditText) shareToFriendView
                                                                                        .findViewById(R.id.edtShareFriendAccount);
                                                                        EditText edtShareMessage = (EditText) shareToFriendView
                                                                                        .findViewById(R.id.edtShareMessage);

                                                                        String account = edtShareFriendAccount
                                                                                        .getText().toString();
                                                                        String message = edtShareMessage
                                                                                        .getText().toString();
                                                                        ShareDeviceToFriend(account, message);

                                                                }
                                                        })
                                        .setNegativeButton(R.string.QuXiao,
                                                        new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog,
                                                                                int which) {
                                                                }
                                                        }).create();
                }
        }

        private void showShareDialogDelay() {
                // A no-argument Handler posts to the looper of the calling thread, here the main
                // thread, since this runs from a dialog button click. The 100 ms delay lets the
                // dialog's own dismissal from the button press happen first, so the same dialog,
                // with its text, reappears afterwards.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                                // The cached dialog exists by now, since only its own OK button
                                // leads here.
                                mShareToFriendDialog.show();
                        }
                }, 100L);

        }

        private void ShareDeviceToFriend(String account, String message) {
                // TextUtils.isEmpty treats both null and "" as empty; a blank account or message
                // shows a prompt, reopens the form and sends nothing. The account is checked
                // first, so with both blank only the account prompt appears.
                if (TextUtils.isEmpty(account)) {
                        this.getHelper().showMessage(R.string.QingShuRuHaoYouZhangH);
                        showShareDialogDelay();
                        return;
                }
                if (TextUtils.isEmpty(message)) {
                        this.getHelper().showMessage(R.string.QingShuRuXiaoXiNeiR);
                        showShareDialogDelay();
                        return;
                }

                // Credentials are read from the stored config on each request; the token pair
                // builds the client, while user name and password go with the call itself.
                String token = this.getHelper().getConfig("TOKEN");
                String tokenSecret = this.getHelper().getConfig("TOKEN_SECRET");
                String userName = this.getHelper().getConfig("USER_NAME");
                String password = this.getHelper().getConfig("USER_PASSWORD");

                new HttpClient(token, tokenSecret).shareToDeviceToFriend(userName, password, mDevice.UID, account, message,
                                new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onStart() {
                                                super.onStart();
                                                mProgressBar.show();
                                        }

                                        @Override
                                        public void onSuccess(int arg0, String arg1) {
                                                mProgressBar.dismiss();
                                                LogHelper.d("response", arg1);
                                                // The reply counts as a success only if it is
                                                // non-null and contains the substring "successful"
                                                // anywhere; for example "share successful" succeeds,
                                                // while a null reply or any text without that word
                                                // shows the failure message.
                                                if (arg1 != null && arg1.indexOf("successful") != -1) {
                                                        getHelper().showMessage(R.string.SheXiangJiGongXiangChengG);
                                                } else {
                                                        getHelper().showMessage(R.string.SheXiangJiGongXiangShiB);
                                                }
                                        }

                                        @Override
                                        public void onFailure(int arg0, Throwable arg1, String arg2) {
                                                // A network failure shows the same message as an
                                                // unsuccessful reply and prints the cause.
                                                mProgressBar.dismiss();
                                                CameraAdvanceSettingActivity.this.getHelper().showMessage(R.string.SheXiangJiGongXiangShiB);
                                                arg1.printStackTrace();
                                        }
                                });
        }

        /**
         * Makes the device public on the server; onClick calls it only after the user confirms.
         */
        protected void addPublicDevice() {
                String token = this.getHelper().getConfig("TOKEN");
                String tokenSecret = this.getHelper().getConfig("TOKEN_SECRET");
                String userName = this.getHelper().getConfig("USER_NAME");
                String password = this.getHelper().getConfig("USER_PASSWORD");

                new HttpClient(token, tokenSecret).addPublicDevice(userName, password, mDevice.UID,
                                new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onStart() {
                                                super.onStart();
                                                mProgressBar.show();
                                        }

                                        @Override
                                        public void onSuccess(int arg0, String arg1) {
                                                mProgressBar.dismiss();
                                                LogHelper.d("response", arg1);
                                                if (arg1 != null && arg1.indexOf("successful") != -1) {
                                                        // The local flag, device update and button label
                                                        // change only after the server reports success, so a
                                                        // failed request leaves the screen in its previous
                                                        // state.
                                                        mDevice.isPublic = true;
                                                        updateDevice(mDevice);
                                                        btnShareToAll.setText(R.string.QuXiaoGongGongSheXiangJ);
                                                        CameraAdvanceSettingActivity.this.getHelper().showMessage(R.string.SheZhiGongGongSheXiangJCG);
                                                } else {
                                                        CameraAdvanceSettingActivity.this.getHelper().showMessage(R.string.SheZhiGongGongSheXiangJSB);
                                                }
                                        }

                                        @Override
                                        public void onFailure(int arg0, Throwable arg1, String arg2) {
                                                mProgressBar.dismiss();
                                                CameraAdvanceSettingActivity.this.getHelper().showMessage(R.string.SheZhiGongGongSheXiangJSB);
                                                arg1.printStackTrace();
                                        }
                                });
        }

        /**
         * Reverse of addPublicDevice; onClick calls it directly, with no confirmation.
         */
        protected void removePublicDevice() {
                String token = this.getHelper().getConfig("TOKEN");
                String tokenSecret = this.getHelper().getConfig("TOKEN_SECRET");
                String userName = this.getHelper().getConfig("USER_NAME");
                String password = this.getHelper().getConfig("USER_PASSWORD");

                new HttpClient(token, tokenSecret).removePublicDevice(userName, password, mDevice.UID,
                                new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onStart() {
                                                super.onStart();
                                                mProgressBar.show();
                                        }

                                        @Override
                                        public void onSuccess(int arg0, String arg1) {
                                                mProgressBar.dismiss();
                                                LogHelper.d("response", arg1);
                                                if (arg1 != null && arg1.indexOf("successful") != -1) {
                                                        // Same ordering as adding: the flag flips to false
                                                        // and the label switches back only on a reply
                                                        // containing "successful".
                                                        mDevice.isPublic = false;
                                                        updateDevice(mDevice);
                                                        btnShareToAll.setText(R.string.SheZhiWeiGongGongSheXJ);
                                                        CameraAdvanceSettingActivity.this.getHelper().showMessage(R.string.QuXiaoGongGongSheXiangJCG);
                                                } else {
                                                        CameraAdvanceSettingActivity.this.getHelper().showMessage(R.string.QuXiaoGongGongSheXiangJSB);
                                                }
                                        }

                                        @Override
                                        public void onFailure(int arg0, Throwable arg1, String arg2) {
                                                mProgressBar.dismiss();
                                                CameraAdvanceSettingActivity.this.getHelper().showMessage(R.string.QuXiaoGongGongSheXiangJSB);
                                                arg1.printStackTrace();
                                        }
                                });
        }

        /**
         * Fetches who the device is shared with and, if anyone, opens the removal dialog.
         */
        private void loadShareUser() {
                String token = this.getHelper().getConfig("TOKEN");
                String tokenSecret = this.getHelper().getConfig("TOKEN_SECRET");
                String userName = this.getHelper().getConfig("USER_NAME");
                String password = this.getHelper().getConfig("USER_PASSWORD");

                new HttpClient(token, tokenSecret).getShareUserFromDevice(userName, password, mDevice.UID,
                                new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onStart() {
                                                super.onStart();
                                                mProgressBar.show();
                                        }

                                        @Override
                                        public void onSuccess(int arg0, String arg1) {
                                                mProgressBar.dismiss();
                                                LogHelper.d("response", arg1);
                                                try {
                                                        JSONObject json = new JSONObject(arg1);
                                                        // optInt returns 0 when "shareCount" is missing or
                                                        // not numeric, so such replies are reported as
                                                        // having no shared users instead of raising an
                                                        // error.
                                                        if (json.optInt("shareCount") == 0) {
                                                                CameraAdvanceSettingActivity.this.getHelper().showMessage(R.string.GaiSheBeiMeiYouGongXJQTYH);
                                                        } else {
                                                                List<String> shareUsers = parseShareUsers(json);
                                                                showShareUserManageDialog(shareUsers);
                                                        }

                                                } catch (JSONException e) {
                                                        // A reply that is not a JSON object only prints the
                                                        // exception; the progress bar was already dismissed,
                                                        // so the screen returns to idle with no message.
                                                        e.printStackTrace();
                                                }
                                        }

                                        @Override
                                        public void onFailure(int arg0, Throwable arg1, String arg2) {
                                                mProgressBar.dismiss();
                                                // A failed lookup shows nothing to the user; only
                                                // the stack trace is printed.
                                                arg1.printStackTrace();
                                        }
                                });
        }

        protected void showShareUserManageDialog(final List<String> shareUsers) {
                // The list is copied into an array because setMultiChoiceItems takes an array;
                // both keep the same order, so the which index maps straight into shareUsers.
                String[] shareUserArray = new String[shareUsers.size()];
                shareUsers.toArray(shareUserArray);

                // Holds the names currently ticked, in the order they were ticked; unticking
                // removes the name by value.
                final List<String> checkedUser = new ArrayList<String>();
                new AlertDialog.Builder(this)
                                .setTitle(R.string.QuXiaoGongXiang)
                                .setMultiChoiceItems(shareUserArray, null,
                                                new DialogInterface.OnMultiChoiceClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which,
                                                                        boolean isChecked) {

                                                                if (isChecked) {
                                                                        checkedUser.add(shareUsers.get(which));
                                                                } else {
                                                                        checkedUser.remove(shareUsers.get(which));
                                                                }

                                                        }
                                                })
                                .setPositiveButton(R.string.QueDing,
                                                new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                                // OK with nothing ticked does nothing; otherwise
                                                                // every ticked user is sent for removal.
                                                                if (checkedUser.size() != 0) {
                                                                        removeShareUserByOwner(checkedUser);

                                                                }
                                                        }
                                                })
                                .setNegativeButton(R.string.QuXiao,
                                                new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                        }
                                                }).create().show();
        }

        /**
         * Sends one removal request per selected user on a single HttpClient, in list order; with
         * three names ticked, three requests go out, each showing and dismissing the progress bar
         * on its own.
         */
        protected void removeShareUserByOwner(List<String> checkedUser) {
                String token = this.getHelper().getConfig("TOKEN");
                String tokenSecret = this.getHelper().getConfig("TOKEN_SECRET");
                String userName = this.getHelper().getConfig("USER_NAME");
                String password = this.getHelper().getConfig("USER_PASSWORD");

                HttpClient http = new HttpClient(token, tokenSecret);

                for (String share : checkedUser) {
                        http.removeShareDeviceByOwner(userName, password, share, mDevice.UID,
                                        new AsyncHttpResponseHandler() {
                                                @Override
                                                public void onStart() {
                                                        super.onStart();
                                                        mProgressBar.show();
                                                }

                                                @Override
                                                public void onSuccess(int arg0, String arg1) {
                                                        mProgressBar.dismiss();
                                                        // The reply is only logged; the user gets no message
                                                        // and the share list is not reloaded.
                                                        LogHelper.d("response", arg1);

                                                }

                                                @Override
                                                public void onFailure(int arg0, Throwable arg1, String arg2) {
                                                        mProgressBar.dismiss();
                                                        arg1.printStackTrace();
                                                }
                                        });
                }
        }

        /**
         * Turns the "shareaccount_list" array into a list of its "webaccount" strings, keeping
         * array order; for example [{"webaccount":"a"},{"webaccount":"b"}] yields ["a","b"].
         */
        protected List<String> parseShareUsers(JSONObject json) {
                List<String> shareUsers = new ArrayList<String>();
                JSONArray arrays = json.optJSONArray("shareaccount_list");
                for (int i = 0; i < arrays.length(); i++) {
                        JSONObject object = arrays.optJSONObject(i);
                        shareUsers.add(object.optString("webaccount"));
                }
                return shareUsers;
        }

        @Override
        public void onClick(View v) {
                switch (v.getId()) {
                case R.id.rlShareToFriend:
                        // The share dialog is created on the first tap and then shown; later taps
                        // reuse the same instance.
                        if (mShareToFriendDialog == null) {
                                createShareToFriendDialog();
                        }
                        mShareToFriendDialog.show();
                        break;
                case R.id.rlShareUserManage:

                        loadShareUser();
                        break;
                case R.id.btnShareToAll:

                        // Making the device public asks for confirmation first, and the request
                        // runs only when the callback reports true; making it private happens at
                        // once.
                        if (!mDevice.isPublic) {
                                getHelper().showDialog(getString(R.string.TiShi), getString(R.string.QueRenSheZhiWeiGongGSXJ),
                                                new ShowDialogCallback() {
                                                        @Override
                                                        public void callback(boolean result) {
                                                                if (result) {
                                                                        addPublicDevice();
                                                                }
                                                        }
                                                });
                        } else {
                                removePublicDevice();
                        }
                        break;
                case R.id.btnReboot:
                        doReboot();
                        break;
                }
        }

        private void doReboot() {
        }

        private void updateDevice(DeviceInfo device) {
        }
        
        /**
         * Created along with the activity, so it is bound to the main thread's looper; it reads
         * the message's "data" byte array and its what code before passing the message to the base
         * handler.
         */
        private Handler handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                        Bundle data = msg.getData();
                        byte[] msg_yy = data.getByteArray("data");
                        int resultCode = msg.what;
                        super.handleMessage(msg);
                }
        };
        @Override
        protected void onDestroy() {
                super.onDestroy();
                // Dismisses the share dialog if it was ever created, so it is not left showing on
                // a finishing activity.
                if (null != mShareToFriendDialog) {
                        mShareToFriendDialog.dismiss();
                }
                
        }
}
