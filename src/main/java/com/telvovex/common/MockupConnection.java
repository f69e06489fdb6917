/*
 * A Callable that imitates an HTTP connection by reading responses from assets. get and post store
 * method, url and entity in fields, push this object onto ConnectionManager and return its Future.
 * call then sends DID_START; for GET it reads the asset named by url and sends DID_SUCCEED with
 * its text. Any exception sends DID_ERROR with the exception and returns false. Because create
 * overwrites the fields, a second request on the same object before call runs replaces the first.
 */
package com.telvovex.common;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;

import com.telvovex.http.ConnectionManager;
import com.telvovex.http.DataRequestor;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class MockupConnection implements Callable<Boolean>{
	private int method;
	private String url;
	private HttpEntity entity;
	private Handler handler;
	private final AssetManager mAssets;
	public MockupConnection(Handler handler,AssetManager assets){
		this.handler = handler;
		mAssets = assets;
	}
	
	private Future<Boolean> create (int method,String url,HttpEntity entity){
		this.method =method;
		this.url = url;
		this.entity = entity;
		ConnectionManager cm = ConnectionManager.getInstance();
		return cm.push(this);
	}
	public Future<Boolean> get(String url){
		return create(DataRequestor.GET,url,null);
	}
	public Future<Boolean> post(String url,String pairs) throws UnsupportedEncodingException{
		return create(DataRequestor.POST,url,new StringEntity(pairs));
	}
	public Future<Boolean> post (String url,HttpEntity entity){
		return create(DataRequestor.POST, url, entity);
	}
	@Override
	public Boolean call() throws Exception {
		Message message = Message.obtain(handler,DataRequestor.DID_START);
		handler.sendMessage(message);
		try {

			switch (method) {
			case DataRequestor.GET:// get 请求：从 assets 读取模拟数据

				InputStream is = mAssets.open(url);
				// The buffer is sized by available() and the text is decoded with the platform
				// default charset.
				byte[] buffer = new byte[is.available()];
				is.read(buffer);
				String json = new String(buffer);
				is.close();
				message = Message.obtain(handler, DataRequestor.DID_SUCCEED,json);
				handler.sendMessage(message);
				break;
			// POST and any other method send no result message after DID_START, and call returns
			// true.
			default:
				break;
			}
		} catch (final Exception e) {
			message = Message.obtain(handler, DataRequestor.DID_ERROR,e);
			handler.sendMessage(message);
			return false;
		}
		
		return true;
	}

	
}
