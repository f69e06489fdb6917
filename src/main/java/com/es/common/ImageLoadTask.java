package com.es.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.es.model.AdItem;
import com.es.controller.ExchangeDataService;
import com.es.view.res.AnimationIds;
import com.es.view.res.DrawableIds;

import java.util.List;

/**
 * 加载图片
 */
public class ImageLoadTask extends Thread {
	// by default, we use image as background
	Boolean useImageView = false;
	Boolean animate = false;
	Animation animation;
	ImageView imageView;
	Context context;
	String imageUrl;
	LoadCallback callback;
	Handler handler;
	
	
	public ImageLoadTask(Context context, ImageView imageView, String imageUrl) {
		this(context, imageView, imageUrl, false);
	}

	/**
	 * 
	 * @param context
	 * @param imageView
	 * @param imageUrl
	 * @param useImageView  true to setImageDrawable,false to setBackgroudDrawable of ImageView by default.
	 */
	public ImageLoadTask(Context context, ImageView imageView, String imageUrl,
			Boolean useImageView) {
		this(context, imageView, imageUrl, useImageView, false);
	}

	/**
	 * 
	 * @param context
	 * @param imageView
	 * @param imageUrl
	 * @param useImageView  true to setImageDrawable,false to setBackgroudDrawable of ImageView by default.
	 * @param animate  whether to show animation when loading
	 */
	public ImageLoadTask(Context context, ImageView imageView, String imageUrl,
			Boolean useImageView, Boolean animate) {
		super();
		handler = new ImageLoadHandler(this);
		this.context = context;
		this.imageView = imageView;
		this.imageUrl = imageUrl;
		this.useImageView = useImageView;
		this.animate = animate;
		if (animate) {
			this.animation = AnimationUtils.loadAnimation(context,
					AnimationIds.getLandingAnimationId(context));
            this.animation.setDuration(2000);
		}
	}

	/**
	 * Sometimes we need to do something after the image is loaded.
	 * @param context
	 * @param imageView
	 * @param imageUrl
	 * @param useImageView
	 * @param callback to do something when the image is loaded.
	 */
	public ImageLoadTask(Context context, ImageView imageView, String imageUrl,
			boolean useImageView, LoadCallback callback) {
		this(context, imageView, imageUrl, useImageView);
		if (callback != null) {
			this.callback = callback;
		}
	}

	/**
	 * Show landing images by listening the dataReceived method.
	 * 
	 * @param imgView
	 * @param context
	 * @param service
	 * @param landingListener  notified when the landing image is shown or the request fails
	 */
	public static void showLandingImage(ImageView imgView, Context context,
			ExchangeDataService service, LandingListener landingListener) {
		imgView.setVisibility(View.GONE);
		imgView.setClickable(false);
		service.requestDataAsyn(context, new LandingDataListener(landingListener, service, context, imgView));
	}

	public void run() {
		// Load image by delegation.
		Drawable drawable = NetworkHelper.loadImage(context, imageUrl);

		Message msg = new Message();
		if (drawable == null) {
			msg.obj = new ImageResult(imageView, this.context.getResources().getDrawable(DrawableIds.placeholderImage(context)));
		} else {
			msg.obj = new ImageResult(imageView, drawable);
		}
		
		handler.sendMessage(msg);
	}

	public class ImageResult {
		ImageView view;
		Drawable drawable;

		public ImageResult(ImageView imageView, Drawable drawable) {
			this.view = imageView;
			this.drawable = drawable;
		}
	}
	
	/**
	 * Sometimes we need to do something when the image is loaded.
	 */
	public interface LoadCallback {
        void onReset();
        
		/**
		 * normal operations after image is loaded;
		 */
		void onLoaded();
	}
	
    public interface LandingListener {
        void onEnd(List<AdItem> data);
        
        void onFailed(int error);
    }
}
