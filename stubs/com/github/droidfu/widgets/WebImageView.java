// Stand-in for droidfu's widgets.WebImageView (no registry serves droidfu): an ImageView and a ProgressBar that show a picture loaded from a URL.
package com.github.droidfu.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import com.github.droidfu.imageloader.ImageLoader;

public class WebImageView extends ViewSwitcher {

	private final ProgressBar loadingSpinner;
	private final ImageView imageView;
	private String imageUrl;
	private Drawable noImageDrawable;

	/**
	 * The attributes reach only the ViewSwitcher constructor here. droidfu's WebImageView also
	 * reads an image URL and an autoLoad flag from them and can start loading at once, but this
	 * stub reads neither, so callers must call setImageUrl and loadImage.
	 */
	public WebImageView(Context context, AttributeSet attributes) {
		super(context, attributes);
		loadingSpinner = new ProgressBar(context);
		addView(loadingSpinner, 0, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(imageView, 1, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		setDisplayedChild(1);
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setImageScaleType(ImageView.ScaleType scaleType) {
		imageView.setScaleType(scaleType);
	}

	public void setLocalImageDrawable(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		setDisplayedChild(1);
	}

	public void setNoImageDrawable(int imageResourceId) {
		noImageDrawable = getContext().getResources().getDrawable(imageResourceId);
		if (TextUtils.isEmpty(imageUrl)) {
			imageView.setImageDrawable(noImageDrawable);
			setDisplayedChild(1);
		}
	}

	public void resetImageView() {
		imageUrl = null;
		imageView.setImageDrawable(null);
		setDisplayedChild(1);
	}

	public void loadImage(long delay) {
		if (TextUtils.isEmpty(imageUrl)) {
			return;
		}
		final String url = imageUrl;
		setDisplayedChild(0);
		ImageLoader.start(url, delay, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// 换过地址的旧结果不显示
				if (!url.equals(imageUrl)) {
					return;
				}
				if (msg.what == 2) {
					imageView.setImageBitmap((Bitmap) msg.obj);
				} else if (noImageDrawable != null) {
					imageView.setImageDrawable(noImageDrawable);
				}
				setDisplayedChild(1);
			}
		});
	}
}
