/*
 * Binds sensor info records to rows with a name, delete and edit icons, a liandong button, and a
 * leading image hidden on the first row. Delete and edit use click listeners that capture the
 * bound record itself, while the liandong button's touch listener keeps only the position and
 * reads the list again on finger-up; all three hand the record to the host activity. An "Alarm"
 * filter hides delete and edit and relabels the liandong button from a string resource.
 */
package kankan.wheel.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.sylato.base.BaseActivity;
import com.sylato.util.StringUtils;
import com.wise.brasalix.R;

import java.util.List;

public class SensorInfoAdapter extends BaseAdapter {

	private List<AVIOCTRLDEFs.sSensorInfoType> items;
	private LayoutInflater inflater = null;
	private BaseActivity activity;
	/**
	 * Must stay non-null, since getView calls equals on it for every row.
	 */
	private String filter = "";
	
	public SensorInfoAdapter(Context context,BaseActivity activity, List<AVIOCTRLDEFs.sSensorInfoType> items) {
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.activity = activity;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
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

	public View getView(final int position, View convertView,
			ViewGroup parent) {
		synchronized (this) {
			SensorInfoViewHolder holder = null;
			if (convertView == null) {
				holder = new SensorInfoViewHolder();
				convertView = inflater.inflate(R.layout.setting_sersonlist_item, null);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				holder.deleteButton = (ImageView) convertView.findViewById(R.id.btn_delet);
				holder.editButton = (ImageView) convertView.findViewById(R.id.btn_edit);	
				holder.liandongButton=(Button) convertView.findViewById(R.id.btn_liandong);
				holder.image=(ImageView) convertView.findViewById(R.id.img_iv);
				convertView.setTag(holder);
			} else {
				holder = (SensorInfoViewHolder) convertView.getTag();
			}
			// Both branches are needed because recycled views keep the visibility from their
			// previous position.
			if (position == 0) {
				holder.image.setVisibility(View.GONE);
			} else {
				holder.image.setVisibility(View.VISIBLE);
			}
			final AVIOCTRLDEFs.sSensorInfoType sensor = items.get(position);
			// Capturing the record rather than the position keeps this handler on the record bound
			// here even if the list shifts before the tap; the next bind replaces it.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.showDel(sensor);
				}
			});
			holder.editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.showEdit(sensor);
				}
			});
			SensorInfoLiandongTouchListener liandongAnimationButtonListener=new SensorInfoLiandongTouchListener(
					position);
			holder.liandongButton.setOnTouchListener(liandongAnimationButtonListener);
			
            // Any value other than "Alarm", including the default empty string, leaves button
            // visibility and label untouched.
            if(filter.equals("Alarm"))
            {
            	holder.deleteButton.setVisibility(View.GONE);
        		holder.liandongButton.setVisibility(View.VISIBLE);
        		holder.editButton.setVisibility(View.GONE);
        		holder.liandongButton.setText(activity.getText(R.string.TianJia));
            }
			holder.nameText.setText(StringUtils.getStringFromByte(sensor.getName()));
			// Setting a listener makes the name view clickable, so taps on the name are taken
			// there and do nothing.
			holder.nameText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			return convertView;
		}
	}


	public final class SensorInfoViewHolder {
		TextView nameText;
		 ImageView deleteButton;
		 ImageView editButton;
		Button liandongButton;
		ImageView image;
	}

	
	private class SensorInfoLiandongTouchListener implements View.OnTouchListener {
		private int position = 0;

		public SensorInfoLiandongTouchListener(int pos) {
			position = pos;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// The position is resolved only now, so the list must still hold that index when
				// the finger lifts.
				AVIOCTRLDEFs.sSensorInfoType info = items.get(position);
				activity.showLiandong(info);			
				break;
			default:
				;
			}
			return false;
		}
	}
	
	
}
