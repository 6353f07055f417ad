package com.velbevo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import com.n.playback.RollBackCallback;
import com.n.playback.TimeLineCallback;
import com.shix.echo.AudioPlayer2;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.getCountBack;
import com.sylato.BridgeService;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.ImageInfo;
import com.sylato.bean.PresetInfo;
import com.sylato.manager.ShouldClearBuffer;
import com.sylato.util.AudioEncoder;
import com.sylato.util.FileUtils;
import com.sylato.util.LogHelper;
import com.sylato.widget.AlwaysMarqueeTextView;
import com.sylato.widget.MyProgressBar;
import com.wise.brasalix.R;
import java.util.Comparator;
import java.util.List;

@SuppressLint("NewApi")
public class LiveViewYLianNvrActivity extends BaseActivity implements GestureDetector.OnGestureListener,
        View.OnClickListener, ViewSwitcher.ViewFactory, RollBackCallback, TimeLineCallback, AudioPlayer2.AudioEchoListener, IRegisterIOTCListener, getCountBack, BridgeService.CallBack_GSetSystemParmCallbackResult, BridgeService.PlayInterface, ShouldClearBuffer, AudioEncoder.AudioRecordResult {
    private int streamType = 2;
    private TextView title;
    int[] width;
    int[] height;


    private int size;
    private MyProgressBar mProgressBar;
    private List<PresetInfo> presetList;
    private int currentPresetPosition = -1;
    private boolean isSupportClick = true;
    private DeviceInfo mDevice, tempNvrDevice, mMainDevice;
    private boolean isChangeChannelPlay;
    private String mDevUID;
    private int mNvrChannel;
    private int showNvrSum;
    PresetAdapter mPresetAdapter;
    private boolean isClickReplace = false;
    private boolean isNeedDecoder;
    private String mNVRName;
    private int[] toXY = new int[2];

    class PresetAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return presetList == null ? 0 : presetList.size();
        }

        @Override
        public Object getItem(int position) {
            return presetList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PresetItemHolder holder = null;
            if (convertView == null) {
                holder = new PresetItemHolder();
                convertView = View.inflate(LiveViewYLianNvrActivity.this, R.layout.item_preset_in_liveview, null);
                holder.presetNameTv = (TextView) convertView.findViewById(R.id.preset_name_tv);
                holder.replaceTv = (ImageView) convertView.findViewById(R.id.replace_tv);
                holder.renameTv = (ImageView) convertView.findViewById(R.id.rename_tv);
                holder.deleteTv = (ImageView) convertView.findViewById(R.id.del_tv);
                convertView.setTag(holder);
            } else {
                holder = (PresetItemHolder) convertView.getTag();
            }
            final PresetInfo presetInfo = presetList.get(position);
            holder.presetNameTv.setText(presetInfo.getPresetName());
            holder.replaceTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isSupportClick) {
                        CPPPPChannelManagement.getInstance().replacePreset(mDevUID, mNvrChannel, presetInfo.getPresetName(), presetInfo
                                .getPresetIndex());
                        isSupportClick = false;
                        isClickReplace = true;
                    }
                }
            });
            holder.renameTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showReNamePresetDialog(presetInfo.getPresetName(), presetInfo);
                    isClickReplace = false;
                }
            });
            holder.deleteTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isSupportClick) {
                        CPPPPChannelManagement.getInstance().delPresetOne(mDevUID, mNvrChannel, presetInfo.getPresetIndex());
                        isSupportClick = false;
                    }
                }
            });
            holder.presetNameTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CPPPPChannelManagement.getInstance().goPreset(mDevUID, mNvrChannel, presetInfo.getPresetIndex());
                    currentPresetPosition = position;
                    LogHelper.v("preset", " go preset " + position);
                    mPresetAdapter.notifyDataSetChanged();
                }
            });
            if (currentPresetPosition == position) {
                holder.presetNameTv.setTextColor(getResources().getColor(R.color.blue_light));
                holder.presetNameTv.setSelected(true);
            } else {
                holder.presetNameTv.setTextColor(getResources().getColor(R.color.font_style_colors_home));
                holder.presetNameTv.setSelected(false);
            }
            return convertView;
        }

        class PresetItemHolder {
            TextView presetNameTv;
            ImageView replaceTv, renameTv, deleteTv;
        }
    }

    ;

    private class ImageInfoComparator implements Comparator {
        @Override
        public int compare(Object paramT1, Object paramT2) {
            return compareByModifiedTime((ImageInfo) paramT1, (ImageInfo) paramT2);
        }

        public int compareByModifiedTime(ImageInfo a, ImageInfo b) {
            if (b == null) {
                return -1;
            } else if (a == null) {
                return 1;
            } else {
                if (b.lastModifed - a.lastModifed >= 0) {
                    if ((b.lastModifed - a.lastModifed) > 0) {
                        return 1;
                    } else
                        return 0;
                } else {
                    return -1;
                }
            }
        }
    }

    //nvr gridview筛选
    public class NvrGridViewAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int page;
        private int pageSum;
        private int viewHeight;

        public NvrGridViewAdapter(int page, Context context, int pageSum, int viewHeight) {
            this.page = page;
            this.pageSum = pageSum;
            this.inflater = LayoutInflater.from(context);
            this.viewHeight = viewHeight;
        }

        // page -1 shows every channel; otherwise a full page, or the remainder on the last page
        @Override
        public int getCount() {
            return page != -1 ? (mMainDevice.getNvrList().size() / showNvrSum != page ? showNvrSum : (mMainDevice.getNvrList().size() - (pageSum - 1) * showNvrSum)) : mMainDevice
                    .getNvrList().size();
        }

        @Override
        public Object getItem(int position) {

            return mMainDevice.getNvrList().size() >= 0 ? mMainDevice.getNvrList().get(page * 4 + position) : null;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NvrGridItemHolder holder = null;
            if (convertView == null) {
                holder = new NvrGridItemHolder();
                convertView = inflater.inflate(R.layout.item_nvr_child_grid, null);
                AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
                if (lp == null) {
                    lp = new AbsListView.LayoutParams(-1, viewHeight);
                    convertView.setLayoutParams(lp);
                } else {
                    lp.height = viewHeight;
                    lp.width = -1;
                }
                convertView.setLayoutParams(lp);
                holder.photoIv = (ImageView) convertView.findViewById(R.id.nvr_child_photo_iv);
                holder.intervalIv = (ImageView) convertView.findViewById(R.id.interval_iv);
                holder.conStateIv = (ImageView) convertView.findViewById(R.id.con_state_iv);
                holder.connectionStatusIv = (ImageView) convertView.findViewById(R.id.connection_status_iv);
                holder.nameTv = (AlwaysMarqueeTextView) convertView.findViewById(R.id.nvr_child_name_tv);
                holder.normalDisplayRl = (RelativeLayout) convertView.findViewById(R.id.normal_display_rl);
                holder.addDisplayRl = (RelativeLayout) convertView.findViewById(R.id.add_display_rl);
                holder.itemRl = (RelativeLayout) convertView.findViewById(R.id.item_nvr_child_grid_rl);
                convertView.setTag(holder);
            } else {
                holder = (NvrGridItemHolder) convertView.getTag();
                AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
                if (lp == null) {
                    lp = new AbsListView.LayoutParams(-1, viewHeight);
                    convertView.setLayoutParams(lp);
                } else {
                    lp.height = viewHeight;
                    lp.width = -1;
                }
                convertView.setLayoutParams(lp);
            }
            if (position != 0) {
                holder.intervalIv.setBackgroundColor(getResources().getColor(R.color.gray_light));
                holder.intervalIv.setVisibility(View.VISIBLE);
            } else {
                holder.intervalIv.setVisibility(View.GONE);
            }
            if (parent.getChildCount() == position && parent.getHeight() > 0) {
                holder.itemRl.setBackgroundResource(R.drawable.nvr_unselect_background);
                holder.addDisplayRl.setVisibility(View.GONE);
                holder.normalDisplayRl.setVisibility(View.VISIBLE);
                if (showNvrSum * page + position < mMainDevice.getNvrList().size()) {
                    final DeviceInfo deviceInfo = mMainDevice.getNvrList().get(showNvrSum * page + position);
                    deviceInfo.isNvrHost = true;
                    LogHelper.d("  mDevice.getiChannel():" + mDevice.getiChannel() + " nvrDev.getiChannel():" + deviceInfo.getiChannel() + "   position=" + position);
                    if (deviceInfo.online) {
                        holder.connectionStatusIv.setImageResource(R.drawable.home_icon_online01);
                        if ((mDevice.getiChannel() == deviceInfo.getiChannel())) {
                            holder.nameTv.setTextColor(getResources().getColor(R.color.blue_light));
                            holder.conStateIv.setImageResource(0);
                            mNVRName = deviceInfo.nickName;
                            title.setText(deviceInfo.nickName);
                            holder.itemRl.setBackgroundResource(R.drawable.nvr_select_background);
                        } else {
                            holder.nameTv.setTextColor(getResources().getColor(R.color.white));
                            holder.itemRl.setBackgroundResource(R.drawable.nvr_unselect_background);
                            holder.conStateIv.setImageResource(0);
                        }
                    } else {
                        if (deviceInfo.getiState() == 2) {
                            holder.conStateIv.setImageResource(R.drawable.home_icon_password);
                            holder.photoIv.setImageResource(R.drawable.home_pics_defualt);
                            holder.connectionStatusIv.setImageResource(R.drawable.home_icon_offline);
                        } else {
                            holder.conStateIv.setImageResource(R.drawable.home_icon_off_line);
                            holder.photoIv.setImageResource(R.drawable.home_pics_defualt);
                            holder.connectionStatusIv.setImageResource(R.drawable.home_icon_offline);
                        }
                    }
                    if (FileUtils.getlastsnapURI(deviceInfo) != null) {
                        holder.photoIv.setImageBitmap(deviceInfo.getSnapshot());
                    } else {
                        holder.photoIv.setImageResource(R.drawable.home_pics_defualt);
                    }
                    holder.photoIv.setTag(deviceInfo);

                    holder.nameTv.setText(getString(R.string.TongDao) + (deviceInfo.getiChannel() + 1) + "(" + deviceInfo.nickName + ")");
                    final NvrGridItemHolder nvrHolder = holder;
                    convertView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (deviceInfo.getiState() == 2) {
                                showChangeIPCPwdDialog(deviceInfo);
                            } else if (!deviceInfo.online) {
                                showToast(R.string.DangQianSheBeiBuZaiX);
                            } else if (deviceInfo.getiChannel() == mDevice.getiChannel()) {
                                showToast(R.string.TongDaoXiangTongWuXuQH);
                            } else {
                                CPPPPChannelManagement.getInstance().StopAllPPPPLivestream(mDevUID, mNvrChannel);
                                tempNvrDevice = deviceInfo;
                                isNeedDecoder = false;
                                // centre of the tapped thumbnail on screen
                                nvrHolder.photoIv.getLocationOnScreen(toXY);
                                toXY[0] = (int) (toXY[0] + ((float) nvrHolder.photoIv.getMeasuredWidth()) / 2);
                                toXY[1] = (int) (toXY[1] + ((float) nvrHolder.photoIv.getMeasuredHeight()) / 2);

                                mProgressBar.show();
                                lastsnap();
                                if (isChangeChannelPlay) {
                                    CPPPPChannelManagement.getInstance().StopAllPPPPLivestream(mDevUID, mNvrChannel);
                                    CPPPPChannelManagement.getInstance().StopPPPPLivestreamFromNvr(mDevUID, mNvrChannel);
                                    if (mNvrChannel != 0) {
                                        CPPPPChannelManagement.getInstance().exitSessionChannel(mDevUID, mNvrChannel);
                                    }
                                    if (tempNvrDevice.getiChannel() == 0) {
                                        CPPPPChannelManagement.getInstance().StartPPPPLivestreamFromNvr(mDevUID, streamType, tempNvrDevice.getiChannel());
                                    } else {
                                        CPPPPChannelManagement.getInstance().creatSessionChannel(mDevUID,
                                                tempNvrDevice.getiChannel(),
                                                tempNvrDevice.getiChannel());
                                    }
                                } else {
                                    CPPPPChannelManagement.getInstance().setConversionNvrChannel(deviceInfo.UID, mNvrChannel, deviceInfo.getiChannel(), 2, 0, 0);
                                    CPPPPChannelManagement.getInstance().StartPPPPLivestreamFromNvr(deviceInfo.UID, 2, mNvrChannel);
                                }
                            }
                        }
                    });

                }

            }
            return convertView;
        }

        class NvrGridItemHolder {
            RelativeLayout normalDisplayRl, addDisplayRl, itemRl;
            ImageView photoIv, conStateIv, intervalIv;
            AlwaysMarqueeTextView nameTv;
            ImageView connectionStatusIv;
        }
    }

    private class ViewListPagerAdapter extends PagerAdapter {
        List<View> views;
        private int pendingRefreshCount = 0;

        public ViewListPagerAdapter(List<View> views) {

            this.views = views;
        }

        @Override
        public int getCount() {

            return views.size();
        }

        // after notifyDataSetChanged, report every page as changed so the pager rebuilds them
        @Override
        public int getItemPosition(Object object) {
            if (pendingRefreshCount > 0) {
                pendingRefreshCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public void notifyDataSetChanged() {
            pendingRefreshCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }
    }
}
