/*
 * Backs one list that switches between three views of finger-lock data: the users, the stored
 * passwords of one user, or that user's registered fingerprint IDs. showType, set only by the
 * three-argument setData, decides which list getCount, getItem and getView read. In user mode the
 * row buttons are passed to a FingerLockUserInterface. In password and fingerprint modes a delete
 * tap goes straight to the CPPPPIPCChannelManagement singleton, using the uid and bean stored by
 * setData.
 */
package com.sylato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.sylato.bean.FingerLockBean;
import com.sylato.bean.FingerLockKey;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

public class FingerLockUserAdapter extends BaseAdapter{
    private Context mContext ;
    private List<FingerLockBean> mFingerLockUserList = new ArrayList<FingerLockBean>() ;
	/**
	 * Filled by the three-argument setData for the password and fingerprint modes. It holds the
	 * chosen entries in slot order.
	 */
	private List<FingerLockKey> showKeyOrIDlist = new ArrayList<FingerLockKey>() ;
    private FingerLockBean mFingerLockBean ;
    private FingerLockUserInterface mFingerLockUserInterface ;
    /**
     * 显示用户
     */
    public static final int SHOW_USER = 0;
    /**
     * 显示密码
     */
    public static final int SHOW_PASSWORD = 1;
    /**
     * 显示指纹ID
     */
    public static final int SHOW_FINGER = 2;
	/**
	 * Starts as SHOW_USER. The one-argument setData doesn't change it, so user rows appear only
	 * while it is SHOW_USER.
	 */
	private int showType = SHOW_USER;
    private String uid = "" ;
    public FingerLockUserAdapter(Context context){
        this.mContext = context ;
    }

    public void setFingerLockUserInterface(FingerLockUserInterface fingerLockUserInterface){
        this.mFingerLockUserInterface = fingerLockUserInterface ;
    }

    /**
     * After copying, the caller's list is cleared, so the list passed in is empty when this
     * returns.
     */
    public void setData(List<FingerLockBean> list){
		mFingerLockUserList.clear();
		mFingerLockUserList.addAll(list);
        notifyDataSetChanged();
		list.clear();
    }

	/**
	 * Stores the bean and uid that the delete handlers use later. Password mode keeps those of the
	 * first 3 key slots that are non-null with a non-empty cKey. Fingerprint mode keeps those of
	 * the first 5 ID slots that are non-null with wId above 0. With key slots [set, null, set],
	 * two rows are shown. Any other type leaves the list empty and shows users. The arrays need at
	 * least 3 and 5 slots.
	 */
	public void setData(FingerLockBean fingerLockBean , int type,String uid){
		showKeyOrIDlist.clear();
		this.showType = type ;
		this.mFingerLockBean = fingerLockBean ;
		this.uid = uid ;
		if(type==SHOW_PASSWORD){//显示密码
			for(int i=0;i<3;i++){
				if(null!=fingerLockBean.getmFingerLockKey() [i]&&!fingerLockBean.getmFingerLockKey()[i].cKey.isEmpty()){
					showKeyOrIDlist.add(fingerLockBean.getmFingerLockKey()[i]) ;
				}
			}
		}else if(type == SHOW_FINGER){//显示指纹
			for(int i=0;i<5;i++){
				if(null!=fingerLockBean.getmFingerLockID() [i]&&fingerLockBean.getmFingerLockID() [i].wId>0){
					showKeyOrIDlist.add(fingerLockBean.getmFingerLockID() [i]) ;
				}
			}
		}
        notifyDataSetChanged();
	}
    
    @Override
    public int getCount() {
		// Both non-user modes count the filtered list; only SHOW_USER counts the user list.
		return showType==SHOW_PASSWORD? showKeyOrIDlist.size():showType==SHOW_FINGER?showKeyOrIDlist.size(): mFingerLockUserList.size();
    }

    @Override
    public Object getItem(int position) {
    	return showType==SHOW_PASSWORD? showKeyOrIDlist.get(position):showType==SHOW_FINGER?showKeyOrIDlist.get(position): mFingerLockUserList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        if (convertView==null){
            holder = new ViewHolder() ;
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_finger_lock_user,null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name) ;
            holder.btn_delet = (ImageView) convertView.findViewById(R.id.btn_delet) ;
            holder.btn_edit = (ImageView) convertView.findViewById(R.id.btn_edit);
            holder.img_iv2 = convertView.findViewById(R.id.img_iv2) ;
			holder.registere_user_id_btn = convertView.findViewById(R.id.registere_user_id_btn);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
		if(showType==SHOW_PASSWORD){//密码
			FingerLockKey fingerLockKey = showKeyOrIDlist.get(position);
			holder.tv_name.setText(fingerLockKey .cKey);
			holder.btn_delet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the password in the shared bean by its stored slot index, then sends
					// the whole edited bean to the device. The shown list is not rebuilt here.
					mFingerLockBean.deletePassWordFingerLockBeanBytesMore4Finger(showKeyOrIDlist.get(position).index) ;
					CPPPPIPCChannelManagement.getInstance().editFingerLockUser(uid,mFingerLockBean) ;
				}
			});
		}else if(showType==SHOW_FINGER){//指纹
			// Rows are numbered by list position plus one, not by slot index. The third shown
			// fingerprint is labelled 3 even if its slot is different.
			if(showKeyOrIDlist.get(position).bTypeID==1){
				holder.tv_name.setText(mContext.getResources().getString(R.string.XieChiBaoJingZhiWen)+(position+1));
			}else{
				holder.tv_name.setText(mContext.getResources().getString(R.string.KaiSuoZhiWen)+(position+1));
			}

			holder.btn_delet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletes by the user's indicator and the entry's stored index rather than its
					// row position.
					CPPPPIPCChannelManagement.getInstance().delFingerwID(uid,mFingerLockBean.getuIndicator(),showKeyOrIDlist.get(position).index);
				}
			});
		}else{//用户
			FingerLockBean fingerLockBean = mFingerLockUserList.get(position) ;
			holder.tv_name.setText(fingerLockBean.getName());
			// The register button is hidden once the user's first fingerprint slot has a type
			// above 0. Slot 0 must be non-null.
			if(fingerLockBean.getmFingerLockID()[0].bTypeID>0){
				holder.registere_user_id_btn.setVisibility(View.GONE) ;
			}else{
				holder.registere_user_id_btn.setVisibility(View.VISIBLE) ;
			}
			// img_iv2 is hidden on the first row only.
			if(position==0){
				holder.img_iv2.setVisibility(View.GONE) ;
			}else{
				holder.img_iv2.setVisibility(View.VISIBLE);
			}
			// Each listener looks up the user by the captured position when clicked, so it acts on
			// whatever the list holds at that position at that time.
			holder.btn_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(null!=mFingerLockUserInterface ){
						FingerLockBean fingerLockBean = mFingerLockUserList.get(position) ;
						mFingerLockUserInterface.editFingerLockUser(fingerLockBean);
					}
				}
			});
			holder.btn_delet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(null!=mFingerLockUserInterface ){
						FingerLockBean fingerLockBean = mFingerLockUserList.get(position) ;
						mFingerLockUserInterface.delteFingerLockUser(fingerLockBean);
					}
				}
			});

			holder.registere_user_id_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(null!=mFingerLockUserInterface ){
						FingerLockBean fingerLockBean = mFingerLockUserList.get(position) ;
						mFingerLockUserInterface.registFingerLockUserID(fingerLockBean);
					}
				}
			});
		}
        return convertView;
    }
    class ViewHolder{
        TextView tv_name ;
		ImageView btn_delet;
        ImageView btn_edit;
		ImageView img_iv;
		ImageView img_iv2;
		TextView registere_user_id_btn;
    }

	public interface FingerLockUserInterface{
        void delteFingerLockUser(FingerLockBean fingerLockBean);
        void editFingerLockUser(FingerLockBean fingerLockBean);
        void registFingerLockUserID(FingerLockBean fingerLockBean);
    }
}
