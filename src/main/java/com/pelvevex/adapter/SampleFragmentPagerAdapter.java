package com.pelvevex.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pelvevex.utils.KeyUtils;

/**
 * One PageFragment per library tab. Keeps the fragments that exist now, so that a page can be
 * refreshed in place.
 */
public class SampleFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * A copy of KeyUtils.tabTitles, so that item counts can be written into it.
     */
    public String[] tabTitles = KeyUtils.tabTitles.clone();
    /**
     * Keyed by page position, so valueAt walks the pages in ascending order.
     */
    private final SparseArray<PageFragment> registeredFragments = new SparseArray<>();

    public SampleFragmentPagerAdapter(FragmentManager fm) {
        // Only the visible page is resumed; the other pages that exist stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return PageFragment.newInstance(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        PageFragment fragment = (PageFragment) super.instantiateItem(container, position);
        // The fragment is recorded whether it was just created or reused from the FragmentManager.
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removed before super.destroyItem, so the page is not reachable through this adapter
        // while it is torn down.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public int getRegisteredFragmentCount() {
        return registeredFragments.size();
    }

    /**
     * The index-th of the fragments that exist now, in page order.
     */
    public PageFragment getRegisteredFragment(int index) {
        // index runs from 0 to getRegisteredFragmentCount() - 1. It is not a page number, because
        // pages far from the current one may not exist.
        return registeredFragments.valueAt(index);
    }
}
