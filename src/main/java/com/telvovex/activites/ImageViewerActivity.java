/*
 * Shows one image full screen. The image comes either from a URL in the "DATA" extra, fetched
 * through a Handler while a progress dialog is up, or, when "BMP_DATA" is true, from the bitmap
 * held in BitmapCache under SOURCE_FLAG. Once sourceBitmap is set, a one-finger drag moves the
 * ImageView through moveImage, which keeps it inside the screen width and the band below the top
 * bar. A pinch or the zoom buttons call zoom, which resizes the view at the bitmap's aspect ratio
 * within set limits. scaledWidth, scaledHeight and bmpAspectRatio are written by loading and read
 * and updated by zoom.
 */
package com.telvovex.activites;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvovex.common.BitmapCache;
import com.telvovex.common.BitmapFactoryHelper;
import com.telvovex.common.FileCacheHelper;
import android.util.Size;
import com.telvovex.common.NotificationReceiver;
import com.telvovex.common.NotificationServiceHelper;
import com.telvovex.common.PictureAcquire;
import com.telvovex.common.Utils;

public class ImageViewerActivity extends Activity implements View.OnTouchListener {
	public static final String SOURCE_FLAG = "source_flag";
	public static int BITMAP_SOURCE_MAINVOTEACTIVITY = 1;
	public static int BITMAP_SOURCE_EVENTVOTEACTIVITY = 2;
	public static int IMAGE_ZOOM_RESULTCODE = 5;
	public static int uploadImageWidth = 480;
	public static int uploadImageHeight = 480;
	/**
	 * Upper bound in pixels on the view's longer side during zoom; reaching it on either side
	 * disables the zoom-in button.
	 */
	public static int maxScaledWidth = 1920;
	public static int maxScaledHeight = 1920;
	private static final String TAG = "Touch";
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * The zoom-in and zoom-out factors are reciprocals (1.25 × 0.8 = 1.0), so one step each way
	 * restores the size unless a limit clamped it.
	 */
	protected static final double zoomInScale = 1.25;
	protected static final double zoomOutScale = 0.8;
	protected ImageView imageView;
	protected View mZoomOutView;
	protected View mZoomInView;
	protected View mSaveView;

	protected int screenWidth, screenHeight;
	/**
	 * Current layout size of the ImageView in pixels; both stay 0 until a bitmap is loaded, and
	 * zoom does nothing while either is 0.
	 */
	protected float scaledWidth = 0, scaledHeight = 0;
	/**
	 * Width divided by height of the loaded bitmap, e.g. 800×600 gives 1.333; it stays 1.0 if the
	 * height is 0.
	 */
	protected double bmpAspectRatio = 1.0;
	protected Size resizeBmp;
	public Bitmap sourceBitmap;
	PointF start = new PointF();
	PointF mid = new PointF();
	/**
	 * Finger spacing at the previous pinch step, so each move applies only the change since then.
	 */
	float oldDist;
	int mode = NONE;

	/**
	 * Set only after a network load, so finish recycles only bitmaps this screen fetched itself.
	 */
	private boolean isRecycle;
	// 当期选中的view左右上下边的位置
	int dx = 0, dy = 0, left = 0, top = 0, right = 0, bottom = 0;
	/**
	 * Raw screen coordinates of the previous touch event, used to compute dx and dy.
	 */
	protected int lastX;
	protected int lastY;
	private View mTopLayout;
	protected View mContentLayout;
	private NotificationReceiver notificationReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		init();
		super.onCreate(savedInstanceState);
	}

	protected void init() {
		// 设置主界面
		setContentView(R.layout.imageviewer_view);

		// 得到屏幕高和宽
		int[] size = Utils.getScreenSize(this);
		screenWidth = size[0];
		screenHeight = size[1];

		notificationReceiver = new NotificationServiceHelper.CommonNotificationReceiver(this);

		// 获取控件ID
		findViews();

		// 设置内部监听
		setListener();

		// 从Bundle中获取对应图片
		Intent data = getIntent();
		String url = data.getStringExtra("DATA");

		// 设置initImageView
		if (!TextUtils.isEmpty(url)) {// 网址不为空
			loadImage(url);
		} else {// 设置源图
			try {
				boolean isBmpmap = data.getBooleanExtra("BMP_DATA", false);
				if (isBmpmap) {
					// If the cache holds nothing, init returns here, leaving the view empty and
					// top unset.
					Bitmap source = BitmapCache.popBmp(SOURCE_FLAG);
					if (source == null) {
						return;
					}
					sourceBitmap = source;
					imageView.setImageBitmap(sourceBitmap);
					scaledWidth = sourceBitmap.getWidth();
					scaledHeight = sourceBitmap.getHeight();
					if (scaledHeight != 0) {
						// Float division, e.g. 600/400 gives 1.5.
						bmpAspectRatio = scaledWidth / scaledHeight;
					}
				}
			} catch (Exception e) {
			}
		}

		// 初始化变量
		top = mTopLayout.getHeight();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The notification receiver is registered only between onStart and onStop.
		NotificationServiceHelper.getInstance().registerNotificationReceiver(notificationReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		NotificationServiceHelper.getInstance().removeNotificationReceiver(notificationReceiver);
	}

	@Override
	public void finish() {
		imageView.setBackgroundDrawable(null);
		imageView.setImageBitmap(null);
		// SOURCE_FLAG is popped here again, since init pops it only on the bitmap path.
		BitmapCache.popBmp(SOURCE_FLAG);
		// A bitmap taken from BitmapCache is not recycled here, only one loaded from the network.
		if (isRecycle && sourceBitmap != null) {
			BitmapFactoryHelper.getInstance().recycleBitmapFromBmpMap(sourceBitmap);
			sourceBitmap = null;
		}
		super.finish();
	}

	// 从网络加载图片
	private void loadImage(String url) {
		final Dialog dialog = Utils.ShowDialog(ImageViewerActivity.this,
				"正在加载图片...");
		// The zoom and save buttons stay hidden until the download succeeds; after a failure they
		// stay hidden and only a toast is shown.
		mZoomInView.setVisibility(View.GONE);
		mZoomOutView.setVisibility(View.GONE);
		mSaveView.setVisibility(View.GONE);
		// The Handler is created on the thread running init, so handleMessage runs there and can
		// touch the views.
		PictureAcquire.getImageFromNet(url, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dialog.cancel();
				if (msg.obj != null) {
					sourceBitmap = (Bitmap) msg.obj;
					imageView.setImageBitmap(sourceBitmap);
					scaledWidth = sourceBitmap.getWidth();
					scaledHeight = sourceBitmap.getHeight();
					if (scaledHeight != 0) {
						bmpAspectRatio = scaledWidth / scaledHeight;
					}
					mZoomInView.setVisibility(View.VISIBLE);
					mZoomOutView.setVisibility(View.VISIBLE);
					mSaveView.setVisibility(View.VISIBLE);
					isRecycle = true;
				} else {
					Utils.showToastInfo(
							ImageViewerActivity.this,
							ImageViewerActivity.this
									.getResources()
									.getString(
											R.string.get_imaeg_failed));
				}
			}
		});
	}

	private void findViews() {
		imageView = (ImageView) this.findViewById(R.id.imageViewer_imageView);
		mSaveView = findViewById(R.id.imageViewer_saveimage_icon);
		mZoomOutView = findViewById(R.id.imageprocess_smallBtn);
		mZoomInView = findViewById(R.id.imageprocess_magnifyBtn);

		
		// viewClickListener is a field initializer, so it is already set when onCreate reaches
		// this line.
		mZoomOutView.setOnClickListener(viewClickListener);
		mZoomInView.setOnClickListener(viewClickListener);
		mSaveView.setOnClickListener(viewClickListener);
		mTopLayout = findViewById(R.id.imageviwer_topLayout);
		mContentLayout = findViewById(R.id.layout1);
	}

	private void setListener() {
		imageView.setOnTouchListener(this);
	}

	/**
	 * Zoom-out scales by 0.8 and zoom-in by 1.25. Save writes sourceBitmap only once it is loaded.
	 */
	private View.OnClickListener viewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageprocess_smallBtn: {
				zoom(zoomOutScale);
				break;
			}
			case R.id.imageprocess_magnifyBtn: {
				zoom(zoomInScale);
				break;
			}
			case R.id.imageViewer_saveimage_icon: //保存图片
			{
				if (sourceBitmap != null) {
					FileCacheHelper.saveBmpToSd(sourceBitmap,
							ImageViewerActivity.this);
				}
				break;
			}
			}
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches do nothing before a bitmap is loaded, yet the method still returns true and
		// consumes them.
		if (sourceBitmap != null) {
			mZoomOutView.setVisibility(View.VISIBLE);
			mZoomInView.setVisibility(View.VISIBLE);
			// 当期选中的view左右上下边的位置
			dx = ((int) event.getRawX() - lastX);
			dy = ((int) event.getRawY() - lastY);
			left = v.getLeft() + dx;
			top = v.getTop() + dy;
			right = v.getRight() + dx;
			bottom = v.getBottom() + dy;
			// Masking drops the pointer index, so POINTER_DOWN and POINTER_UP match for any
			// finger.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				start.set(event.getX(), event.getY());
				Log.d(TAG, "mode=DRAG");
				mode = DRAG;
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				break;
			// Lifting any finger ends the gesture; a remaining finger does not drag again until a
			// new ACTION_DOWN.
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				mode = NONE;
				Log.d(TAG, "mode=NONE");
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					moveImage(v);
					// lastX and lastY are refreshed after each move, so the next dx and dy are
					// relative to this step.
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
				} else if (mode == ZOOM) {
					float newDist = spacing(event);
					Log.d(TAG, "newDist=" + newDist);
					// Spacings of 10 px or less are skipped, so the ratio never divides by a
					// near-zero distance. For example, fingers 200 px apart, then 220 px, give a
					// scale of 1.1.
					if (newDist > 10f) {
						float scale = newDist / oldDist;
						oldDist = newDist;
						zoom(scale);
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(event);
				Log.d(TAG, "oldDist=" + oldDist);
				if (oldDist > 10f) {
					midPoint(mid, event);
					mode = ZOOM;
					Log.d(TAG, "mode=ZOOM");
				}
				break;
			}
		}
		return true;
	}

	/**
	 * 求触摸第一和第二个手指之间的两位距离
	 */
	protected float spacing(MotionEvent event) {
		// Needs at least two pointers. It is called only on POINTER_DOWN and in ZOOM mode, where
		// two pointers are down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * 求触摸第一和第二个手指的中点
	 */
	protected void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	// 放大，缩小
	protected void zoom(double scale) {
		// 最小边长为屏幕宽高较小者的一半
		int minScaledLimit = Math
				.min(screenWidth / 2, screenHeight / 2);
		// minScaledLimit is half the smaller screen side, e.g. 240 on a 480×800 screen.
		double tempScale = 1.0;
		float tempScaledH = 1.0f;
		float tempScaledW = 1.0f;
		// Only the longer side is clamped, to between minScaledLimit and the max, and the other
		// side is derived from the ratio. For example, 600×400 at scale 1.25 gives 750×500.
		// 300×200 at 0.8 clamps the width to 240 and gives a height of 160.
		if (scaledWidth != 0 && scaledHeight != 0) {
			// 根据后台图片，实际计算宽高比
			tempScale = bmpAspectRatio;
			if (scaledWidth > scaledHeight) {
				tempScaledW = Math.max(
						minScaledLimit,
						(float) (scaledWidth * scale));
				scaledWidth = Math.min(maxScaledWidth, tempScaledW);
				// A ratio of 0 falls back to 1 so the division stays finite.
				scaledHeight = (float) (scaledWidth / (tempScale == 0 ? 1.0
						: tempScale));
			} else {
				tempScaledH = Math.max(minScaledLimit,
						(float) (scaledHeight * scale));
				scaledHeight = Math.min(maxScaledHeight, tempScaledH);
				scaledWidth = (float) (scaledHeight * tempScale);
			}
			// Sizes are truncated to whole pixels for the layout params.
			resizeBmp = new Size((int) scaledWidth, (int) scaledHeight);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(
					resizeBmp.getWidth(), resizeBmp.getHeight())); // 设置Bitmap宽高
			// Zoom-out is disabled once either side is at or below the minimum. Pinch calls zoom
			// directly and ignores these flags, but the clamping still holds.
			if (scaledWidth <= minScaledLimit
					|| scaledHeight <= minScaledLimit)// 达到最小
			{
				mZoomOutView.setEnabled(false);
			} else {
				mZoomOutView.setEnabled(true);
			}
			if (scaledWidth >= maxScaledWidth
					|| scaledHeight >= maxScaledHeight) // 达到最大
			{
				mZoomInView.setEnabled(false);
			} else {
				mZoomInView.setEnabled(true);
			}
		}
	}

	/**
	 * Uses the candidate edges computed in onTouch.
	 */
	protected void moveImage(View v) {

		//限制图片移动范围
		int contentBottom = mContentLayout.getHeight();
		Log.d("Test", "content bottom=" + contentBottom + ", height=" + screenHeight);
		// Horizontally, a view narrower than the screen is kept fully on screen, and a wider one
		// must cover it. For example, on a 480 px screen a 600 px view dragged to left -150 /
		// right 450 is pinned to right 480 / left -120.
		if (left < 0) {
			if (right < screenWidth) {
				if (v.getWidth() - screenWidth <= 0) {
					left = 0;
					right = left + v.getWidth();
				} else {
					right = screenWidth;
					left = screenWidth - v.getWidth();
				}
			}
		} else {
			if (right > screenWidth) {
				if (v.getWidth() - screenWidth <= 0) {
					right = screenWidth;
					left = screenWidth - v.getWidth();
				} else {
					left = 0;
					right = left + v.getWidth();
				}
			}
		}

		// Vertically, the band runs from the top bar's height to the content layout's height. A
		// view that fits snaps to the edge it crossed. A taller one has the opposite edge pinned
		// so no gap shows.
		if (top < mTopLayout.getHeight()) {
			if (v.getHeight() <= contentBottom - mTopLayout.getHeight()) {
				top = mTopLayout.getHeight();
				bottom = top + v.getHeight();
			} else if (bottom < contentBottom) {
				bottom = contentBottom;
				top = bottom - v.getHeight();
			}
		} else {
			if (bottom > contentBottom) {
				if (v.getHeight() - (contentBottom - mTopLayout.getHeight()) <= 0) {
					bottom = contentBottom;
					top = contentBottom - v.getHeight();
				} else {
					top = mTopLayout.getHeight();
					bottom = top + v.getHeight();
				}
			}
		}
		// Positions the view directly without changing its layout params.
		v.layout(left, top, right, bottom);
	}
}
