/*
 * Feeds a ViewPager with one NewsDetailFragment per news item, so the page count equals the list
 * size.
 */
package com.torberio.scoopnews.adapters;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torberio.scoopnews.fragment.NewsDetailFragment;
import com.torberio.scoopnews.model.NewsModel;

import java.util.ArrayList;

public class NewsDetailViewPagerAdapter extends FragmentPagerAdapter {
    ArrayList<NewsModel> newsList;

    public NewsDetailViewPagerAdapter(FragmentManager fm, ArrayList<NewsModel> newslistModel) {
        super(fm);
        newsList = newslistModel;
    }

    @Override
    public NewsDetailFragment getItem(int position) {
        NewsModel item = newsList.get(position);
        return NewsDetailFragment.newInstance(item, position);
    }

    @Override
    public int getCount() {
        return newsList.size();
    }
}
