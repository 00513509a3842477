/*
 * Feeds the introduction pager a fixed five pages. For each position 0 to 4, getItem builds a new
 * IntroductionOneFragment with that position, and FragmentPagerAdapter keeps the built pages in
 * the given FragmentManager.
 */
package com.torberio.scoopnews.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torberio.scoopnews.fragment.IntroductionOneFragment;

/**
 * Pager for the introduction: five pages, each showing the image of its position.
 */
public class IntroductionFragmentAdapter extends FragmentPagerAdapter {
	private static final int COUNT = 5;

	public IntroductionFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return IntroductionOneFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		return COUNT;
	}
}
