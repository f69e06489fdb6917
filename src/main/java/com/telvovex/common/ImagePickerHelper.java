/*
 * Drives image selection for an activity: a popup offers camera, gallery, web search or cancel,
 * and a preview dialog shows a chosen bitmap or an image loaded from a URL. The preview has
 * buttons to pick again or to use the image. One listener handles all four popup buttons, closing
 * the popup before starting the chosen source; the web search screen is started for a result on
 * the activity. The preview's use button reports to a CommonImageCallback, which decides when to
 * close the preview.
 */
package com.telvovex.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import com.telvovex.activites.ImageSearchActivity;
import com.telvovex.activites.R;
import com.telvovex.view.PicturePreview;
import com.telvovex.view.PopupWindowExpand;
import com.telvovex.view.WebImageViewEnhanceView;

/**
 * 选择图片(拍照、相册、网络搜索)的弹出框和图片预览
 */
public class ImagePickerHelper {
	/** 网络图片搜索界面的返回码(也用作请求码) */
	public static final int SEARCH_IMAGE_RESULTCODE = 9;

	private Activity mActivity;
	private CommonImageCallback mCallback;
	private View mPickMethodView;
	private PopupWindowExpand mPickMethodWindow;
	/**
	 * A single PicturePreview is shared by every showPreview call and by closePreview.
	 */
	private PicturePreview mPicturePreview = new PicturePreview();

	public ImagePickerHelper(Activity activity, CommonImageCallback callback) {
		mActivity = activity;
		mCallback = callback;
		// The popup view is built once here; disabledSearchFunction hides its search option for
		// the rest of this helper's life.
		mPickMethodWindow = new PopupWindowExpand(activity);
		mPickMethodView = LayoutInflater.from(activity).inflate(R.layout.picture_select_popupwindow_view, null);
		mPickMethodView.findViewById(R.id.picture_select_popupCamera).setOnClickListener(_viewClickListener);
		mPickMethodView.findViewById(R.id.picture_select_popupLocal).setOnClickListener(_viewClickListener);
		mPickMethodView.findViewById(R.id.picture_select_popupSearchFromNet).setOnClickListener(_viewClickListener);
		mPickMethodView.findViewById(R.id.picture_select_popupCancel).setOnClickListener(_viewClickListener);
	}

	/** 去掉"网络搜索"选项 */
	public void disabledSearchFunction() {
		mPickMethodView.findViewById(R.id.picture_select_popupSearchFromNet).setVisibility(View.GONE);
	}

	/**
	 * 显示选择图片方式的弹出框
	 * 
	 * @param parent 弹出框所在窗口的View, 为null时为当前界面
	 */
	public void showPickMethod(View parent) {
		// Passing the preview's own button as parent, as showPreview does, puts the popup over the
		// preview window.
		mPickMethodWindow.show(mPickMethodView, parent != null ? parent : mActivity.getWindow().getDecorView());
	}

	public void showImagePreview(Bitmap bitmap) {
		showImagePreview(bitmap, mCallback);
	}

	public void showImagePreview(Bitmap bitmap, CommonImageCallback callback) {
		showPreview(callback, false).setBitmap(bitmap);
	}

	/**
	 * 预览网络图片
	 * 
	 * @param readOnly 只能查看, 不能重新选择
	 */
	public void showImagePreview(String url, int gender, boolean readOnly) {
		showPreview(mCallback, readOnly).loadPortraitImage(gender, url);
	}

	public void closePreview() {
		mPicturePreview.closePreView();
	}

	/**
	 * Each call inflates a fresh preview layout; readOnly hides the bottom buttons so the image
	 * can only be viewed.
	 */
	private WebImageViewEnhanceView showPreview(final CommonImageCallback callback, boolean readOnly) {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.picture_preview, null);
		view.findViewById(R.id.picture_preview_bottomLayout).setVisibility(readOnly ? View.GONE : View.VISIBLE);
		// 重新选择: 弹出框显示在预览窗口上
		view.findViewById(R.id.picturePreview_select).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPickMethod(v);
			}
		});
		view.findViewById(R.id.picturePreview_use).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no callback, the use button just closes the preview.
				if (callback != null) {
					callback.onSubmit();
				} else {
					closePreview();
				}
			}
		});
		// TabActivity中的子界面要用父界面显示对话框
		Context context = mActivity.getParent() != null ? mActivity.getParent() : mActivity;
		return mPicturePreview.show(context, view, callback);
	}

	private View.OnClickListener _viewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup is closed before any action, so the cancel button, which has no case
			// below, only closes it.
			mPickMethodWindow.closePopupWindow();
			switch (v.getId()) {
			case R.id.picture_select_popupCamera:
				PictureAcquire.getImageFromCamera(mActivity);
				break;
			case R.id.picture_select_popupLocal:
				PictureAcquire.getImageFromLocal(mActivity);
				break;
			case R.id.picture_select_popupSearchFromNet:
				// The search screen is started with SEARCH_IMAGE_RESULTCODE as the request code.
				mActivity.startActivityForResult(new Intent(mActivity, ImageSearchActivity.class), SEARCH_IMAGE_RESULTCODE);
				break;
			}
		}
	};
}
