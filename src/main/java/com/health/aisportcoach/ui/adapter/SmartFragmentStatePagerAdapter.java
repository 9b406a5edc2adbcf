/*
 * Pager adapter that records each fragment it instantiates under its position and forgets it when
 * the page is destroyed. getItemPosition looks the fragment up in that record. A page whose
 * position is still below getCount stays; a page past the end, or one not in the record, is
 * dropped. So lowering the page count and calling notifyDataSetChanged removes the trailing pages.
 */
package com.health.aisportcoach.ui.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * FragmentStatePagerAdapter that keeps track of the fragments it created, so that after
 * notifyDataSetChanged a page whose position no longer exists is removed, while pages that are
 * still in range are kept.
 */
public abstract class SmartFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    private final SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public SmartFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        int index = registeredFragments.indexOfValue((Fragment) object);
        int position = index < 0 ? -1 : registeredFragments.keyAt(index);
        // Example: pages 0 to 3 are registered and getCount is now 2. Pages 0 and 1 return
        // POSITION_UNCHANGED and keep their fragments; pages 2 and 3 return POSITION_NONE and are
        // removed.
        return position >= 0 && position < getCount() ? POSITION_UNCHANGED : POSITION_NONE;
    }
}
