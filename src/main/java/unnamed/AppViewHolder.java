/*
 * Holds the views of one app row, so handlers such as DetailButtonController can switch between
 * the progress bar and the description and restyle the action button.
 */
package unnamed;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarivik.kingmob.ui.RecyclingImageView;

/**
 * 列表中每个应用条目持有的视图。
 */
public final class AppViewHolder extends ActionInfo {
	/**
	 * 应用的图标。
	 */
	public RecyclingImageView iconView;

	/**
	 * 应用的简介。
	 */
	public TextView descriptionView;

	/**
	 * 应用的名称。
	 */
	public TextView titleView;

	/**
	 * 应用的排名。
	 */
	public TextView rankView;

	/**
	 * Its label and background are switched between download, update, install and cancel by
	 * DetailButtonController.
	 */
	public TextView actionButton;

	/**
	 * 应用包含的整个控件。
	 */
	public View containerView;

	/**
	 * 下载进度条。
	 */
	public ProgressBar progressBar;

	/**
	 * 图标地址，视图对应的键。
	 */
	public String itemKey;
}
