/*
 * Supplies the product gallery's ImageViews, each picture with a fading mirror image below it. The
 * constructor only records resource ids. createRefectedBitmap decodes every id and composes the
 * results into mImages. getView shows the composed bitmap where one exists and the plain resource
 * otherwise, so it can run before that pass has finished.
 */
package com.velbevo.showdevice;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * 产品展示画廊的适配器：每张产品图下面带一段渐隐的倒影
 */
@SuppressWarnings("deprecation")
public class ImageAdapter extends BaseAdapter {

	/** 原图和倒影之间的间隔 */
	private static final int REFLECTION_GAP = 4;

	private Activity mContext;
	private int[] mImageIds;
	private Bitmap[] mImages;

	public ImageAdapter(Activity context, int[] imageIds) {
		mContext = context;
		// A null id array becomes empty, so getCount is 0 and the loop below does nothing.
		mImageIds = imageIds == null ? new int[0] : imageIds;
		mImages = new Bitmap[mImageIds.length];
	}

	/**
	 * 生成带倒影的图片（耗时，放在后台线程里做）
	 */
	public boolean createRefectedBitmap() {
		for (int i = 0; i < mImageIds.length; i++) {
			Bitmap originalImage = BitmapFactory.decodeResource(mContext.getResources(), mImageIds[i]);
			// A resource that cannot be decoded leaves its slot null, and getView falls back to
			// the resource id.
			if (originalImage == null) {
				continue;
			}
			int width = originalImage.getWidth();
			int height = originalImage.getHeight();

			// 下半部分上下翻转作为倒影
			Matrix matrix = new Matrix();
			matrix.preScale(1, -1);
			// The flip takes rows from height / 2 to the bottom. For a 200-px-high picture that is
			// rows 100 to 199. The canvas is then 200 + 100 + 4 = 304 px high, and the mirror is
			// drawn from row 204 to row 303.
			Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, height / 2, width, height - height / 2,
					matrix, false);

			Bitmap bitmapWithReflection = Bitmap.createBitmap(width, height + height / 2 + REFLECTION_GAP,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmapWithReflection);
			canvas.drawBitmap(originalImage, 0, 0, null);
			Paint defaultPaint = new Paint();
			defaultPaint.setColor(0x00ffffff);
			canvas.drawRect(0, height, width, height + REFLECTION_GAP, defaultPaint);
			canvas.drawBitmap(reflectionImage, 0, height + REFLECTION_GAP, null);

			// 倒影渐隐
			Paint paint = new Paint();
			// DST_IN keeps the pixels already drawn and multiplies their alpha by the gradient's.
			// The mirror starts at alpha 0x70 (112 of 255, about 44 percent) where the picture
			// ends and fades to fully transparent at the bottom edge.
			LinearGradient shader = new LinearGradient(0, height, 0, bitmapWithReflection.getHeight(), 0x70ffffff,
					0x00ffffff, Shader.TileMode.CLAMP);
			paint.setShader(shader);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			canvas.drawRect(0, height, width, bitmapWithReflection.getHeight(), paint);

			mImages[i] = bitmapWithReflection;
			// The decoded source and the flipped strip are recycled once drawn; only the composed
			// bitmap is kept.
			reflectionImage.recycle();
			originalImage.recycle();
		}
		// Returns true even when some pictures could not be decoded.
		return true;
	}

	@Override
	public int getCount() {
		return mImageIds.length;
	}

	@Override
	public Object getItem(int position) {
		// Null until createRefectedBitmap has filled this slot, and for a picture that could not
		// be decoded.
		return mImages[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// A recycled view is reused only if it is an ImageView. A new one is half the screen width
		// wide and 1.5 times that high: on a 1080-px-wide screen, 540 by 810.
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(mContext);
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			int width = dm.widthPixels / 2;
			imageView.setLayoutParams(new Gallery.LayoutParams(width, width * 3 / 2));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		if (mImages[position] != null) {
			imageView.setImageBitmap(mImages[position]);
		} else {
			imageView.setImageResource(mImageIds[position]);
		}
		return imageView;
	}
}
