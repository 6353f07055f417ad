/*
 * Handles a page of buttons. One opens CameraWifiSettingActivity, one lets the user pick a video
 * and logs its file path on return, and one posts an OAuth2 refresh-token request and logs the
 * reply. startActivityForResult ties the picker to onActivityResult through
 * PICK_VIDEO_REQUEST_CODE. The HTTP reply arrives in the AsyncHttpResponseHandler callbacks.
 */
package com.sylato.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sylato.CameraWifiSettingActivity;
import com.sylato.base.BaseContentFragment;
import com.sylato.http.HttpClient;
import com.sylato.util.LogHelper;
import com.wise.brasalix.R;

import org.apache.http.Header;

public class OtherFragment extends BaseContentFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = View.inflate(getActivity(), R.layout.other, null);
		rootView.findViewById(R.id.wifiButton).setOnClickListener(this);
		rootView.findViewById(R.id.youkuOAuthButton).setOnClickListener(this);
		rootView.findViewById(R.id.uploadToYouku).setOnClickListener(this);
		rootView.findViewById(R.id.refreshToken).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.wifiButton:
			
			Intent intent  = new Intent(getActivity(),CameraWifiSettingActivity.class);
			startActivity(intent);
			
			break;
		case R.id.uploadToYouku:
			Intent intent2 = new Intent();
			intent2.setAction(Intent.ACTION_PICK);
			intent2.setType("video/*");
			// The request code, 99, must match the check in onActivityResult, or the picked video
			// is ignored.
			startActivityForResult(intent2, PICK_VIDEO_REQUEST_CODE);
			break;
		case R.id.refreshToken:
			doRefreshToken();
			break;
		}

	}

	private static final int PICK_VIDEO_REQUEST_CODE = 99;
	
	/**
	 * Posts the form fields client_id, client_secret, grant_type=refresh_token and refresh_token.
	 * On success the body is logged under the tag content; on failure the throwable's stack trace
	 * is printed. Nothing from the response is stored.
	 */
	private void doRefreshToken(){
		HttpClient mClient = new HttpClient();
		RequestParams params = new RequestParams();
		params.add("client_id", "YOUR_CLIENT_ID");
		params.add("client_secret", "YOUR_CLIENT_SECRET");
		params.add("grant_type", "refresh_token");
		params.add("refresh_token", "YOUR_CLIENT_ID");
		mClient.post("https://openapi.youku.com/v2/oauth2/token/", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				LogHelper.d("content", content);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable e) {
				super.onFailure(statusCode, headers, content, e);
				e.printStackTrace();
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful pick made with this request code is handled. A cancelled picker or any
		// other request code falls through without action.
		if(requestCode == PICK_VIDEO_REQUEST_CODE && resultCode == Activity.RESULT_OK){
			Uri uri = data.getData();
			String filePath = null;
			// A content URI is resolved through the content resolver by reading the DATA column of
			// the first row. Any other scheme uses the URI's path as the file path.
			if (uri != null && "content".equals(uri.getScheme())) {
				Cursor cursor = getActivity().getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
				cursor.moveToFirst();
				filePath = cursor.getString(0);
				cursor.close();
			} else {
				filePath = uri.getPath();
			}
			LogHelper.d("filePath", filePath);
		}
	}
}
