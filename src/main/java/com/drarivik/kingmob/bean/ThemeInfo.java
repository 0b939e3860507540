/*
 * One banner entry (id, type, image name, title and image URL) that can be written to and rebuilt
 * from a Parcel. The id names an album or an app, depending on type.
 */
package com.drarivik.kingmob.bean;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ThemeInfoCreator;

/**
 * 专题横幅的一项。
 */
public class ThemeInfo implements Parcelable {
	public static final Parcelable.Creator CREATOR = new ThemeInfoCreator();

	/** id（专题 id 或应用 id） */
	public int id;
	/** 类型 album / app */
	public String type;
	/** theme_name_ + 图片文件名 */
	public String imageName;
	/** 标题 */
	public String title;
	/** 图片地址 */
	public String imageUrl;

	public ThemeInfo() {
	}

	/**
	 * Field order here must mirror writeToParcel. The byte argument is not read.
	 */
	public ThemeInfo(Parcel in, byte unused) {
		id = in.readInt();
		type = in.readString();
		imageName = in.readString();
		title = in.readString();
		imageUrl = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(type);
		out.writeString(imageName);
		out.writeString(title);
		out.writeString(imageUrl);
	}
}
