/*
 * Binds a list of defence-area records to checkable rows, each showing the area's name decoded
 * from UTF-8 bytes and a check mark. A shared set records which areas are checked: tapping a row
 * toggles its area in that set and flips the mark at once, and getView restores the mark from the
 * set each time a row is rebound. The same tap also reaches the row's touch listener, which on
 * finger-up passes the area to the activity's showEdit.
 */
package kankan.wheel.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.sylato.base.BaseActivity;
import com.wise.brasalix.R;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DefenceAreaAdapter extends BaseAdapter {
	/**
	 * Caller-owned list read by position; touch listeners keep their bind-time position and call
	 * get() on finger-up, so a list shrunk in between can throw IndexOutOfBoundsException.
	 */
	private List<AVIOCTRLDEFs.sDefenceAreaInfoType> items;
	private LayoutInflater inflater = null;
	private BaseActivity activity;
	/**
	 * Checked areas; membership uses the element type's equals and hashCode, and it survives row
	 * recycling because every bind re-reads the mark from here.
	 */
	private Set<AVIOCTRLDEFs.sDefenceAreaInfoType> checkedItems = new HashSet<AVIOCTRLDEFs.sDefenceAreaInfoType>();
	
	
	public DefenceAreaAdapter(Context context,BaseActivity activity, List<AVIOCTRLDEFs.sDefenceAreaInfoType> items) {
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.activity = activity;
	}

	public int getCount() {
		return items.size();
	}

	/**
	 * Returns the position itself as an Integer, not the list element.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView,
			ViewGroup parent) {
		synchronized (this) {
			synchronized (this) {
				DefenceAreaViewHolder holder = null;
				// A row is inflated only when no recycled view is offered; the holder kept as the
				// tag spares later findViewById calls.
				if (convertView == null) {
					holder = new DefenceAreaViewHolder();
					convertView = inflater.inflate(R.layout.item_sensorlist_check, null);
					holder.nameText = (TextView) convertView.findViewById(R.id.tv_sensor_name);	
					holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_rl);
					holder.image = (ImageView) convertView.findViewById(R.id.check_state);
					convertView.setTag(holder);
				} else {
					holder = (DefenceAreaViewHolder) convertView.getTag();
				}
				final AVIOCTRLDEFs.sDefenceAreaInfoType area = items.get(position);
				// Each bind attaches a new listener, replacing the one from the view's previous
				// position, so a recycled row never edits the wrong area.
				DefenceAreaEditTouchListener editanimationButtonListener = new DefenceAreaEditTouchListener(
						position);
				holder.image.setVisibility(checkedItems.contains(area) ? View.VISIBLE : View.GONE);
				holder.itemLayout.setOnTouchListener(editanimationButtonListener);
				final DefenceAreaViewHolder viewHolder = holder;
				// toggles the check mark of the row
				holder.itemLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// remove() returns true only if the area was present, so one call both
						// tests and unchecks; otherwise the area is added.
						if (checkedItems.remove(area)){
							viewHolder.image.setVisibility(View.GONE);
						}else {
							checkedItems.add(area);
							viewHolder.image.setVisibility(View.VISIBLE);
						}

					}
				});

			
				try {
					// Every Java platform supports UTF-8, so the catch is not reached in practice;
					// a null name array would throw NullPointerException instead.
					holder.nameText.setText(new String(area.getName(),"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return convertView;
			}
		}
	}

	
	public final class DefenceAreaViewHolder {
		TextView nameText;
		RelativeLayout itemLayout;
		ImageView image;
	}

	private class DefenceAreaDelTouchListener implements View.OnTouchListener {
		private int position = 0;

		public DefenceAreaDelTouchListener(int pos) {
			position = pos;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				AVIOCTRLDEFs.sDefenceAreaInfoType area = items.get(position);
				activity.showDel(area);
				break;
			default:
				;
			}
			return false;
		}
	}
	private class DefenceAreaLiandongTouchListener implements View.OnTouchListener {
		private int position = 0;

		public DefenceAreaLiandongTouchListener(int pos) {
			position = pos;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				AVIOCTRLDEFs.sDefenceAreaInfoType area = items.get(position);
				activity.showLiandong(area);
				break;
			default:
				;
			}
			return false;
		}
	}
	private class DefenceAreaEditTouchListener implements View.OnTouchListener {
		private int position = 0;

		public DefenceAreaEditTouchListener(int pos) {
			position = pos;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				AVIOCTRLDEFs.sDefenceAreaInfoType area = items.get(position);
				activity.showEdit(area);
				break;
			default:
				;
			}
			// Returning false leaves the touch unconsumed, so the row's click listener still
			// toggles the check mark after showEdit runs.
			return false;
		}
	}

}
