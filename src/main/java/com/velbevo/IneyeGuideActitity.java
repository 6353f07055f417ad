/*
 * Shows a swipeable help guide of image pages with a row of indicator dots and a back button. The
 * static SystemConfig.showQrCodeHelp flag picks the mode when the activity starts. When it is set,
 * two QR-code help pages are shown. Otherwise UIFuntionUtil.showKaanskySetUpDev() decides between
 * a fixed three-page guide and a screen where the user first picks one of two device guides.
 * Picking a guide rebuilds the page list, the adapter and the dots, and onPageSelected keeps the
 * highlighted dot on the current page.
 */
package com.velbevo;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylato.UbiaApplication;
import com.sylato.base.BaseActivity;
import com.sylato.util.UIFuntionUtil;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

import object.p2pipcam.system.SystemConfig;

public class IneyeGuideActitity extends BaseActivity implements ViewPager.OnPageChangeListener,  View.OnClickListener{
	private Button start_btn;
	private ImageView back;
	private TextView title;

	private ViewPager vp;
	private ViewPagerAdapter vpAdapter;
	private List<View> views;

	// 底部小点图片
	private ImageView[] dots;
	// 小点控件ID
	private int[] ids = { R.id.iv1, R.id.iv2, R.id.iv3,R.id.iv4,R.id.iv5,R.id.iv6,R.id.iv7,R.id.iv8,R.id.iv9 };

	LinearLayout select_guide_ll;
	private ImageView select_guide_iv,select_guide1_iv,select_guide2_iv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ineyeguide_activity);
		initViews();
		initView();
		initDots();
		// The flag is read by both init methods before this reset. The next launch then shows the
		// normal guide unless a caller sets the flag again.
		SystemConfig.showQrCodeHelp = false;
	}

	private void initView() {
		back = (ImageView)findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		// The title depends on the version suffix; in QR help mode it is replaced at the end of
		// this method.
		if ("13".equals(UbiaApplication.getInstance().getVersionNameSub())) {
			title.setText(getResources().getString(R.string.HuanYingLaiDaoQiPu));
		}
		else if("30".equals(UbiaApplication.versionNameSub)||"31".equals(UbiaApplication.versionNameSub))
		{
			title.setText(this.getResources().getString(R.string.HuanYingLaiDaoFINDCAM));
		}
		else
		{
			title.setText(this.getResources().getString(R.string.BangZhu));
		}
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		findViewById(R.id.left_ll).setOnClickListener(this);

		// The chooser images get click listeners only in chooser mode, so their fields are
		// non-null whenever the two guide cases in onClick run.
		if (!SystemConfig.showQrCodeHelp) {
			if (UIFuntionUtil.showKaanskySetUpDev()){
				select_guide_iv = (ImageView) findViewById(R.id.select_guide_iv);
				select_guide1_iv = (ImageView) findViewById(R.id.select_guide1_iv);
				select_guide2_iv = (ImageView) findViewById(R.id.select_guide2_iv);
				select_guide_iv.setVisibility(View.VISIBLE);
				select_guide1_iv.setVisibility(View.VISIBLE);
				select_guide2_iv.setVisibility(View.VISIBLE);

				select_guide_ll = (LinearLayout) findViewById(R.id.select_guide_ll);
				select_guide_ll.setVisibility(View.VISIBLE);
				select_guide1_iv.setOnClickListener(this);
				select_guide2_iv.setOnClickListener(this);

				LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
				// The dot row stays hidden until a guide is picked.
				ll.setVisibility(View.GONE);
			}
		}
		else
			title.setText(this.getResources().getString(R.string.BangWoChaZhaoErWeiM));
	}

	/**
	 * 初始化页面
	 */
	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(this);

		// In chooser mode the pager gets an empty list and stays hidden, so initDots creates no
		// dots until onClick fills the list.
		if (!SystemConfig.showQrCodeHelp) {
			if (UIFuntionUtil.showKaanskySetUpDev()){
				views = new ArrayList<View>();
				vpAdapter = new ViewPagerAdapter(views, this);
				vp = (ViewPager) findViewById(R.id.viewpager);
				vp.setAdapter(vpAdapter);
				vp.setVisibility(View.GONE);
			}else {
				views = new ArrayList<View>();
				View view1 = inflater.inflate(R.layout.ineyeguide_one, null);
				View view2 = inflater.inflate(R.layout.ineyeguide_two, null);
				View view3 = inflater.inflate(R.layout.ineyeguide_three, null);
				views.add(view1);
				views.add(view2);
				views.add(view3);
				ImageView mPictureAddIv1 = (ImageView) view1.findViewById(R.id.ineye_guide_one_iv);
				ImageView mPictureAddIv2 = (ImageView) view2.findViewById(R.id.ineye_guide_two_iv);
				ImageView mPictureAddIv3 = (ImageView) view3.findViewById(R.id.ineye_guide_three_iv);
				// 初始化Adapter
				vpAdapter = new ViewPagerAdapter(views, this);

				vp = (ViewPager) findViewById(R.id.viewpager);
				vp.setAdapter(vpAdapter);

				// The regional setting chooses between two sets of images for the same three
				// pages.
				if (UbiaApplication.isChinaSetting()){
					mPictureAddIv1.setImageResource(R.drawable.home_demonstration_point_picture_01);
					mPictureAddIv2.setImageResource(R.drawable.home_demonstration_point_picture_02);
					mPictureAddIv3.setImageResource(R.drawable.home_demonstration_point_picture_03);
				} else {
					mPictureAddIv1.setImageResource(R.drawable.home_demonstration_point_picture_en_01);
					mPictureAddIv2.setImageResource(R.drawable.home_demonstration_point_picture_en_02);
					mPictureAddIv3.setImageResource(R.drawable.home_demonstration_point_picture_en_03);
				}
			}
		} else {
			views = new ArrayList<View>();

			int[] mImageIds = new int[]{R.drawable.helpme1, R.drawable.helpme2};
			for (int i = 0; i < mImageIds.length; i++) {
				View guide = null;
				guide = inflater.inflate(R.layout.ineyeguide_one, null);
				views.add(guide);
				ImageView mPictureAddIv= (ImageView) guide.findViewById(R.id.ineye_guide_one_iv);
				if (UbiaApplication.isChinaSetting()){
					mPictureAddIv.setImageResource(mImageIds[i]);
				}else{
					mPictureAddIv.setImageResource(mImageIds[i]);
				}
			}

			vpAdapter = new ViewPagerAdapter(views, this);

			vp = (ViewPager) findViewById(R.id.viewpager);
			vp.setAdapter(vpAdapter);

			// Called here and again from onCreate; the second call rebuilds the same dots array.
			initDots();
		}

		// onClick later finds the same pager by the same id, so this listener stays attached when
		// that code sets a new adapter.
		vp.setOnPageChangeListener(this);

	}

	/**
	 * 初始化小圆点
	 */
	private void initDots() {
		// The array always matches the current page list. Dots are only made visible here, never
		// hidden, so a dot turned on for an earlier, longer list stays visible.
		dots = new ImageView[views.size()];

		// 循环取得小点图片
		for (int i = 0; i < views.size(); i++) {
			dots[i] = (ImageView) findViewById(ids[i]);
			dots[i].setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// The selected page's dot gets the home_icon_page_02 image and every other dot gets
		// home_icon_page_01; with seven pages and page 3 selected, only dots[3] gets
		// home_icon_page_02.
		for (int i = 0; i < views.size(); i++) {
			if (arg0 == i) {
				dots[i].setImageResource(R.drawable.home_icon_page_02);
			} else {
				dots[i].setImageResource(R.drawable.home_icon_page_01);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_ll:
				finish();
				break;
			// Hides the chooser, shows the dot row, then builds three pages that all use the same
			// one-image layout.
			case R.id.select_guide1_iv: {
				// 第一种设备引导
				LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
				ll.setVisibility(View.VISIBLE);
				select_guide_iv.setVisibility(View.GONE);
				select_guide1_iv.setVisibility(View.GONE);
				select_guide2_iv.setVisibility(View.GONE);
				select_guide_ll.setVisibility(View.GONE);
				LayoutInflater inflater = LayoutInflater.from(this);
				views = new ArrayList<View>();
				int[] mImageIds = null;
				mImageIds = new int[]{
						R.drawable.home_demonstration_point_picture_02,
						R.drawable.home_demonstration_point_picture_03,
						R.drawable.home_demonstration_point_picture_04
				};
				for (int i = 0; i < mImageIds.length; i++) {
					View guide = null;
					guide = inflater.inflate(R.layout.ineyeguide_one, null);
					views.add(guide);
					ImageView mPictureAddIv= (ImageView) guide.findViewById(R.id.ineye_guide_one_iv);
					if (UbiaApplication.isChinaSetting()){
						mPictureAddIv.setImageResource(mImageIds[i]);
					}else{
						mPictureAddIv.setImageResource(mImageIds[i]);
					}
				}

				// A fresh adapter is needed because the views field now points to a new list.
				vpAdapter = new ViewPagerAdapter(views, this);

				vp = (ViewPager) findViewById(R.id.viewpager);
				vp.setAdapter(vpAdapter);
				// Made visible here because chooser mode hid the pager in initViews.
				vp.setVisibility(View.VISIBLE);

				initDots();
				break;
			}
			// Same steps as the first guide, but with seven pages, so seven dots are shown.
			case R.id.select_guide2_iv: {// 第二种设备引导
				select_guide_iv.setVisibility(View.GONE);
				select_guide1_iv.setVisibility(View.GONE);
				select_guide2_iv.setVisibility(View.GONE);
				select_guide_ll.setVisibility(View.GONE);
				LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
				ll.setVisibility(View.VISIBLE);

				LayoutInflater inflater = LayoutInflater.from(this);
				views = new ArrayList<View>();
				int[] mImageIds = new int[]{
						R.drawable.home_demonstration_point_picture_05,
						R.drawable.home_demonstration_point_picture_06,
						R.drawable.home_demonstration_point_picture_07,
						R.drawable.home_demonstration_point_picture_08,
						R.drawable.home_demonstration_point_picture_09,
						R.drawable.home_demonstration_point_picture_10,
						R.drawable.home_demonstration_point_picture_11};
				for (int i = 0; i < mImageIds.length; i++) {
					View guide = null;
					guide = inflater.inflate(R.layout.ineyeguide_one, null);
					views.add(guide);
					ImageView mPictureAddIv= (ImageView) guide.findViewById(R.id.ineye_guide_one_iv);
					if (UbiaApplication.isChinaSetting()){
						mPictureAddIv.setImageResource(mImageIds[i]);
					}else{
						mPictureAddIv.setImageResource(mImageIds[i]);
					}
				}

				vpAdapter = new ViewPagerAdapter(views, this);

				vp = (ViewPager) findViewById(R.id.viewpager);
				vp.setAdapter(vpAdapter);
				vp.setVisibility(View.VISIBLE);

				initDots();
				break;
			}
			default:
				break;
		}

	}
}
