/*
 * Feeds a ViewPager from a fixed list of Fragment instances: page index equals list index, and
 * getItem returns the stored instance rather than creating one.
 */
package com.qf.mybf.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的 Fragment 适配器。使用旧的构造方式,页面切换时各 Fragment 会收到 setUserVisibleHint。
 */
public class MyFragmentPageAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragmentList;

    @SuppressWarnings("deprecation")
    public MyFragmentPageAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        // The one-argument constructor keeps the older behaviour in which pages get
        // setUserVisibleHint calls.
        super(fm);
        this.mFragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }
}
