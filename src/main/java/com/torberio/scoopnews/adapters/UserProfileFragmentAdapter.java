/*
 * Supplies the pages of a user profile pager, with one page each for notifications, activity and
 * read history. Each page gets its title from the CONTENT array. The page count equals CONTENT's
 * length, so positions past 2 fall to the default case and get a notifications page.
 */
package com.torberio.scoopnews.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torberio.scoopnews.fragment.UserHistoryActivityFragment;
import com.torberio.scoopnews.fragment.UserHistoryNotificationsFragment;
import com.torberio.scoopnews.fragment.UserHistoryReadFragment;

public class UserProfileFragmentAdapter extends FragmentPagerAdapter {
	/**
	 * Page titles, indexed by page position; its length sets the page count.
	 */
	private String[] CONTENT;
	public UserProfileFragmentAdapter(FragmentManager fm, String[] foContent) {
		super(fm);
		CONTENT = foContent;
	}

	@Override
	public Fragment getItem(int foPosition) {
		Fragment fragment = null;
		switch (foPosition) {
		case 0:
			// Positions handed in by the pager are below CONTENT.length, so the modulo leaves the
			// index unchanged; with an empty array getCount is 0 and the division never runs.
			fragment = UserHistoryNotificationsFragment.newInstance(CONTENT[foPosition % CONTENT.length]);
			break;
		case 1:
			fragment = UserHistoryActivityFragment.newInstance(CONTENT[foPosition % CONTENT.length]);
			break;
		case 2:
			fragment = UserHistoryReadFragment.newInstance(CONTENT[foPosition % CONTENT.length]);
			break;
		default:
			// Any position from 3 upward, for example with five titles, builds a notifications
			// page titled by its own entry.
			fragment = UserHistoryNotificationsFragment.newInstance(CONTENT[foPosition % CONTENT.length]);
			break;
		}
		
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Uses the same index as getItem, so each tab title matches the string passed to its page.
		return CONTENT[position % CONTENT.length];
	}

	@Override
	public int getCount() {
		return CONTENT.length;
	}

}
