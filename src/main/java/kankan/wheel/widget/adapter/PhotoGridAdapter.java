/*
 * Fills a grid with the images and videos of one list. The list is sorted in place by ImageInfo's
 * natural order when the adapter is built. Each cell shows the picture or a video frame, a play
 * marker for videos, and a delete marker when the item is in a static selection list. The
 * selection list and editing flag come from ShowIPCPhotoActivity when the device is an NVR host
 * and the context is not a PhotoForSingleDeviceActivity; in every other case they come from
 * PhotoForSingleDeviceActivity. Outside editing, a click opens a photo viewer or video player. In
 * editing, a click toggles the item in the selection list. Every click then sends messageWhat on
 * the given handler.
 */
package kankan.wheel.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.sylato.PhotoViewActivity;
import com.sylato.ShowIPCPhotoActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.ImageInfo;
import com.sylato.fragment.PhotoGridFragment;
import com.sylato.util.AndroidFileUtil;
import com.sylato.util.LogHelper;
import com.wise.brasalix.R;
import com.velbevo.Mp4PlayActivity;
import com.velbevo.PhotoForSingleDeviceActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class PhotoGridAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<ImageInfo> images;
	protected ImageLoader imageLoader=ImageLoader.getInstance();
	private DisplayImageOptions options;	
	private DeviceInfo device;
	private Handler handler;
	/**
	 * The what value of the empty message sent on the handler after each cell click, whatever
	 * branch the click took.
	 */
	private final int messageWhat=11119;
	public PhotoGridAdapter(Context context,ArrayList<ImageInfo> images,Handler handler,DeviceInfo deviceInfo){
		this.context=context;
		this.images=images;
		// Sorts the caller's list in place, so the caller sees the new order too. The list must be
		// non-null here even though getCount and getItem check for null.
		Collections.sort(images);
		this.device=deviceInfo;
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.timeline_searchresults_video_default)
		.showImageForEmptyUri(R.drawable.timeline_searchresults_video_default)
		.showImageOnFail(R.drawable.timeline_searchresults_video_default)
		.cacheInMemory()
		.build();
		this.handler=handler;
	}
	
	@Override
	public int getCount() {
		return images==null?0:images.size();
	}

	@Override
	public Object getItem(int arg0) {
		return images==null?null:images.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder mViewHolder = null;
		if(convertView==null){
			mViewHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_dataimg_grid, null, false);
			mViewHolder.imageView=(ImageView)convertView.findViewById(R.id.iv_imglist_item);
			mViewHolder.deleteView=(ImageView)convertView.findViewById(R.id.iv_imglist_del);
			mViewHolder.playView=(ImageView)convertView.findViewById(R.id.iv_imglist_item_play);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder=(ViewHolder) convertView.getTag();
		}
		// The image and position captured here are the ones the click listener below uses, because
		// a new listener is set on every bind.
		final ImageInfo image = images.get(position);
		// The path tag is set before the task is given the view, so the task records this cell's
		// path as the one to match.
		mViewHolder.imageView.setTag(R.id.iv_imglist_item, image.path);
		if(image.isRecodeImage){//如果是录像就使用线程获取视频第一帧
			// The 320x180 thumbnail is loaded in the background. Meanwhile an 80x80 thumbnail is
			// built on the UI thread and shown at once. The larger one replaces it only if the
			// cell still has the same path tag when the task finishes.
			VideoThumbTask task=new VideoThumbTask();
			task.setImageView(mViewHolder.imageView);
			task.execute(new String[]{image.path});
			mViewHolder.imageView.setImageBitmap(PhotoGridFragment.getVideoThumbnail(image.path, 80, 80, MediaStore.Video.Thumbnails.MINI_KIND));
			mViewHolder.playView.setVisibility(View.VISIBLE);
		}else{
			imageLoader.displayImage(image.uri, mViewHolder.imageView, options, imageListener);
			mViewHolder.playView.setVisibility(View.GONE);
		}
		// The same test is repeated in onClick, so the list that shows the marker is also the list
		// that clicks update.
		if(device.isNvrHost&&!(context instanceof PhotoForSingleDeviceActivity)){
			if(ShowIPCPhotoActivity.delImgList!=null&&ShowIPCPhotoActivity.delImgList.contains(image)){
				mViewHolder.deleteView.setVisibility(View.VISIBLE);
			}else{
				mViewHolder.deleteView.setVisibility(View.GONE);
			}
		}else{
			if(PhotoForSingleDeviceActivity.delImgList!=null&&PhotoForSingleDeviceActivity.delImgList.contains(image)){
				mViewHolder.deleteView.setVisibility(View.VISIBLE);
			}else{
				mViewHolder.deleteView.setVisibility(View.GONE);
			}
		}
		if (images != null&&convertView!=null) {
			// Replaces any listener left on a recycled cell, so a click always acts on the item
			// bound last.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(device.isNvrHost&&!(context instanceof PhotoForSingleDeviceActivity)){
						if(!ShowIPCPhotoActivity.isEditing){
							if(!image.isRecodeImage){
								// Collects the uri of every item in this grid in sorted order. The
								// viewer gets this list along with the clicked position, device
								// name and device info.
								ArrayList list = new ArrayList();
								for (int i = 0; i < images.size(); ++i) {
									list.add(images.get(i).uri);
								}
								ImageInfo info = images.get(position);
								Intent intent = new Intent(context, PhotoViewActivity.class);
								intent.putExtra("uri", info.uri);
								LogHelper.v("click", "PhotoGridFragment.isEditing ="+info.getPath());
								Bundle bundle = new Bundle();
								bundle.putInt("position", position);
								bundle.putString("deviceName", device.nickName);
								bundle.putSerializable("deviceInfo", device);
								bundle.putStringArrayList("list", list);
								intent.putExtras(bundle);
								context.startActivity(intent);
							}else{
								// On API 23 or later, a path containing "H265" opens
								// Mp4PlayActivity with the device UID, the path and the file's
								// last-modified time as a Date. Every other video is opened
								// through the Intent from AndroidFileUtil.openFile.
								if (android.os.Build.VERSION.SDK_INT >= 23) {
									if(image.getPath().contains("H265")) {
										Intent intent = new Intent(context, Mp4PlayActivity.class);
										intent.putExtra("dev_uid", device.UID);
										intent.putExtra("path", image.getPath());
										Date videoDate=new Date(image.getLastModifed());
										intent.putExtra("fileDate",videoDate);
										context.startActivity(intent);
									} else {
										context.startActivity(AndroidFileUtil.openFile(image.getPath()));
									}
								} else {
									context.startActivity(AndroidFileUtil.openFile(image.getPath()));
								}
								LogHelper.v("click", "PhotoGridFragment.isEditing ="+image.getPath());
							}
						}else{
							// In editing mode a click toggles membership, using ImageInfo's
							// equals. The delete marker is shown or hidden on the clicked cell
							// right away, without a data refresh.
							if(!ShowIPCPhotoActivity.delImgList.contains(image)){
								ShowIPCPhotoActivity.delImgList.add(image);
								((ImageView)v.findViewById(R.id.iv_imglist_del)).setVisibility(View.VISIBLE);;
							}else{
								Log.i("dd", "hasclick not contained");
								ShowIPCPhotoActivity.delImgList.remove(image);
								((ImageView)v.findViewById(R.id.iv_imglist_del)).setVisibility(View.GONE);;
							}
						} 
					}else{
						// Same flow as the branch above, but it reads
						// PhotoForSingleDeviceActivity's editing flag and selection list.
						if(!PhotoForSingleDeviceActivity.isEditing){
							if(!image.isRecodeImage){
								ArrayList list = new ArrayList();
								for (int i = 0; i < images.size(); ++i) {
									list.add(images.get(i).uri);
								}
								ImageInfo info = images.get(position);
								Intent intent = new Intent(context, PhotoViewActivity.class);
								intent.putExtra("uri", info.uri);
								LogHelper.v("click", "PhotoGridFragment.isEditing ="+info.getPath());
								Bundle bundle = new Bundle();
								bundle.putInt("position", position);
								bundle.putString("deviceName", device.nickName);
								bundle.putSerializable("deviceInfo", device);
								bundle.putStringArrayList("list", list);
								intent.putExtras(bundle);
								context.startActivity(intent);
							}else{
								if (android.os.Build.VERSION.SDK_INT >= 23) {
									if(image.getPath().contains("H265")) {
										Intent intent = new Intent(context, Mp4PlayActivity.class);
										intent.putExtra("dev_uid", device.UID);
										intent.putExtra("path", image.getPath());
										Date videoDate=new Date(image.getLastModifed());
										intent.putExtra("fileDate",videoDate);
										context.startActivity(intent);
									} else {
										context.startActivity(AndroidFileUtil.openFile(image.getPath()));
									}
								} else {
									context.startActivity(AndroidFileUtil.openFile(image.getPath()));
								}
								LogHelper.v("click", "PhotoGridFragment.isEditing ="+image.getPath());
							}
						}else{
							if(!PhotoForSingleDeviceActivity.delImgList.contains(image)){
								PhotoForSingleDeviceActivity.delImgList.add(image);
								((ImageView)v.findViewById(R.id.iv_imglist_del)).setVisibility(View.VISIBLE);;
							}else{
								Log.i("dd", "hasclick not contained");
								PhotoForSingleDeviceActivity.delImgList.remove(image);
								((ImageView)v.findViewById(R.id.iv_imglist_del)).setVisibility(View.GONE);
								Log.i("gh",PhotoForSingleDeviceActivity.delImgList.size()+"===");
							}
						}
					}
					// Sent after every branch, including opening a viewer and toggling selection.
					handler.sendEmptyMessage(messageWhat);
				}
			});
		}
		return convertView;
	}

	private class ViewHolder{
		ImageView imageView;
		ImageView deleteView;
		ImageView playView;
	}
	
	
	/**
	 * Fades in over 500 ms the first time a uri finishes loading, and sets the bitmap directly on
	 * later loads of that uri. loadedUris is static and synchronized, so the record is shared by
	 * every adapter and thread. A null bitmap is ignored.
	 */
	private static class ImageLoadedListener extends SimpleImageLoadingListener {

		static final List<String> loadedUris = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !loadedUris.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
				} else {
					imageView.setImageBitmap(loadedImage);
				}
				loadedUris.add(imageUri);
			}
		}
	}
	
	/**
	 * One listener per adapter, but they all share the static loadedUris list.
	 */
	private ImageLoadingListener imageListener=new ImageLoadedListener();
	
    public class VideoThumbTask extends AsyncTask<Object, Object, Object> {

	     private ImageView imageView;
	     private Object boundTag;
	     
	    public VideoThumbTask() {

	    }

	    @Override
	    protected Object doInBackground(Object... params) {
	        return loadThumbnail((String[]) params);
	    }

	    @Override
	    protected void onPostExecute(Object h) {
	        showBitmap((Bitmap) h);
	    }

	    protected void showBitmap(Bitmap bitmap) {
	        if (imageView != null) {
	            Object current = imageView.getTag(R.id.iv_imglist_item);
	            // Matches when both tags are null or equal, so a cell recycled to another path
	            // keeps its current image.
	            if (boundTag == current || (boundTag != null && boundTag.equals(current))) {
	                imageView.setImageBitmap(bitmap);
	            }
	        }
	    }

	    public void setImageView(ImageView img) {
	        imageView = img;
	        boundTag = img == null ? null : img.getTag(R.id.iv_imglist_item);
	    }
	    
	    /**
	     * The same 320 by 180 MINI_KIND size as the other thumbnail task, larger than the 80x80
	     * image set during binding.
	     */
	    protected Bitmap loadThumbnail(String... paths) {
	    	return PhotoGridFragment.getVideoThumbnail(paths[0], 320, 180, MediaStore.Video.Thumbnails.MINI_KIND);
	    }
	}
}
