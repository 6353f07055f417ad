/*
 * Reads every alarm log row from the database and keeps only the first 300 rows. It skips any row
 * whose createtime and did map to the same content as the last row kept for that key. The list is
 * passed to the ListAdapter behind the ListView, and the back button closes the screen.
 */
package com.sylato;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylato.adapter.ListAdapter;
import com.sylato.base.BaseActivity;
import com.sylato.bean.AlarmLogBean;
import com.sylato.db.DataBaseHelper;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotifyDBLogActivity extends BaseActivity implements View.OnClickListener{

	private ImageView back;
	private TextView title;
	private ListView push_management_msg_lv;
	private ListAdapter mAdapter;
	private List<AlarmLogBean> dataList = new ArrayList<AlarmLogBean>();
	private HashMap<String,String> mStringMap = new HashMap<String,String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_management);
		mAdapter = new ListAdapter(this);
		initView();
		initData();
	}
	
	private void initData() {
		// Obtains the helper from the application context rather than from this activity.
		DataBaseHelper helper = DataBaseHelper.getInstance(UbiaApplication.getInstance().getApplicationContext());
		Cursor logt = helper.queryAllAlarmLog();
		int num = 0; 
		if (logt!=null) {
			while (logt.moveToNext()) {
				num++;
				// Rows after the 300th are still read from the cursor but never added.
				if (num <= 300) {
				String ctime = logt.getString(logt.getColumnIndex("createtime"));
				String content = logt.getString(logt.getColumnIndex("content"));
				String did = logt.getString(logt.getColumnIndex("did"));
				AlarmLogBean log = new AlarmLogBean();
				log.setContent(content);
				log.setCreatetime(ctime);
				// The map stores the last content kept per createtime+did key, so contents A, A,
				// B, A under one key add A, B, A.
				if (mStringMap.get(ctime+did) == null || !content.equals(mStringMap.get(ctime+did))) {
					mStringMap.put(ctime+did,content);
					dataList.add(log);
				}
			}else{
				String ctime = logt.getString(logt.getColumnIndex("createtime"));
				String content = logt.getString(logt.getColumnIndex("content"));
			}
				
			}
			logt.close();
			// The helper is closed once the cursor has been read.
			helper.close();
		}
		// Runs even when the cursor is null, in which case the adapter gets an empty list.
		mAdapter.setData(dataList);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mStringMap.clear();
		dataList.clear();
		mStringMap = null;
		dataList = null;
	}
	
	@Override
	public void onClick(View v) {
	    switch(v.getId()){
	        case R.id.back:
	        	finish();
	        	break;
	    }
	}	
	
	private void initView(){
		back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.selector_back_img);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.XiaoXiJiLu));
		back.setVisibility(View.VISIBLE);
		push_management_msg_lv = (ListView) findViewById(R.id.push_management_msg_lv);
		push_management_msg_lv.setAdapter(mAdapter);
	}
}
