/*
 * Shows a caller-supplied view as a full-screen image preview dialog and returns its R.id.photo
 * image view for the caller to load. Each call to show builds a new dialog and forwards a cancel
 * to callback.onCancel. closePreView dismisses the dialog, and isShowing follows those two calls.
 */
package com.telvovex.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.telvovex.activites.R;
import com.telvovex.common.CommonImageCallback;

/**
 * 点击图片弹出的图片预览dialog
 */
public class PicturePreview {
	
	public WebImageViewEnhanceView localImageView;  //预览的图片
	private Dialog mDialog;
	private View converView;
	/**是否正在显示*/
	private boolean isShowing;

	public WebImageViewEnhanceView show(Context context , View converView ,
			final CommonImageCallback callback){
		initDialog(context, converView);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// callback may be null; the cancel is then ignored.
				if(callback != null)callback.onCancel();
			}
		});
		mDialog.show();
		isShowing = true;
		return localImageView;
	}

	public View getConvertView(){
		return converView;
	}
	public boolean isShowing(){
		return isShowing;
	}

	public void closePreView(){
		if(mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
			isShowing = false;
		}
	}

	/**
	 * converView must contain R.id.photo and R.id.picture_preview_imageLayout; the latter is given
	 * the picture_scale animation to play when it is drawn.
	 */
	private void initDialog(Context context, View converView) {
		this.converView	= converView;
		localImageView	= (WebImageViewEnhanceView)converView.findViewById(R.id.photo);
		converView.findViewById(R.id.picture_preview_imageLayout).setAnimation(AnimationUtils.loadAnimation(context, R.anim.picture_scale));
		mDialog = new Dialog(context,R.style.Dialog_Fullscreen);
		mDialog.setContentView(converView);
	}

	public View getContentView(){
		return converView;
	}

}
