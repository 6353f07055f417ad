/*
 * Shows the SSID of each SoftApInfo entry as one bold black text row, recycling rows through a
 * holder kept as the view tag; a null list passed in is replaced by an empty one.
 */
package kankan.wheel.widget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylato.bean.SoftApInfo;
import com.wise.brasalix.R;

import java.util.ArrayList;

public class SoftApListAdapter extends BaseAdapter {

	
	private LayoutInflater inflater;
	private ArrayList<SoftApInfo> apList;
	
	public SoftApListAdapter(Context context,ArrayList<SoftApInfo> apList) {
		inflater = LayoutInflater.from(context);
		if(apList != null){
			this.apList = apList;
		}else{
			this.apList = new  ArrayList<SoftApInfo>();
		}
		
	}


	@Override
	public int getCount() {
		return (apList != null) ? apList.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return getApInfo(arg0);
	}

	public SoftApInfo getApInfo(int pos){

		// On an empty list this returns null; otherwise get throws IndexOutOfBoundsException for a
		// position outside the list.
		return (apList != null && apList.size() > 0) ? apList
				.get(pos) : null;
	}
	
	final class SoftApViewHolder{
		
		public TextView ssidView;
		
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SoftApInfo apInfo = getApInfo(position);
		SoftApViewHolder viewHolder ;
		if (null == convertView) {
			viewHolder = new SoftApViewHolder();
			// Passing the parent with attachToRoot false applies the parent's layout parameters
			// without adding the view, which the list view does itself.
			convertView = inflater.inflate(R.layout.item_softap_list, parent, false);
			
			viewHolder.ssidView= (TextView)convertView.findViewById(R.id.event);	
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (SoftApViewHolder) convertView.getTag();
		}
		
		// apInfo must be non-null here, so getView only works for positions below getCount;
		// typeface and colour are set on every bind.
		viewHolder.ssidView.setText(apInfo.ssid);
		viewHolder.ssidView.setTypeface(null, Typeface.BOLD);
		viewHolder.ssidView.setTextColor(Color.BLACK);

		return convertView;
	}

	
	
}
