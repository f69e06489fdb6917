/*
 * Parcelable payload carried with a notification: an action string, aid, uid, qid and rid ids, a
 * timestamp and the by flag. writeToParcel and CREATOR must use the same field order, because a
 * parcel holds values by position, not by name.
 */
package com.telvovex.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ExtraInfoData implements Parcelable {
	
	private static final long serialVersionUID = -3070102434397948136L;
	/**
	 * 行为
	 */
	public String action;
	/**
	 * aid
	 */
	public long aid;
	/**
	 * uid
	 */
	public long uid;
	/**
	 * qid
	 */
	public long qid;
	/**
	 * 时间
	 */
	public long timestamp;
	/**
	 * rid
	 */
	public long rid;
	/**
	 * 1为建议人0为问题所有者
	 */
	public int by;
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(action);
		dest.writeLong(aid);
		dest.writeLong(uid);
		dest.writeLong(qid);
		dest.writeLong(timestamp);
		dest.writeLong(rid);
		dest.writeInt(by);
	}
	
	public static final Parcelable.Creator<ExtraInfoData> CREATOR = new Creator<ExtraInfoData>() {
		
		@Override
		public ExtraInfoData[] newArray(int size) {
			return new ExtraInfoData[size];
		}
		
		@Override
		public ExtraInfoData createFromParcel(Parcel source) {
			// Reads the values back in exactly the order they were written. A new field must be
			// added at the same position in both methods.
			ExtraInfoData data = new ExtraInfoData();
			data.action = source.readString();
			data.aid = source.readLong();
			data.uid = source.readLong();
			data.qid = source.readLong();
			data.timestamp = source.readLong();
			data.rid = source.readLong();
			data.by = source.readInt();
			return data;
		}
	};
}
