/*
 * Contract for a theme view that follows its host's lifecycle and exposes its root View.
 */
package unnamed;

import android.view.View;

public abstract interface ThemeView {
	public abstract void init();

	public abstract void refresh();

	public abstract void pause();

	public abstract void recycle();

	public abstract View getRootView();

	public abstract void resume();
}
