/*
 * Binds record-time entries to rows with a name and an on/off switch icon chosen from each entry's
 * enable flag; the leading image is hidden on the first row. Clicking the switch flips that flag
 * in the shared list, then reports the entry, its position and the new value to one host screen.
 * That host is the list activity given to the constructor, or, if that is null, the in-IPC
 * activity from setIpcActivity.
 */
package kankan.wheel.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.IOTC.RecordTimeSettingItem;
import com.sylato.RecodeTimeListActivity;
import com.sylato.RecodeTimeListInIpcActivity;
import com.sylato.util.LogHelper;
import com.wise.brasalix.R;

import java.util.List;

public class RecordTimeAdapter extends BaseAdapter {

	private List<RecordTimeSettingItem> items;
	private RecodeTimeListActivity activity;
	private RecodeTimeListInIpcActivity ipcActivity;
	private LayoutInflater inflater = null;

	public RecordTimeAdapter(Context context, RecodeTimeListActivity activity,
			List<RecordTimeSettingItem> items) {
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.activity = activity;
	}
	
	/**
	 * Only takes effect when the constructor got a null list activity, since the click handler
	 * checks that field first.
	 */
	public void setIpcActivity(RecodeTimeListInIpcActivity activity)
	{
		this.ipcActivity = activity;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		synchronized (this) {
			RecordTimeViewHolder holder = null;
			if (convertView == null) {
				holder = new RecordTimeViewHolder();
				convertView = inflater.inflate(R.layout.timezone_item, null);
				holder.timeText = (TextView) convertView.findViewById(R.id.txtTimezonetime);
				holder.switchView = (ImageView) convertView.findViewById(R.id.txtTimezonetime_enable_iv);
				holder.changeLayout =(RelativeLayout) convertView.findViewById(R.id.recordsetting_enable_change_rl);
				holder.imageView = (ImageView) convertView.findViewById(R.id.img_iv);
				convertView.setTag(holder);
			} else {
				holder = (RecordTimeViewHolder) convertView.getTag();
			}
			if (position == 0) {
				holder.imageView.setVisibility(View.GONE);
			} else {
				holder.imageView.setVisibility(View.VISIBLE);
			}
			RecordTimeSettingItem item = items.get(position);
			RecordTimeSwitchClickListener switchaninmationButtonListener = new RecordTimeSwitchClickListener(position);
			holder.switchView.setOnClickListener(switchaninmationButtonListener);
			// The icon is set only here during binding, so a toggle appears on screen only after
			// this row is rebound, for example by notifyDataSetChanged.
			if(item.isIs_enable())
			{
				holder.switchView.setImageResource(R.drawable.setting_switch_on);
			}else
			{
				holder.switchView.setImageResource(R.drawable.setting_switch_off);
			}
			holder.timeText.setText(item.getName());

			return convertView;
		}
	}
	
	public final class RecordTimeViewHolder {
		TextView timeText;
		ImageView switchView;
		RelativeLayout changeLayout;
		ImageView imageView;
	}
	
	
	
	private class RecordTimeSwitchClickListener implements View.OnClickListener
	{
		private int position = 0;
		
		public RecordTimeSwitchClickListener(int pos) {			
			position = pos;
		}

		@Override
		public void onClick(View v) {
			RecordTimeSettingItem item = items.get(position);
			// Example: a flag of true becomes false and is written back to the same list element,
			// so the log prints false and the host receives false.
			boolean enable=!item.isIs_enable();
			items.get(position).setIs_enable(enable);
			LogHelper.v("deviceinfo", "position ="+position+"   sersonBean.enable = "+item.isIs_enable());
			// With both hosts null the flag still changes in the list, but no one is told.
			if(activity !=null)
			{
				activity.showChangeis_enable(item,position,enable);
			}
			else if(ipcActivity !=null)
			{
				ipcActivity.showChangeis_enable(item,position,enable);
			}
		}		
	}
	
}
