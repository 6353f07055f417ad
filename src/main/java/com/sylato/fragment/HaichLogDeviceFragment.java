/*
 * Lists every device from MainCameraFragment.DeviceList and, when one is tapped, opens the log
 * screen by class name with that device's UID as "uid". refresh rebuilds mDevices and the adapter
 * in the same loop, so a list position always maps to the same device index. It runs on resume and
 * whenever the fragment becomes visible again. The side button toggles the sliding menu, and the
 * device button switches back to the camera list through reflection.
 */
package com.sylato.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sylato.SlidingFragmentActivity;
import com.sylato.bean.DeviceInfo;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志标签页：选择设备，查看该设备的日志（HAICHLogManagementInIpcActivity）
 */
public class HaichLogDeviceFragment extends Fragment implements View.OnClickListener {

    /**
     * Static singleton: getInstance always returns this one fragment, so mDevices and mAdapter
     * carry over between uses.
     */
    private static HaichLogDeviceFragment mHaichLogDeviceFragment;

    /**
     * Kept in the same order as the adapter's strings, because onItemClick indexes it with the
     * list position.
     */
    private final List<DeviceInfo> mDevices = new ArrayList<DeviceInfo>();
    private ArrayAdapter<String> mAdapter;

    public static HaichLogDeviceFragment getInstance() {
        if (mHaichLogDeviceFragment == null) {
            mHaichLogDeviceFragment = new HaichLogDeviceFragment();
        }
        return mHaichLogDeviceFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_haich_log_device, container, false);
        view.findViewById(R.id.left_ll).setOnClickListener(this);
        view.findViewById(R.id.my_device).setOnClickListener(this);
        view.findViewById(R.id.my_haichlogo_point).setSelected(true);
        ListView listView = (ListView) view.findViewById(R.id.haich_log_device_list);
        mAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_haich_log_device, new ArrayList<String>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent();
                intent.setClassName(getActivity().getPackageName(), "com.sylato.HAICHLogManagementInIpcActivity");
                // Takes the UID from mDevices rather than parsing the displayed text, so the
                // nickname shown has no effect on which device opens.
                intent.putExtra("uid", mDevices.get(position).UID);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
    }

    private void refresh() {
        // Returns early when onResume or onHiddenChanged runs before onCreateView has built the
        // adapter, which would otherwise cause a NullPointerException.
        if (mAdapter == null) {
            return;
        }
        mDevices.clear();
        mAdapter.clear();
        // Locking the shared list while copying keeps other code that synchronizes on it from
        // changing it mid-loop. The copy in mDevices lets the click handler use the devices later
        // without taking the lock.
        synchronized (MainCameraFragment.DeviceList) {
            for (DeviceInfo device : MainCameraFragment.DeviceList) {
                mDevices.add(device);
                // Each row shows the nickname and UID separated by two spaces, for example "Door
                // X1".
                mAdapter.add(device.nickName + "  " + device.UID);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_ll:
                if (getActivity() instanceof SlidingFragmentActivity) {
                    ((SlidingFragmentActivity) getActivity()).toggle();
                }
                break;
            case R.id.my_device:
                try {
                    // Reflection works with any host activity that has a public
                    // switchContent(Fragment, String). If the host lacks it, the exception is
                    // printed and the screen stays as it is.
                    getActivity().getClass().getMethod("switchContent", Fragment.class, String.class)
                            .invoke(getActivity(), MainCameraFragment.getInstance(), "MainCameraFragment");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
}
