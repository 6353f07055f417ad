/*
 * Shows photos in a two-tab TabHost, one tab tagged "by_time" with PhotoGridFragment and one
 * tagged "by_device" with PhotoDeviceFragment. onCreate reads the integer "key" from the
 * arguments, onCreateView inflates the layout and finds the TabHost, and onActivityCreated builds
 * the tabs through TabManager on the child fragment manager. The selected tab tag is saved in
 * onSaveInstanceState and restored after the tabs exist.
 */
package com.sylato.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.sylato.base.BaseContentFragment;
import com.sylato.base.TabManager;
import com.wise.brasalix.R;

public class PhotoManageFragment extends BaseContentFragment {

	private TabHost mTabHost;
	private TabManager mTabManager;
	private int trandata;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setTitle(R.string.CaiDan);
		// Requires arguments to have been set on this fragment, or getArguments() returns null and
		// this line throws.
		trandata = this.getArguments().getInt("key");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = View.inflate(getActivity(), R.layout.photos_main, null);
		mTabHost = (TabHost) v.findViewById(android.R.id.tabhost);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// setup() must run before any tab is added, because the TabHost was found by id inside a
		// plain layout.
		mTabHost.setup();
		mTabManager = new TabManager(getActivity(), getChildFragmentManager(),
				mTabHost, R.id.realtabcontent);

		// Both tabs are given this one Bundle, so each child receives the same "key" value.
		Bundle args = new Bundle();
		args.putInt("key", trandata);
		mTabManager.addTab(
				mTabHost.newTabSpec("by_time").setIndicator(
						prepareTabView(getActivity(), R.string.AnShiJian)),
				PhotoGridFragment.class, args);
		mTabManager.addTab(
				mTabHost.newTabSpec("by_device").setIndicator(
						prepareTabView(getActivity(), R.string.AnSheBei)),
				PhotoDeviceFragment.class, args);

		// Runs after both addTab calls so that the saved tag can match an existing tab.
		if (savedInstanceState != null) {
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}
	}

	private View prepareTabView(Context context, int textId) {
		View view = LayoutInflater.from(context).inflate(R.layout.nav_item,
				null);
		TextView tv = (TextView) view.findViewById(R.id.tvTitle);
		tv.setText(textId);
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tab", mTabHost.getCurrentTabTag());
	}

	/**
	 * Always returns true, so no key press is passed on; only back has an effect, toggling the
	 * sliding menu.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			super.toggleSlidingMenu();
		}
		return true;
	}
}
