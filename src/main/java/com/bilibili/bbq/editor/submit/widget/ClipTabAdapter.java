/*
 * Feeds a ViewPager at most one page, a ThumbFragment made from the given image path: an empty or
 * null path gives count 0 and a null fragment, any other path gives count 1.
 */
package com.bilibili.bbq.editor.submit.widget;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bilibili.bbq.editor.thumb.ThumbFragment;

public class ClipTabAdapter extends FragmentPagerAdapter {

    final Fragment fragment;
    final int count;
    private final String[] titles = { "视频截取", "相册选择" };

    public ClipTabAdapter(FragmentManager fm, String defaultImagePath, boolean isFromEditor) {
        super(fm);
        if(TextUtils.isEmpty(defaultImagePath))
        {
            fragment = null;
            count = 0;
        }else
        {
            fragment = ThumbFragment.newInstance(defaultImagePath, isFromEditor);
            count = 1;
        }
    }

    /**
     * titles has two entries, so only positions 0 and 1 are valid.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    /**
     * Each position returns the same fragment; with count 1 the pager asks only for position 0.
     */
    @Override
    public Fragment getItem(int position)
    {
        switch (position)
        {
            case 0:
                return fragment;
            case 1:
            default:
                return fragment;
        }
    }

    @Override
    public int getCount()
    {
        return count;
    }
}
