/*
 * Shows one row per date group, with the same today, yesterday, weekday and month-day labels as
 * the live photo list. Each row nests a GridView, and every bind gives it a new PhotoGridAdapter
 * over that group's images with this adapter's handler and device. Row positions index the sorted
 * key set of the groups map. The map comes from setGroups and is stored without copying.
 */
package kankan.wheel.widget.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylato.UbiaApplication;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.ImageInfo;
import com.sylato.util.TimeLineUtil;
import com.wise.brasalix.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeMap;

public class PhotoTimelineAdapter extends BaseAdapter{
	private TreeMap<String, ArrayList<ImageInfo>> groups=new TreeMap<String, ArrayList<ImageInfo>>();
	private Context context;
	/**
	 * Built once in the constructor as "yyyy-MM-dd" and never refreshed, so the today and
	 * yesterday labels depend on when the adapter was created.
	 */
	private String today;
	//天数，用于判断是否显示今天和昨天
	private int todayMonth;
	private int todayDay;
	private int todayYear;
	/**
	 * Weekdays are indexed with week-1, starting at Monday. The month tables are indexed by
	 * getMonth's value directly.
	 */
	private String[] chineseWeekdays=new String[]{"星期一","星期二","星期三","星期四","星期五","星期六","星期日"};
	private String[] englishWeekdays=new String[]{"Monday","Tuesday","Wednesday","Thursday","Friday","Saturday","Sunday"};
	private String[] chineseMonths=new String[]{"1月","2月","3月","4月","5月","6月","7月","8月","9月","10月","11月","12月"};
	private String[] englishMonths=new String[]{"Jan. ","Feb.","Mar.","Apr.","May.","Jun.","Jul.","Aug.","Sep.","Oct.","Nov.","Dec."};
	private Handler handler;
	private DeviceInfo device;
	
	@SuppressLint("SimpleDateFormat")
	public PhotoTimelineAdapter(Context context,Handler handler,DeviceInfo deviceInfo){
		this.context=context;
		this.handler=handler;
		this.device=deviceInfo;
		Date date = new Date();  
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		today=dateFormat.format(date);
		todayMonth=TimeLineUtil.getMonth(today);
		todayDay=TimeLineUtil.getDay(today);
		todayYear=Integer.parseInt(today.substring(0, 4));
	}
	
	/**
	 * Stores the caller's map itself, so changes the caller makes later appear on the next redraw.
	 * A null map is ignored and the current rows stay.
	 */
	public void setGroups(TreeMap<String, ArrayList<ImageInfo>> groups){
	    if(groups !=null){
	         this.groups.clear();
	         this.groups=groups;
	         notifyDataSetChanged();
	     }
	}
	
	@Override
	public int getCount() {
		return groups==null?0:groups.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Builds a new key list on each call to find the group at the given position.
		return groups==null?null:groups.get(new ArrayList<String>(groups.keySet()).get(arg0));
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder mViewHolder = null;
		if(convertView==null){
			mViewHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_dataimg_list, null, false);
			mViewHolder.layout=(LinearLayout)convertView.findViewById(R.id.ll_imgdata_layout);
			mViewHolder.yearView=(TextView)convertView.findViewById(R.id.tv_img_year);
			mViewHolder.weekdayView=(TextView)convertView.findViewById(R.id.tv_img_weekday);
			mViewHolder.gridView=(GridView)convertView.findViewById(R.id.grid_deviceimg_list);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder=(ViewHolder) convertView.getTag();
		}
		if(groups!=null){
			ArrayList<String> groupList=new ArrayList<String>();
			groupList.addAll(groups.keySet());
			// If the row layout has no grid view, the row is returned without any labels or data
			// bound.
			if(mViewHolder.gridView!=null){
				String cTime=groupList.get(position);
				int year=Integer.parseInt(cTime.substring(0, 4));
				int month=TimeLineUtil.getMonth(cTime);
				int day=TimeLineUtil.getDay(cTime);
				if(cTime.equals(today)){
					mViewHolder.weekdayView.setText(context.getString(R.string.JinTian));
				}else if(year==todayYear&&month==todayMonth&&todayDay-day==1){
					mViewHolder.weekdayView.setText(context.getString(R.string.ZuoTian));
				}else{
					int week=TimeLineUtil.getWeek(cTime);
					if(UbiaApplication.isChinaSetting()){
						mViewHolder.weekdayView.setText(chineseWeekdays[week-1]);
					}else{
						mViewHolder.weekdayView.setText(englishWeekdays[week-1]);
					}
				}
				if(UbiaApplication.isChinaSetting()){
					mViewHolder.yearView.setText(chineseMonths[month]+day+context.getString(R.string.Ri));
				}else{
					mViewHolder.yearView.setText(englishMonths[month]+day);
				}
				ArrayList<ImageInfo> sourceArrayList = groups.get(groupList.get(position));
				// An empty group hides both the header layout and the grid. The grid still gets an
				// adapter below.
				if(sourceArrayList.size()>0){
					 mViewHolder.layout.setVisibility(View.VISIBLE);
					 mViewHolder.gridView.setVisibility(View.VISIBLE);
				}else{
					mViewHolder.layout.setVisibility(View.GONE);
					mViewHolder.gridView.setVisibility(View.GONE); 
				}
				// A new grid adapter is made on every bind, and its constructor sorts this group's
				// list in place inside the shared map. Clicks inside the grid go to the same
				// handler this adapter was given.
				PhotoGridAdapter adapter = new PhotoGridAdapter(context,sourceArrayList,handler,device);
				mViewHolder.gridView.setAdapter(adapter);
			}
		}
		return convertView;
	}
	
	private class ViewHolder{
		LinearLayout layout;
		TextView yearView;
		TextView weekdayView;
		GridView gridView;
	}
	
}
