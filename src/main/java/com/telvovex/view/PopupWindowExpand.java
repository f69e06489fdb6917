/*
 * Wraps one PopupWindow anchored at the bottom centre of the screen; it is created lazily on the
 * first show and reused afterwards. Because it is built only once, the size, content, focus,
 * background and animation style of the first call stay for every later call; only the parent and
 * offset change. The context must be an Activity, since the constructor and getWindowManager cast
 * it. The screen height read at construction positions showAtTop.
 */
package com.telvovex.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.telvovex.activites.R;
import com.telvovex.common.Utils;

public class PopupWindowExpand {
	private PopupWindow mPopupWindow;
	private int screenHight;
    private Context mContext;
    
    public PopupWindowExpand(Context context){
    	mContext = context;
    	// Index 1 of the returned array is used as the screen height.
    	int[] screenSize = Utils.getScreenSize((Activity) mContext);
		screenHight = screenSize[1];
    }
    
    public void showAtBottom(int width ,int hight ,View layout ,View parent ,boolean focus ,BitmapDrawable drawable){
    	// PopupWindow ignores showAtLocation while it is already showing, so dismissing first
    	// makes the new placement take effect.
    	if(popupwindowIsShowing()){
        	mPopupWindow.dismiss();
        }
    	if(mPopupWindow == null){
        	//设置contentView
    		mPopupWindow = new PopupWindow(layout, width , hight, focus);
    		mPopupWindow.setBackgroundDrawable(drawable); //设置背景
    		mPopupWindow.setAnimationStyle(R.style.pictureSelectAnimation); //添加动画
    		mPopupWindow.update();
        }
    	/**与目标View的对应关系*/
   	 	mPopupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
    }
    public void showAtTop(int width ,int hight ,View layout ,View parent ,boolean focus ,BitmapDrawable drawable){
    	if(popupwindowIsShowing()){
        	mPopupWindow.dismiss();
        }
    	if(mPopupWindow == null){
        	//设置contentView
    		mPopupWindow = new PopupWindow(layout, width , hight, focus);
    		mPopupWindow.setBackgroundDrawable(drawable); //设置背景
    		mPopupWindow.setAnimationStyle(R.style.addStarNotificationViewAnimationStyle); //添加动画
    		mPopupWindow.update();
        }
    	/**与目标View的对应关系*/
   	 	mPopupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,screenHight - Utils.dip2px(mContext, 25));
    }
    
    public void show(View layout){
    	// A non-null background plus focus lets a touch outside the popup, or Back, dismiss it.
    	showAtBottom(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,layout , layout.getRootView(), true ,new BitmapDrawable());
    }
    public void show(View layout , View parent){
    	showAtBottom(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,layout , parent, true,new BitmapDrawable());
    }
    public WindowManager getWindowManager(){
        return ((Activity)mContext).getWindowManager();
    }
    
    public boolean popupwindowIsShowing(){
        // False before the first show, when no window exists yet.
        return mPopupWindow != null && mPopupWindow.isShowing();
    }
    /**
     * 关闭popupwindow
     */
    public void closePopupWindow() {
        if (popupwindowIsShowing()) {
        	mPopupWindow.dismiss();
        }
    }
    
    public Context getContext(){
    	return this.mContext;
    }
}
