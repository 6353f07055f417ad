/*
 * Lists camera devices for photo browsing and selection; an NVR host row can expand into a nested
 * list of its IPC channels, each shown with its last snapshot. Three structures are shared:
 * devices drives the outer rows, photoMap maps a device UID to its child IPCs, and selectedMap
 * maps a UID to the currently selected entries. The outer and nested adapters both rewrite
 * selectedMap. Selection flags live on the DeviceInfo objects themselves (isPhotoAllSelected on
 * the parent, isPhotoSelect on each child), and each selection tap posts message 1112 to the
 * constructor's handler. setData must supply photoMap before rows are bound.
 */
package kankan.wheel.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylato.ShowIPCPhotoActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.FileUtils;
import com.sylato.util.ToastUtils;
import com.sylato.widget.ScrollViewOfListView;
import com.wise.brasalix.R;
import com.velbevo.PhotoForSingleDeviceActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PhotoDeviceAdapter extends BaseAdapter {
    /**
     * The adapter's own copy of the outer rows, filled by setDevices.
     */
    private List<DeviceInfo> devices = new ArrayList<DeviceInfo>();

    /**
     * Maps a UID to its child IPC list; getView reads the entry for the UID of every row it binds.
     */
    private Map<String, List<DeviceInfo>> photoMap;
    /**
     * Selected entries per UID: for a plain camera the entry holds the camera itself, and for an
     * NVR it holds the selected children.
     */
    private Map<String, List<DeviceInfo>> selectedMap;
    private Context context;

    private boolean selectMode = false;
    private Handler handler;

    public PhotoDeviceAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Stores both maps by reference and redraws; the adapter edits selectedMap in place, so the
     * caller sees every change.
     */
    public void setData(Map<String, List<DeviceInfo>> photoMap, Map<String, List<DeviceInfo>> selectedMap, boolean selectMode) {

        this.photoMap = photoMap;
        this.selectedMap = selectedMap;

        this.selectMode = selectMode;

        notifyDataSetChanged();
    }

    /**
     * Resets the flags on every device in MainCameraFragment.DeviceList and, when photoMap is set,
     * on each child listed under that device's UID. selectedMap itself is left unchanged.
     */
    public void clearSelection() {
        for (DeviceInfo device : MainCameraFragment.DeviceList) {
            device.isPhotoAllSelected = false;
            device.isPhotoOpen = false;
            if (photoMap != null) {
                for (DeviceInfo ipc : photoMap.get(device.UID)) {
                    ipc.isPhotoSelect = false;
                }
            }
        }
    }

    /**
     * Does not call notifyDataSetChanged, so the rows refresh only on the next notify, for example
     * from setData.
     */
    public void setDevices(List<DeviceInfo> devices) {
        this.devices.clear();
        this.devices.addAll(devices);
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceViewHolder holder = null;
        if (convertView == null) {
            holder = new DeviceViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_device, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_device_name);
            holder.stateImage = (ImageView) convertView.findViewById(R.id.rb_state);
            holder.stateLayout = (LinearLayout) convertView.findViewById(R.id.rb_state_ll);
            holder.dividerView = convertView.findViewById(R.id.divider_iv);
            holder.spaceView = convertView.findViewById(R.id.view_space);
            holder.nvrIcon = (ImageView) convertView.findViewById(R.id.nvr_ipc_img);
            holder.ipcList = (ScrollViewOfListView) convertView.findViewById(R.id.ipc_list);
            holder.ipcDistanceView = convertView.findViewById(R.id.ipc_distance);
            holder.dividerView = convertView.findViewById(R.id.divider_iv);
            holder.leftView = convertView.findViewById(R.id.left_view);
            convertView.setTag(holder);
        } else {
            holder = (DeviceViewHolder) convertView.getTag();
        }

        final DeviceInfo device = devices.get(position);
        holder.nameText.setText(device.nickName);

        // The nested IPC list, its spacing view and its divider show only for an NVR host whose
        // row is opened.
        if (device.isPhotoOpen && device.isNvrHost) {
            holder.ipcList.setVisibility(View.VISIBLE);
            holder.nvrIcon.setImageResource(R.drawable.setting_list_arrow_down);
            holder.ipcDistanceView.setVisibility(View.VISIBLE);
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.ipcList.setVisibility(View.GONE);
            holder.nvrIcon.setImageResource(R.drawable.selector_account_arrow);
            holder.ipcDistanceView.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.GONE);
        }

        holder.nameText.setVisibility(View.VISIBLE);

        if (device.isNvrHost) {
            holder.nvrIcon.setVisibility(View.VISIBLE);
        } else {
            holder.nvrIcon.setVisibility(View.GONE);
        }

        if (selectMode) {
            holder.leftView.setVisibility(View.GONE);
            holder.stateImage.setVisibility(View.VISIBLE);
            holder.spaceView.setVisibility(View.VISIBLE);
        } else {
            holder.leftView.setVisibility(View.VISIBLE);
            holder.stateImage.setVisibility(View.GONE);
            holder.spaceView.setVisibility(View.GONE);
        }

        // Branch order decides the action. An NVR with zero channels is closed with a toast before
        // the toggle branch can open it. A plain camera opens its photo screen outside select
        // mode, an NVR toggles its expansion in either mode, and a plain camera toggles its
        // selection in select mode.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (device.getNvrMaxChannelNs() == 0 && device.isNvrHost) {//当NVR下面没有IPC时
                    device.isPhotoOpen = false;
                    ToastUtils.show(context, context.getString(R.string.MeiSheBei), Toast.LENGTH_SHORT);
                } else if (!device.isNvrHost && !selectMode) {
                    Intent intent = new Intent(context, PhotoForSingleDeviceActivity.class);
                    intent.putExtra("deviceInfo", device);
                    context.startActivity(intent);
                } else if (device.isNvrHost) {
                    device.isPhotoOpen = !device.isPhotoOpen;
                    notifyDataSetChanged();
                } else if (!device.isNvrHost && selectMode) {
                    toggleSelection(device);
                    notifyDataSetChanged();
                    PhotoDeviceAdapter.this.handler.sendEmptyMessage(1112);
                }
            }
        });

        // The outer row's check image follows isPhotoAllSelected for plain cameras too, because
        // toggleSelection flips that flag together with isPhotoSelect.
        if (device.isPhotoAllSelected) {
            holder.stateImage.setImageResource(R.drawable.guide_btn_choose);
        } else {
            holder.stateImage.setImageResource(R.drawable.guide_btn_choose_un);
        }

        holder.stateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For an NVR, tapping the check sets every child to the new all-selected value and
                // replaces the UID entry with all children or an empty list. For example, with
                // three unselected IPCs, one tap stores three entries and the next tap stores
                // none.
                if (device.isNvrHost) {
                    device.isPhotoAllSelected = !device.isPhotoAllSelected;
                    List<DeviceInfo> selectList = new ArrayList<DeviceInfo>();
                    for (DeviceInfo ipc : photoMap.get(device.UID)) {
                        ipc.isPhotoSelect = device.isPhotoAllSelected;
                        if (ipc.isPhotoSelect) {
                            selectList.add(ipc);
                        }
                    }
                    selectedMap.put(device.UID, selectList);
                } else {
                    toggleSelection(device);
                }
                notifyDataSetChanged();
                PhotoDeviceAdapter.this.handler.sendEmptyMessage(1112);
            }
        });

        // A new nested adapter is built on every bind, which starts a fresh snapshot load for this
        // row's children. photoMap must be set and must hold a list for device.UID, because
        // setData copies that list with addAll.
        IpcAdapter ipcAdapter = new IpcAdapter();
        ipcAdapter.setData(photoMap.get(device.UID), device);
        holder.ipcList.setAdapter(ipcAdapter);

        return convertView;
    }

    /**
     * Rebuilds selectedMap from scratch. Each parent in MainCameraFragment.DeviceList gets an
     * entry, possibly empty, holding the children in its NVR list whose isPhotoSelect is set.
     */
    public void saveSelection() {
        selectedMap.clear();
        for (DeviceInfo parentDevice : MainCameraFragment.DeviceList) {
            List<DeviceInfo> selectedDevices = new ArrayList<DeviceInfo>();
            for (DeviceInfo device : parentDevice.getNvrList()) {
                if (device.isPhotoSelect) {
                    selectedDevices.add(device);
                }
            }
            selectedMap.put(parentDevice.UID, selectedDevices);
        }
    }

    /**
     * Flips both flags together. When selected, the UID entry becomes exactly this device, reusing
     * an existing list; when deselected, the existing list is emptied but the key stays.
     */
    private void toggleSelection(DeviceInfo device) {
        device.isPhotoAllSelected = !device.isPhotoAllSelected;
        device.isPhotoSelect = !device.isPhotoSelect;

        if (device.isPhotoSelect) {
            if (selectedMap.get(device.UID) != null) {
                selectedMap.get(device.UID).clear();
                selectedMap.get(device.UID).add(device);
            } else {
                List<DeviceInfo> dis = new ArrayList<DeviceInfo>();
                dis.add(device);
                selectedMap.put(device.UID, dis);
            }
        } else if (selectedMap.get(device.UID) != null) {
            selectedMap.get(device.UID).clear();
        }
    }

    private class DeviceViewHolder {
        LinearLayout stateLayout;
        ImageView stateImage, nvrIcon;
        TextView nameText, infoText, summaryText;
        ScrollViewOfListView ipcList;
        View dividerView;
        View spaceView, leftView, ipcDistanceView;
    }

    /**
     * Loads each target's last snapshot off the main thread in doInBackground and hands the
     * results back in onPostExecute, which runs on the main thread.
     */
    class SnapshotLoadTask extends AsyncTask<List<DeviceInfo>, Integer, Void> {
        private List<DeviceInfo> targets;
        private List<Bitmap> snapshots = new ArrayList<Bitmap>();

        /**
         * Only the first list argument is read. Snapshots are added in the same order as the
         * targets, so index i in both lists refers to the same device.
         */
        protected Void loadSnapshots(List<DeviceInfo>... lists) {
            targets = lists[0];
            for (DeviceInfo tmp : lists[0]) {
                snapshots.add(FileUtils.getlastsnap(tmp));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Assigns snapshot i to target i; the IPC row falls back to the default image whenever
            // getSnapshot returns null.
            for (int i = 0; i < snapshots.size(); i++) {
                targets.get(i).setSnapshot(snapshots.get(i));
            }
        }

        @Override
        protected Void doInBackground(List<DeviceInfo>... params) {
            return loadSnapshots(params);
        }
    }

    /**
     * Nested list of the IPC channels under one NVR, rebuilt by PhotoDeviceAdapter.getView on each
     * bind.
     */
    class IpcAdapter extends BaseAdapter {
        private List<DeviceInfo> items = new ArrayList<DeviceInfo>();

        private DeviceInfo parentDevice;

        /**
         * Copies the children and remembers the parent for all-select checks. It redraws at once
         * with any snapshots already on the objects, then again when the background load finishes.
         */
        public void setData(List<DeviceInfo> ipcDevices, DeviceInfo parentDevice) {
            items.clear();
            items.addAll(ipcDevices);
            this.parentDevice = parentDevice;

            new SnapshotLoadTask() {
                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    notifyDataSetChanged();
                }
            }.execute(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IpcViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_ipc, null);
                holder = new IpcViewHolder();
                holder.stateImage = (ImageView) convertView.findViewById(R.id.rb_state);
                holder.snapshotImage = (ImageView) convertView.findViewById(R.id.ipc_img);
                holder.nameText = (TextView) convertView.findViewById(R.id.ipc_name_tv);
                holder.dividerView = convertView.findViewById(R.id.divider_line);
                holder.spaceView = convertView.findViewById(R.id.view_space);
                convertView.setTag(holder);
            } else {
                holder = (IpcViewHolder) convertView.getTag();
            }

            final DeviceInfo ipc = items.get(position);
            // Only the first child row shows the divider line.
            if (position != 0) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }

            if (ipc.getSnapshot() != null) {
                holder.snapshotImage.setImageBitmap(ipc.getSnapshot());
            } else {
                holder.snapshotImage.setImageResource(R.drawable.timeline_searchresults_video_default);
            }

            holder.nameText.setText(ipc.nickName);

            if (selectMode) {
                holder.stateImage.setVisibility(View.VISIBLE);
                holder.spaceView.setVisibility(View.VISIBLE);
            } else {
                holder.stateImage.setVisibility(View.GONE);
                holder.spaceView.setVisibility(View.GONE);
            }

            // An all-selected parent forces the child's flag on during binding, so the check image
            // agrees with the parent.
            if (parentDevice.isPhotoAllSelected) {
                ipc.isPhotoSelect = true;
            }

            if (ipc.isPhotoSelect) {
                holder.stateImage.setImageResource(R.drawable.guide_btn_choose);
            } else {
                holder.stateImage.setImageResource(R.drawable.guide_btn_choose_un);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!selectMode) {
                        Intent intent = new Intent(context, ShowIPCPhotoActivity.class);
                        intent.putExtra("deviceInfo", ipc);
                        context.startActivity(intent);
                    } else {
                        // In select mode the tap flips this child, then rebuilds the UID entry
                        // from every child currently flagged. An existing list is reused, so other
                        // references to it stay current.
                        ipc.isPhotoSelect = !ipc.isPhotoSelect;

                        List<DeviceInfo> selectList = new ArrayList<DeviceInfo>();
                        for (DeviceInfo info : items) {
                            if (info.isPhotoSelect) {
                                selectList.add(info);
                            }
                        }

                        if (selectedMap.get(parentDevice.UID) != null) {
                            selectedMap.get(parentDevice.UID).clear();
                            selectedMap.get(parentDevice.UID).addAll(selectList);
                        } else {
                            selectedMap.put(parentDevice.UID, selectList);
                        }

                        // The parent counts as all-selected only when the selected count equals
                        // its channel count. With 4 channels, selecting the fourth child sets the
                        // flag, and deselecting one (3 of 4) clears it.
                        if (selectedMap.get(parentDevice.UID).size() == parentDevice.getNvrMaxChannelNs()) {
                            parentDevice.isPhotoAllSelected = true;
                        } else {
                            parentDevice.isPhotoAllSelected = false;
                        }

                        PhotoDeviceAdapter.this.handler.sendEmptyMessage(1112);

                        // Notifies the outer adapter, whose rebind creates new nested adapters and
                        // so refreshes this list as well.
                        PhotoDeviceAdapter.this.notifyDataSetChanged();
                    }
                }
            });

            return convertView;
        }

        class IpcViewHolder {
            ImageView stateImage;
            ImageView snapshotImage;
            TextView nameText;
            View dividerView, spaceView;
        }
    }
}
