/*
 * Shows the files of one group as rows with a title, time and thumbnail, sorted by FileInfo's own
 * ordering. Each row's title comes from MessageUtils, using the file's trigger type and user. The
 * download state then picks how the title and thumbnail are filled. When a file is not downloaded
 * and has no thumbnail, the row asks OssStorage to load one, if a storage object was set. Tapping
 * a row passes that row's FileInfo to the callback shared from the outer adapter.
 */
package com.sylato.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvivia.storage.OssStorage;
import com.sylato.UbiaApplication;
import com.sylato.bean.FileInfo;
import com.sylato.util.LogHelper;
import com.sylato.util.MessageUtils;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VelbevoDoorBellOssInfoMsgAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Private copy of the group's files, sorted in place by setData.
     */
    private List<FileInfo> mFileInfoList = new ArrayList<>();
    private VelbevoDoorBellOssInfoAdapter.OnitemClickInterface mOnitemClickInterface;
    private OssStorage ossService;

    public VelbevoDoorBellOssInfoMsgAdapter(Context context) {
        mContext = context;
    }

    public void setOnitemClickInterface(VelbevoDoorBellOssInfoAdapter.OnitemClickInterface onitemClickInterface) {
        mOnitemClickInterface = onitemClickInterface;
    }

    public void setData(List<FileInfo> fileInfos) {
        mFileInfoList.clear();
        mFileInfoList.addAll(fileInfos);
        // FileInfo must be Comparable; its compareTo defines the row order.
        Collections.sort(mFileInfoList);
        notifyDataSetChanged();
        LogHelper.d(" VelbevoDoorBellOssInfoMsgAdapter ");
    }

    @Override
    public int getCount() {
        return mFileInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFileInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_doorbell_oss_info_msg, null);
            holder.msg_name_tv = (TextView) convertView.findViewById(R.id.msg_name_tv);
            holder.msg_time_tv = (TextView) convertView.findViewById(R.id.msg_time_tv);
            holder.thumbnail_img = (ImageView) convertView.findViewById(R.id.msg_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The click listener below captures this local, so each bind reports the file now in the
        // row, not the one a recycled view first held.
        FileInfo mFileInfo = mFileInfoList.get(position);
        int eventCode = mFileInfo.getFileTriggerType();
        String fileUser = mFileInfo.getFileUser();
        String eventName = MessageUtils.getMessageType(mContext, eventCode, fileUser);
        LogHelper.d(position + "   title:" + eventName + "  event:" + eventCode);
        holder.msg_time_tv.setText(mFileInfo.getTime());
        float length = 0.0f;
        // A present thumbnail with any state except 1 takes this branch, so state 1 always falls
        // to the last branch. A state other than 0 or 1 with no thumbnail matches no branch and
        // leaves the old title.
        if (mFileInfo.getThumbnailImg() != null && mFileInfo.getDownLoadState() != 1  ) {
            holder.thumbnail_img.setImageBitmap(mFileInfo.getThumbnailImg());
            // Converts bytes to MiB: 2,097,152 / 1024 / 1024 = 2.0.
            length = mFileInfo.getFileSize() / 1024.0f / 1024.0f;
            holder.msg_name_tv.setText(eventName);
        } else if (mFileInfo.getDownLoadState() == 0) {
            //未下载
            if (mFileInfo.getThumbnailImg() != null) {
                holder.thumbnail_img.setImageBitmap(mFileInfo.getThumbnailImg());
            } else {
                // With no OssStorage set, no thumbnail is requested and the placeholder stays.
                if(ossService!=null){
                    ossService.loadThumbnail(mFileInfo);
                }
                holder.thumbnail_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.home_bg01));
            }
            length = mFileInfo.getFileSize() / 1024.0f / 1024.0f;
            holder.msg_name_tv.setText(eventName);
        }else if(mFileInfo.getDownLoadState() == 1){
            //已经下载
            if (mFileInfo.getThumbnailImg() != null) {
                holder.thumbnail_img.setImageBitmap(mFileInfo.getThumbnailImg());
            } else {
                holder.thumbnail_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.timeline_searchresults_video_default));
            }
            // The path is upper-cased so the check ignores case. "clip.amr" contains ".AMR", so
            // the title becomes the leave-a-message string. A ".mp4" path keeps the event name.
            if(mFileInfo.getFileCloudPath().toUpperCase().contains(".AMR")){
                eventName = "" + UbiaApplication.getInstance().getString(R.string.leaveamessage);
            }else if(mFileInfo.getFileCloudPath().toUpperCase().contains(".MP4")){
                eventName = "" + eventName;
            }
            holder.msg_name_tv.setText(eventName);
        }
        // Runs for every state after the branches above. The image left on the row is the
        // thumbnail bitmap when there is one, otherwise the video placeholder.
        if (mFileInfo.getThumbnailImg() != null) {
            holder.thumbnail_img.setImageBitmap(mFileInfo.getThumbnailImg());
        } else {
            holder.thumbnail_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.timeline_searchresults_video_default));
        }
        // Files without more info hide the thumbnail view entirely (GONE, not just blank).
        if (mFileInfo.isHasMoreInfo()) {
            holder.thumbnail_img.setVisibility(View.VISIBLE);
        } else {
            holder.thumbnail_img.setVisibility(View.GONE);
        }
        // A new listener is set on every bind. A null callback makes the tap a no-op.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnitemClickInterface != null) {
                    mOnitemClickInterface.onItemClick(mFileInfo);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView msg_name_tv, msg_time_tv;
        ImageView thumbnail_img;
    }

    /**
     * Must be set before rows bind for the missing-thumbnail load request to be made.
     */
    public void setOssService(OssStorage ossService) {
        this.ossService = ossService;
    }
}
