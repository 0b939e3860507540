/*
 * Holds the detail-page extras of one app (two URL lists, a description, a size and a date) and
 * carries them through a Parcel. Fields are written and read back in one fixed order, so the
 * constructor and writeToParcel must always change together.
 */
package com.drarivik.kingmob.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppExtraDataCreator;

/**
 * 应用详情的附加数据。
 */
public class AppExtraData implements Parcelable {
	public static final Parcelable.Creator CREATOR = new AppExtraDataCreator();

	/** 缩略图地址 */
	public List thumbUrls = new ArrayList();
	/** 大图地址 */
	public List shotUrls = new ArrayList();
	/** 详细描述 */
	public String description;
	/** 大小 */
	public String size;
	/** 发布时间 yyyy-MM-dd HH:mm:ss */
	public String date;

	public AppExtraData() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes: both string lists first, then the three
	 * strings. The byte argument is not read.
	 */
	public AppExtraData(Parcel in, byte unused) {
		in.readStringList(thumbUrls);
		in.readStringList(shotUrls);
		description = in.readString();
		size = in.readString();
		date = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeStringList(thumbUrls);
		out.writeStringList(shotUrls);
		out.writeString(description);
		out.writeString(size);
		out.writeString(date);
	}
}
