/*
 * Shows the users sharing a smart lock as swipeable rows whose status and actions depend on
 * bEnable and bLoginNums. A user with bEnable equal to 1 shows as online if bLoginNums is at least
 * 1 and offline otherwise, and gets the offline and delete actions. Any other bEnable value marks
 * a request and gets the delete and tv_qiyong actions. Taps on these actions close the swipe menu
 * and call delUser, disapproveUser or approveUser on the ControlUserInterface when one is set.
 */
package com.sylato.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylato.bean.SmartHomeUserInfo;
import com.wise.brasalix.R;
import com.yanzhenjie.recyclerview.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

public class SmartLockShareUserManagementAdapter extends RecyclerView.Adapter<SmartLockShareUserManagementAdapter.SwipeHolder> {
    private List<SmartHomeUserInfo> mUserList = new ArrayList<>();
    private Context mContext;
    /**
     * Public and also settable through setControlUserInterface; while it is null, action taps only
     * close the menu.
     */
    public ControlUserInterface mControlUserInterface;

    public SmartLockShareUserManagementAdapter(Context context) {
        mContext = context;
    }

    public void setControlUserInterface(ControlUserInterface controlUserInterface) {
        mControlUserInterface = controlUserInterface;
    }

    public void setData(List<SmartHomeUserInfo> userList){
        mUserList.clear();
        mUserList.addAll(userList);
        notifyDataSetChanged();
    }

    @Override
    public SwipeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_smart_lock_share_management, parent, false);
        return new SwipeHolder(view);
    }

    @Override
    public void onBindViewHolder(final SwipeHolder holder, final int position) {
        final SmartHomeUserInfo userInfo = mUserList.get(position);
        // The three branches cover every case. bEnable 1 splits on bLoginNums, so 1 with 3 logins
        // is online and 1 with 0 is offline; any other bEnable is a request.
        if (userInfo.getbEnable() == 1 && userInfo.getbLoginNums() >= 1) {
            holder.user_status_tv.setText(R.string.YongHuZaiXian);
            holder.user_img.setImageResource(R.drawable.setting_icon_user_manage02);
            holder.tv_offline.setVisibility(View.VISIBLE);
            holder.tv_delete.setVisibility(View.VISIBLE);
            // Each branch sets the visibility of all three actions so a recycled holder never
            // keeps the previous user's buttons.
            holder.tv_qiyong.setVisibility(View.GONE);
        } else if (userInfo.getbEnable() == 1 && userInfo.getbLoginNums() < 1) {
            holder.user_status_tv.setText(R.string.YongHuLiXian);
            holder.user_img.setImageResource(R.drawable.setting_icon_user_manage03);
            holder.tv_offline.setVisibility(View.VISIBLE);
            holder.tv_delete.setVisibility(View.VISIBLE);
            holder.tv_qiyong.setVisibility(View.GONE);
        } else if (userInfo.getbEnable() != 1) {
            holder.user_status_tv.setText(R.string.YongHuQingQiuJiaRu);
            holder.user_img.setImageResource(R.drawable.setting_icon_user_manage03);
            holder.tv_offline.setVisibility(View.GONE);
            holder.tv_delete.setVisibility(View.VISIBLE);
            holder.tv_qiyong.setVisibility(View.VISIBLE);
        }

        holder.user_name_tv.setText(userInfo.getcUserName());

        // Listeners capture the userInfo bound for this row and are replaced on every bind.
        holder.tv_offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.swipe_menu.isMenuOpen()) {
                    holder.swipe_menu.smoothCloseMenu();
                }
                // disapproveUser fires only for enabled users, the rows where this action is
                // visible.
                if (mControlUserInterface != null) {
                    if (userInfo.getbEnable() == 1) {  // 下线
                        mControlUserInterface.disapproveUser(userInfo);
                    }
                }

            }
        });
        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.swipe_menu.isMenuOpen()) {
                    holder.swipe_menu.smoothCloseMenu();
                }
                if (mControlUserInterface != null) {
                    mControlUserInterface.delUser(userInfo);
                }
            }
        });
        holder.tv_qiyong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.swipe_menu.isMenuOpen()) {
                    holder.swipe_menu.smoothCloseMenu();
                }
                // approveUser fires only for users that are not enabled, the rows where tv_qiyong
                // is visible.
                if (mControlUserInterface != null) {
                    if (!(userInfo.getbEnable() == 1)) { //启用
                        mControlUserInterface.approveUser(userInfo);
                    }
                }
            }
        });

        holder.swipe_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return mUserList.size();
    }


    /**
     * Looks up the row's views once; which actions are visible is decided on each bind, not here.
     */
    public static class SwipeHolder extends RecyclerView.ViewHolder {
        private SwipeMenuLayout swipe_menu;
        ImageView user_img;
        TextView user_name_tv, tv_delete, tv_offline, tv_qiyong, user_status_tv;
        RelativeLayout smartlock_user_rel;

        public SwipeHolder(View itemView) {
            super(itemView);
            smartlock_user_rel = itemView.findViewById(R.id.smartlock_user_rel);
            user_img = itemView.findViewById(R.id.user_img);
            swipe_menu = itemView.findViewById(R.id.swipe_menu);
            user_status_tv = itemView.findViewById(R.id.user_status_tv);
            user_name_tv = itemView.findViewById(R.id.user_name_tv);
            tv_offline = itemView.findViewById(R.id.tv_offline);
            tv_qiyong = itemView.findViewById(R.id.tv_qiyong);
            tv_delete = itemView.findViewById(R.id.tv_delete);
        }

    }

    public interface ControlUserInterface {
        void delUser(SmartHomeUserInfo remoteUserInfo);

        void approveUser(SmartHomeUserInfo remoteUserInfo);

        void disapproveUser(SmartHomeUserInfo remoteUserInfo);
    }
}
