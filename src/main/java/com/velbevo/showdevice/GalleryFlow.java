/*
 * A Gallery that tilts each child around the Y axis by how far the child's center lies from the
 * gallery's center, and pushes it back in depth to match. Every constructor turns on static
 * transformations, so the framework asks getChildStaticTransformation for each child when drawing
 * it. That method works out the angle, and transformImageBitmap turns the angle into the child's
 * matrix with the one shared Camera. mCoveflowCenter is only set in onSizeChanged, so it stays 0
 * until the first size change.
 */
package com.velbevo.showdevice;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 产品展示的 3D 画廊（Cover Flow）：中间一张正对，两边的按离中心的距离绕 Y 轴转开并推远
 */
@SuppressWarnings("deprecation")
public class GalleryFlow extends Gallery {

	private Camera mCamera = new Camera();
	/** 两边图片最大旋转角度 */
	private int mMaxRotationAngle = 60;
	/** 中间图片最大的拉近距离 */
	private int mMaxZoom = -120;
	/**
	 * Horizontal center of the padded content area in pixels. For example, width 720 with 20 px
	 * left padding and 40 px right padding gives (720 - 60) / 2 + 20 = 350.
	 */
	private int mCoveflowCenter;

	public GalleryFlow(Context context) {
		super(context);
		this.setStaticTransformationsEnabled(true);
	}

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setStaticTransformationsEnabled(true);
	}

	public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setStaticTransformationsEnabled(true);
	}

	private int getCenterOfCoverflow() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	}

	private static int getCenterOfView(View view) {
		return view.getLeft() + view.getWidth() / 2;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		final int childCenter = getCenterOfView(child);
		final int childWidth = child.getWidth();
		int rotationAngle = 0;

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		// A centered child gets no tilt. A child of width 0 (not laid out yet) skips the division
		// below.
		if (childCenter == mCoveflowCenter || childWidth == 0) {
			transformImageBitmap(child, t, 0);
		} else {
			// The angle is the offset from the center in child widths, times 60. With the center
			// at 350, a 200-px child centered at 250 gets 100 / 200 * 60 = 30 degrees; the sign is
			// positive left of center. An offset of one width or more is clamped to plus or minus
			// 60.
			rotationAngle = (int) (((float) (mCoveflowCenter - childCenter) / childWidth) * mMaxRotationAngle);
			if (Math.abs(rotationAngle) > mMaxRotationAngle) {
				rotationAngle = (rotationAngle < 0) ? -mMaxRotationAngle : mMaxRotationAngle;
			}
			transformImageBitmap(child, t, rotationAngle);
		}
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mCoveflowCenter = getCenterOfCoverflow();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	private void transformImageBitmap(View child, Transformation t, int rotationAngle) {
		// mCamera is shared by all children, so save and restore keep each child's translations
		// and rotation from adding up.
		mCamera.save();
		final Matrix imageMatrix = t.getMatrix();
		final int imageHeight = child.getHeight();
		final int imageWidth = child.getWidth();
		final int rotation = Math.abs(rotationAngle);

		// 整体往后推，离中心越近越拉近
		mCamera.translate(0.0f, 0.0f, 100.0f);
		if (rotation < mMaxRotationAngle) {
			// Depth is 100 plus (-120 + 1.5 * |angle|). At 0 degrees the net is -20, at 40 degrees
			// it is +40, and at the 60-degree clamp this step is skipped, leaving +100.
			float zoomAmount = (float) (mMaxZoom + (rotation * 1.5));
			mCamera.translate(0.0f, 0.0f, zoomAmount);
		}
		mCamera.rotateY(rotationAngle);
		mCamera.getMatrix(imageMatrix);
		// Shifting by half the size before the camera matrix and back after it makes the rotation
		// and depth act about the child's center, not its top-left corner.
		imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
		imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));
		mCamera.restore();
	}
}
