/*
 * Holds four display switches and a position, passed between components as a Parcelable. The
 * setters return the same object so calls can be chained.
 */
package com.es.view;

import android.os.Parcel;
import android.os.Parcelable;

class ExchangeOptions implements Parcelable {
	
	public boolean showImage = false;
	public boolean showTitle = false;
	public boolean showDesc = false;
	public boolean showButton = false;
	/**
	 * Stays -1 until setPosition is called.
	 */
	public int position = -1;

	public ExchangeOptions() {}
	
	/**
	 * Reads in the order writeToParcel writes: one four-element boolean array, then the position.
	 * The array length must stay 4 on both sides.
	 */
	public ExchangeOptions(Parcel in) {
		boolean[] bs = new boolean[4];
        in.readBooleanArray(bs);
        this.showImage = bs[0];
        this.showTitle = bs[1];
        this.showDesc = bs[2];
        this.showButton = bs[3];
        this.position = in.readInt();
	}
	
	public ExchangeOptions setPosition(int position) {
		this.position = position;
		return this;
	}
	
	public ExchangeOptions setShowImage(boolean showImage) {
		this.showImage = showImage;
		return this;
	}
	
	public ExchangeOptions setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
		return this;
	}
	
	public ExchangeOptions setShowDesc(boolean showDesc) {
		this.showDesc = showDesc;
		return this;
	}
	
	public ExchangeOptions setShowButton(boolean showButton) {
		this.showButton = showButton;
		return this;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		boolean[] bs = new boolean[] {
			this.showImage, 
            this.showTitle, 
            this.showDesc, 
            this.showButton };
        out.writeBooleanArray(bs);
        out.writeInt(position);
	}
	
	public static final Parcelable.Creator<ExchangeOptions> CREATOR = 
			new ExchangeOptionsCreator();

}
