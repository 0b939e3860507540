/*
 * Builds a linked list of key/value parameters behind a named head node and uploads them. append
 * inserts each pair right after the head, collectPairs walks the list recursively to recover the
 * pairs, toStringArray turns them into a two-dimensional array, and send passes that array to a
 * DataUploader with the head name as the URL. The head name is also the base of toString.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.kingmob.recommend.RecommendManager;

import java.util.ArrayList;

public final class ParamChain {
	private  String name;
	private  String[] pair;
	private ParamChain next;

	public ParamChain() {
		this(null);
	}

	public ParamChain(String name) {
		this.name = name;
		this.pair = null;
		this.next = null;
	}

	/**
	 * 构建一个参数的pair
	 * @param key String
	 * @param value String
	 */
	private ParamChain(String key, String value) {
		this.name = null;
		this.pair = new String[]{key, value};
	}

	/**
	 * 在链头之后追加一个参数的pair
	 * @param key String
	 * @param value String
	 * @return 当前的ParamChain
	 */
	public final ParamChain append(String key, String value) {
		ParamChain pc = new ParamChain(key, value);

		// Inserting right after the head keeps the list ordered newest first.
		pc.next = this.next;
		this.next = pc;
		return this;
	}

	@Override
	public final String toString() {
		String queryStr;
		// A pair node has no name, so it falls through to the pair format below.
		if (this.name == null) {
			queryStr = "";
		} else if (this.next == null) {
			queryStr = this.name;
		} else {
			queryStr = this.name + CommonUtils.buildQuery(toStringArray());
		}

		if (TextUtils.isEmpty(queryStr) && this.pair != null) {
			queryStr = String.format("data:{key:%s, value:%s}", pair[0], pair[1]);
		}

		return queryStr;
	}

	/**
	 * 转换成备份固定的使用的二维数组
	 * @return String[][]
	 */
	private synchronized String[][] toStringArray() {
		String[][] stringArray = null;
		if (this.name != null && this.next != null) {
			// Starts at the first pair node, so the head's own null pair is left out.
			ArrayList<String[]> pairs = this.next.collectPairs();
			// 目标数组长度固定为2,只有一个pair时末尾留null
			stringArray = pairs.toArray(new String[2][pairs.size()]);
		}
		return stringArray;
	}

	public final void send() {
		final String[][] stringArray = toStringArray();
		final String url = this.name;
		Context context = RecommendManager.mContext;
		// When the network is unavailable nothing is sent and no callback runs.
		boolean networkAvailable = NetStorageUtil.isNetworkAvailable(context);
		if (networkAvailable) {
			DataUploader dataUploader = new DataUploader(context, url);

			Callback callback = new SendCallback(dataUploader, stringArray);
			dataUploader.upload(stringArray, callback);
		}
	}

	/**
	 * 遍历并收集参数的pair到数组列表中
	 * @return ArrayList
	 */
	private ArrayList<String[]> collectPairs() {
		ArrayList<String[]> pairs;
		if (this.next == null) {
			pairs = new ArrayList<String[]>();
		} else {
			pairs = this.next.collectPairs();
		}

		// Adding after the recursive call restores append order: after append(a) then append(b)
		// the list is head, b, a, and the result is [a, b].
		pairs.add(this.pair);
		return pairs;
	}
}
