package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.Vector;

public final class FragmentListPagerAdapter extends FragmentPagerAdapter {
    private Vector/* <Fragment> */fragments;

    public FragmentListPagerAdapter(FragmentManager fm,
            Vector/* <Fragment> */list) {
        super(fm);
        fragments = list;
    }

    /** Gets the number of pages, which is always three */
    @Override
    public final int getCount() {
        return 3;
    }

    /** Gets the fragment at index */
    @Override
    public final Fragment getItem(int index) {
        return (Fragment) fragments.get(index);
    }

    /** Initiate the item */
    @Override
    public final Object instantiateItem(ViewGroup container, int index) {
        return super.instantiateItem(container, index);
    }

    /** Destroy the item */
    @Override
    public final void destroyItem(ViewGroup container, int index, Object object) {
        super.destroyItem(container, index, object);
    }
}
