/*
 * Binds sensor records to checkable rows that show each name and a check mark. The on/off state of
 * each mark is kept per position in checkedPositions. Rows are recycled through a holder kept as
 * the view tag, and each bind restores the mark from checkedPositions. The row layout gets both a
 * touch listener and a click listener. Because the touch listener returns false, a tap first
 * reaches SensorEditTouchListener, which passes the record to showEdit on release, and then the
 * click listener flips the mark and stores the new state.
 */
package kankan.wheel.widget.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs.sSensorInfoType;
import com.sylato.base.BaseActivity;
import com.wise.brasalix.R;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class SensorListAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<sSensorInfoType> sensors;
	private BaseActivity activity;
	private String filter = "";
	/**
	 * Check state keyed by list position, not by sensor: positions never set read as false, and
	 * entries do not move if the list is reordered or shortened.
	 */
	private SparseBooleanArray checkedPositions = new SparseBooleanArray();

	public SensorListAdapter(Context context,BaseActivity activity,
							 List<sSensorInfoType> sensors) {
		inflater = LayoutInflater.from(context);
		this.sensors = sensors;
		this.activity = activity;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
		
	}

	@Override
	public int getCount() {
		return sensors.size();
	}


	@Override
	public Object getItem(int arg0) {
		return arg0;
	}


	@Override
	public long getItemId(int arg0) {		
		return arg0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    synchronized(this)
	    {
		SensorListViewHolder holder = null;
		if (convertView == null)
		{
			holder=new SensorListViewHolder();
			convertView = inflater.inflate(R.layout.item_sensorlist_check, null);
	        holder.nameView = (TextView)convertView.findViewById(R.id.tv_sensor_name);
	        holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_rl);
	        holder.checkState = (ImageView) convertView.findViewById(R.id.check_state);
            convertView.setTag(holder);
        }
        else 
        {
        	holder = (SensorListViewHolder) convertView.getTag();
        }

		// The caller's list must hold at least position + 1 entries here and when the touch
		// listener later reads it.
		final sSensorInfoType sis = sensors.get(position);

		SensorEditTouchListener setl = new SensorEditTouchListener(position);
		holder.itemLayout.setOnTouchListener(setl);

		final SensorListViewHolder itemHolder = holder;
		final int checkPos = position;
		// Restoring from checkedPositions on every bind is needed because a recycled row keeps the
		// mark of the position it showed before.
		holder.checkState.setVisibility(checkedPositions.get(checkPos) ? View.VISIBLE : View.GONE);
		holder.itemLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle reads the icon's visibility as the current state; it agrees with
				// checkedPositions because both are set together here and at bind time.
				if(itemHolder.checkState.getVisibility() == View.VISIBLE){
					itemHolder.checkState.setVisibility(View.GONE);
					checkedPositions.put(checkPos, false);
				}else{
					itemHolder.checkState.setVisibility(View.VISIBLE);
					checkedPositions.put(checkPos, true);
				}
			}
		});
	    try
	    {
	        // Decodes the full name array as UTF-8; if that throws, the row keeps its previous
	        // text.
	        holder.nameView.setText(new String(sis.getName(),"UTF-8"));
	    }
	    catch (UnsupportedEncodingException e)
        {
	        e.printStackTrace();
        }
	    
		return convertView;
	    }
	}
	
	private class SensorPreviewTouchListener implements OnTouchListener {
		private int position = 0;

		public SensorPreviewTouchListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;
			switch (event.getAction()) 
			{
			case MotionEvent.ACTION_UP:
				{
					sSensorInfoType sifi = sensors.get(this.position);
				}
				break;
				
			default:
				break;
			}
			
			return ret;
		}
		
	}
	
	private class SensorEditTouchListener implements OnTouchListener {
		private int position = 0;

		public SensorEditTouchListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false lets the row's click handling run after showEdit, which is what
			// toggles the check mark.
			boolean ret = false;
			switch (event.getAction()) 
			{
			case MotionEvent.ACTION_UP:
				{
					sSensorInfoType sifi = sensors.get(this.position);

					activity.showEdit(sifi);
				}
				break;
				
			default:
				break;
			}
			
			return ret;
		}
		
	}

	private class SensorHoldTouchListener implements OnTouchListener {
		private int position = 0;

		public SensorHoldTouchListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;
			switch (event.getAction()) 
			{
			case MotionEvent.ACTION_UP:
				{
					sSensorInfoType sifi = sensors.get(this.position);
				}
				break;
				
			default:
				break;
			}
			
			return ret;
		}
		
	}


	public final class SensorListViewHolder {
		RelativeLayout itemLayout;
		ImageView checkState;
		TextView nameView;
	}
}
