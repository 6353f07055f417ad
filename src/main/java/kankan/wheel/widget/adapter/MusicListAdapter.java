/*
 * Shows a device's music tracks as rows with song and singer names, a favourite heart, a download
 * marker and a delete icon. Taps on those icons become requests to the channel manager for the
 * stored uid. setMusicList copies the given tracks into the adapter's own list and redraws, and
 * getView rebinds each recycled row from its DeviceMusicInfo. On the Keeperplus variant, the row
 * of the track marked as currently playing gets an animated indicator and highlighted text
 * colours. The hosting activity's pause flag decides whether that animation runs or stops.
 */
package kankan.wheel.widget.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.sylato.bean.DeviceMusicInfo;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.widget.AlwaysMarqueeTextView;
import com.wise.brasalix.R;
import com.velbevo.MusicLibraryKeeperPlusActivity;

import java.util.ArrayList;
import java.util.List;

public class MusicListAdapter extends BaseAdapter {

    private List<DeviceMusicInfo> musicList = new ArrayList<DeviceMusicInfo>();
    private boolean editMode;
    private Context context;

    /**
     * Device identifier sent with every favourite, download and delete request.
     */
    private String uid;

    public MusicListAdapter(Context context, String uid) {
        this.context = context;
        this.uid = uid;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Copies into the adapter's own list, so later changes to the caller's list are not seen until
     * this is called again.
     */
    public void setMusicList(List<DeviceMusicInfo> musicList) {
        this.musicList.clear();
        this.musicList.addAll(musicList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return musicList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index rather than the track.
        return position;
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
            convertView = View.inflate(context, R.layout.music_list_item, null);
            holder.songNameText = (AlwaysMarqueeTextView) convertView.findViewById(R.id.song_name_tv);
            holder.singerNameText = (TextView) convertView.findViewById(R.id.singer_name_tv);
            holder.collectionImage = (ImageView) convertView.findViewById(R.id.collection_music_img);
            holder.downloadImage = (ImageView) convertView.findViewById(R.id.download_music_img);
            holder.deleteImage = (ImageView) convertView.findViewById(R.id.del_music_img);
            holder.playAnimImage = (ImageView) convertView.findViewById(R.id.keeperplus_music_play_anim);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DeviceMusicInfo musicInfo = musicList.get(position);

        // Edit mode hides the delete icon; with edit mode off, this method leaves the icon's
        // visibility as it was.
        if (editMode) {
            holder.deleteImage.setVisibility(View.GONE);
        }

        if (UIFuntionUtil.isKeeperplus()) {
            if (musicInfo.isCurPlaying) {
                holder.playAnimImage.setVisibility(View.VISIBLE);
                // The indicator image must hold an AnimationDrawable for this cast. The pause flag
                // is read only when the context is MusicLibraryKeeperPlusActivity; otherwise the
                // animation is left as it is.
                AnimationDrawable animationDrawable = (AnimationDrawable) holder.playAnimImage.getDrawable();
                if (context instanceof MusicLibraryKeeperPlusActivity) {
                    if (!((MusicLibraryKeeperPlusActivity) context).isStorageMusicPause)
                        animationDrawable.start();
                    else animationDrawable.stop();
                }

                holder.songNameText.setTextColor(context.getResources().getColor(R.color.skin_text_color));
                holder.singerNameText.setTextColor(context.getResources().getColor(R.color.skin_text_color));
            } else {
                holder.playAnimImage.setVisibility(View.GONE);

                holder.songNameText.setTextColor(context.getResources().getColor(R.color.color_shadow));
                holder.singerNameText.setTextColor(context.getResources().getColor(R.color.color_shadow));
            }
        }


        holder.songNameText.setText(musicInfo.getSongName());
        // A non-empty singer name is shown after " - ", so the two views read together as "Song -
        // Singer".
        if (!"".equals(musicInfo.getSingerName())) {
            holder.singerNameText.setText(" - " + musicInfo.getSingerName());
        }

        if (musicInfo.isCollection()) {
            holder.collectionImage.setImageResource(R.drawable.music_details_love_press);
        } else {
            holder.collectionImage.setImageResource(R.drawable.music_details_love);
        }

        // States 0 and 2 both show the download icon, and states 1 and 4 show the check icon. Any
        // other state, such as 3, keeps the icon from the row's previous bind.
        if (musicInfo.getDownloadedState() == 0) {
            holder.downloadImage.setImageResource(R.drawable.music_details_download);
        } else if (musicInfo.getDownloadedState() == 2) {
            holder.downloadImage.setImageResource(R.drawable.music_details_download);
        } else if (musicInfo.getDownloadedState() == 1 || musicInfo.getDownloadedState() == 4) {
            holder.downloadImage.setImageResource(R.drawable.add_tbn_edit_yes);
        }

        // The listener captures this row's musicInfo. It only sends the request and changes
        // neither isCollection nor the heart icon itself.
        holder.collectionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicInfo.isCollection()) {
                    // The delete call takes a list of track ids, so the single id is wrapped in a
                    // one-element list.
                    List<Integer> delList = new ArrayList<Integer>();
                    delList.add(musicInfo.getTrack_id());
                    CPPPPIPCChannelManagement.getInstance().delFavoriteTrack(uid, delList);
                } else {
                    CPPPPIPCChannelManagement.getInstance().addFavoriteTrack(uid, musicInfo.getTrack_id(), musicInfo.getSongName(), musicInfo.getDownloadedState());
                }
            }
        });

        holder.downloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // States 0 and 3 request a download of the track, state 2 only shows a toast, and
                // every other state does nothing.
                if (musicInfo.getDownloadedState() == 0 || musicInfo.getDownloadedState() == 3) {
                    CPPPPIPCChannelManagement.getInstance().downLoadXMLYMusic(uid, musicInfo.getTrack_id());
                } else if (musicInfo.getDownloadedState() == 2) {
                    ToastUtils.showShort(context, R.string.ZhengZaiXiaZai);
                }
            }
        });

        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the track from the device's history by its track id.
                CPPPPIPCChannelManagement.getInstance().delHistoryMusic(uid, musicInfo.getTrack_id());
            }
        });

        return convertView;
    }

    private class ViewHolder {
        AlwaysMarqueeTextView songNameText;
        TextView singerNameText;
        ImageView collectionImage;
        ImageView downloadImage, deleteImage, playAnimImage;
    }
}
