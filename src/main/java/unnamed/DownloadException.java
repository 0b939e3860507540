/*
 * Checked exception for a rejected submit or a failed download. It keeps a string resource name,
 * which handle looks up through ResourceHelper and shows as a short Toast.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * 下载任务不能提交或下载出错，带有对应的 kmob_down_* 提示文字。
 */
public final class DownloadException extends Exception {
	private final String textName;

	DownloadException(String textName) {
		super(textName);
		this.textName = textName;
	}

	/** 提示出错原因 */
	public final void handle(Context context) {
		Toast.makeText(context, ResourceHelper.getString(context, textName), Toast.LENGTH_SHORT).show();
	}
}
