/*
 * Dialog button listener that just dismisses its dialog, whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.drarivik.kingmob.ShowAppActivity;

public final class DismissDialogListener implements DialogInterface.OnClickListener {

	final ShowAppActivity activity;
	
	public DismissDialogListener(ShowAppActivity act) {
		activity = act;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
