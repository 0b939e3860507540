/*
 * Runs a theme banner on the thread that creates it. Message 1 loads the themes, builds one dot
 * per theme and wires the pager. Message 4 then advances one page per tick, wrapping back to the
 * first page.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

final class BannerHandler extends Handler {
	final ThemeBannerPresenter presenter;

	BannerHandler(ThemeBannerPresenter _presenter) {
		super();
		presenter = _presenter;
	}

	public final void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			presenter.themes = presenter.loader.getThemes();
			int i = presenter.themes.size();
			presenter.createDots(i);
			if (i > 0) {
				presenter.viewPager.setCurrentItem(0);
				presenter.viewPager.setAdapter(presenter.adapter);
				presenter.viewPager.setOnPageChangeListener(new BannerPageListener(presenter, i));
			}
			presenter.viewPager.setBackgroundDrawable(null);
			// The first automatic advance waits 10 s after loading, and later ones wait 7 s.
			presenter.handler.sendEmptyMessageDelayed(4, 10000L);
			break;

		case 4:
			// Dropping pending 4s keeps a single advance chain, so repeated triggers don't stack.
			removeMessages(4);
			if (presenter.themes != null && !presenter.themes.isEmpty())
				presenter.viewPager.setCurrentItem((1 + presenter.viewPager.getCurrentItem()) % presenter.themes.size());
			sendEmptyMessageDelayed(4, 7000L);
			break;
		}
	}
}
