/*
 * Binds sensor data records to rows showing the name decoded from UTF-8 bytes, plus delete, edit
 * and liandong buttons. Each button gets a touch listener holding the row's position; on finger-up
 * it fetches the record and passes it to the SensorListActivity's showDel, showEdit or
 * showLiandong. A filter string set from outside changes the row layout: with "Alarm", only the
 * liandong button stays shown, relabelled from a string resource.
 */
package kankan.wheel.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.sylato.SensorListActivity;
import com.wise.brasalix.R;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class SensorDataAdapter extends BaseAdapter {

	private List<AVIOCTRLDEFs.SMsgAVIoctrlSensorDataInfoStruct> items;
	private LayoutInflater inflater = null;
	private SensorListActivity activity;
	/**
	 * Must stay non-null, because getView calls equals on it; after setFilter(null) every bind
	 * would throw.
	 */
	private String filter = "";
	
	public SensorDataAdapter(Context context,SensorListActivity activity, List<AVIOCTRLDEFs.SMsgAVIoctrlSensorDataInfoStruct> items) {
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.activity = activity;
	}

	public String getFilter() {
		return filter;
	}

	/**
	 * Does not redraw anything; the new value applies to rows bound after this call.
	 */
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
			SensorDataViewHolder holder = null;
			if (convertView == null) {
				holder = new SensorDataViewHolder();
				convertView = inflater.inflate(R.layout.setting_sersonlist_item, null);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				holder.deleteButton = (Button) convertView.findViewById(R.id.btn_delet);
				holder.editButton = (Button) convertView.findViewById(R.id.btn_edit);	
				holder.liandongButton=(Button) convertView.findViewById(R.id.btn_liandong);
				convertView.setTag(holder);
			} else {
				holder = (SensorDataViewHolder) convertView.getTag();
			}
			final AVIOCTRLDEFs.SMsgAVIoctrlSensorDataInfoStruct sensor = items.get(position);
			// New listeners are created on every bind so each captures this row's current
			// position, replacing those from the view's earlier use.
			SensorDataDelTouchListener delanimationButtonListener = new SensorDataDelTouchListener(
					position);
			holder.deleteButton.setOnTouchListener(delanimationButtonListener);
			SensorDataEditTouchListener editanimationButtonListener = new SensorDataEditTouchListener(
					position);
			holder.editButton.setOnTouchListener(editanimationButtonListener);
			SensorDataLiandongTouchListener liandongAnimationButtonListener=new SensorDataLiandongTouchListener(
					position);
			holder.liandongButton.setOnTouchListener(liandongAnimationButtonListener);
			
            // Only "Alarm" changes visibility and label; any other value, including the default
            // empty string, leaves the buttons untouched.
            if(filter.equals("Alarm"))
            {
            	holder.deleteButton.setVisibility(View.GONE);
        		holder.liandongButton.setVisibility(View.VISIBLE);
        		holder.editButton.setVisibility(View.GONE);
        		holder.liandongButton.setText(activity.getText(R.string.TianJia));
            }
			try {
				// UTF-8 is always supported, so the catch is not reached in practice; a null name
				// array throws NullPointerException instead.
				holder.nameText.setText(new String(sensor.getName(),"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	
	public final class SensorDataViewHolder {
		TextView nameText;
		Button deleteButton;
		Button editButton;
		Button liandongButton;
	}

	private class SensorDataDelTouchListener implements View.OnTouchListener {
		private int position = 0;

		public SensorDataDelTouchListener(int pos) {
			position = pos;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				AVIOCTRLDEFs.SMsgAVIoctrlSensorDataInfoStruct info = items.get(position);
				activity.showDel(info);
				break;
			default:
				;
			}
			// Returning false lets the button's own touch handling continue, so its pressed state
			// and any click listener still run.
			return false;
		}
	}
	private class SensorDataLiandongTouchListener implements View.OnTouchListener {
		private int position = 0;

		public SensorDataLiandongTouchListener(int pos) {
			position = pos;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				AVIOCTRLDEFs.SMsgAVIoctrlSensorDataInfoStruct info = items.get(position);
				activity.showLiandong(info);			
				break;
			default:
				;
			}
			return false;
		}
	}
	private class SensorDataEditTouchListener implements View.OnTouchListener {
		private int position = 0;

		public SensorDataEditTouchListener(int pos) {
			position = pos;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				AVIOCTRLDEFs.SMsgAVIoctrlSensorDataInfoStruct info = items.get(position);
				activity.showEdit(info);
				break;
			default:
				;
			}
			return false;
		}
	}

}
