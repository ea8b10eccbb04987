/*
 * Hands a pager the fragments of a list: getCount reports the list size and getItem returns the
 * fragment at that index, so pages appear in list order.
 */
package ch.dornevik.xmobile.activities.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages through the given fragments in list order.
 */
public class MainFragmentPageAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public MainFragmentPageAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager);
        // The list is kept by reference, so the caller's list object is what the pager reads from.
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Valid positions run from 0 to getCount() - 1; List.get throws IndexOutOfBoundsException
        // outside that range.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
