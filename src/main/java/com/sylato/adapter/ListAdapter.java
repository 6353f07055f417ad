/*
 * Shows a list of AlarmLogBean entries, one row per entry, with the entry's content as the title
 * in black and its creation time beneath it. setData replaces the whole backing list and refreshes
 * the view. getView inflates a row only when no recycled view is offered, and otherwise reuses the
 * holder stored in the view's tag.
 */
package com.sylato.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylato.bean.AlarmLogBean;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

public class ListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The adapter's own copy of the caller's entries. setData copies into it, so later changes to
	 * the caller's list do not show until setData is called again.
	 */
	private List<AlarmLogBean> dataList=new ArrayList<>();	
	public ListAdapter(Context context) {
		this.mContext = context;
		
	}
	
	/**
	 * Clears before adding, so repeated calls replace the contents rather than append to them. A
	 * null argument makes addAll throw a NullPointerException.
	 */
	public void setData(List<AlarmLogBean> dataList) {
		this.dataList.clear();
		this.dataList.addAll(dataList);
		
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return dataList==null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so after the next setData an id names whatever entry then sits at
		// that index.
		return position;
	}

	@Override
	public View getView(final int position, View pView, ViewGroup arg2) {
		final timezoneViewHolder holder;
		final AlarmLogBean bean ;
		
		if (pView == null) {
			holder = new timezoneViewHolder();
			pView = View.inflate(mContext, R.layout.item_login_log, null);
			
			holder.timezoneName = (TextView) pView.findViewById(R.id.timezoneName);
			holder.timezoneTime = (TextView) pView.findViewById(R.id.timezoneTime);
			holder.timezoneTime2 = (TextView) pView.findViewById(R.id.timezoneTime2);
			holder.time_zone_change_rl = (RelativeLayout) pView.findViewById(R.id.time_zone_change_rl);

			pView.setTag(holder);
		} else {
			holder = (timezoneViewHolder) pView.getTag();
		}
		
		bean = dataList.get(position);
		final String devnameStr = bean.getContent();
		final String devincStr = bean.getCreatetime();
		
		holder.timezoneName.setText(devnameStr);
		holder.timezoneName.setTextColor(mContext.getResources().getColor(R.color.black));
		holder.timezoneTime.setText(devincStr);
		// The second time view is hidden on every bind, so a recycled row never shows it.
		holder.timezoneTime2.setVisibility(View.GONE);
		
		return pView;
	}
	
	class timezoneViewHolder {
		TextView timezoneName;
		TextView timezoneTime;
		TextView timezoneTime2;
		RelativeLayout time_zone_change_rl ;
	}
}
