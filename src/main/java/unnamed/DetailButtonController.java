/*
 * Updates one row's button, progress bar and description for each download event, and rewrites
 * AppInfo.status. After a finish, a failure or an open, it calls notifyDataSetChanged so the whole
 * list redraws from the statuses. Statuses are recomputed through the inherited downloader's
 * updateStatus.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;

import com.drarivik.kingmob.bean.AppInfo;

public final class DetailButtonController extends AppActionHandler {
	private BaseAdapter adapter;

	public DetailButtonController(Activity context, StatusHolder callback, BaseAdapter adapter) {
		super(context, callback);
		this.adapter = adapter;
	}

	@Override
	protected final void onAction(ActionInfo actionInfo) {
		// Shows the install button and description and hides the progress bar.
		AppViewHolder holder = (AppViewHolder) actionInfo;
		holder.progressBar.setVisibility(View.GONE);
		holder.descriptionView.setVisibility(View.VISIBLE);
		holder.actionButton.setBackgroundResource(ResourceHelper
				.getDrawableId(activity, "kmob_btn_rec_install_selector"));
		holder.actionButton.setText(ResourceHelper.getString(activity,
					"kmob_btn_install_text"));
	}

	@Override
	public final void onDownload(ActionInfo actionInfo, AppInfo info) {
		AppViewHolder holder = (AppViewHolder) actionInfo;
		// updateStatus leaves 140 or 144. Status 140 gets the download button and 144 gets the
		// update button. A holder can be null, in which case only the AppInfo changes.
		downloader.updateStatus(info);
		info.progress = 0;

		if (holder != null) {
			holder.progressBar.setVisibility(View.GONE);
			holder.descriptionView.setVisibility(View.VISIBLE);

			if (info.status == 140) {
				holder.actionButton.setBackgroundResource(ResourceHelper
						.getDrawableId(activity,
								"kmob_btn_rec_download_selector"));
				holder.actionButton.setText(ResourceHelper.getString(
						activity, "kmob_btn_download_text"));
			} else if (info.status == 144) {
				holder.actionButton.setBackgroundResource(ResourceHelper
						.getDrawableId(activity, "kmob_btn_rec_update_selector"));
				holder.actionButton.setText(ResourceHelper.getString(
						activity, "kmob_btn_update_text"));
			}
			holder.progressBar.setProgress(0);
		}
	}
	
	@Override
	public final void onInstall(ActionInfo actionInfo, AppInfo info, int downloadStatus) {
		AppViewHolder holder = (AppViewHolder) actionInfo;
		// Code 3001 only moves the bar, 3000 marks status 142 and redraws, 3002 recomputes the
		// status and clears progress, and 3003 recomputes the status but keeps progress.
		if (downloadStatus == 3001) {
			if (holder != null)
				holder.progressBar.setProgress(info.progress);
		} else if (downloadStatus == 3000) {
			info.status = 142;
			info.progress = 0;
			adapter.notifyDataSetChanged();
		} else if (downloadStatus == 3002) {
			downloader.updateStatus(info);
			info.progress = 0;
			adapter.notifyDataSetChanged();
		} else if (downloadStatus == 3003) {
			downloader.updateStatus(info);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public final void onCancel(ActionInfo actionInfo, AppInfo info) {
		AppViewHolder holder = (AppViewHolder) actionInfo;
		// Toggles the bar: a hidden bar is shown with the description hidden, and a visible bar is
		// hidden. Either way, the button ends with the cancel label, because it is set again
		// afterward.
		if (info != null)
			info.status = 141;
		if (holder != null) {
			if (View.GONE == holder.progressBar.getVisibility()) {
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.descriptionView.setVisibility(View.GONE);

				holder.actionButton.setBackgroundResource(ResourceHelper
						.getDrawableId(activity, "kmob_btn_rec_cancel_selector"));
				holder.actionButton.setText(ResourceHelper.getString(activity,
							"kmob_btn_cancel_text"));
			} else {
				holder.progressBar.setVisibility(View.GONE);
				holder.descriptionView.setVisibility(View.VISIBLE);
			}

			holder.actionButton.setBackgroundResource(ResourceHelper
					.getDrawableId(activity, "kmob_btn_rec_cancel_selector"));
			holder.actionButton.setText(ResourceHelper.getString(activity,
						"kmob_btn_cancel_text"));
		}
	}

	@Override
	public final void onOpen(AppInfo info) {
		// Marks the app with status 143 and redraws the list.
		info.status = 143;
		adapter.notifyDataSetChanged();
	}
}
