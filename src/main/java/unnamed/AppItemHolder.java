package unnamed;

import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small group of views
 */
public final class AppItemHolder extends ActionInfo {
    public TextView mButton;  
    public ProgressBar mProgressBar;
}
