/*
 * Shows a fixed list of views in a ViewPager, where each page's key object is the view itself: it
 * is added to the pager when the page is created and removed when the page is destroyed. Every
 * list item must be a View. Page state is neither saved nor restored.
 */
package unnamed;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * A simple pager adapter over a list of views
 */
public final class BannerPagerAdapter extends PagerAdapter {
    /**
     * Main data set
     */
    private List mItems; 
    
    /**
     * The list is stored by reference, so later changes to it reach the pager after
     * notifyDataSetChanged.
     */
    public BannerPagerAdapter(List info) { 
        mItems = info; 
    } 
    
    @Override
    public final int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and rebuild every page on each data change.
        return POSITION_NONE;
    }

    @Override
    public final void destroyItem(View container, int position, Object object) {
        View view = (View) object; 
        ((ViewPager) container).removeView(view);
    }

    @Override
    public final void finishUpdate(View container) {
    }

    @Override
    public final int getCount() {
        return mItems.size();
    }

    @Override
    public final Object instantiateItem(View container, int position) {
        ((ViewPager)container).addView((View) mItems.get(position), 0);
        // Returns the view just added, so isViewFromObject can match it by identity.
        return mItems.get(position);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public final void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public final Parcelable saveState() {
        return null;
    }

    @Override
    public final void startUpdate(View container) {
    }

}
