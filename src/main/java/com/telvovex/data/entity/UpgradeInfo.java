/*
 * Caches the client upgrade info in a lazily created singleton and posts it to a caller's Handler
 * as Message.obj. A server request is made when nothing is cached or when isReset is true;
 * otherwise the cached object is posted at once.
 */
package com.telvovex.data.entity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telvovex.common.Utils;
import com.telvovex.data.response.ClientUpgradeInfoResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;

public class UpgradeInfo {
	private static UpgradeInfo _instance =  null;
	
	private ClientUpgradeInfoResponseData clientUpgradeInfoResponseData;
	
	
	private UpgradeInfo() {
		
	}
	
	public static UpgradeInfo getInstance() {
		if( _instance == null ) {
			_instance = new UpgradeInfo();
		}
		return _instance;
	}
	
	/**
	 * Success and failure both post messages with what 0, so the handler must tell them apart by
	 * whether obj is null. A null success result posts nothing; an error also shows the text as a
	 * toast.
	 */
	public void getClientUpgradeInfo( final Context context, final Handler clientHandler, boolean isReset ) {

		if( clientUpgradeInfoResponseData == null || isReset )
		{
    		DataRequestor.getInstance(context).getJsonObject( DataRequestor.REQUEST_GET_UPGRADE_INFO, null, new AsyncDataCallback() {
                @Override
                public void execute(Object obj) {
                    if( obj != null ){
                        clientUpgradeInfoResponseData = (ClientUpgradeInfoResponseData) obj;
                        if (clientHandler != null) {
                            Message msg = new Message();
                            msg.obj = clientUpgradeInfoResponseData;
        					clientHandler.sendMessage(msg);
                        }
                    }
                }
                
                @Override
                public void error(String info) {
                	if( clientHandler != null )
                	{
    					clientHandler.sendEmptyMessage(0);
                	}
                    Utils.showToastInfo(context, info);
                }
    		} );
		}
		else
		{
			if( clientHandler != null )
        	{
				Message msg = new Message();
	            msg.obj = clientUpgradeInfoResponseData;
    			clientHandler.sendMessage(msg);
        	}
		}
	}

}
