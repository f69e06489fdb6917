/*
 * Parcelable holder for a message's alert text, so it can travel in an Intent or a Bundle.
 */
package com.telvovex.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Aps implements Parcelable {
	/**
	 * 消息内容
	 */
	public String alert;
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(alert);
	}
	
	public static final Parcelable.Creator<Aps> CREATOR = new Creator<Aps>() {
		
		@Override
		public Aps[] newArray(int size) {
			return new Aps[size];
		}
		
		@Override
		public Aps createFromParcel(Parcel source) {
			// Reads fields in the same order writeToParcel writes them; adding a field means
			// changing both.
			Aps data = new Aps();
			data.alert = source.readString();
			return data;
		}
	};
}
