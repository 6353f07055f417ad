/*
 * Renders a list of XiMaLaYaCategory rows in one of two modes, chosen by isKeerPerLive. In the
 * default mode each row holds a nested album list that a tap expands or collapses. If that
 * category has no albums yet, the tap shows a progress bar and asks for albums either from the
 * device over the MusicLibraryActivity channel or through CommonRequest. In the other mode each
 * row shows a right arrow, and a tap opens AlbumPlaylistActivity for that category. Fetched albums
 * are not kept here; getView only shows what the category's mXiMaLaYaAlbumList holds when it runs.
 */
package com.sylato.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sylato.UbiaApplication;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.XiMaLaYaCategory;
import com.sylato.widget.MyProgressBar;
import com.sylato.widget.ScrollViewOfListView;
import com.wise.brasalix.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.velbevo.AlbumPlaylistActivity;
import com.velbevo.MusicLibraryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CategoryAdapter extends BaseAdapter {

    Context mContext;

    List<XiMaLaYaCategory> mCategoryList = new ArrayList<>();

    DeviceInfo mDevice;
    /**
     * Built without a Looper argument, so it posts to the looper of the thread that creates the
     * adapter; it is used only to dismiss the progress bar after a delay.
     */
    Handler mHandler = new Handler() ;
    public MyProgressBar mProgressBar;
    /**
     * Page size sent with each device album request, so each fetch asks for 5 albums.
     */
    private final int ACTEGORY_GETSIZE = 5;
    /**
     * False by default, which gives expandable album rows; true gives arrow rows that open
     * AlbumPlaylistActivity. The flag drives both binding and click handling.
     */
    private boolean misKeerPerLive;
    public XiMaLaYaCategory mCurXiMaLaYaCategory;

    public CategoryAdapter(Context context, DeviceInfo device) {
        this.mContext = context;
        this.mDevice = device;
    }

    public void isKeerPerLive(boolean iskeerperlive) {
        this.misKeerPerLive = iskeerperlive;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list don't
     * reach the rows until setData is called again.
     */
    public void setData(List<XiMaLaYaCategory> data) {
        mCategoryList.clear();
        mCategoryList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCategoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCategoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_category, null);
            holder.cateGoryName = (TextView) convertView.findViewById(R.id.category_name_tv);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.albums_listview = (ScrollViewOfListView) convertView.findViewById(R.id.albums_listview);
            holder.albums_ll = convertView.findViewById(R.id.albums_ll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final XiMaLaYaCategory mXiMaLaYaCategory = mCategoryList.get(position);
        // Casts mContext to MusicLibraryActivity to read the current track and play state, so this
        // mode works only inside that activity. A new AlbumsAdapter is built on every bind.
        if (!misKeerPerLive) {
            AlbumsAdapter adapter = new AlbumsAdapter(mContext, mDevice, ((MusicLibraryActivity)mContext).mCurPlayMusicInfo, ((MusicLibraryActivity)mContext).playState);
            holder.albums_listview.setAdapter(adapter);
            if (mXiMaLaYaCategory.mXiMaLaYaAlbumList!=null){
                adapter.setData(mXiMaLaYaCategory.mXiMaLaYaAlbumList);
            }
            // Visibility is set from isOpen on every bind, so a recycled row never keeps another
            // category's expanded state.
            if (mXiMaLaYaCategory.isOpen){
                holder.albums_listview.setVisibility(View.VISIBLE);
            }else{
                holder.albums_listview.setVisibility(View.GONE);
            }
        } else {
            holder.img.setImageResource(R.drawable.control_icon_edit_arrow_right);
        }
        holder.cateGoryName.setText(mXiMaLaYaCategory.getCategory_name());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!misKeerPerLive){
                    // Toggled before any fetch, so the category is already open when its albums
                    // arrive and the list is redrawn; a second tap collapses it.
                    mXiMaLaYaCategory.isOpen = !mXiMaLaYaCategory.isOpen;
                    if (mXiMaLaYaCategory.mXiMaLaYaAlbumList != null && mXiMaLaYaCategory.mXiMaLaYaAlbumList.size() != 0){
                        notifyDataSetChanged();
                    }else{
                        // A request starts only when no progress bar is showing. Taps during the 3
                        // second window still toggle isOpen but send no extra request.
                        if (mProgressBar == null || !mProgressBar.isShowing()) {
                            mProgressBar = new MyProgressBar(mContext);
                            mProgressBar.show() ;
                            // Dismisses the bar after 3000 ms whether or not the request has
                            // answered. The runnable reads mProgressBar when it fires, so it
                            // closes whichever bar the field holds at that moment.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressBar.dismiss() ;
                                }
                            },3000) ;
                            // The device path uses a random page number from 0 to 9 and page size
                            // 5; the other path asks CommonRequest for albums by category id.
                            if (!UbiaApplication.ISXMLYFROMNET) {
                                if (mDevice!=null){
                                    int pageno = new Random().nextInt(10);
                                    ((MusicLibraryActivity)mContext).mChannelManagement.getMusicAlbumList(mDevice.UID, mXiMaLaYaCategory.getCat_id(), "", 3, pageno, ACTEGORY_GETSIZE);
                                }
                            } else {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("category_id", mXiMaLaYaCategory.getCat_id() + "");
                                map.put("calc_dimension", 1 + "");
                                CommonRequest.getAlbumList(map, new IDataCallBack<AlbumList>() {

                                    @Override
                                    public void onSuccess(AlbumList albumList) {
                                        // The albums go to the activity's mXiMaLaYaHandler as
                                        // message 4446, so the activity handles them on that
                                        // handler's thread rather than in this callback.
                                        Message msg = ((MusicLibraryActivity)mContext).mXiMaLaYaHandler.obtainMessage(4446);
                                        msg.obj = albumList.getAlbums();
                                        ((MusicLibraryActivity)mContext).mXiMaLaYaHandler.sendMessage(msg);
                                    }

                                    @Override
                                    public void onError(int i, String s) {
                                        System.out.println("code = [" + i + "], message = [" + s + "]");
                                    }
                                });
                            }
                        }
                    }
                }else{
                    // In arrow mode the device, the tapped category and a tag name string go to
                    // AlbumPlaylistActivity as extras in a Bundle.
                    Intent intent = new Intent(mContext, AlbumPlaylistActivity.class);
                    Bundle bundle = new Bundle() ;
                    bundle.putSerializable("deviceInfo",mDevice);
                    bundle.putSerializable("XiMaLaYaCategory",mXiMaLaYaCategory);
                    bundle.putString("tagName",mContext.getString(R.string.YinLeKu));
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView cateGoryName;
        ImageView img;
        ListView albums_listview;
        LinearLayout albums_ll;
    }
}
