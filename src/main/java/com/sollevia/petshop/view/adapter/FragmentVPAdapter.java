/*
 * Serves a fixed list of fragments to a ViewPager, with the page title at each index taken from a
 * second list. Both lists are kept by reference, so titles needs at least as many entries as
 * fragments.
 */
package com.sollevia.petshop.view.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 页面适配器：每页一个 Fragment，标题取 titles 的同位项
 */
public class FragmentVPAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;
    private final List<String> titles;

    public FragmentVPAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        // With this behavior only the page on screen is resumed, and the others go no further than
        // started, so per-page refreshes belong in onResume.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
        this.titles = titles;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A titles list shorter than fragments makes this throw IndexOutOfBoundsException for the
        // extra pages.
        return titles.get(position);
    }
}
