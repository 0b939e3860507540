/*
 * Handles the buttons of the helper-app dialog. In install mode it submits a download of the
 * helper's apk to the download dispatcher when the network is up, or shows a connect-to-network
 * toast when it is not. Otherwise it opens the apk already stored under that package's path. The
 * network check and messages use the activity, while the dispatcher is obtained from the separate
 * context.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.drarivik.kingmob.ShowAppActivity;

import java.io.File;

public final class InstallDialogClickListener implements
        DialogInterface.OnClickListener{

    final ShowAppActivity activity;
    private final  boolean isInstall;
    private final  Context context;
    
    public InstallDialogClickListener(ShowAppActivity act,boolean install, Context ctx) {
        this.activity = act;
        this.isInstall = install;
        this.context = ctx;
    }
	
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
   	  // isInstall is fixed at construction, and which button was pressed is never consulted.
   	  if (isInstall) {
	        if (NetStorageUtil.isNetworkAvailable(this.activity)) {
	        	AppDownloadTask task = new AppDownloadTask(
		                "https://downloads.example/kphone/release/shoujikong_kbattery.apk",
		                "Example Helper", "", "com.drarivik.ShouJiKong.AndroidDaemon.apk",
		                "com.drarivik.ShouJiKong.AndroidDaemon", NetStorageUtil.getApkPath(null));
	        	try {
	                DownloadDispatcher.getInstance(context).submit(task);
		   	    } catch (DownloadException e) {
		   	        // A submit failure is passed back to the exception, which handles it against
		   	        // the activity.
		   	        e.handle(this.activity);
		   	    }
	        } else {
	    	   Toast.makeText(this.activity, ResourceHelper.getString(this.activity,"kmob_connect_net_tips"),
		                           Toast.LENGTH_SHORT).show();
	        }
      } else {
        	// Expects the apk to have been downloaded already to the path built from its package
        	// name.
        	String filename = NetStorageUtil.getApkPath("com.drarivik.ShouJiKong.AndroidDaemon");
        	File parsedFile = new File(filename);
    		FileJsonUtil.openFile(parsedFile, activity);
     }
    }
}
