/*
 * Binds a caller-owned list of alarm-zone records to list rows that show the zone name and delete,
 * edit and link buttons. getView recycles rows through a holder stored as the view tag. On each
 * bind it attaches new touch listeners that remember the row position. When a button is released,
 * its listener reads the record at that position from the shared zones list and passes it to
 * AlarmAreaListActivity through showDel, showEdit or showLiandong.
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
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlAlarmZoneInfoStruct;
import com.sylato.AlarmAreaListActivity;
import com.wise.brasalix.R;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class AlarmZoneListAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	/**
	 * The caller's list is held here and read directly by getCount, getView and every listener, so
	 * changes to it must be followed by notifyDataSetChanged.
	 */
	private List<SMsgAVIoctrlAlarmZoneInfoStruct> zones;
	private AlarmAreaListActivity activity;
	
	public AlarmZoneListAdapter(Context context,AlarmAreaListActivity activity,
								List<SMsgAVIoctrlAlarmZoneInfoStruct> zones) {
		inflater = LayoutInflater.from(context);
		
		this.zones = zones;
		this.activity = activity;
	}

	@Override
	public int getCount() {	
		return zones.size();
	}

	@Override
	public Object getItem(int arg0) {	
		// Returns the position itself, not the zone record; code that needs the record must index
		// zones.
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
		AlarmZoneViewHolder holder = null;	
		// A null convertView means no recycled row exists, so the layout is inflated once and its
		// children are cached in a holder kept as the tag; recycled rows skip the findViewById
		// lookups.
		if (convertView == null) 
		{
			holder=new AlarmZoneViewHolder();  
	        convertView = inflater.inflate(R.layout.setting_sersonlist_item, null);
	        
	        holder.nameView = (TextView)convertView.findViewById(R.id.tv_name);
	        holder.deleteButton = (Button)convertView.findViewById(R.id.btn_delet);	
	        holder.editButton = (Button)convertView.findViewById(R.id.btn_edit);
	        holder.linkButton = (Button)convertView.findViewById(R.id.btn_liandong);	        
	        
	        convertView.setTag(holder);
	    }
	    else 
	    {
	    	holder = (AlarmZoneViewHolder) convertView.getTag();
	    }

		SMsgAVIoctrlAlarmZoneInfoStruct alarmInfo = zones.get(position);

		// New listeners are made on every bind because a recycled row may have shown another
		// position, and an old listener would act on the wrong zone.
		AlarmZoneDeleteTouchListener adtl=new AlarmZoneDeleteTouchListener(position);
		holder.deleteButton.setOnTouchListener(adtl);
		
		AlarmZoneEditTouchListener aetl = new AlarmZoneEditTouchListener(position);
		holder.editButton.setOnTouchListener(aetl);
		
		AlarmZoneLinkTouchListener azltl = new AlarmZoneLinkTouchListener(position);
		holder.linkButton.setOnTouchListener(azltl);
		holder.linkButton.setVisibility(View.VISIBLE);
		// An enable value of 0 labels the link button R.string.BuFang; any other value gives
		// R.string.CheFang.
		if(0 == alarmInfo.getZoneAlarmEnabe())
			holder.linkButton.setText(activity.getText(R.string.BuFang));
		else
			holder.linkButton.setText(activity.getText(R.string.CheFang));
		try
		{
	        // Decodes the whole name byte array as UTF-8; if decoding throws, the row keeps its
	        // previous text, which on a recycled row is another zone's name.
	        holder.nameView.setText(new String(alarmInfo.getName(),"UTF-8"));
		} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
		}			

		return convertView;
		}
	}

	private class AlarmZoneDeleteTouchListener implements OnTouchListener {
		private int position = 0;
		public AlarmZoneDeleteTouchListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false leaves the event unconsumed, so the button's own touch handling,
			// such as pressed state, still runs.
			boolean ret = false;
			switch (event.getAction()) 
			{
			case MotionEvent.ACTION_UP:
				{
					// The record is read when the finger lifts, not at bind time; a list shortened
					// since the last bind makes this throw IndexOutOfBoundsException.
					SMsgAVIoctrlAlarmZoneInfoStruct zone = zones.get(this.position);
					activity.showDel(zone);
				}
				break;
				
			default:
				break;
			}
			
			return ret;
		}
		
	}
	
	private class AlarmZoneEditTouchListener implements OnTouchListener {
		private int position = 0;
		public AlarmZoneEditTouchListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;
			switch (event.getAction()) 
			{
			case MotionEvent.ACTION_UP:
				{
					SMsgAVIoctrlAlarmZoneInfoStruct zone = zones.get(this.position);
					activity.showEdit(zone);
				}
				break;
				
			default:
				break;
			}
			
			return ret;
		}
		
	}

	private class AlarmZoneLinkTouchListener implements OnTouchListener {
		private int position = 0;
		public AlarmZoneLinkTouchListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;
			switch (event.getAction()) 
			{
			case MotionEvent.ACTION_UP:
				{
					SMsgAVIoctrlAlarmZoneInfoStruct zone = zones.get(this.position);
					activity.showLiandong(zone);
				}
				break;
				
			default:
				break;
			}
			
			return ret;
		}
		
	}

	public final class AlarmZoneViewHolder {
		Button deleteButton;
		Button editButton;
		Button linkButton;
		TextView nameView;
	}
}
