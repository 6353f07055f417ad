/*
 * Backs a list of music albums for one device in one of two modes, picked by whichever setData
 * overload ran last: tag names mapped to Album objects, or a list of CustomAlbum entries.
 * getCount, getItem and getView all branch on the same isNewMethod flag, so the mode and its list
 * are always set together before the view refreshes. Outside keeperplus mode, row taps send play
 * commands for the device UID through the channel-management singleton. The device's P2P version
 * and the album's fields choose which command is sent, while the more-info icon and some album
 * types hand off to the MusicClickListener.
 */
package com.velbevo.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Layout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.sylato.bean.CustomAlbum;
import com.sylato.bean.DeviceInfo;
import com.sylato.util.ImageLoaderHelper;
import com.sylato.util.LogHelper;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.widget.LoadingDialog;
import com.wise.brasalix.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AlbumAdapter extends BaseAdapter {

    private Context mContext;
    private MusicClickListener mMusicClickListener;

    /**
     * Tag-name mode: tagNameList fixes row order and titles, and musicTagsMap supplies the Album
     * for each title; a title with no map entry gets a row whose tap only shows an error toast.
     */
    private List<String> tagNameList=new ArrayList<>();
    private Map<String,Album> musicTagsMap=new HashMap<>();

    /**
     * True after setData(List<CustomAlbum>) and false after the tag-name overload; the list of the
     * inactive mode keeps its old contents and is simply ignored.
     */
    private boolean isNewMethod = false;
    private List<CustomAlbum> mCustomAlbumList = new ArrayList<>();

    /**
     * Both stay null unless passed to setDialog and setHander; a tap shows the dialog only when it
     * is set, and dismisses it after 1300 ms only when the handler is set as well.
     */
    private LoadingDialog dialog = null;
    private Handler hander;

    /**
     * Supplies the UID that every play command here targets, and the P2P version that picks which
     * command is sent.
     */
    private DeviceInfo mDevice;

    public AlbumAdapter(Context context ,DeviceInfo device){
        this.mContext=context;
        this.mDevice = device;
    }

    public void setClickListener(MusicClickListener listener){
        this.mMusicClickListener=listener;
    }

    /**
     * Copies the titles and map into the adapter's own containers, so later changes to the
     * caller's collections don't show until setData runs again.
     */
    public void setData(List<String> titleList, Map<String,Album> map) {
        tagNameList.clear();
        musicTagsMap.clear();
        tagNameList.addAll(titleList);
        musicTagsMap.putAll(map);

        isNewMethod = false;
        notifyDataSetChanged();
    }

    /**
     * Replaces the custom album list and switches to CustomAlbum mode before notifying the view.
     */
    public void setData(List<CustomAlbum> list) {
        mCustomAlbumList.clear();
        mCustomAlbumList.addAll(list);

        isNewMethod = true;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return isNewMethod? mCustomAlbumList.size():tagNameList.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns a CustomAlbum in the custom mode but a String title in tag-name mode, so a
        // caller must cast according to the current mode.
        return isNewMethod ? mCustomAlbumList.get(position): tagNameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null==convertView){
            holder=new ViewHolder();
            // Inflation and view lookups happen once per new row; the holder stored as the tag
            // lets recycled rows skip findViewById.
            convertView=View.inflate(mContext, R.layout.item_music_scratchable_latex,null);
            holder.nameText=(TextView) convertView.findViewById(R.id.album_name_tv);
            holder.bgImage=(ImageView) convertView.findViewById(R.id.album_bgImg);
            holder.bottomMenu = (RelativeLayout) convertView.findViewById(R.id.bottom_menu_rlayout);
            holder.moreInfoImage=(ImageView) convertView.findViewById(R.id.album_more_info_img);

            holder.keeperplusMusicLayout = (RelativeLayout) convertView.findViewById(R.id.keeperplus_music_rel);
            holder.oldLayout = (RelativeLayout) convertView.findViewById(R.id.old_rel);
            holder.keeperplusNameText = (TextView) convertView.findViewById(R.id.keeperplus_name);
            holder.musicLine = convertView.findViewById(R.id.music_line);
            // The keeperplus layout replaces the old one only when a row is inflated, so a
            // recycled row keeps the layout it was created with.
            if (UIFuntionUtil.isKeeperplus()) {
                holder.oldLayout.setVisibility(View.GONE);
                holder.keeperplusMusicLayout.setVisibility(View.VISIBLE);
            }

            convertView.setTag(holder);
        }else {
            holder=(ViewHolder) convertView.getTag();
        }

        if(isNewMethod){
            final CustomAlbum customAlbum = mCustomAlbumList.get(position);
            holder.nameText.setText(customAlbum.getAlbumTitle());
            holder.keeperplusNameText.setText(customAlbum.getAlbumTitle());
            holder.bgImage.setImageDrawable(mContext.getResources().getDrawable(customAlbum.getImageSource()));
            if (customAlbum.isSelected) {//选中状态
                holder.musicLine.setVisibility(View.VISIBLE);
                holder.keeperplusNameText.setTextColor(mContext.getResources().getColor(R.color.black));
                TextPaint textPaint = holder.keeperplusNameText.getPaint();
                // Measures the title in the view's own paint so the underline matches the text
                // width, e.g. a title measuring 180 px gives a 180 px line.
                int width = (int)Layout.getDesiredWidth(holder.keeperplusNameText.getText().toString(),0, holder.keeperplusNameText.getText().length(), textPaint);
                holder.musicLine.getLayoutParams().width = width;
            } else {//未选中状态
                holder.musicLine.setVisibility(View.GONE);
                holder.keeperplusNameText.setTextColor(mContext.getResources().getColor(R.color.keeperplus_music_tv));
            }


            // The same showMenu flag also gates the first play branch in the tap handler below.
            if (customAlbum.isShowMenu()){
                holder.bottomMenu.setVisibility(View.VISIBLE);
            }else {
                holder.bottomMenu.setVisibility(View.GONE);
            }
            // Opens the album page through the listener whatever the device version; with no
            // listener set the tap does nothing.
            holder.moreInfoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mMusicClickListener!=null){
                        mMusicClickListener.goXmlaAlbumPage(customAlbum);
                    }
                }
            });

                // Only non-keeperplus rows get a tap handler here; in keeperplus mode no row
                // listener is set by this branch.
                if (!UIFuntionUtil.isKeeperplus()) {
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (dialog != null) {
                                dialog.show();
                                if (hander != null)
                                    hander.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (dialog != null)
                                                dialog.dismiss();
                                        }
                                    }, 1300);
                            }

                            //处理点击播放事件
                            if (mDevice.getP2pVersion() < 12 && customAlbum.getBaiduType() == 0 && customAlbum.isShowMenu() && 6 != customAlbum.getImgType()) {
                                // Taken when the P2P version is below 12, baiduType is 0, the menu
                                // is shown and imgType isn't 6, e.g. version 10, baiduType 0,
                                // imgType 4 plays the album id directly; the long id is narrowed
                                // to int for the command.
                                CPPPPIPCChannelManagement.getInstance().playXMLYAlbum(mDevice.UID, (int) customAlbum.getId());
                            } else {
                                // A positive baiduType or any version above 17 sends that
                                // baiduType as is, e.g. version 18 with baiduType 0 sends 0. The
                                // imgType switch therefore only runs for versions up to 17 whose
                                // album failed the first test, e.g. version 15 with baiduType 0.
                                if (customAlbum.getBaiduType() > 0 || mDevice.getP2pVersion() > 17) {
                                    CPPPPIPCChannelManagement.getInstance().playBAIDUAlbum(mDevice.UID, customAlbum.getBaiduType());
                                } else {
                                    // Types 1, 2 and 3 send the fixed values 1, 22 and 21; types 4
                                    // and 5 play the album id; 6 fetches a list to pick from; 7 to
                                    // 9 open the more page; any other type does nothing.
                                    switch (customAlbum.getImgType()) {
                                        case 1:
                                            CPPPPIPCChannelManagement.getInstance().playBAIDUAlbum(mDevice.UID, 1);
                                            break;
                                        case 2:
                                            CPPPPIPCChannelManagement.getInstance().playBAIDUAlbum(mDevice.UID, 22);
                                            break;
                                        case 3:
                                            CPPPPIPCChannelManagement.getInstance().playBAIDUAlbum(mDevice.UID, 21);
                                            break;
                                        case 4:
                                        case 5:
                                            // Versions above 12 use the typed command with type 0,
                                            // while version 12 and below use the plain one; the
                                            // same rule recurs in the other play paths.
                                            if (mDevice.getP2pVersion() > 12)
                                                CPPPPIPCChannelManagement.getInstance().playXMLYAlbumWithDifType(mDevice.UID, (int) customAlbum.getId(), 0);
                                            else
                                                CPPPPIPCChannelManagement.getInstance().playXMLYAlbum(mDevice.UID, (int) customAlbum.getId());
                                            break;
                                        case 6://这里做特殊处理，请求接口
                                            // Asks for albums in category 6 with calc_dimension 1;
                                            // the result arrives in the callback after this tap
                                            // handler has returned.
                                            Map<String, String> map = new HashMap<String, String>();
                                            map.put("category_id", "6");
                                            map.put("calc_dimension", "1");
                                            CommonRequest.getAlbumList(map, new IDataCallBack() {

                                                @Override
                                                public void onSuccess(Object o) {

                                                    onAlbumList((AlbumList) o);

                                                }

                                                public void onAlbumList(AlbumList list) {
                                                    // A null or empty result plays nothing.
                                                    if (list != null && list.getAlbums() != null && list.getAlbums().size() > 0) {
                                                        //随机提取一条出来
                                                        int size = list.getAlbums().size();
                                                        Random rand = new Random();//生成随机数
                                                        // nextInt(size) returns 0 to size-1, so with 5
                                                        // albums the index is 0 to 4 and always valid for
                                                        // get.
                                                        int random = rand.nextInt(size);  //生成0-size的随机数. 如果传入int型参数a, 则返回的是0-a的随机数
                                                        //播放选中的专辑
                                                        long id = list.getAlbums().get(random).getId();
                                                        if (mDevice.getP2pVersion() > 12)
                                                            CPPPPIPCChannelManagement.getInstance().playXMLYAlbumWithDifType(mDevice.UID, (int) id, 0);
                                                        else
                                                            CPPPPIPCChannelManagement.getInstance().playXMLYAlbum(mDevice.UID, (int) id);
                                                    }

                                                }


                                                @Override
                                                public void onError(int code, String message) {
                                                    // A failed request is only printed; the user sees no
                                                    // message.
                                                    System.out.println("code = [" + code + "], message = [" + message + "]");
                                                }
                                            });
                                            break;
                                        case 7:
                                        case 8:
                                        case 9:
                                            if(mMusicClickListener!=null){
                                                // Types 7 to 9 pass the album's type tag to the
                                                // listener and send no play command.
                                                mMusicClickListener.goXmlaMorePage(customAlbum.getTypeTag());
                                            }
                                            break;
                                        default:
                                            break;
                                    }

                                }

                            }
                        }


                    });
                }

        }else {
            // Tag-name mode: the row's text is the title, and its Album comes from looking that
            // title up in the map.
            final String tagName=tagNameList.get(position);
            holder.nameText.setText(tagName);
            holder.keeperplusNameText.setText(tagName);
            final Album album=musicTagsMap.get(tagName);
            // In keeperplus mode this branch sets neither the cover nor a tap listener.
            if(!UIFuntionUtil.isKeeperplus()) {
                if (album != null) {


                    // Passes the large cover URL and a placeholder drawable to the image loader
                    // for this row's background image.
                    ImageLoaderHelper.getInstance().displayImage(album.getCoverUrlLarge(), holder.bgImage, mContext.getResources().getDrawable(R.drawable.home_bg_06));

                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Logs the album id, then plays it with the same version rule used in
                            // custom mode.
                            LogHelper.tipOutPut("AlbumAdapter", "play id = " + album.getId());
                            if (mDevice.getP2pVersion() > 12)
                                CPPPPIPCChannelManagement.getInstance().playXMLYAlbumWithDifType(mDevice.UID, (int) album.getId(), 0);
                            else
                                CPPPPIPCChannelManagement.getInstance().playXMLYAlbum(mDevice.UID, (int) album.getId());
                        }
                    });

                } else {
                    // A title missing from the map still gets a tap handler, which only shows the
                    // ShuJuYiChang toast.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ToastUtils.showShort(mContext, R.string.ShuJuYiChang);
                        }
                    });
                }
            }

        }


        return convertView;
    }

    public void setDialog(LoadingDialog dialog) {
        this.dialog = dialog;
    }

    public void setHander(Handler hander) {
        this.hander = hander;
    }

    /**
     * Implemented by the host screen: the album page comes from the more-info icon, and the more
     * page comes from image types 7 to 9.
     */
    public interface MusicClickListener{
         void goXmlaAlbumPage(CustomAlbum customAlbum);
         void goXmlaMorePage(int typeTag);

    }
    /**
     * Holds views of both layouts, since either may be the visible one for a given row.
     */
    class ViewHolder{
        TextView nameText;
        ImageView bgImage;
        ImageView moreInfoImage;
        RelativeLayout bottomMenu;
        RelativeLayout keeperplusMusicLayout;
        RelativeLayout oldLayout;
        TextView keeperplusNameText;
        View musicLine;
    }
}
