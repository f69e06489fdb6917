/*
 * A lazily created singleton that holds one bitmap shared between callers; recyle hands it to
 * BitmapFactoryHelper unless it is already recycled, and drops the reference, so hasBitmap then
 * reports false.
 */
package com.telvovex.common;

import android.graphics.Bitmap;

public class ImageZoomHelper {
	private static  ImageZoomHelper _intance;
	public Bitmap resizeBmp;
	private ImageZoomHelper(){
		
	}
	public static ImageZoomHelper getInstance(){
		if(_intance == null){
			_intance = new ImageZoomHelper();
		}
		return _intance;
	}
	
	public void setResizeBmp(Bitmap bmp){
		resizeBmp = bmp;
	}
	public Bitmap getResizeBmp(){
		return resizeBmp;
	}
	public void recyle(){
		if(resizeBmp != null){
			if(!resizeBmp.isRecycled()){
				BitmapFactoryHelper.getInstance().recycleBitmapFromBmpMap(resizeBmp);
			}
			resizeBmp = null;
		}
	}
	public boolean hasBitmap(){
		return (resizeBmp != null);
	}
}
