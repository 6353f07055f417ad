package com.sylato.vr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sylato.MyCamera;
import com.sylato.bean.DeviceInfo;

/**
 * 实时视频显示：显示解码后的 I420 帧或一张 Bitmap（截图），支持双指缩放、拖动。
 * 单击：GLViewTouch.ubiaGLViewClick，并给 handler 发 98（显示/隐藏控制栏）；双击：ubiaGLViewDoubleClick。
 * 收到第一帧视频时给 handler 发 1。
 * 画在 Surface 上；Surface 还没建好时（如没有窗口）画在 View 自己的画布上。
 */
public class GLView extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "GLView";
	private static final int COLOR_FormatYUV420Planar = 0x13;
	private static final int MSG_FIRST_FRAME = 1;
	private static final int MSG_DISPLAY = 98;

	/**
	 * 多画面时的点击回调，参数是被点的 view 的 id
	 */
	public interface GLViewTouch {
		void ubiaGLViewClick(int viewId);

		void ubiaGLViewDoubleClick(int viewId);
	}

	/**
	 * 帧渲染器：把帧交给它，它换成 Bitmap 画出来
	 */
	public class GLFrameRenderer {
		private int[] pixels;

		/**
		 * 显示一张图（截图或已解出的画面）
		 */
		public void update(Bitmap bitmap) {
			synchronized (frameLock) {
				shownBitmap = bitmap;
			}
			render();
		}

		/**
		 * 显示一帧 YUV；format 0x13 = COLOR_FormatYUV420Planar (I420)
		 */
		public void update(int width, int height, byte[] yuv, int format) {
			if (format != COLOR_FormatYUV420Planar || width <= 0 || height <= 0 || yuv == null
					|| yuv.length < width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2)) {
				Log.e(TAG, "frame dropped: " + width + "x" + height + " format " + format);
				return;
			}
			synchronized (frameLock) {
				if (pixels == null || pixels.length != width * height) {
					pixels = new int[width * height];
				}
				i420ToArgb(yuv, width, height, pixels);
				if (frameBitmap == null || frameBitmap.isRecycled() || frameBitmap.getWidth() != width
						|| frameBitmap.getHeight() != height) {
					if (frameBitmap != null && !frameBitmap.isRecycled()) {
						frameBitmap.recycle();
					}
					frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				}
				frameBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
				shownBitmap = frameBitmap;
			}
			render();
			if (!firstFrameShown) {
				firstFrameShown = true;
				Handler target = handler;
				if (target != null) {
					target.sendEmptyMessage(MSG_FIRST_FRAME);
				}
				Log.i(TAG, "first frame " + width + "x" + height + " uid " + mUid + " channel " + channel);
			}
		}
	}

	private final Object frameLock = new Object();
	private final GLFrameRenderer renderer = new GLFrameRenderer();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Matrix matrix = new Matrix();
	private final RectF srcRect = new RectF();
	private final RectF viewRect = new RectF();

	private Bitmap frameBitmap;
	private Bitmap shownBitmap;
	private volatile boolean surfaceReady;
	private volatile boolean firstFrameShown;

	private int channel = -1;
	private String mUid;
	private Handler handler;
	private GLViewTouch glViewTouch;
	private boolean isHorizontal;

	private float maxZoom = 1f;
	private float zoom = 1f;
	private float offsetX;
	private float offsetY;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;

	public GLView(Context context) {
		super(context);
		init(context);
	}

	public GLView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		getHolder().addCallback(this);
		setWillNotDraw(false);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				performClick();
				if (glViewTouch != null) {
					glViewTouch.ubiaGLViewClick(getId());
				}
				if (handler != null) {
					handler.sendEmptyMessage(MSG_DISPLAY);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (zoom > 1f) {
					zoom = 1f;
					offsetX = 0;
					offsetY = 0;
					render();
				}
				if (glViewTouch != null) {
					glViewTouch.ubiaGLViewDoubleClick(getId());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (zoom <= 1f) {
					return false;
				}
				offsetX -= distanceX;
				offsetY -= distanceY;
				clampOffsets();
				render();
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float newZoom = Math.max(1f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
				float fx = detector.getFocusX();
				float fy = detector.getFocusY();
				offsetX = fx - (fx - offsetX) * newZoom / zoom;
				offsetY = fy - (fy - offsetY) * newZoom / zoom;
				zoom = newZoom;
				clampOffsets();
				render();
				return true;
			}
		});
	}

	public GLFrameRenderer getRenderer() {
		return renderer;
	}

	/**
	 * 开始显示一个通道的视频：画面复位，下一帧视频算作第一帧
	 * 
	 * @param type 画面类型（NVR 通道画面为 5）
	 */
	public void attachCamera(MyCamera camera, int type, DeviceInfo device) {
		zoom = 1f;
		offsetX = 0;
		offsetY = 0;
		firstFrameShown = false;
	}

	/**
	 * 停止显示（视频停了）；画面保留到 recycled()
	 */
	public void deattachCamera() {
		firstFrameShown = false;
	}

	/**
	 * 释放画面占用的 Bitmap
	 */
	public void recycled() {
		synchronized (frameLock) {
			shownBitmap = null;
			if (frameBitmap != null && !frameBitmap.isRecycled()) {
				frameBitmap.recycle();
			}
			frameBitmap = null;
		}
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public int getChannel() {
		return channel;
	}

	/**
	 * 当前画面的一份拷贝（截图、录像封面用），没有画面时为 null
	 */
	public Bitmap getLastPlayingView() {
		synchronized (frameLock) {
			if (shownBitmap == null || shownBitmap.isRecycled()) {
				return null;
			}
			return shownBitmap.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	public void receiveFrameData(Bitmap bitmap) {
		renderer.update(bitmap);
	}

	/**
	 * 横屏时保持画面比例居中显示；竖屏时画面铺满（View 的高度已按画面比例设好）
	 */
	public void setIsHorizontal(boolean isHorizontal) {
		this.isHorizontal = isHorizontal;
		zoom = 1f;
		offsetX = 0;
		offsetY = 0;
		render();
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = Math.max(1f, maxZoom);
	}

	public void setmUid(String uid) {
		mUid = uid;
	}

	public void setHandle(Handler handler) {
		this.handler = handler;
	}

	public void setMyGLViewTouch(GLViewTouch touch) {
		glViewTouch = touch;
	}

	/**
	 * 取 Bitmap 的亮度平面（Y800，每像素一字节），给二维码识别用
	 */
	public static byte[] getYUVByBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] argb = new int[width * height];
		bitmap.getPixels(argb, 0, width, 0, 0, width, height);
		byte[] luma = new byte[width * height];
		for (int i = 0; i < argb.length; i++) {
			int r = (argb[i] >> 16) & 0xff;
			int g = (argb[i] >> 8) & 0xff;
			int b = argb[i] & 0xff;
			luma[i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
		}
		return luma;
	}

	/**
	 * 是否抖动绘制
	 */
	protected boolean isDither() {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		render();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		render();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!surfaceReady) {
			drawFrame(canvas);
		}
	}

	private void render() {
		if (!surfaceReady) {
			postInvalidate();
			return;
		}
		SurfaceHolder holder = getHolder();
		Canvas canvas = null;
		try {
			canvas = holder.lockCanvas();
			if (canvas != null) {
				drawFrame(canvas);
			}
		} catch (RuntimeException e) {
			Log.e(TAG, "draw failed: " + e);
		} finally {
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	private void drawFrame(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		synchronized (frameLock) {
			if (shownBitmap == null || shownBitmap.isRecycled()) {
				return;
			}
			srcRect.set(0, 0, shownBitmap.getWidth(), shownBitmap.getHeight());
			viewRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
			matrix.setRectToRect(srcRect, viewRect, isHorizontal ? Matrix.ScaleToFit.CENTER : Matrix.ScaleToFit.FILL);
			matrix.postScale(zoom, zoom);
			matrix.postTranslate(offsetX, offsetY);
			paint.setDither(isDither());
			canvas.drawBitmap(shownBitmap, matrix, paint);
		}
	}

	/**
	 * 放大后不让画面拖出边界
	 */
	private void clampOffsets() {
		float w = getWidth();
		float h = getHeight();
		offsetX = Math.min(0, Math.max(w - w * zoom, offsetX));
		offsetY = Math.min(0, Math.max(h - h * zoom, offsetY));
	}

	/**
	 * I420（BT.601 有限范围）转 ARGB
	 */
	private static void i420ToArgb(byte[] yuv, int width, int height, int[] out) {
		int cw = (width + 1) / 2;
		int uStart = width * height;
		int vStart = uStart + cw * ((height + 1) / 2);
		for (int j = 0; j < height; j++) {
			int yRow = j * width;
			int cRow = (j >> 1) * cw;
			for (int i = 0; i < width; i++) {
				int y = (yuv[yRow + i] & 0xff) - 16;
				if (y < 0) {
					y = 0;
				}
				int u = (yuv[uStart + cRow + (i >> 1)] & 0xff) - 128;
				int v = (yuv[vStart + cRow + (i >> 1)] & 0xff) - 128;
				int y1192 = 1192 * y;
				int r = (y1192 + 1634 * v) >> 10;
				int g = (y1192 - 833 * v - 400 * u) >> 10;
				int b = (y1192 + 2066 * u) >> 10;
				r = r < 0 ? 0 : (r > 255 ? 255 : r);
				g = g < 0 ? 0 : (g > 255 ? 255 : g);
				b = b < 0 ? 0 : (b > 255 ? 255 : b);
				out[yRow + i] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
	}
}
