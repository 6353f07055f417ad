/*
 * Edits which cameras belong to a named group. onCreate loads the group's UIDs from DataBaseHelper
 * and marks the matching devices in the shared MainCameraFragment.DeviceList as selected; those
 * devices become inDeviceList, shown by IPCItemAdapter. The add button opens a popup whose
 * SendBroadcastToDeviceAdapter toggles UIDs in a working list. OK copies that list back into the
 * devices' selection flags and rebuilds inDeviceList. Finish deletes the group's stored rows under
 * the old name and inserts one row per member under the entered name. The selection flags live on
 * the shared DeviceInfo objects, so they are changed outside this screen too.
 */
package com.sylato;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.db.DataBaseHelper;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.LogHelper;
import com.sylato.util.UIFuntionUtil;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

/*
  组端的添加摄像机
 */
public class AddDeivceGroupActivity extends BaseActivity implements
        View.OnClickListener {
    private static String TAG = "AddDeivceGroupActivity";
    private ImageView back;
    private TextView title;
    private ListView list;
    private TextView finish_bt;
    private EditText groupname_et;
    private LinearLayout addgroup_iv_ll;
    List<DeviceInfo> allDeviceList;
    /**
     * Filled from the database once in onCreate. After that, saving uses inDeviceList, not this
     * list.
     */
    List<String> uidStringArray = new ArrayList<String>();//根据组名获取该组的uid
    private String groupName;
    IPCItemAdapter ipcadapter;
    protected DataBaseHelper helper;
    private PopupWindow scenarioSelectorPopWindow;
    private View mscenarioSelectorPopView;
    /**
     * The current members shown on screen and written by the finish button.
     */
    List<DeviceInfo> inDeviceList = new ArrayList<DeviceInfo>();
    private boolean isConfirmData = false;
    SendBroadcastToDeviceAdapter mSendBroadcastToDeviceAdapter;

    /**
     * After onCreate this refers to the same list object as allDeviceList; it is not a copy.
     */
    private List<DeviceInfo> allinChooseDevice = new ArrayList<DeviceInfo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupName = getIntent().getStringExtra("groupName");
        // A missing extra becomes "", which the finish button treats as creating a new group.
        if (groupName == null) {
            groupName = "";
        }
        setContentView(R.layout.activity_add_groupdevice);

        // 取出所有已存在的组数据
        Cursor c_allGroup = null;
        helper = DataBaseHelper.getInstance(this);
        c_allGroup = helper.queryAllGroupByName(groupName);
        // Column 1 holds the group name and column 2 one member UID, one row per member. groupName
        // takes the stored spelling from the rows.
        while (c_allGroup.moveToNext()) {
            String nameString = c_allGroup.getString(1);
            String uidString = c_allGroup.getString(2);
            groupName = nameString;
            uidStringArray.add(uidString);
        }

        // 取出所有的摄像机
        allDeviceList = MainCameraFragment.DeviceList;
        // Every flag is cleared first, so selections left from elsewhere do not count as members
        // of this group.
        for (DeviceInfo md : allDeviceList) {
            if (md != null)
                md.setSelectedSendBroadcastDevice(false);
        }

        // 取出在组中存在的摄像机
        for (String guid : uidStringArray) {
            // A stored UID with no matching device is skipped. It is then absent from inDeviceList
            // and is not written back when the group is saved.
            DeviceInfo md = MainCameraFragment.getexistDevice(guid);
            if (md != null) {
                md.setSelectedSendBroadcastDevice(true);
                inDeviceList.add(md);
            }
        }

        initView();
        allinChooseDevice = allDeviceList;
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        title.setText(getResources()
                .getString(R.string.TianJiaZuHe));
        back.setImageResource(R.drawable.selector_back_img);
        back.setVisibility(View.VISIBLE);
        findViewById(R.id.left_ll).setOnClickListener(this);

        finish_bt = (TextView) findViewById(R.id.finish_bt);
        finish_bt.setOnClickListener(this);

        // When isAnenda() is true, the finish button text is white.
        if(UIFuntionUtil.isAnenda()){
            finish_bt.setTextColor(getResources().getColor(R.color.white));
        }

        groupname_et = ((EditText) findViewById(R.id.groupname_et));
        list = (ListView) findViewById(R.id.list);
        ipcadapter = new IPCItemAdapter();
        list.setAdapter(ipcadapter);
        ipcadapter.setData(inDeviceList);

        addgroup_iv_ll = (LinearLayout) findViewById(R.id.addgroup_iv_ll);

        addgroup_iv_ll.setOnClickListener(this);

        // An existing group's name is prefilled so it can be renamed.
        if (!groupName.equals("")) {
            groupname_et.setText("" + groupName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_ll:// 返回
                finish();
                break;
            case R.id.addgroup_iv_ll:// 添加摄像机
                // A new popup and adapter are built each time, so the ticks start from the
                // devices' current flags. Toggles from a cancelled popup are dropped because the
                // flags change only on OK.
                initShowChooseDevicePopWindow();

                scenarioSelectorPopWindow.showAtLocation(
                        (View) findViewById(R.id.addgroup_iv_ll), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.finish_bt:// 完成
                // With no starting name, the typed name is used and any rows already under it are
                // deleted, so reusing an existing name replaces that group. With a starting name,
                // its rows are deleted and the typed name takes its place, which renames the
                // group. An empty typed name shows a toast and changes nothing.
                if (groupName == null || groupName.equals("")) {
                    groupName = groupname_et.getText() + "";
                    if (groupName.equals("")) {
                        showToast(getText(R.string.QingShuRuMingCheng) + "");
                        return;
                    }
                    helper.delGroup(groupName);

                } else {
                    String newGroupName = groupname_et.getText() + "";
                    if (newGroupName.equals("")) {
                        showToast(getText(R.string.QingShuRuMingCheng) + "");
                        return;
                    }
                    helper.delGroup(groupName);
                    groupName = newGroupName;
                }

                // One row is inserted per member. If inDeviceList is empty, nothing is inserted
                // after the delete.
                for (DeviceInfo md : inDeviceList) {

                    helper.insertGroupToDB(groupName, md.UID);
                    LogHelper.d("组数据  groupName:" + groupName + " md.UID: " + md.UID);
                }
                finish();
                break;
            default:
                break;
        }
    }

    private void initShowChooseDevicePopWindow() {
        mscenarioSelectorPopView = LayoutInflater.from(this).inflate(
                R.layout.dialog_add_device, null);
        // The popup fills the screen and is focusable.
        scenarioSelectorPopWindow = new PopupWindow(mscenarioSelectorPopView,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

        ListView isSendBroadcastDevicelv = (ListView) mscenarioSelectorPopView
                .findViewById(R.id.rsp_device_lv);


        mSendBroadcastToDeviceAdapter = new SendBroadcastToDeviceAdapter();

        mSendBroadcastToDeviceAdapter.setData(allinChooseDevice);
        isSendBroadcastDevicelv.setAdapter(mSendBroadcastToDeviceAdapter);

        mscenarioSelectorPopView.findViewById(R.id.cancel_other_iv)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scenarioSelectorPopWindow.dismiss();
                    }
                });
        mscenarioSelectorPopView.findViewById(R.id.cancel_txt)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scenarioSelectorPopWindow.dismiss();
                    }
                });

        mscenarioSelectorPopView.findViewById(R.id.ok_txt)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isConfirmData = true;
                        scenarioSelectorPopWindow.dismiss();
                        List<DeviceInfo> tempDeviceList = new ArrayList<DeviceInfo>();
                        // 修改entity类中的标记
                        for (DeviceInfo md : allDeviceList) {
                            md.setSelectedSendBroadcastDevice(false);
                            for (String uid : mSendBroadcastToDeviceAdapter
                                    .getSendBroadcastDeviceUidList()) {
                                if (md.UID.equals(uid)) {
                                    md.setSelectedSendBroadcastDevice(true);
                                    tempDeviceList.add(md);
                                    break;
                                }
                            }

                        }

                        inDeviceList.clear();
                        inDeviceList.addAll(tempDeviceList);
                        ipcadapter.setData(inDeviceList);
                    }
                });
        // The first outside touch only swaps in a second interceptor; that one dismisses the popup
        // on a later outside touch. Both return false, so the touch is not consumed.
        scenarioSelectorPopWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    scenarioSelectorPopWindow
                            .setTouchInterceptor(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                                        scenarioSelectorPopWindow.dismiss();
                                    }
                                    return false;
                                }
                            });
                }
                return false;
            }
        });
        scenarioSelectorPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                scenarioSelectorPopWindow.dismiss();
            }
        });
        scenarioSelectorPopWindow.setBackgroundDrawable(getResources()
                .getDrawable(R.drawable.tran));
    }

    /**
     * Holds a copy of the candidate devices and a working list of selected UIDs. The list is
     * seeded from the devices' flags in setData and changed only by row taps, until the OK handler
     * reads it.
     */
    public class SendBroadcastToDeviceAdapter extends BaseAdapter {
        private List<DeviceInfo> tempSendBroadcastDevice = new ArrayList<DeviceInfo>();
        private List<String> tempSelectDeviveUidList = new ArrayList<String>();

        public void setData(List<DeviceInfo> sendBroadcastToDeviceList) {
            tempSendBroadcastDevice.clear();
            tempSendBroadcastDevice.addAll(sendBroadcastToDeviceList);
            tempSelectDeviveUidList.clear();

            for (DeviceInfo md : sendBroadcastToDeviceList) {
                if (md.isSelectedSendBroadcastDevice()) {
                    tempSelectDeviveUidList.add(md.UID);
                }
            }

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return tempSendBroadcastDevice.size();
        }

        @Override
        public DeviceInfo getItem(int position) {
            return tempSendBroadcastDevice.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private List<String> getSendBroadcastDeviceUidList() {
            return tempSelectDeviveUidList;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(AddDeivceGroupActivity.this,
                        R.layout.item_devicelist_multichannel, null);
                holder = new ViewHolder();
                holder.deviceName = (TextView) convertView
                        .findViewById(R.id.device_name_txt);
                holder.checkState = (ImageView) convertView
                        .findViewById(R.id.state_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final DeviceInfo device = getItem(position);
            String name = device.nickName;

            // Offline devices get the LiXian text in parentheses after their name. The check image
            // is visible in both cases.
            if (!device.online) {
                name = name + "(" + getString(R.string.LiXian) + ")";
                holder.checkState.setVisibility(View.VISIBLE);
            } else {
                holder.checkState.setVisibility(View.VISIBLE);
            }
            holder.deviceName.setText(name);

            // The tick follows the working UID list, not the DeviceInfo flag, so it reflects
            // unsaved taps.
            if (tempSelectDeviveUidList.contains(device.UID)) {
                holder.checkState.setImageResource(R.drawable.guide_btn_choose);
            } else {
                holder.checkState
                        .setImageResource(R.drawable.guide_btn_choose_un);
            }

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap removes the UID if it is present and adds it otherwise. Because it is
                    // added only when absent, each UID appears at most once.
                    if (tempSelectDeviveUidList.contains(device.UID)) {
                        for (int i = 0; i < tempSelectDeviveUidList.size(); i++) {
                            if (device.UID.equals(tempSelectDeviveUidList.get(i))) {
                                tempSelectDeviveUidList.remove(i);
                                break;
                            }
                        }
                    } else {
                        tempSelectDeviveUidList.add(device.UID);
                    }
                    // Redraws every row so the tap's tick change is shown.
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView deviceName;
            ImageView checkState;
        }
    }

    /**
     * Lists member nicknames. It keeps its own copy, so clearing inDeviceList on OK does not empty
     * the rows before setData refills them.
     */
    class IPCItemAdapter extends BaseAdapter {
        private List<DeviceInfo> ipcItemList = new ArrayList<DeviceInfo>();

        public void setData(List<DeviceInfo> tempDeviceList) {
            ipcItemList.clear();
            ipcItemList.addAll(tempDeviceList);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return ipcItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return ipcItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(AddDeivceGroupActivity.this, R.layout.item_grouplist, null);
                holder = new ViewHolder();
                holder.ipc_name = (TextView) convertView.findViewById(R.id.device_name_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DeviceInfo data = ipcItemList.get(position);
            if (data != null) {
                holder.ipc_name.setText(data.nickName);
            }
            return convertView;
        }

        class ViewHolder {
            TextView ipc_name;
        }
    }


}
