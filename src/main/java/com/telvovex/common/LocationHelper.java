/*
 * Loads province data once and keeps it in memory. It tries, in order, the in-memory copy, an
 * object saved in CACHE_FILE_NAME through FileCacheHelper, then a DataRequestor request shown
 * behind a loading dialog; the request's result is also written to that file. Results reach the
 * caller as Message.obj on its Handler. getProvinceByPid builds on this and sends each province
 * whose prov_id matches.
 */
package com.telvovex.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.telvovex.data.ProvinceInfoData;
import com.telvovex.data.response.ProvincesResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;

public class LocationHelper {
	public static final String CACHE_FILE_NAME = Environment.getDataDirectory()+"/data/com.telvovex.activites/QAsk_province.config";
	private static LocationHelper _instance = new LocationHelper();
	private ProvincesResponseData provincseInfoData;
	public boolean isAvailable(){
		return (provincseInfoData != null);
	}
	public ProvincesResponseData getProvincesInfoData(){
		return provincseInfoData;
	}
	public static LocationHelper getInstance(){
		return _instance;
	}
	public void getProviceInfoData(final Context context,final Handler handler){
		if(provincseInfoData != null){
			Message msg = new Message();
			msg.obj = provincseInfoData;
			handler.sendMessage(msg);
		}else{
			// A missing file, a null object or an object of another type falls through to the
			// network request.
			if(FileCacheHelper.hasCache(CACHE_FILE_NAME)){
				Object object = FileCacheHelper.readObject(CACHE_FILE_NAME);
				if(object != null && object instanceof ProvincesResponseData){
					provincseInfoData = (ProvincesResponseData)object;
					Message msg = new Message();
					msg.obj = provincseInfoData;
					handler.sendMessage(msg);
					return ;
				}
				
			}
			final Dialog dialog = Utils.ShowDialog(context, "正在载入...");
			DataRequestor.getInstance(context).getJsonObject(DataRequestor.REQUEST_GET_PROVINCEINFO, null, new AsyncDataCallback() {
				
				@Override
				public void execute(Object object) {
					// A null result only closes the dialog; the caller gets no message.
					if(object != null){
						provincseInfoData = (ProvincesResponseData)object;
						Message msg = new Message();
						msg.obj = provincseInfoData;
						handler.sendMessage(msg);
						// The file is written after the message is sent, so the next cold start
						// can skip the request.
						FileCacheHelper.saveObject(provincseInfoData,CACHE_FILE_NAME);
					}
					dialog.cancel();
				}
				
				@Override
				public void error(String msg) {
					dialog.cancel();
					Utils.showToastInfo(context, msg);
					Message msgobj = new Message();
					// The caller still gets a message after an error; obj is null unless the field
					// was filled in the meantime.
					msgobj.obj = provincseInfoData;
					handler.sendMessage(msgobj);
				}
			});
		}
	}
	public void getProvinceByPid(final Context context,final Handler handler,final String pid){
		if(provincseInfoData != null){
			// One message is sent per match; no match sends nothing. prov_id must not be null.
			for(ProvinceInfoData eachProvinceInfoData : provincseInfoData.provinces){
				if(eachProvinceInfoData.prov_id.equals(pid)){
					Message mgs = new Message();
					mgs.obj = eachProvinceInfoData;
					handler.sendMessage(mgs);
				}
			}
		}else{
			// The no-argument Handler binds to the calling thread's Looper, so this branch must
			// run on a thread that has one.
			getProviceInfoData(context, new Handler(){

				@Override
				public void handleMessage(Message msg) {
					if(msg != null && msg.obj != null){
						provincseInfoData = (ProvincesResponseData)msg.obj;
						for(ProvinceInfoData eachProvinceInfoData : provincseInfoData.provinces){
							if(eachProvinceInfoData.prov_id.equals(pid)){
								Message mgs = new Message();
								mgs.obj = eachProvinceInfoData;
								handler.sendMessage(mgs);
							}
						}
					}
				}
				
			});
		}
	}
}
