/*
 * Binds a list of NewsModel items to list rows and adds one "go to latest news" footer row after
 * them when the list is not empty. Each getView call reads the layout and image preferences again.
 * It checks the item against the read-history array that HomeNewsListFragment holds statically,
 * then inflates one of four row layouts: landscape or side, with or without an image. Taps on a
 * row's title, description or image go to the detail callback, and taps on the source name go to
 * the RSS callback. The footer calls goToLatesNews. All of these go through the listener given to
 * setListener, so it must be set before any row is tapped.
 */
package com.torberio.scoopnews.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberio.scoopnews.R;
import com.torberio.scoopnews.SettingActivity;
import com.torberio.scoopnews.configs.SaveSharedPreference;
import com.torberio.scoopnews.configs.Util;
import com.torberio.scoopnews.fragment.HomeNewsListFragment;
import com.torberio.scoopnews.model.NewsModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeNewsListAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Static and reassigned by every constructor, so all instances use the inflater of the adapter
     * built most recently.
     */
    private static LayoutInflater inflater = null;
    /**
     * These view fields are overwritten on every getView call, so they hold the views of the last
     * row bound. The click handlers capture pos and a local copy of the row view, not these
     * fields.
     */
    TextView title;
    TextView resource;
    TextView time;
    TextView description;
    ImageView immage_news;
    ImageView news_readed_icon;
    TextView category;
    private ArrayList<NewsModel> newsList;

    private NewsListFragmentItemOnClickListener _listener;

    /**
     * Number of footer rows that getCount adds. getView assumes exactly one, sitting at index
     * newsList.size().
     */
    int go_to_latesNews = 1;
    int typeNewsList = 1;

    int SELECTED = 1;

    private static final String TAG = HomeNewsListAdapter.class.getName();

    public HomeNewsListAdapter(Activity a, ArrayList<NewsModel> list) {
        activity = a;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        newsList = list;
    }


    /**
     * With 10 news items this returns 11, and index 10 is the footer. An empty list returns 0, so
     * no footer appears without news.
     */
    @Override
    public int getCount() {
        return newsList.size() > 0 ? newsList.size() + go_to_latesNews : newsList.size();
    }

    /**
     * The footer position (index equal to the list size) has no model, so null is returned for it
     * and for any later index instead of throwing.
     */
    @Override
    public Object getItem(int position) {
        return position >= newsList.size() ? null : newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is ignored, so every call inflates a new row. The layout depends on the layout
     * preference and on whether this item can show an image.
     */
    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {

        View vi;

        // Read on every bind, so a layout change in settings applies to rows bound after it.
        typeNewsList = SaveSharedPreference.getLayoutNewsList(activity);

        if (pos == newsList.size()) {//the last position shows the go to latest news cell
            vi = inflater.inflate(R.layout.go_to_lates_news_cell, null);
            LinearLayout layout_go_to_lates_news = (LinearLayout) vi.findViewById(R.id.layout_go_to_lates_news);
            layout_go_to_lates_news.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _listener.goToLatesNews();
                }
            });
        }else{
            final NewsModel newsModel = newsList.get(pos);

            String imageURL = newsModel.getPictureLink();
            int type = newsModel.getNewsImageType();

            // Each entry is read for "newsID" and "isReaded". The item counts as read when any
            // entry's newsID parses to this item's id and its isReaded is "1". A null array leaves
            // every row unread. An entry that raises JSONException is printed and skipped, and the
            // loop goes on.
            JSONArray arrNewsStatus = HomeNewsListFragment.dataNewsStatusHistory;
            boolean statusIsread = false;
            if(arrNewsStatus!=null){
                for(int i = 0; i<arrNewsStatus.length(); i++) {
                    try {
                        JSONObject jsonObject  = (JSONObject) arrNewsStatus.get(i);
                        String newsID   = jsonObject.get("newsID").toString();
                        String isReaded   = jsonObject.get("isReaded").toString();
                        if(Integer.parseInt(newsID)==newsModel.getNewsID() && isReaded.equals("1")){
                            statusIsread = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            //If the news image is not available or images are turned off
            if (imageURL == null || imageURL.equals("null") || imageURL.equals(null) || imageURL == "" || imageURL.length() <= 0 || type != NewsModel.NEWS_WITH_IMAGE || !isShowGraphicImage()) {

                String Title = newsModel.getTitle();
                String Source = newsModel.getSourceName();
                String Time = newsModel.getPublishDate();
                String Category = newsModel.getNewsCategoryName();
                String DescriptionModel = newsModel.getShortContent();
                // Only the landscape layouts carry a category label, so the category is filled
                // only here. Any other preference value falls back to the side layout.
                if (typeNewsList == SettingActivity.LAYOUT_NEWS_LIST_LANDSCAPE) {
                    vi = inflater.inflate(R.layout.news_list_type_landscape_no_image_cell, null);
                    category = (TextView) vi.findViewById(R.id.category_name_cell);
                    category.setText(Category);
                }else{//default type
                    vi = inflater.inflate(R.layout.news_list_type_side_no_image_cell, null);
                }

                title = (TextView) vi.findViewById(R.id.title_news_cell);

                resource = (TextView) vi.findViewById(R.id.resource_name_cell);
                time = (TextView) vi.findViewById(R.id.time_cell);
                description = (TextView) vi.findViewById(R.id.description);
                news_readed_icon = (ImageView) vi.findViewById(R.id.news_readed_icon);

                title.setText(Title);
                resource.setText(Source);
                // A null or empty publish date leaves the time view with its layout text.
                // Otherwise the date string goes through Util.getTimesince.
                if (Time != null && !Time.isEmpty())  time.setText(Util.getTimesince(Time));

                // The icon is set explicitly in both states because visibility is decided per item
                // from the history lookup above.
                if(statusIsread){
                    news_readed_icon.setVisibility(View.VISIBLE);
                }else{
                    news_readed_icon.setVisibility(View.GONE);
                }

                description.setText(DescriptionModel);

                // The row view is copied to a final local so the anonymous handler can pass it to
                // the listener together with the position.
                final View descriptionClickView = vi;
                description.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _listener.goToDetailPageOnClick(pos, descriptionClickView);
                    }
                });


            } else {
                String Title = newsModel.getTitle();
                String Source = newsModel.getSourceName();
                String Time = newsModel.getPublishDate();
                String Category = newsModel.getNewsCategoryName();

                if (typeNewsList == SettingActivity.LAYOUT_NEWS_LIST_LANDSCAPE) {
                    vi = inflater.inflate(R.layout.news_list_type_landscape_image_cell, null);
                    category = (TextView) vi.findViewById(R.id.category_name_cell);
                    category.setText(Category);
                }else{//default type
                    vi = inflater.inflate(R.layout.news_list_type_image_on_side_cell, null);
                }

                title = (TextView) vi.findViewById(R.id.title_news_cell);
                resource = (TextView) vi.findViewById(R.id.resource_name_cell);
                time = (TextView) vi.findViewById(R.id.time_cell);
                // image_news_cell exists only in the image layouts. Picasso below loads the URL
                // into it, scaled with fit and centerCrop, and shows placeholder_header_image
                // while loading and on failure.
                immage_news = (ImageView) vi.findViewById(R.id.image_news_cell);
                news_readed_icon = (ImageView) vi.findViewById(R.id.news_readed_icon);

                title.setText(Title);
                resource.setText(Source);
                if (Time != null && !Time.isEmpty())  time.setText(Util.getTimesince(Time));

                if(statusIsread){
                    news_readed_icon.setVisibility(View.VISIBLE);
                }else{
                    news_readed_icon.setVisibility(View.GONE);
                }

                //picasso use
                Picasso.with(activity)
                        .load(imageURL)
                        .fit().centerCrop()
                        .placeholder(R.drawable.placeholder_header_image)
                        .error(R.drawable.placeholder_header_image)
                        .into(immage_news);

                final View clickedView = vi;

                //the actions
                immage_news.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _listener.goToDetailPageOnClick(pos, clickedView);
                    }
                });

                resource.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _listener.newsListOpenRss(pos, clickedView);
                    }
                });

            }

            // The handlers below apply to both branches. title and resource are whichever views
            // the chosen branch has just looked up.
            final View clickedView = vi;

            //the actions
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _listener.goToDetailPageOnClick(pos, clickedView);
                }
            });

            resource.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _listener.newsListOpenRss(pos, clickedView);
                }
            });

        }

        return vi;
    }

    /**
     * Must be called before the user taps any row, because the handlers call _listener without a
     * null check.
     */
    public void setListener(NewsListFragmentItemOnClickListener listener) {

        _listener = listener;
    }


    /**
     * Callbacks the host screen implements. Row taps pass the row position and the inflated row
     * view, and the footer tap passes nothing.
     */
    public interface NewsListFragmentItemOnClickListener {
        public abstract void goToDetailPageOnClick(int pos, View view);

        public abstract void newsListOpenRss(int pos, View view);

        public abstract void shareBtnOnClick(int pos);

        public abstract void loveBtnOnClick(int pos);

        public abstract void commentBtnOnClick(int pos);

        public abstract void goToLatesNews();

    }

    /**
     * Reads the show-images preference on every call, passing TAG. False forces the text-only
     * layouts even when the item has an image URL.
     */
    public boolean isShowGraphicImage() {
        return SaveSharedPreference.getShowGraphicImage(activity, TAG);
    }
}
