/*
 * Singleton that forwards download and ad events to StatReporter and keeps per-package AppInfo
 * records as JSON files in app-private directories. setPending persists a finished download's
 * info; remove later takes that record, reports the install with the status that
 * reportDownloadClick saved in PrefsStore, then deletes the prefs key. Each file acts as a queue
 * under a "data" array: saveInfo appends to it, loadInfo takes the first entry and rewrites or
 * deletes the file. getInstance captures RecommendManager.mContext on its first call, so that
 * context must exist by then.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarivik.kingmob.bean.AppInfo;
import com.drarivik.kingmob.recommend.RecommendManager;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AppInfoManager {
	private static AppInfoManager instance = null;
	private Context context;
	private StatReporter reporter;
	/**
	 * Last info passed to setPending with success; remove falls back to it when no stored record
	 * exists for the package.
	 */
	private AppInfo pendingInfo;

	public final static synchronized AppInfoManager getInstance() {
		if (instance == null) {
			instance = new AppInfoManager();
			instance.context = RecommendManager.mContext;
			instance.reporter = StatReporter.getInstance();
		}
		return instance;
	}

	private AppInfoManager() {
	}

	public final void reportDownloadType(AppInfo info) {
		reporter.reportDownloadType(info);
	}

	public final void reportDownloadClick(AppInfo info, StatusHolder status) {
		reporter.reportDownloadClick(info, status);
		// The status at click time is stored with the package name as key; getInt returns -1 when
		// none was saved.
		PrefsStore.getInstance(context).putInt(info.packageName, info.status);
	}

	public final void reportCancel(AppInfo info, StatusHolder status) {
		reporter.reportCancel(info, status);
	}

	public final void reportDownloadStart(AppInfo info, StatusHolder status) {
		reporter.reportDownloadStart(info, status);
	}

	public final void reportDetailClick(AppInfo info) {
		reporter.reportDetailClick(info);
	}

	public final void reportAdShow(AppInfo info) {
		reporter.reportAdShow(info);
	}

	public final void setPending(AppInfo info, boolean success) {
		reporter.reportDownloadFinish(info, success);
		// The finish event is reported either way, but only a successful finish is remembered and
		// persisted.
		if (success) {
			pendingInfo = info;
			saveInfo(info, false);
		}
	}

	public final void remove(String packageName) {
		AppInfo info = loadInfo(null, packageName, false);
		// Without a stored record the last pending info is reported instead, with the status saved
		// under its own package name; when neither exists nothing is reported, yet the prefs key
		// is still removed.
		if (info == null && pendingInfo != null) {
			int status = PrefsStore.getInstance(context).getInt(pendingInfo.packageName);
			reporter.reportInstalled(pendingInfo, status);
		} else if (info != null) {
			int status = PrefsStore.getInstance(context).getInt(info.packageName);
			reporter.reportInstalled(info, status);
		}

		SharedPreferences.Editor editor = PrefsStore.getInstance(context).prefs.edit();
		editor.remove(packageName);
		editor.commit();
	}

	// Takes the first stored entry and writes the remaining ones back to the file.
	public final synchronized AppInfo loadInfo(File file, String packageName, boolean failed) {
		AppInfo info = null;
		// With failed false the file argument is ignored and the record is read from
		// dl_apkinfo_dir by package name; with failed true the caller's file is used, as
		// cleanExceptionInfos does.
		if (!failed)
			file = new File(context.getDir("dl_apkinfo_dir", Context.MODE_PRIVATE), packageName);
		if (file.exists()) {
			JSONObject json = FileJsonUtil.readJsonFile(file);
			JSONArray data = null;
			if (json != null)
				try {
					data = json.getJSONArray("data");
				} catch (Exception e) {
				}

			if (json != null && data != null) {
				int count = data.length();
				if (count > 0) {
					info = new AppInfo();
					// A first entry that fails to restore yields null, yet it is still dropped
					// from the file below.
					try {
						info.restore(data.getJSONObject(0));
					} catch (Exception e) {
						info = null;
					}
					// Example: three stored entries return the first and write the other two back;
					// a single entry is returned and its file deleted. An empty or unreadable
					// array leaves the file untouched.
					if (count > 1) {
						JSONArray rest = new JSONArray();
						for (int i = 1; i < count; i++)
							try {
								rest.put(data.get(i));
							} catch (Exception e) {
							}

						try {
							FileJsonUtil.writeJsonFile(new JSONObject().put("data", rest), file);
						} catch (Exception e) {
						}

					} else {
						file.delete();
					}
				}
			}
		}
		return info;
	}

	public final synchronized void saveInfo(AppInfo info, boolean failed) {

		if (info != null && info.packageName != null) {
			// Failed records go to excep_apkinfo_dir, which cleanExceptionInfos reads; the others
			// go to dl_apkinfo_dir, which loadInfo reads by package name.
			String dirName = failed ? "excep_apkinfo_dir" : "dl_apkinfo_dir";
			File file = new File(context.getDir(dirName, Context.MODE_PRIVATE), info.packageName);
			JSONObject json = null;
			JSONArray data = null;

			if (file.exists()) {
				json = FileJsonUtil.readJsonFile(file);
				// A file that cannot be read as JSON starts a fresh array, so its old content is
				// lost on the rewrite.
				if (json == null)
					data = new JSONArray();
				else
					try {
						data = json.getJSONArray("data");
					} catch (Exception e) {
					}
			}
			if (data == null)
				data = new JSONArray();

			// The info is appended last, so repeated saves for one package queue up and loadInfo
			// returns the oldest first; any JSON or write failure is swallowed.
			try {
				json = new JSONObject();
				info.save(json);
				data.put(json);
				json = new JSONObject();
				json.put("data", data);
				FileJsonUtil.writeJsonFile(json, file);
			} catch (Exception e) {
			}
		}
	}
}
