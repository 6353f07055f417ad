/*
 * Lays out LiveFunction items as an icon with a name whose colour comes from each item. An item
 * with both duijiangFunction and isOpenDuiJiang set swaps its static icon for an animated one and
 * starts the animation. Every other item shows the static icon and hides the animated one. setData
 * replaces the backing list and triggers a redraw, and getView reuses recycled rows through the
 * holder in the view's tag.
 */
package com.sylato.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylato.bean.LiveFunction;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

public class LiveFunctionAdapter extends BaseAdapter {
	private Context mContext;
	private List<LiveFunction> mLiveFunctionList = new ArrayList<LiveFunction>();

	public LiveFunctionAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * Copies into the adapter's own list after clearing it, so each call replaces the previous
	 * contents. The argument must be non-null.
	 */
	public void setData(List<LiveFunction> list) {
		mLiveFunctionList.clear();
		mLiveFunctionList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mLiveFunctionList.size();
	}

	@Override
	public Object getItem(int position) {
		return mLiveFunctionList.get(position);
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
			pView = View.inflate(mContext, R.layout.item_live_function, null);
			holder.function_img = (ImageView) pView
					.findViewById(R.id.function_img);
			holder.function_name = (TextView) pView
					.findViewById(R.id.function_name);
			holder.anim_function_img = (ImageView) pView
					.findViewById(R.id.anim_function_img);

			pView.setTag(holder);
		} else {
			holder = (ViewHolder) pView.getTag();
		}

		LiveFunction liveFunction = mLiveFunctionList.get(position);
		holder.function_img.setImageResource(liveFunction.imageRes);
		holder.function_name.setText(liveFunction.functionName);
		// The value from getTextColor is passed to getColor as a colour resource id, not as a
		// colour value.
		holder.function_name.setTextColor(mContext.getResources().getColor(liveFunction.getTextColor()));
		// Both visibilities are set in each branch because a recycled row may arrive in either
		// state.
		if(liveFunction.duijiangFunction && liveFunction.isOpenDuiJiang){
			holder.anim_function_img.setVisibility(View.VISIBLE);
			holder.function_img.setVisibility(View.GONE);
			// The cast requires the animated view's drawable to be an AnimationDrawable; any other
			// drawable throws ClassCastException here.
			AnimationDrawable ad = (AnimationDrawable) holder.anim_function_img.getDrawable();
			ad.start();
		}else{
			holder.function_img.setVisibility(View.VISIBLE);
			holder.anim_function_img.setVisibility(View.GONE);
		}
		return pView;
	}

	class ViewHolder {
		ImageView function_img;
		TextView function_name;
		ImageView anim_function_img;
	}
	
}
