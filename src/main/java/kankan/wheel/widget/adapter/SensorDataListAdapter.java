/*
 * Binds sensor data records to rows of the sersonlist layout that show each sensor's name. Rows
 * are recycled through a holder kept as the view tag. Each bind installs listeners that remember
 * the row position. On release, a listener reads the record from the shared sensors list and
 * passes it to SensorListActivity through showDel, showEdit or showLiandong. The delete icon and
 * link button are hidden on every bind, so the edit icon and the row layout, which shares the link
 * listener, carry the touch handling that can fire.
 */
package kankan.wheel.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlSensorDataInfoStruct;
import com.sylato.SensorListActivity;
import com.sylato.util.StringUtils;
import com.wise.brasalix.R;

import java.util.List;

public class SensorDataListAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	/**
	 * The caller's list, indexed by position when a touch is released; it must stay in step with
	 * what the list view shows.
	 */
	private List<SMsgAVIoctrlSensorDataInfoStruct> sensors;
	private SensorListActivity activity;
	
	public SensorDataListAdapter(Context context,
			SensorListActivity activity,
			List<SMsgAVIoctrlSensorDataInfoStruct> sensors) {
		inflater = LayoutInflater.from(context);
		
		this.sensors = sensors;
		this.activity = activity;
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
		SensorDataViewHolder holder = null;
		// With no recycled row the layout is inflated and its children cached in a holder; the
		// delete and edit controls are taken as ImageViews here.
		if (convertView == null) 
		{
			holder=new SensorDataViewHolder();  
	        convertView = inflater.inflate(R.layout.setting_sersonlist_item, null);
	        
	        holder.nameView = (TextView)convertView.findViewById(R.id.tv_name);
	        holder.deleteIcon = (ImageView)convertView.findViewById(R.id.btn_delet);	
	        holder.editIcon = (ImageView)convertView.findViewById(R.id.btn_edit);
	        holder.linkButton = (Button) convertView.findViewById(R.id.btn_liandong);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.list_item_ll);
	        convertView.setTag(holder);
	    }
	    else 
	    {
	    	holder = (SensorDataViewHolder) convertView.getTag();
	    }

		SMsgAVIoctrlSensorDataInfoStruct sifi = sensors.get(position);
		
		SensorDataDeleteTouchListener adtl=new SensorDataDeleteTouchListener(position);
		holder.deleteIcon.setOnTouchListener(adtl);
		// The listener stays attached but a GONE view receives no touch events, so it cannot fire
		// while hidden; the visibility is reset on every bind for recycled rows.
		holder.deleteIcon.setVisibility(View.GONE);
		
		SensorDataEditTouchListener aetl = new SensorDataEditTouchListener(position);
		holder.editIcon.setOnTouchListener(aetl);
		
		SensorDataLinkTouchListener azltl = new SensorDataLinkTouchListener(position);
		holder.linkButton.setOnTouchListener(azltl);
		holder.linkButton.setVisibility(View.GONE);

		// Releasing a touch on the row itself calls showLiandong for this sensor through the
		// shared link listener.
		holder.itemLayout.setOnTouchListener(azltl);
		
		// The name text comes from StringUtils.getStringFromByte applied to the record's name
		// bytes.
		holder.nameView.setText(StringUtils.getStringFromByte(sifi.getName()));	   
		
		return convertView;
	    }
	}

	private class SensorDataDeleteTouchListener implements OnTouchListener {
		private int position = 0;
		public SensorDataDeleteTouchListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// False leaves the event unconsumed, so normal touch handling of the view goes on.
			boolean ret = false;
			switch (event.getAction()) 
			{
			case MotionEvent.ACTION_UP:
		{
			// Looked up at release time; a list shortened since binding makes get throw.
			SMsgAVIoctrlSensorDataInfoStruct sifi = sensors.get(this.position);

			activity.showDel(sifi);
		}
		break;
				
			default:
				break;
			}
			
			return ret;
		}
		
	}
	
	private class SensorDataEditTouchListener implements OnTouchListener {
		private int position = 0;
		public SensorDataEditTouchListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;
			switch (event.getAction()) 
			{
			case MotionEvent.ACTION_UP:
		{
		SMsgAVIoctrlSensorDataInfoStruct sifi = sensors.get(this.position);

		activity.showEdit(sifi);
		}
		break;
				
			default:
				break;
			}
			
			return ret;
		}
		
	}

	private class SensorDataLinkTouchListener implements OnTouchListener {
		private int position = 0;
		public SensorDataLinkTouchListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;
			switch (event.getAction())
			{
			case MotionEvent.ACTION_UP:
				{
			SMsgAVIoctrlSensorDataInfoStruct sifi = sensors.get(this.position);
			activity.showLiandong(sifi);
				}
				break;
				
			default:
				break;
			}
			
			return ret;
		}
		
	}

	public final class SensorDataViewHolder {
		ImageView deleteIcon;
		ImageView editIcon;
		Button linkButton;
		TextView nameView;
		RelativeLayout itemLayout;
	}
}
