package com.sylato;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class CameraPhotoListActivity extends FragmentActivity {

	private final static int CONTENT_VIEW_ID = 999;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
