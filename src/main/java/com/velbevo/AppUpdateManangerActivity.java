/*
 * Shows the installed version name, keeps a stored on/off preference for automatic update checks,
 * and on request fetches a JSON update description from one of two servers chosen by
 * UbiaApplication.isChinaSetting(). A background FetchUpdateInfoThread reads the response.
 * readAppUpdateInfo then parses it into the versionName, versionIntroduce and versionCode fields
 * and compares the code with the installed one. The outcome reaches the UI only as a message
 * number sent to mUpdateHandler. Code 4 opens a dialog whose confirm button passes a built APK URL
 * to ApplicationUpdateService, and once an update has been found, later taps reuse the stored
 * fields instead of fetching again.
 */
package com.velbevo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylato.UbiaApplication;
import com.sylato.base.BaseActivity;
import com.sylato.service.ApplicationUpdateService;
import com.sylato.util.PreferenceUtil;
import com.wise.brasalix.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * app升级管理
 */
@SuppressLint("HandlerLeak")
public class AppUpdateManangerActivity extends BaseActivity implements View.OnClickListener
{
    private TextView title;
    private ImageView back;
    private ImageView auto_checkUpdate_img;
    private TextView currentversion_tv;
    //是否自动检测更新
    private boolean isAutoCheckUpdate;
    //当前版本
    private String currentVersion;
    //更新信息(版本名称，版本介绍，版本号)
    private String versionName;
    private String versionIntroduce;
    private int versionCode;
    /**
     * Set only when the handler receives code 4; while true, tapping the check row reopens the
     * dialog from the cached fields and no new request is made for the life of this activity
     * instance.
     */
    private boolean isNoeGetUpdateInfo=false;
    /**
     * Receives outcome codes posted from the fetch thread and readAppUpdateInfo: 1 means
     * connecting or reading failed, 2 means the server code is not newer than the installed one, 3
     * means the JSON was malformed or missing a key, 4 means a newer version exists. Toasts and
     * the dialog are shown here because the Handler is created with the activity on the main
     * thread, not on the worker.
     */
    Handler mUpdateHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 1:
                Toast.makeText(AppUpdateManangerActivity.this, AppUpdateManangerActivity.this.getString(R.string.HuoQuShengJiXinXiSB), Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(AppUpdateManangerActivity.this, AppUpdateManangerActivity.this.getString(R.string.DangQianYiShiZuiXinBB), Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(AppUpdateManangerActivity.this, AppUpdateManangerActivity.this.getString(R.string.ShuJuYiChang), Toast.LENGTH_SHORT).show();
                break;
            case 4:
                // The flag is set before the dialog opens, so any later tap skips the network
                // fetch.
                isNoeGetUpdateInfo=true;
                showUpdateInfoDialo();
                break;
            default:
                break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_update);
        String packageName = getPackageName();
        try
        {
            // If the package lookup fails, currentVersion stays null and the version TextView
            // filled in initView shows empty text.
            currentVersion = this.getPackageManager().getPackageInfo(packageName, 0).versionName;
            Log.i("kk",currentVersion+"==currentVersion=="+packageName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        // initView must run after currentVersion is read, since it copies that value into the
        // TextView, and before setImageBackground, which needs auto_checkUpdate_img to be
        // assigned.
        initView();
        // Reads false when the preference has never been written, so the switch starts off.
        isAutoCheckUpdate=PreferenceUtil.getInstance().getBoolean("IS_AUTO_CHECK_UPDATE", false);
        setImageBackground(auto_checkUpdate_img, isAutoCheckUpdate);
    }
    private void initView(){
        auto_checkUpdate_img=(ImageView)findViewById(R.id.auto_checkUpdate_img);
        auto_checkUpdate_img.setOnClickListener(this);
        
        back =(ImageView)findViewById(R.id.back);
        back.setImageResource(R.drawable.selector_back_img);
        back.setVisibility(View.VISIBLE);
        title=(TextView)findViewById(R.id.title);
        title.setText(getResources().getString(R.string.JianChaGengXin));
        
        currentversion_tv=(TextView)findViewById(R.id.currentversion_tv);
        currentversion_tv.setText(currentVersion);
        
        findViewById(R.id.check_update_rl).setOnClickListener(this);
        findViewById(R.id.left_ll).setOnClickListener(this);
    }
    /**
     *根据是否选中设置图标背景
     */
    private void setImageBackground(ImageView img,boolean isChoosed)
    {
        if (isChoosed)
        {
            img.setImageResource(R.drawable.setting_switch_on);
        } else
        {
            img.setImageResource(R.drawable.setting_switch_off);
        }

    }
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.left_ll:
                this.finish();
                break;
            case R.id.auto_checkUpdate_img:  //自动检测更新
                // Flip first, then persist and redraw, so the stored preference and the switch
                // icon both follow the new state.
                isAutoCheckUpdate=!isAutoCheckUpdate;
                changeAutoCheckUpdate();
                setImageBackground(auto_checkUpdate_img, isAutoCheckUpdate);
                break;
            case R.id.check_update_rl:
                // Network access blocks, so the fetch runs on its own thread and reports back
                // through mUpdateHandler.
                if(isNoeGetUpdateInfo){
                    showUpdateInfoDialo();
                }else{
                    new FetchUpdateInfoThread().start();
                }
                break;
        }
    }
    /**改变自动检测更新*/
    private void changeAutoCheckUpdate()
    {
    	PreferenceUtil.getInstance().putBoolean("IS_AUTO_CHECK_UPDATE", isAutoCheckUpdate);
        setImageBackground(auto_checkUpdate_img, isAutoCheckUpdate);
    }
    /**
     * 显示更新信息框
     */
    private void showUpdateInfoDialo()
    {
        AlertDialog dialog = new AlertDialog.Builder(AppUpdateManangerActivity.this).create();
        View view = dialog.getLayoutInflater().inflate(R.layout.item_update_info, null);
        // Touches outside the dialog do not close it, so it closes through the confirm or cancel
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setView(view);
        TextView update_describe_tv = (TextView) view.findViewById(R.id.update_describe_tv);
        TextView update_version_name_tv = (TextView) view.findViewById(R.id.update_version_name_tv);
        TextView name_change_cancel = (TextView) view.findViewById(R.id.name_change_cancel);
        TextView name_change_ok = (TextView) view.findViewById(R.id.name_change_ok);
        update_version_name_tv.setText(versionName);
        // versionIntroduce is rendered as HTML, so the server text can carry markup such as line
        // breaks in the release notes.
        update_describe_tv.setText(Html.fromHtml(versionIntroduce));
        name_change_ok.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The download host follows the same region switch as the fetch; the file part is
                // the fixed name prefix plus versionName plus ".apk", e.g. versionName "2.3.1"
                // gives prefix + "2.3.1.apk".
                if(UbiaApplication.isChinaSetting()){
                    startDownloadApp(UbiaApplication.UPDATE_APPLICATION_SERVER_APK_URL+UbiaApplication.UPDATE_APPLICATION_SERVER_APK_NAME+versionName+".apk");
                }else{
                    startDownloadApp(UbiaApplication.UPDATE_APPLICATION_SERVER_APK_URL_OUT+UbiaApplication.UPDATE_APPLICATION_SERVER_APK_NAME+versionName+".apk");
                }
                dialog.dismiss();
            }
        });
        name_change_cancel.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        dialog.show();

    }
    /**
     * 直接下载更新包
     * 
     * @param url
     */
    private void startDownloadApp(String url)
    {
        Intent getUpdateServer = new Intent(AppUpdateManangerActivity.this, ApplicationUpdateService.class);
        // The service receives the same file name that ends the URL, along with the full URL; the
        // download itself runs inside ApplicationUpdateService.
        getUpdateServer.putExtra("Key_App_Name", UbiaApplication.UPDATE_APPLICATION_SERVER_APK_NAME+versionName+".apk");
        getUpdateServer.putExtra("Key_Down_Url", url);
        startService(getUpdateServer);
    }
    /**
     * 读取服务器更新信息
     * @param updateinfo
     */
    private void readAppUpdateInfo(String updateinfo)
    {
        try
        {
            // Runs on the fetch thread; a missing key or a non-integer versionCode throws
            // JSONException and ends in code 3 via the catch below.
            JSONObject object = new JSONObject(updateinfo);
            versionName = object.getString("versionName");
            versionIntroduce = object.getString("versionIntroduce");
            versionCode = object.getInt("versionCode");
            
            // versionCode is the installed package's integer build number, not the display name
            // shown in currentversion_tv.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            int currentVersionCode = info.versionCode;
            Log.i("eee",currentVersionCode+"===currentVersionCode==="+versionCode);
            // Only a strictly greater code counts as new: server 12 against installed 11 posts 4,
            // while 11 against 11 posts 2.
            if (versionCode > currentVersionCode)
            {
                // 有新的版本
            	mUpdateHandler.sendEmptyMessage(4);
            } else
            {
                mUpdateHandler.sendEmptyMessage(2);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            mUpdateHandler.sendEmptyMessage(3);
        }

    }
    /**************************************类&内部类*********************************************/
    /**
     * 获取更新的地址信息
     */
    class FetchUpdateInfoThread extends Thread 
    {
        /**
         * Opens the region's update text URL, reads the whole body and parses it on this same
         * thread; any exception while connecting or reading becomes code 1, while parse errors are
         * reported as code 3 inside readAppUpdateInfo.
         */
        @Override
        public void run() 
        {
            super.run();
            try 
            {
                URL url;
                // 国外通道
                URL outUrl = new URL(UbiaApplication.UPDATE_APPLICATION_SERVER_TXT_URL_OUT);
                HttpURLConnection connection;
                // The same region switch decides the download host later in the dialog.
                if (UbiaApplication.isChinaSetting()) 
                {
                    url = new URL(UbiaApplication.UPDATE_APPLICATION_SERVER_TXT_URL);
                    connection = (HttpURLConnection) url.openConnection();
                } else 
                {
                    url = new URL(UbiaApplication.UPDATE_APPLICATION_SERVER_TXT_URL_OUT);
                    connection = (HttpURLConnection) url.openConnection();
                    
                }
                InputStream instream = connection.getInputStream();
                // The body is decoded as GB2312; readLine drops line breaks, so a multi-line JSON
                // body is joined into one line, which the JSON parser accepts.
                BufferedReader buffer = new BufferedReader(new InputStreamReader(instream, "gb2312"));
                StringBuffer sb = new StringBuffer();
                String str = null;
                while ((str = buffer.readLine()) != null) 
                {
                    sb.append(str);
                }
                readAppUpdateInfo(sb.toString());
            } catch (Exception e3) 
            {
                mUpdateHandler.sendEmptyMessage(1);
            }
        }
    }
}
