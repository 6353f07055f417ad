/*
 * Feeds a grid of camera tiles, each showing a snapshot or default picture, the nickname, a status
 * icon that differs for low-power devices, and a play button. Tile size depends on mChange, first
 * chosen from the size of MainCameraFragment.DeviceList and later replaceable through setChange.
 * setPlayingUID marks one camera as playing, which hides its play button and frames its tile.
 * Online cameras whose connectionStatus is not 8 get the live look; every other camera gets the
 * default picture, an offline icon and no play button. Each setter calls notifyDataSetChanged so
 * visible tiles redraw.
 */
package com.sylato.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.fragment.MainCameraFragment;
import com.wise.brasalix.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("InflateParams")
public class CameraGridViewAdapter extends BaseAdapter implements Serializable{
	
	private Context mContext;
	private int screenHeight;
	private int screenWidth;
	/**
	 * 0 sizes tiles from a third of the screen width; any other value sizes them from half of it.
	 */
	private int mChange =0;
	/**
	 * Public, so other classes read the same list the grid draws; setData replaces its contents
	 * rather than the list object.
	 */
	public List<DeviceInfo> DeviceList;
	/**
	 * UID of the camera currently playing; null means no tile is framed.
	 */
	private String playUID;
	
	public CameraGridViewAdapter(Context c) {
		DeviceList = Collections.synchronizedList(new ArrayList<DeviceInfo>());
		this.mContext = c;
		// The context must be a BaseActivity or this cast throws ClassCastException; the screen
		// size is read only here, so it is not refreshed afterwards.
		Display display = ((BaseActivity) mContext).getWindowManager()
				.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		// Six or fewer cameras in the fragment's list select the larger half-width tiles; seven or
		// more select the third-width ones.
		if(MainCameraFragment.DeviceList.size()<=6){
			mChange = 1;
		}else{
			mChange = 0;
		}
	}
	
	public void setData(List<DeviceInfo> DeviceList){
		this.DeviceList.clear();
		this.DeviceList.addAll(DeviceList);
		this.notifyDataSetChanged();
	}
	
	public void setPlayingUID(String UID){
		this.playUID = UID;
		this.notifyDataSetChanged();
	}
	
	public void setChange(int mChange){
		this.mChange = mChange;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return DeviceList.size();
	}

	@Override
	public Object getItem(int position) {
		return DeviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_room_camera, null);
			holder.item_camera_img = (ImageView) convertView.findViewById(R.id.item_camera_img);
			holder.item_camera_img_bg = (ImageView) convertView.findViewById(R.id.item_camera_img_bg);
			holder.myplayButton = (ImageView) convertView.findViewById(R.id.myplayButton);
			holder.myplayTextView = (TextView) convertView.findViewById(R.id.myplayTextView);
			holder.item_camera_name_tv = (TextView) convertView.findViewById(R.id.item_camera_name_tv);
			holder.room_camera_rl = (RelativeLayout)convertView.findViewById(R.id.room_camera_rl);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// On a 1080-pixel-wide screen, mChange 0 gives 360 by (int)(360*0.90) = 324 and any other
		// value gives 540 by (int)(540*0.60) = 324, so there only the width differs.
		if(mChange ==0){
			RelativeLayout.LayoutParams layoutParams = 
					new RelativeLayout.LayoutParams(screenWidth/3, (int)((screenWidth/3)*0.90));
			holder.item_camera_img_bg.setLayoutParams(layoutParams);
		}else{
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth/2, (int)((screenWidth/2)*0.60));
			holder.item_camera_img_bg.setLayoutParams(layoutParams);
		}
		
		DeviceInfo deviceInfo = DeviceList.get(position);
		// Resetting the background first means a recycled tile that was previously the playing one
		// loses its frame.
		holder.room_camera_rl.setBackgroundResource(R.color.alpha);
		//摄像机已经连接上网
		if(deviceInfo.online&&deviceInfo.connectionStatus!=8){
			// playUID is null-checked before equals is called on it, so a DeviceInfo with a null
			// UID does not throw here.
			if(playUID != null && playUID.equals(deviceInfo.UID)){
				holder.myplayButton.setVisibility(View.GONE);
				holder.room_camera_rl.setBackgroundResource(R.drawable.circle_rect);
			}else{
				holder.myplayButton.setVisibility(View.VISIBLE);
				holder.room_camera_rl.setBackgroundResource(R.color.alpha);
			}
			
			// Falling back to the default picture keeps a recycled tile from showing another
			// camera's snapshot.
			if(deviceInfo.getSnapshot() != null){
				holder.item_camera_img_bg.setImageBitmap(deviceInfo.getSnapshot());	
			}else{
				holder.item_camera_img_bg.setImageResource(R.drawable.home_pics_defualt);
			}
			holder.item_camera_name_tv.setText(deviceInfo.nickName);
			//电池型号
			if(deviceInfo.isLowPowerDevice){
				holder.item_camera_img.setImageResource(R.drawable.home_icon_doorbell01);
			}else{
				holder.item_camera_img.setImageResource(R.drawable.home_icon_online01);
			}
		}else{
			// Both not-online branches hide the play button and show the default picture with the
			// doorbell or offline icon, so a camera that was playing loses its play button once it
			// is no longer online.
			if(deviceInfo.connectionStatus == 12){
				holder.item_camera_img_bg.setImageResource(R.drawable.home_pics_defualt);
				holder.myplayButton.setVisibility(View.GONE);
				if(deviceInfo.isLowPowerDevice){
					holder.item_camera_img.setImageResource(R.drawable.home_icon_doorbell);
				}else{
					holder.item_camera_img.setImageResource(R.drawable.home_icon_offline);
				}
				holder.item_camera_name_tv.setText(deviceInfo.nickName);
			}else{
				holder.myplayButton.setVisibility(View.GONE);
				holder.item_camera_img_bg.setImageResource(R.drawable.home_pics_defualt);
				//摄像机离线
				if(deviceInfo.isLowPowerDevice){
					holder.item_camera_img.setImageResource(R.drawable.home_icon_doorbell);
				}else{
					holder.item_camera_img.setImageResource(R.drawable.home_icon_offline);
				}
				holder.item_camera_name_tv.setText(deviceInfo.nickName);
			}
		}
		
		return convertView;
	}
	
	class ViewHolder{
		ImageView  item_camera_img, item_camera_img_bg, myplayButton;
		TextView item_camera_name_tv, myplayTextView;
		RelativeLayout camera_rel, room_camera_rl;
	}
}
