/*
 * Shows one product picture in a large-image view under a header titled with the product string,
 * and closes when the back icon or the left header area is tapped.
 */
package com.sylato;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.shizhefei.view.largeimage.LargeImageView;
import com.sylato.base.BaseActivity;
import com.wise.brasalix.R;

public class KeeperPlusProductionActivity extends BaseActivity {
	private ImageView back;
	private LargeImageView production_img;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_production);
		initView();
	}

	public void initView(){
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(R.string.ChanPin);
		back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		// The icon and its surrounding area both finish the activity, so a tap on either closes
		// it.
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.left_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 将大图传入控件
        production_img = (LargeImageView) findViewById(R.id.production_img);
        // The picture is decoded at once from the application's resources and handed whole to the
        // view.
        Bitmap mBitmap=BitmapFactory.decodeResource( UbiaApplication.getInstance().getResources(),
				R.drawable.keeperplus_production);
        production_img.setImage(mBitmap);
	}
}
