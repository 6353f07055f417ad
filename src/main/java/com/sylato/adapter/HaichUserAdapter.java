/*
 * Lists HaichUserBean entries by name, followed by one add-user row. Delete and QR-code taps on a
 * row are passed to a UserItemInterface when one is set. setData copies the caller's list. getView
 * chooses the layout and separators by comparing the position with the list size.
 */
package com.sylato.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylato.bean.HaichUserBean;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

public class HaichUserAdapter extends BaseAdapter {
    private Context mContext ;
    private List<HaichUserBean> mUserList = new ArrayList<HaichUserBean>() ;
    private UserItemInterface muserItemInterface ;
    public HaichUserAdapter(Context context){
        this.mContext = context ;
    }

    public void setUserItemInterface(UserItemInterface muserItemInterface){
        this.muserItemInterface = muserItemInterface ;
    }

    public void setData(List<HaichUserBean> list){
		mUserList.clear();
		mUserList.addAll(list);
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        // Adds one row for the add-user row, so an empty list still has a count of 1.
        return mUserList.size()+1;
    }

    @Override
    public Object getItem(int position) {
        // For the add row the position comes back as an Integer instead of a bean.
        return position==mUserList.size() ? position : mUserList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        if (convertView==null){
            holder = new ViewHolder() ;
            convertView = View.inflate(mContext, R.layout.item_user, null) ;
            holder.userTypeIcon = convertView.findViewById(R.id.user_icon) ;
            holder.separator_iv = convertView.findViewById(R.id.separator_iv) ;
            holder.separator_iv2 = convertView.findViewById(R.id.separator_iv2) ;
            holder.user_name_tv = convertView.findViewById(R.id.user_name_tv) ;
            holder.user_name_tv = convertView.findViewById(R.id.user_name_tv) ;
            holder.new_user_ll = convertView.findViewById(R.id.new_user_ll) ;
            holder.item_user_ll = convertView.findViewById(R.id.item_user_ll) ;
            holder.del_img = convertView.findViewById(R.id.del_img) ;
			holder.see_qrcode_img = convertView.findViewById(R.id.see_qrcode_img) ;
            // Set only when the view is inflated, so both buttons stay visible whenever the view
            // is reused.
            holder.del_img.setVisibility(View.VISIBLE);
			holder.see_qrcode_img.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        if (position<mUserList.size()){
            // Captured as final so each listener acts on the user bound here. Delete passes only
            // the user's id; the QR-code tap passes the whole bean.
            final HaichUserBean shui = mUserList.get(position) ;
            holder.user_name_tv.setText(shui.name);
            holder.del_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null!=muserItemInterface){
                        muserItemInterface.delHaichUser(shui.id);
                    }
                }
            });
            holder.see_qrcode_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null!=muserItemInterface){
                        muserItemInterface.seeQRCode(shui);
                    }
                }
            });
        }
        // The last real user gets separator_iv2 and every other user gets separator_iv. With 3
        // users, positions 0 and 1 show separator_iv, position 2 shows separator_iv2, and position
        // 3 is the add row.
        if((position+1)==mUserList.size()){
        	holder.separator_iv2.setVisibility(View.VISIBLE);
        	holder.separator_iv.setVisibility(View.GONE);
        }else{
        	holder.separator_iv.setVisibility(View.VISIBLE);
        	holder.separator_iv2.setVisibility(View.GONE);
        }
        // The add row hides both separators after the block above has run. This matters for an
        // empty list, where position 0 is the add row.
        if (position == mUserList.size()){//添加用户
            holder.new_user_ll.setVisibility(View.VISIBLE);
            holder.item_user_ll.setVisibility(View.GONE);
            holder.separator_iv2.setVisibility(View.GONE);
            holder.separator_iv.setVisibility(View.GONE);
        }else{
            holder.new_user_ll.setVisibility(View.GONE);
            holder.item_user_ll.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
    class ViewHolder{
        ImageView userTypeIcon,separator_iv,separator_iv2;
        TextView user_name_tv ;
        LinearLayout new_user_ll ;
        RelativeLayout item_user_ll ;
        ImageView del_img ;
		ImageView see_qrcode_img ;
    }

    /**
     * delHaichUser receives only the user's id, while seeQRCode receives the full bean.
     */
    public interface UserItemInterface{
		void delHaichUser(int id);
		void seeQRCode(HaichUserBean haichUserBean);
    }
}
