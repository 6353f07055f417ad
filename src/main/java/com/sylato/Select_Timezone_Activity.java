/*
 * Shows the time zone entries from a string array resource in a list, highlights the entry whose
 * index arrived in the launching intent, and lets the user pick another. Tapping a row's inner
 * layout parses an hour and a minute from fixed character positions in that entry and sends them,
 * with the device uid, the entry index and the channel, through SetTimeZoneParam before the screen
 * closes. The back control and the list's own item click only close the screen.
 */
package com.sylato;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.IOTC.CPPPPChannelManagement;
import com.sylato.base.BaseActivity;
import com.sylato.bean.UpdateType;
import com.sylato.util.LogHelper;
import com.wise.brasalix.R;

public class Select_Timezone_Activity extends BaseActivity implements View.OnClickListener{

	private ImageView back;
	private TextView title;
	private ListView timezonelistview;
	String dev_uid;
	int mTimezoneIndex;
	UpdateType mUpdateType;
	private String[] timeZoneList;
	/**
	 * Created before initView fills timeZoneList, so getCount reports zero until the array is
	 * loaded.
	 */
	ListAdapter mListAdapter = new ListAdapter();
	private int mNvrChannel;
	private int nvrConversionChannel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.ShiQu);
		setContentView(R.layout.activity_select_timezone_list);
		Bundle bundle = getIntent().getExtras();
		dev_uid =bundle.getString("dev_uid");
		mTimezoneIndex = bundle.getInt("TimezoneIndex");
		// Defaults to -1 when the extra is absent; the value is passed unchanged as the last
		// argument of SetTimeZoneParam.
		mNvrChannel = bundle.getInt("nvrChannel",-1);
		nvrConversionChannel = bundle.getInt("nvrConversionChannel",-1);
		LogHelper.v("test", "mTimezoneIndex ="+mTimezoneIndex);
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.ShiQu));
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		findViewById(R.id.left_ll).setOnClickListener(this);
		
		timezonelistview = (ListView) findViewById(R.id.timezonelistview);
		timezonelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Closes without sending anything; only the click handler set on each row's inner
				// layout sends a new zone.
				finish();
				
			}
		});
		
		timeZoneList = getResources().getStringArray(R.array.TimeZoneList);
		timezonelistview.setAdapter(mListAdapter);
		mListAdapter.notifyDataSetChanged();
		// Scrolls so the current entry sits about five rows below the top, except near the end of
		// the list. With 40 entries, index 20 is below 33 and selects row 15, while index 35
		// selects row 35.
		if(mTimezoneIndex <  timeZoneList.length - 7){
			timezonelistview.setSelection(mTimezoneIndex-5);
		}else{
			timezonelistview.setSelection(mTimezoneIndex);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ll:
			finish();
			break;

		default:
			break;
		}
	}
	
	class ListAdapter extends BaseAdapter {
		class timezoneViewHolder {
			TextView timezoneTime;
			TextView timezoneName;
			RelativeLayout time_zone_change_rl;
		}


		public int getCount() {
			return timeZoneList== null ? 0 : timeZoneList.length;
		}


		public Object getItem(int position) {
			return timeZoneList[position];
		}


		public long getItemId(int position) {
			return position;
		}


		public View getView(final int position, View convertView, ViewGroup parent) {
			timezoneViewHolder holder = null;
			// Rows are recycled, so the holder stored in the tag saves repeating findViewById for
			// reused views.
			if (convertView == null) {
				holder = new timezoneViewHolder();
				convertView = View.inflate(Select_Timezone_Activity.this, R.layout.item_time_zone, null);
				holder.timezoneName = (TextView) convertView.findViewById(R.id.timezoneName);
				holder.timezoneTime = (TextView) convertView.findViewById(R.id.timezoneTime);
				holder.time_zone_change_rl = (RelativeLayout) convertView.findViewById(R.id.time_zone_change_rl);				
				convertView.setTag(holder);
			} else {
				holder = (timezoneViewHolder) convertView.getTag();
			}
			String zone = timeZoneList[position];
			// Each entry must be at least 13 characters: the first 13 fill the time column and the
			// rest fill the name.
			holder.timezoneTime.setText(""+zone.subSequence(0, 13));
			holder.timezoneName.setText(""+zone.subSequence(13, zone.length()));
			
			holder.time_zone_change_rl.setTag(position);
			holder.time_zone_change_rl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Picking the zone already in use sends nothing but still closes the screen.
					if (position != mTimezoneIndex) {
						LogHelper.v("test", "mTimezoneIndex ="
								+ mTimezoneIndex + "   position =" + position);
						// Hour and minute digits are read from fixed positions in the entry text
						int Hour = Integer.parseInt("" + timeZoneList[position].subSequence(6, 8));
						int Min = Integer.parseInt("" + timeZoneList[position].subSequence(9, 11));
						
						// Entries before index 34 store |hour - 12| and later ones |hour + 12|.
						// For example, "05" at index 10 gives 7, and "03" at index 40 gives 15.
						if (position < 34) {
							Hour = Hour-12;
							Hour = Math.abs(Hour);
						} else {
							Hour = Hour + 12;
							Hour =Math.abs(Hour);
						}
						// Converts minutes to hundredths of an hour, cutting off any fraction: 30
						// becomes 50, 45 becomes 75, and 20 becomes 33.
						int Min1 = (int) (Min*100/60.0f);
						
						CPPPPChannelManagement.getInstance().SetTimeZoneParam(dev_uid, position,Hour,Min1,mNvrChannel);
						
						Log.i("deviceinfo", "Hour ="+Hour+"   min ="+Min1
								+"    this.mPostition = " + (position)
								+"   "+ timeZoneList[position]+"  time = "+ timeZoneList[position].subSequence(6, 8)+"  time = "+ timeZoneList[position].subSequence(9, 11));
						
					}
					finish();
				}
			});
			// Both branches set a color because a recycled view may still carry the highlight from
			// another position.
			if (mTimezoneIndex == position) {
				holder.timezoneName.setTextColor(getResources().getColor(R.color.blue_light));
				holder.timezoneTime.setTextColor(getResources().getColor(R.color.blue_light));
			}else{
				holder.timezoneName.setTextColor(getResources().getColor(R.color.grgray));
				holder.timezoneTime.setTextColor(getResources().getColor(R.color.grgray));
			}
			return convertView;
		}

	}

}
