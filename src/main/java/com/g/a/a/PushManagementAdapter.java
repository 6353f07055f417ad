/*
 * Shows one row per NoteInfoData with its sensor name and a switch image that reflects
 * fgDisplayPush. setData replaces the rows, and tapping a switch hands the constructor's uid and
 * that row's data to the OnChangeListener. The adapter never changes the flag itself, so the
 * switch image only changes once new data is passed to setData.
 */
package com.g.a.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylato.bean.NoteInfoData;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送管理列表：每个传感器/侦测一行，右边开关表示是否推送（fgDisplayPush），点开关交给 OnChangeListener.changeOnePro
 */
public class PushManagementAdapter extends BaseAdapter {

	private Context mContext;
	private String mUid;
	/**
	 * The adapter's own copy of the rows, cleared and refilled by setData; null input leaves it
	 * empty.
	 */
	private List<NoteInfoData> mNoteInfoList = new ArrayList<NoteInfoData>();
	private OnChangeListener mChangeListener;

	public PushManagementAdapter(Context context, String uid) {
		this.mContext = context;
		this.mUid = uid;
	}

	public void setData(List<NoteInfoData> list) {
		mNoteInfoList.clear();
		if (list != null) {
			mNoteInfoList.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void setOnChangeListener(OnChangeListener listener) {
		this.mChangeListener = listener;
	}

	@Override
	public int getCount() {
		return mNoteInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mNoteInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows keep their name text and switch image in a ViewHolder tag, so findViewById
		// runs only once for each inflated row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_push_management, null);
			holder.push_name_tv = (TextView) convertView.findViewById(R.id.push_name_tv);
			holder.push_switch_img = (ImageView) convertView.findViewById(R.id.push_switch_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final NoteInfoData noteInfoData = mNoteInfoList.get(position);
		holder.push_name_tv.setText(noteInfoData.cSensorName);
		// Any positive value shows the switch as on; zero or a negative value shows it off.
		if (noteInfoData.fgDisplayPush > 0) {
			holder.push_switch_img.setImageResource(R.drawable.setting_switch_on);
		} else {
			holder.push_switch_img.setImageResource(R.drawable.setting_switch_off);
		}
		// The listener is rebound on every getView so a recycled row reports its current item. The
		// listener field is read at tap time, so one set after drawing still gets the taps.
		holder.push_switch_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mChangeListener != null) {
					mChangeListener.changeOnePro(mUid, noteInfoData);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView push_name_tv;
		ImageView push_switch_img;
	}

	public interface OnChangeListener {
		void changeOnePro(String uid, NoteInfoData noteInfoData);
	}
}
