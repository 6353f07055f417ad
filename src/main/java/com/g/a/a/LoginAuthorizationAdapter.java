/*
 * Shows a list of login records, one row per record with its name, its login time and an on/off
 * switch image chosen from bEnable. The caller fills it with setData and registers an
 * OnChangeListener. Tapping a row's switch passes the constructor's uid and that row's LoginBean
 * to the listener, and the adapter never edits a bean itself, so the switch image only changes
 * after new data is passed in.
 */
package com.g.a.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylato.bean.LoginBean;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录授权管理列表：每个登录过设备的手机一行（名称、时间），右边开关为是否授权（bEnable），点开关交给 OnChangeListener.changeOnePro
 */
public class LoginAuthorizationAdapter extends BaseAdapter {

	private Context mContext;
	private String mUid;
	/**
	 * The adapter's own copy of the rows: setData clears and refills it, so later changes to the
	 * caller's list stay hidden until setData is called again.
	 */
	private List<LoginBean> mLoginList = new ArrayList<LoginBean>();
	private OnChangeListener mChangeListener;

	public LoginAuthorizationAdapter(Context context, String uid) {
		this.mContext = context;
		this.mUid = uid;
	}

	public void setData(List<LoginBean> list) {
		mLoginList.clear();
		// A null list leaves the adapter empty instead of failing.
		if (list != null) {
			mLoginList.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void setOnChangeListener(OnChangeListener listener) {
		this.mChangeListener = listener;
	}

	@Override
	public int getCount() {
		return mLoginList.size();
	}

	@Override
	public Object getItem(int position) {
		return mLoginList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable ids, so the position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: a view is inflated only when none is passed in, and its three child
		// views are kept in a ViewHolder tag so findViewById runs once per inflated row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_user_login_key, null);
			holder.login_name_tv = (TextView) convertView.findViewById(R.id.login_name_tv);
			holder.login_time_tv = (TextView) convertView.findViewById(R.id.login_time_tv);
			holder.login_switch_img = (ImageView) convertView.findViewById(R.id.login_switch_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final LoginBean loginBean = mLoginList.get(position);
		holder.login_name_tv.setText(loginBean.getLogName());
		holder.login_time_tv.setText(loginBean.getLogTimeString());
		// Only the value 1 shows the switch as on; 0 or any other value shows it off.
		if (loginBean.getbEnable() == 1) {
			holder.login_switch_img.setImageResource(R.drawable.setting_switch_on);
		} else {
			holder.login_switch_img.setImageResource(R.drawable.setting_switch_off);
		}
		// A new listener is set on every bind, so a recycled view always reports the bean at its
		// current position.
		holder.login_switch_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener field is read at tap time, so a listener registered after the rows
				// are drawn still gets the taps.
				if (mChangeListener != null) {
					mChangeListener.changeOnePro(mUid, loginBean);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView login_name_tv;
		TextView login_time_tv;
		ImageView login_switch_img;
	}

	/**
	 * The first argument receives the uid given to the adapter's constructor.
	 */
	public interface OnChangeListener {
		void changeOnePro(String mac, LoginBean loginBean);
	}
}
