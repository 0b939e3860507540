/*
 * On each page selection, refreshes the presenter's images. When there is more than one page, it
 * moves the highlighted dot from the previously selected page to the new one.
 */
package unnamed;

import android.support.v4.view.ViewPager;

final class BannerPageListener implements ViewPager.OnPageChangeListener {
	final ThemeBannerPresenter presenter;
	private final int pageCount;
	/**
	 * Index of the dot currently highlighted, starting at page 0.
	 */
	int lastPosition;

	BannerPageListener(ThemeBannerPresenter _presenter, int pageCount) {
		this.presenter = _presenter;
		this.pageCount = pageCount;
		lastPosition = 0;
	}

	public final void onPageScrollStateChanged(int i) {
	}

	public final void onPageScrolled(int i, float f, int j) {
	}

	public final void onPageSelected(int i) {
		presenter.refreshImages();

		if (pageCount > 1) {
			presenter.dots[i].setBackgroundResource(ResourceHelper.getDrawableRes(presenter.activity, "kmob_located_on"));
			presenter.dots[lastPosition].setBackgroundResource(ResourceHelper.getDrawableRes(presenter.activity, "kmob_located_off"));
			lastPosition = i;
		}
	}
}
