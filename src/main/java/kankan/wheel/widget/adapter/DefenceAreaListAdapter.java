/*
 * Binds defence-area records to list rows with a name, an enable label, a state icon and delete,
 * edit and link buttons. Rows are recycled through a holder kept as the view tag. Each bind
 * installs touch listeners that remember the row position. On release, a listener reads the record
 * from the shared areas list and passes it to the BaseActivity's showDel, showEdit or
 * showLiandong. The whole row also carries the link listener, so releasing a touch anywhere on it
 * calls showLiandong.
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

import com.tutk.IOTC.AVIOCTRLDEFs.sDefenceAreaInfoType;
import com.sylato.base.BaseActivity;
import com.sylato.util.LogHelper;
import com.wise.brasalix.R;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class DefenceAreaListAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	/**
	 * The caller's list, read at touch time by position; it must not shrink without
	 * notifyDataSetChanged, or a listener's get throws IndexOutOfBoundsException.
	 */
	private List<sDefenceAreaInfoType> areas;
	private BaseActivity activity;

	public DefenceAreaListAdapter(Context context,BaseActivity activity,
								  List<sDefenceAreaInfoType> areas) {
		inflater = LayoutInflater.from(context);
		
		this.areas = areas;
		this.activity = activity;
	}

	@Override
	public int getCount() {	
		return areas.size();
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
		DefenceAreaViewHolder holder = null;
		// Without a recycled row the layout is inflated and its seven child views are cached in
		// the holder; recycled rows reuse the cached references from the tag.
		if (convertView == null) 
		{
			holder=new DefenceAreaViewHolder();  
	        convertView = inflater.inflate(R.layout.setting_alarmlist_item, null);
	        
	        holder.nameView = (TextView)convertView.findViewById(R.id.tv_name);
	        holder.deleteButton = (Button)convertView.findViewById(R.id.btn_delet);	
	        holder.editButton = (Button)convertView.findViewById(R.id.btn_edit);
	        holder.linkButton = (Button)convertView.findViewById(R.id.btn_liandong);
			holder.stateIcon = (ImageView)convertView.findViewById(R.id.img_iv);
			holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.list_item_ll);
			holder.enableView = (TextView)convertView.findViewById(R.id.alam_enable_tv);
			
	        convertView.setTag(holder);
	    }
	    else 
	    {
		holder = (DefenceAreaViewHolder) convertView.getTag();
	    }

		// Visibility is set in both branches because a recycled row may arrive with the icon state
		// of an earlier position; only row 0 hides it.
		if(position == 0){
			holder.stateIcon.setVisibility(View.GONE);
		}else{
			holder.stateIcon.setVisibility(View.VISIBLE);
		}
	    
		final sDefenceAreaInfoType sda = areas.get(position);
		// New listeners on every bind keep each recycled row tied to its current position rather
		// than the one it last showed.
		DefenceAreaDeleteTouchListener adtl=new DefenceAreaDeleteTouchListener(position);
		holder.deleteButton.setOnTouchListener(adtl);
		
		DefenceAreaEditTouchListener aetl = new DefenceAreaEditTouchListener(position);
		holder.editButton.setOnTouchListener(aetl);
		
		DefenceAreaLinkTouchListener azltl = new DefenceAreaLinkTouchListener(position);
		holder.linkButton.setOnTouchListener(azltl);
		holder.linkButton.setVisibility(View.VISIBLE);
		// The row layout shares the link button's listener, so releasing a touch anywhere on the
		// row opens the link action for this area.
		holder.itemLayout.setOnTouchListener(azltl);
		
		// Setting a click listener makes the layout clickable, so its own touch handling claims
		// ACTION_DOWN and the touch listener, which returns false, still receives ACTION_UP.
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogHelper.v("test", "313333222222222222233333333333");
			}
		});
		// The test here is for 1: an enable value of 1 shows R.string.BuFang and any other value
		// R.string.CheFang.
		if(1 == sda.getbDefenseEnable())
			holder.enableView.setText(activity.getText(R.string.BuFang));
		else
			holder.enableView.setText(activity.getText(R.string.CheFang));
		try
		{
	        // The whole name array is decoded as UTF-8; on an exception the row keeps the text it
	        // had, possibly another area's name.
	        holder.nameView.setText(new String(sda.getName(),"UTF-8"));
		} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
		}			

		return convertView;
	    }
	}

	private class DefenceAreaDeleteTouchListener implements OnTouchListener {
		private int position = 0;
		public DefenceAreaDeleteTouchListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false lets the view's own touch and click handling continue after this
			// listener runs.
			boolean ret = false;
			switch (event.getAction()) 
			{
			case MotionEvent.ACTION_UP:
		{
		// The record is fetched on release, so the entry at this position at that moment is used.
		sDefenceAreaInfoType sda = areas.get(this.position);
		
		activity.showDel(sda);
		}
		break;
				
			default:
				break;
			}
			
			return ret;
		}
		
	}
	
	private class DefenceAreaEditTouchListener implements OnTouchListener {
		private int position = 0;
		public DefenceAreaEditTouchListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;
			switch (event.getAction()) 
			{
			case MotionEvent.ACTION_UP:
		{
		sDefenceAreaInfoType sda = areas.get(this.position);
		activity.showEdit(sda);
		}
		break;
				
			default:
				break;
			}
			
			return ret;
		}
		
	}

	private class DefenceAreaLinkTouchListener implements OnTouchListener {
		private int position = 0;
		public DefenceAreaLinkTouchListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;
			switch (event.getAction()) 
			{
			case MotionEvent.ACTION_UP:
		{	LogHelper.v("test", "31333333333333333");
			sDefenceAreaInfoType sda = areas.get(this.position);
		activity.showLiandong(sda);
		}
		break;
				
			default:
				break;
			}
			
			return ret;
		}
		
	}

	public final class DefenceAreaViewHolder {
		ImageView stateIcon;
		Button deleteButton;
		Button editButton;
		Button linkButton;
		TextView nameView,enableView;
		RelativeLayout itemLayout;
	}
}
