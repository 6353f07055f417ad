/*
 * Shows one row per date group of images, each with a weekday or today/yesterday label, a
 * month-and-day label, the thumbnail of the group's last image and the group's image count. Groups
 * arrive through setGroups as a TreeMap whose keys are compared against today's "yyyy-MM-dd"
 * string and parsed for year, month and day. A row position is the index into the map's sorted key
 * set, which getItem and getView rebuild as a list on every call. Recorded videos get their
 * thumbnail from ThumbnailTask off the UI thread, and other images go through the shared
 * ImageLoader. A tag keyed by image_live_iv ties each pending thumbnail to the path the row showed
 * when the task started.
 */
package kankan.wheel.widget.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylato.UbiaApplication;
import com.sylato.bean.ImageInfo;
import com.sylato.fragment.PhotoGridFragment;
import com.sylato.util.LogHelper;
import com.sylato.util.TimeLineUtil;
import com.wise.brasalix.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeMap;

public class LivePhotoAdapter extends BaseAdapter{
	private TreeMap<String, ArrayList<ImageInfo>> groups=new TreeMap<String, ArrayList<ImageInfo>>();
	private Context context;
	protected ImageLoader imageLoader=ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Fixed when the adapter is built and never refreshed, so an adapter kept past midnight still
	 * treats the old day as today.
	 */
	private String today;
	//天数，用于判断是否显示今天和昨天
	private int todayMonth;
	private int todayDay;
	private int todayYear;
	
	/**
	 * Indexed with week-1, so a week value of 1 gives Monday and 7 gives Sunday.
	 */
	private String[] chineseWeekdays=new String[]{"星期一","星期二","星期三","星期四","星期五","星期六","星期日"};
	private String[] englishWeekdays=new String[]{"Monday","Tuesday","Wednesday","Thursday","Friday","Saturday","Sunday"};
	/**
	 * Indexed directly by the value TimeLineUtil.getMonth returns, with no -1 offset, unlike the
	 * weekday tables.
	 */
	private String[] chineseMonths=new String[]{"1月","2月","3月","4月","5月","6月","7月","8月","9月","10月","11月","12月"};
	private String[] englishMonths=new String[]{"Jan. ","Feb.","Mar.","Apr.","May.","Jun.","Jul.","Aug.","Sep.","Oct.","Nov.","Dec."};
	
	@SuppressLint("SimpleDateFormat")
	public LivePhotoAdapter(Context context){
		this.context=context;
		Date date = new Date();  
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		today=dateFormat.format(date);
		todayMonth=TimeLineUtil.getMonth(today);
		todayDay=TimeLineUtil.getDay(today);
		// The year is read from the first four characters of the "yyyy-MM-dd" string, and month
		// and day come from TimeLineUtil.
		todayYear=Integer.parseInt(today.substring(0, 4));
		
		// The same default drawable is used while loading, for an empty uri and on failure, and
		// loaded bitmaps are kept in memory.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.home_pics_defualt)
		.showImageForEmptyUri(R.drawable.home_pics_defualt)
		.showImageOnFail(R.drawable.home_pics_defualt)
		.cacheInMemory()
		.build();
	}
	

	
	/**
	 * A null map is ignored and the old rows stay. Otherwise the entries are copied into a new
	 * TreeMap, so later puts or removes on the caller's map do not change the rows, but the image
	 * lists are still shared.
	 */
	public void setGroups(TreeMap<String, ArrayList<ImageInfo>> groups){
		if(groups !=null){
			this.groups.clear();
			this.groups=new TreeMap<String, ArrayList<ImageInfo>>(groups);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return groups==null?0:groups.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Copies the key set into a list on each call to index it by position, so a position
		// outside 0..size-1 throws IndexOutOfBoundsException.
		return groups==null?null:groups.get(new ArrayList<String>(groups.keySet()).get(arg0));
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder mViewHolder = null;
		// Recycled rows reuse the holder stored in the tag; only new rows inflate the layout and
		// look up the views.
		if(convertView==null){
			mViewHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_dataimg_live, null, false);
			mViewHolder.imageView=(ImageView)convertView.findViewById(R.id.image_live_iv);
			mViewHolder.yearView=(TextView)convertView.findViewById(R.id.tv_img_year);
			mViewHolder.weekdayView=(TextView)convertView.findViewById(R.id.tv_img_weekday);
			mViewHolder.countView=(TextView)convertView.findViewById(R.id.photo_num_tv);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder=(ViewHolder) convertView.getTag();
		}
		if(groups!=null){
			ArrayList<String> groupList=new ArrayList<String>();
			groupList.addAll(groups.keySet());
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
			// For an empty group the image and count views are not touched, so a recycled row
			// keeps the previous group's picture and count.
			if(sourceArrayList.size()>0){
				ImageInfo imageInfo = sourceArrayList.get(sourceArrayList.size()-1);
				// The path tag must be set before setImageView, because the task records the tag
				// at that moment and later compares against it.
				mViewHolder.imageView.setTag(R.id.image_live_iv, imageInfo.path);
				if(imageInfo.isRecodeImage){
					// A new task starts on every bind, and earlier tasks for the same view are not
					// cancelled; the tag check in showBitmap discards their results.
					ThumbnailTask task=new ThumbnailTask();
					task.setImageView(mViewHolder.imageView);
					task.execute(new String[]{imageInfo.path});
					mViewHolder.countView.setText(""+sourceArrayList.size());
				}else{
					LogHelper.d("imageInfo.uri:"+imageInfo.uri);
					imageLoader.displayImage(imageInfo.uri, mViewHolder.imageView,options);
					mViewHolder.countView.setText(""+sourceArrayList.size());
				}
				
			}
		}
		return convertView;
	}
	
	/**
	 * 
	 * 加载视频第一帧
	 *
	 */
	public class ThumbnailTask extends AsyncTask<Object, Object, Object> {
		
		private ImageView imageView;
		private Object boundTag;
		
		public ThumbnailTask() {
			super();
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			return loadThumbnail((String[]) params);
		}
		
		@Override
		protected void onPostExecute(Object h) {
			showBitmap((Bitmap) h);
		}
		
		protected void showBitmap(Bitmap bitmap) {
			// The bitmap is applied only if the view still carries the path it had when the task
			// was set up. A recycled row now showing another group's path is left alone, but a
			// null bitmap with a matching tag is still set.
			if (imageView != null && boundTag != null && boundTag.equals(imageView.getTag(R.id.image_live_iv))) {
				System.out.println("设置图片");
				imageView.setImageBitmap(bitmap);
			}
		}
		
		public void setImageView(ImageView img) {	
			imageView = img;
			// The tag is captured at call time, so a later setTag on the view does not change what
			// this task expects.
			boundTag = img == null ? null : img.getTag(R.id.image_live_iv);
		}
		
		protected Bitmap loadThumbnail(String... paths) {
			// The requested thumbnail is 320 by 180 in MINI_KIND.
			return PhotoGridFragment.getVideoThumbnail(paths[0], 320, 180, MediaStore.Video.Thumbnails.MINI_KIND);//第二第三个参数设置缩略图大小
		}
	}
	
	/**
	 * 
	 * 用于保存视图一些控件的类
	 *
	 */
	private class ViewHolder{
		ImageView imageView;		
		TextView yearView;
		TextView weekdayView;
		TextView countView;//图片数量
	}
	
}
