/*
 * Lazily created singleton that fetches the question marker reasons once and then serves them from
 * memory. getMarkerReasons shows a dialog, requests REQUEST_GET_MARKERS with type set to the
 * question type, caches a non-null result and posts it to the handler in a Message. Later calls
 * skip the request and post the cached object; nothing in this class clears that cache.
 */
package com.telvovex.data;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telvovex.common.Utils;
import com.telvovex.data.response.MarkerReasonResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;

public class MarkerReasonDataHelper {
	private static MarkerReasonDataHelper _instance;
	private MarkerReasonResponseData markerReasonResponseData;

	private MarkerReasonDataHelper() {
	}


	public static MarkerReasonDataHelper getInstance() {
		if (_instance == null) {
			_instance = new MarkerReasonDataHelper();
		}
		return _instance;
	}
	
	public void getMarkerReasons(Context context, final Handler handler) {
		if(markerReasonResponseData == null){
			final Dialog dialog = Utils.ShowDialog(context);
			String paramters = "type="+MarkerReasonData.MARKER_TYPE_QUESTION;
	        DataRequestor.getInstance(context).getJsonObject(DataRequestor.REQUEST_GET_MARKERS, paramters, new AsyncDataCallback()
	        {

	            @Override
	            public void execute(Object obj)
	            {	
	                dialog.cancel();
	                // A null result closes the dialog but sends no message and caches nothing, so
	                // the next call requests again. error, by contrast, sends a message with a
	                // null obj.
	                if(obj != null){
	                	markerReasonResponseData = (MarkerReasonResponseData)obj;
	                	if (handler != null)
	    	            {
	    	                Message msg = new Message();
	    	                msg.obj = markerReasonResponseData;
	    	                handler.sendMessage(msg);
	    	            }
	                }
	            }

	            @Override
	            public void error(String message)
	            {
	                dialog.cancel();
	                if (handler != null)
	                {
	                    Message msg = new Message();
	                    msg.obj = null;
	                    handler.sendMessage(msg);
	                }
	            }
	        });
		}else{
			// A cached result is posted right away without a dialog or a request.
			if (handler != null)
	        {
				Message msg = new Message();
				msg.obj = markerReasonResponseData;
	            handler.sendMessage(msg);
	        }
		}
		
	}
}
