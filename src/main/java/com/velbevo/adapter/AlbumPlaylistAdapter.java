/*
 * Lists Album objects for a playlist screen, each row showing title, intro, play count and
 * middle-size cover. setData copies the given list and refreshes the view. getView binds each row
 * and routes two taps to the AlbumClickListener: the cover opens the album detail, and the text
 * area plays all of the album's voices.
 */
package com.velbevo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylato.util.ImageLoaderHelper;
import com.wise.brasalix.R;
import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.util.ArrayList;
import java.util.List;

public class AlbumPlaylistAdapter extends BaseAdapter {

    private Context mContext;
    private AlbumClickListener mAlbumClickListener;
    /**
     * The adapter's own copy; setData clears it and refills it from the caller's list.
     */
    private List<Album> mAlbumList=new ArrayList<>();
    public AlbumPlaylistAdapter(Context context){
        this.mContext=context;
    }

    public AlbumClickListener getmAlbumClickListener() {
        return mAlbumClickListener;
    }

    public void setmAlbumClickListener(AlbumClickListener mAlbumClickListener) {
        this.mAlbumClickListener = mAlbumClickListener;
    }

    public void setData(List<Album> albumList) {
        mAlbumList.clear();
        mAlbumList.addAll(albumList);
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return mAlbumList.size();
    }

    @Override
    public Object getItem(int position) {

        return mAlbumList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated and looked up once per new row, then reused through the holder stored
        // as the tag.
        if (null==convertView){
            holder=new ViewHolder();
            convertView=View.inflate(mContext, R.layout.item_album_playlist,null);
            holder.tagNameText=(TextView) convertView.findViewById(R.id.album_tagname_txt);
            holder.infoText=(TextView) convertView.findViewById(R.id.album_info_txt);
            holder.playCountText=(TextView) convertView.findViewById(R.id.album_playcount_txt);
            holder.coverImage=(ImageView) convertView.findViewById(R.id.album_Img);
            holder.contentLayout=(LinearLayout) convertView.findViewById(R.id.content_ll);

            convertView.setTag(holder);
        }else {
            holder=(ViewHolder) convertView.getTag();
        }

        final Album album=mAlbumList.get(position);
        holder.tagNameText.setText(album.getAlbumTitle());
        String info=album.getAlbumIntro();
        // An empty intro is shown as "..."; any other value, including null, reaches setText
        // unchanged.
        if(!"".equals(info)){
            info=album.getAlbumIntro();
        }else {
            info="...";
        }
        holder.infoText.setText(info);
        // Joins the localized label, a colon and the count, e.g. a count of 1200 shows as the
        // label followed by ":1200".
        holder.playCountText.setText(mContext.getString(R.string.BoFangCiShu)+":"+album.getPlayCount());
        ImageLoaderHelper.getInstance().displayImage(album.getCoverUrlMiddle(),holder.coverImage,mContext.getResources().getDrawable(R.drawable.home_bg_06));

        // Both listeners are rebuilt on every bind, so a recycled row acts on its current album;
        // with no listener set, taps do nothing.
        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mAlbumClickListener!=null){
                    mAlbumClickListener.goXmlaAlbumDetail(album);
                }
            }
        });

        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mAlbumClickListener!=null){
                    mAlbumClickListener.playAllVoices(album);
                }
            }
        });
        return convertView;
    }

    public interface  AlbumClickListener{
         void goXmlaAlbumDetail(Album album);
         void playAllVoices(Album album);

    }

    /**
     * Caches one row's views so rebinding a recycled row skips findViewById.
     */
    class ViewHolder{
        LinearLayout contentLayout;
        TextView tagNameText;
        TextView infoText;
        TextView playCountText;
        ImageView coverImage;
    }
}
