/*
 * Represents one recommended app. parse fills it from a server JSON object, save and restore keep
 * it in a local JSON object, and writeToParcel with the Parcel constructor passes it between
 * components. parse always replaces extraData and sets adInfo only when an "ad" object is present.
 * Local-only fields such as categoryIndex, status, connecting and progress appear in neither JSON
 * form, only in the parcel.
 */
package com.drarivik.kingmob.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppInfoCreator;

/**
 * 推荐应用信息。JSON 键见 stubs/server/KmobServer.java 的 json()。
 */
public class AppInfo implements Parcelable {
	public static final Parcelable.Creator CREATOR = new AppInfoCreator();

	/** 应用 id */
	public int id;
	/** 分类下标（本地设置） */
	public int categoryIndex;
	/** 名称 */
	public String name;
	/** 图标地址 */
	public String iconUrl;
	/** 版本号 versionCode */
	public int versionCode;
	/** 状态 140..144, -1 未知 */
	public int status;
	/** 正在连接 */
	public boolean connecting;
	/** 分类 id */
	public int categoryId;
	/** apk 下载地址，也是下载的唯一键 */
	public String downloadUrl;
	/** 简介 */
	public String brief;
	/** 包名 */
	public String packageName;
	/** 下载进度 % */
	public int progress;
	/** 失败统计的数据类型 */
	public int datType;
	/** 广告数据，非空即广告应用 */
	public AppLoaUnion adInfo;
	/** 详情附加数据 */
	public AppExtraData extraData;

	public AppInfo() {
		// Gives callers a non-null extras object even before any parse.
		extraData = new AppExtraData();
	}

	/**
	 * Must read every field in the same order and type as writeToParcel writes them; the boolean
	 * travels as an int, nonzero meaning true.
	 */
	public AppInfo(Parcel in) {
		id = in.readInt();
		categoryIndex = in.readInt();
		name = in.readString();
		iconUrl = in.readString();
		versionCode = in.readInt();
		status = in.readInt();
		connecting = in.readInt() != 0;
		categoryId = in.readInt();
		downloadUrl = in.readString();
		brief = in.readString();
		packageName = in.readString();
		progress = in.readInt();
		datType = in.readInt();
		adInfo = (AppLoaUnion) in.readParcelable(AppLoaUnion.class.getClassLoader());
		extraData = (AppExtraData) in.readParcelable(AppExtraData.class.getClassLoader());
	}

	/** 解析一个应用对象（列表项或详情） */
	public void parse(JSONObject jo) throws Exception {
		// id, name, url and pkg are required: getInt and getString throw on a missing key, so one
		// malformed object fails the whole parse. The other keys fall back to null or 0.
		id = jo.getInt("id");
		name = jo.getString("name");
		downloadUrl = jo.getString("url");
		packageName = jo.getString("pkg");
		iconUrl = jo.optString("icon", null);
		versionCode = jo.optInt("vc");
		categoryId = jo.optInt("cid");
		brief = jo.optString("brief", null);
		extraData = new AppExtraData();
		extraData.description = jo.optString("desc", null);
		extraData.size = jo.optString("size", null);
		extraData.date = jo.optString("date", null);
		extraData.thumbUrls = strings(jo.optJSONArray("thumbs"));
		extraData.shotUrls = strings(jo.optJSONArray("shots"));
		JSONObject ad = jo.optJSONObject("ad");
		// Without an "ad" object, adInfo keeps whatever value it had before.
		if (ad != null) {
			adInfo = new AppLoaUnion();
			adInfo.traceKey = ad.optString("tk", null);
			adInfo.uType = ad.optInt("u_type");
			adInfo.adAppId = ad.optString("app_id", null);
			adInfo.adId = ad.optString("ad_id", null);
		}
	}

	private static ArrayList strings(JSONArray array) throws Exception {
		ArrayList list = new ArrayList();
		// A null array yields an empty list, so thumbUrls and shotUrls are never null after parse.
		for (int x = 0; array != null && x < array.length(); x++)
			list.add(array.getString(x));
		return list;
	}

	/** 解析列表页的 data 数组 */
	public static ArrayList fromJsonArray(JSONArray array) throws Exception {
		ArrayList list = new ArrayList();
		// Items keep array order; one bad item throws, and no partial list is returned.
		for (int x = 0; x < array.length(); x++) {
			AppInfo info = new AppInfo();
			info.parse(array.getJSONObject(x));
			list.add(info);
		}
		return list;
	}

	/** 本地保存 */
	public void save(JSONObject jo) throws Exception {
		// Writes the keys parse reads, plus dat_type. extraData is not saved, so a restored object
		// has empty screenshot lists and a null description.
		jo.put("id", id).put("name", name).put("url", downloadUrl).put("pkg", packageName).put("icon", iconUrl)
				.put("vc", versionCode).put("cid", categoryId).put("brief", brief).put("dat_type", datType);
		if (adInfo != null)
			jo.put("ad", new JSONObject().put("tk", adInfo.traceKey).put("u_type", adInfo.uType).put("app_id", adInfo.adAppId).put("ad_id", adInfo.adId));
	}

	/** 从本地保存的对象恢复 */
	public void restore(JSONObject jo) throws Exception {
		// dat_type is read after parse because parse does not touch datType.
		parse(jo);
		datType = jo.optInt("dat_type");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeInt(categoryIndex);
		out.writeString(name);
		out.writeString(iconUrl);
		out.writeInt(versionCode);
		out.writeInt(status);
		out.writeInt(connecting ? 1 : 0);
		out.writeInt(categoryId);
		out.writeString(downloadUrl);
		out.writeString(brief);
		out.writeString(packageName);
		out.writeInt(progress);
		out.writeInt(datType);
		out.writeParcelable(adInfo, flags);
		out.writeParcelable(extraData, flags);
	}
}
