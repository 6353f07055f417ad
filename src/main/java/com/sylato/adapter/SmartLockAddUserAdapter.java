/*
 * Shows a sorted list of finger-lock entries as swipeable rows and forwards taps to a listener.
 * setData copies the given list, sorts it by FingerLockBean's natural order and then empties the
 * caller's list. Each row shows getName. A tap on the delete action closes an open swipe menu and
 * calls delteFingerLockUser, and a tap on the row calls onItemClick. The row layout is the one the
 * share-management list uses, so the holder hides its offline and tv_qiyong actions and shows the
 * name field.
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

import com.sylato.bean.FingerLockBean;
import com.wise.brasalix.R;
import com.yanzhenjie.recyclerview.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SmartLockAddUserAdapter extends RecyclerView.Adapter<SmartLockAddUserAdapter.SwipeHolder> {
    private List<FingerLockBean> mUserList = new ArrayList<>();
    /**
     * Static, so every instance shares it and it holds the context of the most recently
     * constructed adapter.
     */
    private static Context mContext;
    private FingerLockUserInterface mFingerLockUserInterface;

    public SmartLockAddUserAdapter(Context context) {
        mContext = context;
    }

    public void setFingerLockUserInterface(FingerLockUserInterface FingerLockUserInterface) {
        mFingerLockUserInterface = FingerLockUserInterface;
    }

    /**
     * The caller's list is cleared after copying, so it cannot be read back afterwards; an empty
     * list leaves the adapter empty.
     */
    public void setData(List<FingerLockBean> userList){
        mUserList.clear();
        mUserList.addAll(userList);
        Collections.sort(mUserList);
        notifyDataSetChanged();
        userList.clear();
    }


    @Override
    public SwipeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_smart_lock_share_management, parent, false);
        return new SwipeHolder(view);
    }

    @Override
    public void onBindViewHolder(final SwipeHolder holder, final int position) {
        FingerLockBean fingerLockBean = mUserList.get(position);
        holder.fingerlock_name_tv.setText(fingerLockBean.getName());
        // The listener looks up the entry by the position captured at bind time, so it acts on
        // whatever entry sits at that index when tapped.
        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.swipe_menu.isMenuOpen()) {
                    holder.swipe_menu.smoothCloseMenu();
                }
                // With no listener set, a tap only closes the menu.
                if (mFingerLockUserInterface != null) {
                    FingerLockBean fingerLockBean = mUserList.get(position);
                    mFingerLockUserInterface.delteFingerLockUser(fingerLockBean);
                }
            }
        });
        holder.swipe_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mFingerLockUserInterface != null){
                    FingerLockBean fingerLockBean = mUserList.get(position);
                    mFingerLockUserInterface.onItemClick(fingerLockBean);
                }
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


    public static class SwipeHolder extends RecyclerView.ViewHolder {
        private SwipeMenuLayout swipe_menu;
        ImageView user_img;
        TextView user_name_tv, tv_delete, tv_offline, tv_qiyong, user_status_tv,fingerlock_name_tv;
        RelativeLayout smartlock_user_rel;

        public SwipeHolder(View itemView) {
            super(itemView);
            smartlock_user_rel = itemView.findViewById(R.id.smartlock_user_rel);
            user_img = itemView.findViewById(R.id.user_img);
            swipe_menu = itemView.findViewById(R.id.swipe_menu);
            user_status_tv = itemView.findViewById(R.id.user_status_tv);
            user_name_tv = itemView.findViewById(R.id.user_name_tv);
            fingerlock_name_tv = itemView.findViewById(R.id.fingerlock_name_tv);
            tv_offline = itemView.findViewById(R.id.tv_offline);
            tv_qiyong = itemView.findViewById(R.id.tv_qiyong);
            tv_delete = itemView.findViewById(R.id.tv_delete);
            // Hidden in this list; only the delete action and the row tap are wired.
            tv_offline.setVisibility(View.GONE);
            tv_qiyong.setVisibility(View.GONE);
            fingerlock_name_tv.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Only delteFingerLockUser and onItemClick are called from this adapter.
     */
    public interface FingerLockUserInterface{
        void delteFingerLockUser(FingerLockBean user);
        void editFingerLockUser(FingerLockBean user);
        void registFingerLockUserID(FingerLockBean fingerLockBean);
        void onItemClick(FingerLockBean fingerLockBean);
    }

}
