/*
 * Lets the user give a title and description to a video, choose the video file, and then start
 * sharing it. A caller can pass the path as the "filePath" intent extra. In that case the file
 * picker row is hidden and the title is prefilled from the file name. Otherwise the select button
 * launches a video picker, and onActivityResult turns the returned Uri into a file path. The share
 * button only goes ahead when both a title and a path are present, and then disables itself.
 */
package com.sylato;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sylato.base.BaseActivity;
import com.sylato.util.LogHelper;
import com.sylato.widget.MyProgressBar;
import com.wise.brasalix.R;

import java.io.File;

public class ShareActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText mEdtShareTitle;
	private EditText mEditShareDescription;
	private Button mBtnSelectFile;
	private TextView mTvShareFileName;
	private Button mBtnShare;
	/**
	 * Request code that onActivityResult checks to recognise the reply from the video picker.
	 */
	private static final int PICK_VIDEO_REQUEST_CODE = 99;
	private String filePath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		setTitle(R.string.FenXiang);
		// Null when the caller passed no extra; onClick treats a null path as no video chosen yet.
		filePath = getIntent().getStringExtra("filePath");
		 mEdtShareTitle = (EditText) findViewById(R.id.edtShareTitle);
	     mEditShareDescription = (EditText) findViewById(R.id.edtShareDescription);
	     mBtnSelectFile = (Button) findViewById(R.id.btnSelectFile);
	     mBtnSelectFile.setOnClickListener(this);
	     mTvShareFileName = (TextView) findViewById(R.id.tvShareFileName);
	     mBtnShare = (Button) findViewById(R.id.btnShare);
	     mBtnShare.setOnClickListener(this);
	     if(filePath!=null){
	    	 findViewById(R.id.selectShareFileLayout).setVisibility(View.GONE);
	    	 // The title defaults to the bare file name, e.g. "/sdcard/x/clip.mp4" gives
	    	 // "clip.mp4". The user can still edit it.
	    	 mEdtShareTitle.setText(new File(filePath).getName());
	     }
	}

	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSelectFile:

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("video/*");
                startActivityForResult(intent, PICK_VIDEO_REQUEST_CODE);
                break;
            case R.id.btnShare:

                // Whitespace is trimmed first, so a title made only of spaces counts as empty and
                // is rejected.
                String title = mEdtShareTitle.getText().toString().trim();
                if (TextUtils.isEmpty(title)) {
                	
                	getHelper().showMessage(R.string.QingShuRuBiaoTi) ;
                  
                    return;
                }

                if (filePath == null) {

                	getHelper().showMessage(R.string.QingXianXuanZeLuXiang);
                    return;
                }
                

                // Once the button is disabled, further taps do nothing; nothing in this class
                // enables it again.
                mBtnShare.setEnabled(false);
                
                getHelper();
                new MyProgressBar(this);
            	
                break;
        }
    }
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_VIDEO_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                // Cleared before parsing, so a failed lookup leaves no path from an earlier pick;
                // the name label only changes when a new path is found.
                filePath = null;
                if (uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst())
                            filePath = cursor.getString(0);
                        // Closed whether or not a row was found.
                        cursor.close();
                    }
                } else
                    filePath = uri.getPath();
                
                if (filePath != null) {
                    LogHelper.d("filePath", filePath);
                    mTvShareFileName.setText(new File(filePath).getName());
                }
            }
        }
    }

}
