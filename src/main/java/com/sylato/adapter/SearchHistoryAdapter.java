/*
 * Shows search history strings as rows and reports taps to a SearchHistoryInterface. A tap on the
 * delete icon calls delHistory and a tap elsewhere on the row calls selectHistory, both with that
 * row's string. The adapter changes no data itself, so the host must call setData with the new
 * list for a deletion to show. Handlers look the string up by position at click time.
 */
package com.sylato.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {
	Context mContext;
	List<String> mHistoryList = new ArrayList<String>();
	SearchHistoryInterface mSearchHistoryListener;

	public SearchHistoryAdapter(Context context, SearchHistoryInterface l) {
		this.mContext = context;
		this.mSearchHistoryListener= l;
	}

	/**
	 * Replaces the list rather than appending to it; the argument must be non-null.
	 */
	public void setData(List<String> list) {
		mHistoryList.clear();
		mHistoryList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mHistoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return mHistoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View pView, ViewGroup arg2) {
		final ViewHolder holder;

		if (pView == null) {
			holder = new ViewHolder();
			pView = View.inflate(mContext, R.layout.item_history, null);
			holder.search_history_tv = (TextView) pView
					.findViewById(R.id.search_history_tv);
			holder.del_history_img = (ImageView) pView
					.findViewById(R.id.del_history_img);
			
			pView.setTag(holder);
		} else {
			holder = (ViewHolder) pView.getTag();
		}

		String string = mHistoryList.get(position);
		holder.search_history_tv.setText(string);
		
		// New listeners are set on every bind, replacing those left from the row's previous
		// position when the view is recycled.
		holder.del_history_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String temp = mHistoryList.get(position);
				// With a null listener, both the delete tap and the row tap do nothing.
				if (mSearchHistoryListener != null) {
					mSearchHistoryListener.delHistory(temp);
				}
				
			}
		});
		
		pView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String temp = mHistoryList.get(position);
				if (mSearchHistoryListener != null) {
					mSearchHistoryListener.selectHistory(temp);
				}
			}
		});
		
		return pView;
	}

	class ViewHolder {
		TextView search_history_tv;
		ImageView del_history_img;
	}

	/**
	 * Implemented by the host, which owns the history data and decides what deleting or selecting
	 * an entry does.
	 */
	public interface SearchHistoryInterface{
		void delHistory(String string);
		void selectHistory(String string);
	}
}
