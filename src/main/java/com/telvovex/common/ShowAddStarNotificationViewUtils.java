/*
 * Shows a message in a popup at the top of the screen and closes it four seconds later. A new
 * popup is built on each call from add_star_notification_view. The close is posted on a Handler
 * created for the calling thread's Looper, so the call must come from a thread that has one, such
 * as the UI thread.
 */
package com.telvovex.common;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvovex.activites.R;
import com.telvovex.view.PopupWindowExpand;

public class ShowAddStarNotificationViewUtils {
	public static void showAddStarNotificationView(final Context context,  String message) {
		
		final PopupWindowExpand popupWindowExpand = new PopupWindowExpand(context);
	
		View addStarNotificationView = LayoutInflater.from(context).inflate(R.layout.add_star_notification_view, null);
		TextView messageTextView = (TextView)addStarNotificationView.findViewById(R.id.addStarNotification_MessageTextView);
		
		if (!popupWindowExpand.popupwindowIsShowing()) {
			messageTextView.setText(message);
			
			popupWindowExpand.showAtTop(ViewGroup.LayoutParams.MATCH_PARENT, 
										   ViewGroup.LayoutParams.WRAP_CONTENT, 
										   addStarNotificationView, 
										   addStarNotificationView.getRootView(), 
										   true, new BitmapDrawable());
			Handler handler=new Handler();
			Runnable updateThread=new Runnable(){
				
			public void run() {
				popupWindowExpand.closePopupWindow() ;
			}};
			handler.postDelayed(updateThread, 4 * 1000);
		}

	}
}
