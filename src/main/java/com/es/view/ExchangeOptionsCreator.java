/*
 * Rebuilds ExchangeOptions from a parcel through its Parcel constructor and creates typed arrays,
 * as Parcelable.Creator requires.
 */
package com.es.view;

import android.os.Parcel;
import android.os.Parcelable;

class ExchangeOptionsCreator implements Parcelable.Creator<ExchangeOptions> {

	@Override
	public ExchangeOptions createFromParcel(Parcel in) {
		return new ExchangeOptions(in);
	}
	
	@Override
	public ExchangeOptions[] newArray(int size) {
		return new ExchangeOptions[size];
	}

}
