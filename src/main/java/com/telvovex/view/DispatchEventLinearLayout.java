/*
 * Sends the release of the Back key to a registered listener, whose return value decides whether
 * the event counts as consumed. Other keys, the Back press itself, and every key when no listener
 * is set go through normal LinearLayout dispatch.
 */
package com.telvovex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

/**
 * 事件转发类
 */
public class DispatchEventLinearLayout extends LinearLayout {
	private DispatchEventListener mDispatchEventListener;
	
	public DispatchEventLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only one listener is kept; a later registration replaces the earlier one.
	 */
	public void registerDispatchEventListener(DispatchEventListener dispatchEventListener){
		this.mDispatchEventListener = dispatchEventListener;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mDispatchEventListener != null) {
			return mDispatchEventListener.onkeyUp();
		}else{
            return super.dispatchKeyEvent(event);
		}
	}

    public interface DispatchEventListener {
    	/**
    	 * 是否消耗掉keyUP事件，true为消耗
    	 */
    	public boolean onkeyUp();
    }
}
