/*
 * Carries the ad fields of an advertised app across a Parcel. AppInfo fills it from the "ad" JSON
 * object and saves it back under the same keys.
 */
package com.drarivik.kingmob.bean;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.AppLoaUnionCreator;

/**
 * 广告应用的数据。
 */
public class AppLoaUnion implements Parcelable {
	public static final Parcelable.Creator CREATOR = new AppLoaUnionCreator();

	/** trace key */
	public String traceKey;
	/** u_type */
	public int uType;
	/** 广告 app_id */
	public String adAppId;
	/** ad_id */
	public String adId;

	public AppLoaUnion() {
	}

	/**
	 * Reads in the order writeToParcel writes: string, int, string, string.
	 */
	public AppLoaUnion(Parcel in) {
		traceKey = in.readString();
		uType = in.readInt();
		adAppId = in.readString();
		adId = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(traceKey);
		out.writeInt(uType);
		out.writeString(adAppId);
		out.writeString(adId);
	}
}
