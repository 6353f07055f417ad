package com.sylato;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.sylato.fragment.PhotoGridFragment;

public class CameraPhotoListActivity extends FragmentActivity {

	private final static int CONTENT_VIEW_ID = 999;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frame = new FrameLayout(this);
		frame.setId(CONTENT_VIEW_ID);
		setContentView(frame);
		if (savedInstanceState == null) {
			Fragment fragment = new PhotoGridFragment();
			Bundle args = new Bundle();
			args.putInt("key", -1);
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(CONTENT_VIEW_ID, fragment).commit();
		}
	}
}
