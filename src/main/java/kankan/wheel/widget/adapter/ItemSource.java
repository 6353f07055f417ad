/*
 * Supplies a wheel widget with an item count, per-index views that may reuse convertView, a filler
 * view for empty slots, and registration for data-change observers.
 */
package kankan.wheel.widget.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Source of items for a wheel widget
 */
public interface ItemSource {
	int getItemsCount();

	View getItem(int index, View convertView, ViewGroup parent);

	View getEmptyItem(View convertView, ViewGroup parent);

	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);
}
