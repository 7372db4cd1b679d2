/*
 * Feeds a pager from two parallel lists: the fragment at position i gets the title at i. getCount
 * follows the fragment list, so the title list must be at least as long, or getPageTitle throws
 * for the missing positions.
 */
package com.af.aq_chooseflie.adaper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 目录、分类两页
 */
public class SwitchTabAdapter extends FragmentPagerAdapter {
    private List<Fragment> mListFragment;
    private List<String> mTitles;

    public SwitchTabAdapter(FragmentManager fm, List<Fragment> listFragment, List<String> titles) {
        super(fm);
        this.mListFragment = listFragment;
        this.mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mListFragment.get(position);
    }

    @Override
    public int getCount() {
        return mListFragment.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
