/*
 * Builds the main navigation fragments from a list of FragmentTypeBean, in list order. add appends
 * a bean and clear drops all of them; both notify the pager. getItem turns each bean's type code
 * into a fragment, passing the category id where needed.
 */
package com.health.aisportcoach.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.health.aisportcoach.ui.bean.FragmentTypeBean;
import com.health.aisportcoach.ui.fragment.NavCustomFragment;
import com.health.aisportcoach.ui.fragment.NavHealthEvaFragment;
import com.health.aisportcoach.ui.fragment.NavHomeFragment;
import com.health.aisportcoach.ui.fragment.NavMallFragment;
import com.health.aisportcoach.ui.fragment.NavSportFragment;
import com.health.aisportcoach.ui.fragment.NavSubjectFragment;

import java.util.ArrayList;
import java.util.List;

public class ContentViewPagerAdapter extends SmartFragmentStatePagerAdapter {

    private final static String TAG = "ContentViewPagerAdapter";
    private List<FragmentTypeBean> list;

    public ContentViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Expects the list to be non-null and position in range; getCount returns 0 for a null
        // list.
        FragmentTypeBean bean = list.get(position);
        // Codes 12, 11, 13 and 15 create fragments without arguments, 16 and 14 pass the bean's
        // category id, and any other code returns null.
        switch (bean.getFragmentType()) {
            case 12:
                return NavHomeFragment.newInstance();
            case 16:
                return NavSubjectFragment.newInstance(bean.getCategoryId());
            case 14:
                return NavSportFragment.newInstance(bean.getCategoryId());
            case 11:
                return NavHealthEvaFragment.newInstance();
            case 13:
                return NavCustomFragment.newInstance();
            case 15:
                return NavMallFragment.newInstance();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    public void add(FragmentTypeBean bean) {
        // Creates the list on first add.
        if (list == null) {
            list = new ArrayList<>();
        }

        list.add(bean);
        notifyDataSetChanged();
    }

    public void clear() {
        if (list != null) {
            list.clear();
            // Sets the list to null, so getCount reports 0 until the next add.
            list = null;
        }
        notifyDataSetChanged();
    }
}
