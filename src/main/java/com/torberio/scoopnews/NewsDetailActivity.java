/*
 * Shows news articles one per page in a swipeable pager, reached from several screens. onCreate
 * styles the action bar, builds the article list with getNewsListData from the "open_from" and
 * category extras, and hands it to initConfigViewPager, which starts the pager at the
 * "indexNewsOppened" extra. The list in newsList and the index in currentPageOnViewPager are
 * shared state: getNewsModelCurrentPage and getCurrentNewsDetailFragment read them, and the page
 * listener updates the index before using either. Back and the home icon both end the screen
 * through backHandling, which hands the starting index back to the caller.
 */
package com.torberio.scoopnews;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torberio.scoopnews.adapters.NewsDetailViewPagerAdapter;
import com.torberio.scoopnews.configs.Global;
import com.torberio.scoopnews.configs.Logging;
import com.torberio.scoopnews.fragment.NewsDetailFragment;
import com.torberio.scoopnews.manager.GoogleAnalyticManager;
import com.torberio.scoopnews.model.CommentNewsModel;
import com.torberio.scoopnews.model.NewsDetailModel;
import com.torberio.scoopnews.model.NewsFeaturedModel_2;
import com.torberio.scoopnews.model.NewsModel;
import com.torberio.scoopnews.parser.NewsParserDB;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailActivity extends SherlockFragmentActivity {

    private static final String TAG = NewsDetailActivity.class.getName();
    public static final String TYPE_NEWS = "type_news";
    public static final String isFeatured = "isFeatured";
    public static final String BUNDLE_CATEGORY_ID = "categoryID";
    public static int MODE_READ_NIGHT = 1;
    public static int MODE_READ_LIGHT = 2;

    /**
     * Values compared with the "open_from" extra in getNewsListData. RELATED_NEWS, PROFILE,
     * WIDGET, NOTIF and URLSCHAME open a single article built from intent extras. Any other value
     * loads the category list, and only HOME also puts the featured item first.
     */
    public static String OPEN_FROM_HOME = "Home"; //1
    public static String OPEN_FROM_NEWSLIST = "2";
    public static String OPEN_FROM_NEWSLIST_CATEGORY = "3";
    public static String OPEN_FROM_RELATED_NEWS = "4";
    public static String OPEN_FROM_PROFILE = "5";
    public static String OPEN_FROM_WIDGET = "6";
    public static String OPEN_FROM_NOTIF = "7";
    public static String OPEN_FROM_URLSCHAME = "8";

    public static String OPEN_FROM = "open_from";
    public static String POSITION = "position";

    ListView listViewRecommendation, listNewsComments;
    NewsDetailViewPagerAdapter adapter;
    ViewPager mPager;
    public int categoryID;
    /**
     * Static, so they keep the last loaded raw arrays across instances of this screen;
     * getNewsListData clears both before each category load.
     */
    private static JSONArray arrNews = null;
    private static JSONArray arrNewsFeature = null;
    RelativeLayout layout_try_connect_again;
    LinearLayout no_internet_layout;
    public ArrayList<NewsModel> newsList = null;
    FrameLayout rootView;
    JSONArray newsDetailRecommendationArr;
    int typeNewsWithImage, FONT_SIZE_WEBVIEW;
    Bitmap bitmap;
    NewsDetailActivity newsDetailActivity;
    String url_sourceLink = "", valueOpenFrom = "";
    boolean isFeature = false, isLightMode = false;
    /**
     * currentPageOnViewPager is the page the pager shows and the index into newsList;
     * indexNewsOppened is the page the screen started on, read from the intent.
     */
    public int currentPageOnViewPager, indexNewsOppened;
    JSONArray jsonArrayRecommendation = null;
    CommentNewsModel commentModel;
    ArrayList<CommentNewsModel> commentListModel;
    public NewsDetailFragment detailCurrentFragment;
    String description = "", titlestr = "", sourceName = "", dateStr = "", url_image_str = "";

    View customNavTopBarMenu;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        newsDetailActivity = this;
        // Inflated without a parent, so no layout params come with it; the params set below give
        // it full width and right, vertically centred gravity.
        customNavTopBarMenu = LayoutInflater.from(this).inflate(R.layout.news_detail_top_bar_menu, null);
        getSupportActionBar().setCustomView(customNavTopBarMenu);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Drawable actionBarBackground = getResources().getDrawable(R.drawable.action_bar_bg);
        getSupportActionBar().setBackgroundDrawable(actionBarBackground);
        getSupportActionBar().setIcon(R.drawable.back_icon_header);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        getSupportActionBar().getCustomView().setLayoutParams(params);

        // -1 when the extra is absent; it is used for the category load and is also stored on a
        // single-article item.
        categoryID = getIntent().getIntExtra(BUNDLE_CATEGORY_ID, -1);
        // The returned list becomes this screen's newsList. The pager and getNewsModelCurrentPage
        // then index the same list.
        newsList = getNewsListData(categoryID);
        initConfigViewPager(newsList);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * The home icon goes through backHandling, the same path as the Back key. True is returned for
     * every item, so none of them reaches any other handler.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                backHandling();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Returns the list the pager shows: either one NewsModel filled from intent extras, or every
     * stored news item of the category. It also sets valueOpenFrom, which onPageSelected later
     * reports to analytics. It returns null when the category load yields no array or a
     * JSONException is thrown.
     */
    public ArrayList<NewsModel> getNewsListData(int categoryID) {

        ArrayList<NewsModel> list = null;
        valueOpenFrom = getIntent().getExtras().getString(OPEN_FROM);
        Logging.setLog(Logging.LOGTYPE.info, "", "getNewsListData " + categoryID + " valueFrom :" + valueOpenFrom +
                " -- " + getIntent().getExtras(), null);

        if (valueOpenFrom.equals(OPEN_FROM_RELATED_NEWS) || valueOpenFrom.equals(OPEN_FROM_PROFILE) ||
                valueOpenFrom.equals(OPEN_FROM_WIDGET) || valueOpenFrom.equals(OPEN_FROM_NOTIF) || valueOpenFrom.equals
                (OPEN_FROM_URLSCHAME)) {
            list = new ArrayList<NewsModel>();
            NewsModel newsModel = new NewsModel();
            newsModel.setShortContent(getIntent().getStringExtra("shortContent"));
            newsModel.setTitle(getIntent().getStringExtra("title"));
            newsModel.setSourceName(getIntent().getStringExtra("sourceName"));
            newsModel.setPublishDate(getIntent().getStringExtra("published_date"));
            newsModel.setShortLink(getIntent().getStringExtra("shortLink"));
            String newsIDstr = getIntent().getStringExtra("newsID");
            int newsImageType = getIntent().getIntExtra("newsImageType", 0);

            // The "newsID" extra must be a numeric string, because parseInt throws on anything
            // else, including a missing extra.
            newsModel.setNewsID(Integer.parseInt(newsIDstr));
            newsModel.setNewsImageType(newsImageType);
            newsModel.setNewsCategoryID(getIntent().getIntExtra(BUNDLE_CATEGORY_ID, -1));
            list.add(newsModel);

        } else {
            arrNews = null;
            arrNewsFeature = null;
            // The parsed list goes straight into the field newsList, so the featured item inserted
            // below is in the same list that is returned and later indexed by the pager.
            arrNews = NewsModel.getAllNewsByCategoryID(categoryID);
            newsList = NewsParserDB.parsedArrayFromArray(arrNews);

            if (arrNews != null) {
                try {

                    Logging.setLog(Logging.LOGTYPE.info, "", "C goToDetail list arrNewsList  arrNews" + arrNews
                            .length() + " categoryID:" + categoryID, null);
                    if (valueOpenFrom.equals(OPEN_FROM_HOME)) {
                        arrNewsFeature = NewsFeaturedModel_2.getNewsFeatured();
                        // Only the first featured entry is used. For example, 10 category items
                        // plus a featured one give 11 pages, with the featured item at index 0, so
                        // an "indexNewsOppened" of 0 opens it.
                        if (arrNewsFeature.length() > 0) {
                            JSONObject objNewsFeature = (JSONObject) arrNewsFeature.get(0);
                            NewsModel feature = NewsParserDB.parsedJsonObjectCategory(objNewsFeature);

                            // add news feature to news arraylist in first position
                            newsList.add(0, feature);
                            Logging.setLog(Logging.LOGTYPE.info, "", "getNewsListData  arrNews added news feature" +
                                    arrNews.length(), null);

                        }
                    }
                    // Reached only when arrNews is non-null and no JSONException was thrown;
                    // otherwise list stays null.
                    list = newsList;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return list;
    }

    /**
     * The layout is set even when newsList is null, but the pager then gets no adapter or
     * listener.
     */
    public void initConfigViewPager(ArrayList<NewsModel> newsList) {

        setContentView(R.layout.news_detail_view_pager);

        if (newsList != null) {
            indexNewsOppened = getIntent().getIntExtra("indexNewsOppened", 0);
            Log.i("", "categoryID getNewsModelCurrentPage: initConfigViewPager" + indexNewsOppened);
            currentPageOnViewPager = indexNewsOppened;

            adapter = new NewsDetailViewPagerAdapter(getSupportFragmentManager(), newsList);
            mPager = (ViewPager) findViewById(R.id.pager);
            mPager.setAdapter(adapter);
            // The listener is attached after setCurrentItem, so the starting page is not handled
            // by onPageSelected.
            mPager.setCurrentItem(indexNewsOppened);

            mPager.setOnPageChangeListener(new DetailOnPageChangeListener());
        }
    }

    /**
     * On each page change it makes the newly shown fragment apply the font size, request its
     * detail if none is stored, and refresh its like and comment icons. It then logs an analytics
     * event carrying the title and the screen the news was opened from.
     */
    private class DetailOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Set first, because getCurrentNewsDetailFragment and getNewsModelCurrentPage both
            // read it.
            currentPageOnViewPager = position;
            detailCurrentFragment = null;
            if (getCurrentNewsDetailFragment() != null) {
                detailCurrentFragment = getCurrentNewsDetailFragment();
                detailCurrentFragment.fontSizeSetting();
                JSONObject newsDetail = NewsDetailModel.getNewsDetail(getNewsModelCurrentPage().getNewsID());
                JSONArray newsDetailDataArr = null;
                try {
                    // An empty "news_detail" array means no detail is stored for this news ID, so
                    // the fragment requests it. Both isFirstLoad branches do the same work and
                    // differ only in their log text.
                    newsDetailDataArr = (JSONArray) newsDetail.get("news_detail");
                    if (detailCurrentFragment.isFirstLoad) {
                        Log.e("", " isFirstLoad activity");
                        if (newsDetailDataArr.length() <= 0) {
                            detailCurrentFragment.initRequestNewsDetail();
                        }


                        detailCurrentFragment.likeAndCommentIconViewConfig(getNewsModelCurrentPage().getNewsID(),
                                " open from isFirstLoad ");

                    } else {
                        if (newsDetailDataArr.length() <= 0) {
                            detailCurrentFragment.initRequestNewsDetail();
                        }
                        getCurrentNewsDetailFragment().likeAndCommentIconViewConfig(getNewsModelCurrentPage().getNewsID(), "open from NOT isFirstLoad " +
                                newsDetailDataArr + " size :" + newsDetailDataArr.length());

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                NewsModel newsModel = getNewsModelCurrentPage();
                HashMap<String, String> parameter = new HashMap<String, String>();
                // "Category" records which screen opened the detail view, taken from the
                // "open_from" extra.
                parameter.put("Category", "Slide Page From " + valueOpenFrom);
                parameter.put("Title", getNewsModelCurrentPage().getTitle());
                GoogleAnalyticManager.logEventWithGANew(getApplicationContext(), "Slide Page news detail ", parameter,
                        GoogleAnalyticManager.getTracker());
                Logging.setLog(Logging.LOGTYPE.info, TAG, "SimpleOnPageChangeListener onPageSelected" +
                        " current index position :" + position + " isFirstLoad" +
                        getCurrentNewsDetailFragment().isFirstLoad + " title :" + newsModel.getTitle() + "  " +
                        "parameter :" + parameter, null);
            } else {
                Logging.setLog(Logging.LOGTYPE.error, TAG, "Page index pager :NULL", null);
                // No fragment was found under the tag for this position, so the pager is set to
                // the position again before the fragment is looked up once more.
                mPager.setCurrentItem(position);
                // The page may have been created by setCurrentItem; if not, it sets itself up when
                // its view is created (NewsDetailFragment.onActivityCreated).
                if (getCurrentNewsDetailFragment() != null) {
                    getCurrentNewsDetailFragment().likeAndCommentIconViewConfig(getNewsModelCurrentPage().getNewsID(),
                            " open from Page index pager :NULL");
                }
            }

        }

    }

    /**
     * Finds the fragment registered under the tag built from the pager's view id and the current
     * page index. It returns null when no fragment is registered under that tag yet. The cast
     * assumes every page is a NewsDetailFragment.
     */
    public NewsDetailFragment getCurrentNewsDetailFragment() {
        NewsDetailFragment detailFragment = null;
        Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" +
                currentPageOnViewPager);
        if (page != null) {
            detailFragment = (NewsDetailFragment) page;
            Logging.setLog(Logging.LOGTYPE.info, TAG, " getCurrentPageNewsDetail :" + detailFragment.title
                    .getText(), null);
        }
        return detailFragment;

    }

    /**
     * Valid only while currentPageOnViewPager is within newsList's bounds. Pager positions match
     * list indices because the adapter was built from this same list.
     */
    public NewsModel getNewsModelCurrentPage() {

        return newsList.get(currentPageOnViewPager);
    }

    /**
     * Returns result code 1 with the index the screen was opened at, read again from the intent,
     * not the page being viewed when leaving.
     */
    public void backHandling() {
        indexNewsOppened = getIntent().getIntExtra("indexNewsOppened", 0);

        Intent paramData = new Intent();
        paramData.putExtra("indexNewsOppened", indexNewsOppened);
        setResult(1, paramData);
        finish();
    }

    /**
     * True when Global.sdfAmPm formats the current time as "AM", ignoring case; false for any
     * other text.
     */
    public boolean isCurrentTimeNight() {
        Date currentDate = new Date();
        if (Global.sdfAmPm.format(currentDate).equalsIgnoreCase("AM")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        backHandling();
    }
}
