/*
 * Pages a ViewPager over a list of titles, building a new MainViewPagerFragment from the title at
 * each position, with the page count following the list size.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.aliyun.iot.ilop.demo.page.toothmain.fragment.MainViewPagerFragment;

import java.util.ArrayList;
import java.util.List;

public class DeviceTypeFragmentPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The constructor replaces this empty list with the caller's list, so the page count follows
     * that list.
     */
    private List<String> mTitleDataList = new ArrayList<>();

    public DeviceTypeFragmentPagerAdapter(FragmentManager fm, List<String> list) {
        super(fm);
        mTitleDataList = list;
    }

    @Override
    public int getCount() {
        return mTitleDataList.size();
    }

    @Override
    public Fragment getItem(int i) {
        return MainViewPagerFragment.newInstance(mTitleDataList.get(i));
    }
    @Override
    public Parcelable saveState() {
        // Returning null saves no pager state, so after a restore pages are rebuilt through
        // getItem.
        return null;
    }
}
