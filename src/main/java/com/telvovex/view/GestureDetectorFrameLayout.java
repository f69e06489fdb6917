/*
 * A frame layout that turns horizontal flings over itself or its children into moveToLeft or
 * moveToRight calls on a registered callback. Every touch is fed to one GestureDetector, both
 * while intercepting and in onTouchEvent, and onFling picks the direction.
 */
package com.telvovex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class GestureDetectorFrameLayout extends FrameLayout {
	private GestureMoveCallBack _gestureMoveCallBack;
	private GestureDetector _mGD;
	private final int MAJOR_MOVE = 0x50;

	public GestureDetectorFrameLayout(Context context, AttributeSet attrs) {
		super(context ,attrs);

		_mGD = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		        int distanceX = (int) (e2.getX() - e1.getX());
		        float absVelocityX = Math.abs(velocityX);
		        float absVelocityY = Math.abs(velocityY);
		        boolean result = false;
		        // A fling counts only if the horizontal distance from down to up exceeds
		        // MAJOR_MOVE (0x50, 80) and horizontal speed beats vertical speed. For example,
		        // 120 px at velocities 900/300 triggers; 60 px does not. A positive velocityX
		        // means rightward.
		        if (Math.abs(distanceX) > MAJOR_MOVE && absVelocityX > absVelocityY) {
		            if(velocityX > 0){
		            	//向右滑动
		            	result = true;
		            	if(_gestureMoveCallBack != null)
		            		_gestureMoveCallBack.moveToRight();
		            }else{
		            	//像左滑动
		            	result = true;
		            	if(_gestureMoveCallBack != null)
		            		_gestureMoveCallBack.moveToLeft();
		            }
		        }
		        return result;
		    }
		});
	}

	public void registerGestureMoveCallBack(GestureMoveCallBack gestureMoveCallBack){
		_gestureMoveCallBack = gestureMoveCallBack;
	}

	public boolean onTouchEvent(MotionEvent event) {
		_mGD.onTouchEvent(event);
		// Always consuming keeps the rest of the gesture coming here after a down event that no
		// child took.
		return true;
	}

	public boolean onInterceptTouchEvent(MotionEvent event){
		// Intercepts only when the detector reports a handled gesture, which here is a qualifying
		// fling; the stream is then taken from the children.
		return _mGD.onTouchEvent(event);
	}


	/**
	 * The empty defaults let a subclass override just one direction.
	 */
	public static abstract class GestureMoveCallBack{
		public void moveToLeft(){}
		public void moveToRight(){}
	}
}
