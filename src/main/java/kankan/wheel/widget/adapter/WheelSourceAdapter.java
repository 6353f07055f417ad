/*
 * Wraps a WheelAdapter so the text-wheel adapter base can display it, forwarding the item count
 * and each index's text to the wrapped source.
 */
package kankan.wheel.widget.adapter;

import android.content.Context;

import kankan.wheel.widget.WheelAdapter;

public class WheelSourceAdapter extends AbstractWheelTextAdapter {
	private WheelAdapter source;
	
	public WheelSourceAdapter(Context context, WheelAdapter source) {
		super(context);
		this.source = source;
	}
	
	public WheelAdapter getSource() {
		return source;
	}

	@Override
	public int getItemsCount() {
		return source.getItemsCount();
	}

	@Override
	protected CharSequence getItemText(int index) {
		return source.getItem(index);
	}

}
