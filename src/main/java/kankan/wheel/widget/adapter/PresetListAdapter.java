/*
 * Binds preset records to list rows with a name, a fixed status label, and delete, edit and
 * liandong buttons; the leading image is hidden on the first row only. Each button gets a touch
 * listener holding the row's position that, on finger-up, reads the preset again and passes it to
 * the activity's matching show method. The call is made only when the activity is one of the two
 * preset-list screens; any other BaseActivity gets none. The row body shares the liandong
 * listener, so touching anywhere on it also calls showLiandong.
 */
package kankan.wheel.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylato.PresetListActivity;
import com.sylato.PresetListInIpcActivity;
import com.sylato.base.BaseActivity;
import com.sylato.bean.PresetInfo;
import com.sylato.util.LogHelper;
import com.wise.brasalix.R;

import java.util.List;

public class PresetListAdapter extends BaseAdapter {
	private List<PresetInfo> items;
	private LayoutInflater inflater = null;
	private BaseActivity activity;
	
	public PresetListAdapter(Context context,BaseActivity activity, List<PresetInfo> items) {
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.activity = activity;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		// Returns the position as an Integer rather than the PresetInfo.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView,
			ViewGroup parent) {
		synchronized (this) {
			PresetViewHolder holder = null;
			if (convertView == null) {
				holder = new PresetViewHolder();
				convertView = inflater.inflate(R.layout.setting_alarmlist_item, null);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				holder.deleteButton = (Button) convertView.findViewById(R.id.btn_delet);
				holder.editButton = (Button) convertView.findViewById(R.id.btn_edit);	
				holder.liandongButton=(Button) convertView.findViewById(R.id.btn_liandong);
				holder.image=(ImageView) convertView.findViewById(R.id.img_iv);
				holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.list_item_ll);
				holder.enableText = (TextView) convertView.findViewById(R.id.alam_enable_tv);
				convertView.setTag(holder);
			} else {
				holder = (PresetViewHolder) convertView.getTag();
			}
			// Both branches are needed because a recycled view keeps the visibility it was given
			// for its last position.
			if (position == 0) {
				holder.image.setVisibility(View.GONE);
			} else {
				holder.image.setVisibility(View.VISIBLE);
			}
			final PresetInfo info = items.get(position);
			PresetDelTouchListener delanimationButtonListener = new PresetDelTouchListener(
					position);
			holder.deleteButton.setOnTouchListener(delanimationButtonListener);
			PresetEditTouchListener editanimationButtonListener = new PresetEditTouchListener(
					position);
			holder.editButton.setOnTouchListener(editanimationButtonListener);
			PresetLiandongTouchListener liandongButtonListener=new PresetLiandongTouchListener(
					position);
			holder.liandongButton.setOnTouchListener(liandongButtonListener);
			// Forces the liandong button visible on every bind, whatever the inflated layout
			// declares.
			holder.liandongButton.setVisibility(View.VISIBLE);
		    // That listener returns false, so after showLiandong the click handler below still
		    // runs, though it only writes a debug log line.
		    holder.itemLayout.setOnTouchListener(liandongButtonListener);
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					LogHelper.v("test", "313333222222222222233333333333");
				}
			});
			// Every row gets the same string resource; the label does not depend on the preset.
			holder.enableText.setText(activity.getText(R.string.YuZhiWeiDiaoYong));
			// Any exception while reading or setting the name is printed and swallowed, leaving
			// the text from the view's previous binding.
			try {
				holder.nameText.setText(info.getPresetName());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return convertView;
		}
	}

	
	public final class PresetViewHolder {
		TextView nameText;
		Button deleteButton;
		Button editButton;
		Button liandongButton;
		RelativeLayout itemLayout;
		ImageView image;
		TextView enableText;
	}

	private class PresetDelTouchListener implements View.OnTouchListener {
		private int position = 0;

		public PresetDelTouchListener(int pos) {
			position = pos;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				PresetInfo info = items.get(position);
				// Two separate type checks route the call; with an activity of neither type the
				// touch does nothing, and it still returns false so normal press handling goes on.
				if(activity instanceof PresetListActivity)
				{
					((PresetListActivity) activity).showDel(info);
				}
				if(activity instanceof PresetListInIpcActivity)
				{
					((PresetListInIpcActivity) activity).showDel(info);
				}
				break;
			default:
				;
			}
			return false;
		}
	}
	private class PresetLiandongTouchListener implements View.OnTouchListener {
		private int position = 0;

		public PresetLiandongTouchListener(int pos) {
			position = pos;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				LogHelper.v("test", "31333333333333333");
				PresetInfo info = items.get(position);
				if(activity instanceof PresetListActivity)
				{
					((PresetListActivity) activity).showLiandong(info);
				}
				if(activity instanceof PresetListInIpcActivity)
				{
					((PresetListInIpcActivity) activity).showLiandong(info);
				}
				break;
			default:
				;
			}
			return false;
		}
	}
	private class PresetEditTouchListener implements View.OnTouchListener {
		
		private int position = 0;
		
		public PresetEditTouchListener(int pos) {
			position = pos;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				PresetInfo info = items.get(position);
				if(activity instanceof PresetListActivity)
				{
					((PresetListActivity) activity).showEdit(info);
				}
				if(activity instanceof PresetListInIpcActivity)
				{
					((PresetListInIpcActivity) activity).showEdit(info);
				}
				break;
			default:
				;
			}
			return false;
		}
	}

}
