/*
 * Binds sensor records to selectable rows whose check icon mirrors each record's isSelect flag.
 * Each bind installs a SensorCheckTouchListener on the row. On release, it flips isSelect on the
 * record, updates the icon and reports the sensor and its new state to the editing activity's
 * showEdit. The activity is cast to EditAlarmAreaNvrActivity when nvrMode is true and to
 * EditAlarmAreaIpcActivity otherwise. The BaseActivity passed in must therefore match nvrMode, or
 * a ClassCastException is thrown. When checkable is false, neither binding nor touches change any
 * icon or flag.
 */
package kankan.wheel.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs.sSensorInfoType;
import com.sylato.EditAlarmAreaIpcActivity;
import com.sylato.EditAlarmAreaNvrActivity;
import com.sylato.base.BaseActivity;
import com.sylato.util.StringUtils;
import com.wise.brasalix.R;

import java.util.List;

public class SensorSelectAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<sSensorInfoType> sensors;
	private BaseActivity activity;
	private String filter = "";
	/**
	 * Set once in the constructor; when false the icon's visibility is left as is on bind, so a
	 * recycled row keeps the icon state it last had.
	 */
	private boolean checkable = true;
	private boolean alarmEditing = false;
	private boolean nvrMode = false;

	public SensorSelectAdapter(Context context,BaseActivity activity,
							   List<sSensorInfoType> sensors,
							   boolean checkable,boolean nvrMode2) {
		inflater = LayoutInflater.from(context);
		this.sensors = sensors;
		this.activity = activity;
		this.checkable = checkable;
		this.nvrMode = nvrMode2;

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
		SensorSelectViewHolder holder = null;
		if (convertView == null) 
		{
			holder=new SensorSelectViewHolder();  
	        convertView = inflater.inflate(R.layout.item_sensorlist_check, null);
	        holder.nameView = (TextView)convertView.findViewById(R.id.tv_sensor_name);
	        holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_rl);
	        holder.stateIcon = (ImageView) convertView.findViewById(R.id.check_state);
	        convertView.setTag(holder);
	    }
	    else 
	    {
	    	holder = (SensorSelectViewHolder) convertView.getTag();
	    }

		final sSensorInfoType sis = sensors.get(position);
		SensorCheckTouchListener sctl=new SensorCheckTouchListener(position,holder.stateIcon);
		// For either mode and either isAlarmAreaEdit result, the icon is shown exactly when
		// sis.isSelect is true; the activity cast still runs on every bind and must succeed.
		if(checkable){

			if(nvrMode){
				if(((EditAlarmAreaNvrActivity)activity).isAlarmAreaEdit()){
					if(sis.isSelect){
						holder.stateIcon.setVisibility(View.VISIBLE);
					}else{
						holder.stateIcon.setVisibility(View.GONE);
					}
				}else{
					if(sis.isSelect){
						holder.stateIcon.setVisibility(View.VISIBLE);
					}else{
						holder.stateIcon.setVisibility(View.GONE);
					}
				}
			}else{
				if( ((EditAlarmAreaIpcActivity)activity).isAlarmAreaEdit()){
					if(sis.isSelect){
						holder.stateIcon.setVisibility(View.VISIBLE);
					}else{
						holder.stateIcon.setVisibility(View.GONE);
					}
					
				}else{
					if(sis.isSelect){
						holder.stateIcon.setVisibility(View.VISIBLE);
					}else{
						holder.stateIcon.setVisibility(View.GONE);
					}
				}
			}

		}

		holder.itemLayout.setOnTouchListener(sctl);
		// An empty click listener makes the row clickable, so it claims ACTION_DOWN and the touch
		// listener, which returns false, still gets ACTION_UP.
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

	    holder.nameView.setText(StringUtils.getStringFromByte(sis.getName()));
	    
		return convertView;
	    }
	}

	private class SensorCheckTouchListener implements OnTouchListener {
		private int position = 0;
		ImageView checkIcon;
		/**
		 * Holds the state reported to showEdit; it is reassigned on every checkable release, so
		 * after the toggle it always equals sis.isSelect.
		 */
		boolean selected = false;
		public SensorCheckTouchListener(int position,ImageView checkIcon) {
			this.position = position;
			this.checkIcon = checkIcon;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;
			switch (event.getAction()) 
			{
			case MotionEvent.ACTION_UP:
				if(checkable)
				{
					sSensorInfoType sis = sensors.get(this.position);
					// Selection lives on the shared record, not the view, so it survives row
					// recycling and is what getView reads on the next bind.
					if(sis.isSelect)
					{							
						checkIcon.setVisibility(View.GONE);
						selected = false;
						sis.isSelect = false;
					}else{

						selected = true;
						checkIcon.setVisibility(View.VISIBLE);
						sis.isSelect = true;
					}
					if (nvrMode) {
						((EditAlarmAreaNvrActivity)activity).showEdit(sis,selected);
					} else {
						((EditAlarmAreaIpcActivity)activity).showEdit(sis,selected);

					}
				}
				break;
				
			default:
				break;
			}
			
			return ret;
		}
		
	}


	public final class SensorSelectViewHolder {
		RelativeLayout itemLayout;
		TextView nameView;
		ImageView stateIcon;
	}
}
