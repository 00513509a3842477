/*
 * Binds NewsModel items to list rows, one row per item and no footer. Each getView call reads the
 * layout and image preferences again. It checks the item against the read-history array that
 * NewsListFragment holds statically, then inflates a landscape or side layout, with or without an
 * image. The category label is hidden in both landscape layouts. Title and description taps, plus
 * image taps in image rows, go to newsListToDetailPageOnClick, and source-name taps go to
 * newsListOpenRss. All of these go through the listener from setListener, which must be set before
 * a row is tapped.
 */
package com.torberio.scoopnews.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberio.scoopnews.R;
import com.torberio.scoopnews.SettingActivity;
import com.torberio.scoopnews.configs.Logging;
import com.torberio.scoopnews.configs.SaveSharedPreference;
import com.torberio.scoopnews.configs.Util;
import com.torberio.scoopnews.fragment.NewsListFragment;
import com.torberio.scoopnews.model.NewsModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Static and reassigned by every constructor, so all instances use the inflater of the adapter
     * built most recently.
     */
    private static LayoutInflater inflater = null;
    /**
     * Overwritten on every getView call, so these fields hold the views of the last row bound.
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

    boolean statusLike = false;
    boolean statusComment = false;
    int typeNewsList;

    int SELECTED = 1;

    private static final String TAG = NewsListAdapter.class.getName();

    public NewsListAdapter(Activity a, ArrayList<NewsModel> list) {
        try {
            activity = a;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            newsList = list;
        } catch (Exception e) {
        }
    }


    @Override
    public int getCount() {
        // Both branches yield the list size, so an empty list gives 0 rows.
        return newsList.size() == 0 ? 0 : newsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Delegates to ArrayList.get, so a position outside 0 to size-1 throws
        // IndexOutOfBoundsException.
        return newsList.get(position);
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

        // Final so the anonymous handlers can capture the row view directly. Each branch assigns
        // it exactly once.
        final View vi;

        typeNewsList = SaveSharedPreference.getLayoutNewsList(activity);

        final NewsModel newsModel = newsList.get(pos);

        String imageURL = newsModel.getPictureLink();
        int type = newsModel.getNewsImageType();

        // The item counts as read when any entry's "newsID" parses to this item's id and its
        // "isReaded" is "1". A null array leaves every row unread. An entry that raises
        // JSONException is printed and skipped.
        JSONArray arrNewsStatus = NewsListFragment.dataNewsStatusHistory;
        boolean statusIsread = false;
        // Logs the whole history array every time a row is bound.
        Logging.setLog(Logging.LOGTYPE.info, "", "arrNewsStatus dataNewsStatusHistory:" + arrNewsStatus, null);
        if (arrNewsStatus != null) {
            for (int i = 0; i < arrNewsStatus.length(); i++) {
                try {
                    JSONObject jsonObject = (JSONObject) arrNewsStatus.get(i);
                    String newsID = jsonObject.get("newsID").toString();
                    String isReaded = jsonObject.get("isReaded").toString();
                    if (Integer.parseInt(newsID) == newsModel.getNewsID() && isReaded.equals("1")) {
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
            String DescriptionModel = newsModel.getShortContent();

            // The landscape layouts carry a category label, but this list hides it. Any other
            // preference value falls back to the side layout.
            if (typeNewsList == SettingActivity.LAYOUT_NEWS_LIST_LANDSCAPE) {
                vi = inflater.inflate(R.layout.news_list_type_landscape_no_image_cell, null);
                category = (TextView) vi.findViewById(R.id.category_name_cell);
                category.setVisibility(View.GONE);
            } else {//default type
                vi = inflater.inflate(R.layout.news_list_type_side_no_image_cell, null);
            }

            title = (TextView) vi.findViewById(R.id.title_news_cell);
            resource = (TextView) vi.findViewById(R.id.resource_name_cell);
            time = (TextView) vi.findViewById(R.id.time_cell);
            news_readed_icon = (ImageView) vi.findViewById(R.id.news_readed_icon);
            description = (TextView) vi.findViewById(R.id.description);
            title.setText(Title);
            resource.setText(Source);
            // A null or empty publish date leaves the time view with its layout text. Otherwise
            // the date string goes through Util.getTimesince.
            if (Time != null && !Time.isEmpty()) time.setText(Util.getTimesince(Time));

            description.setText(DescriptionModel);
            // keep this row's icon, the field points at the last bound row
            final ImageView readedIcon = news_readed_icon;
            description.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the read icon as soon as the description is tapped, before the
                    // listener runs. The history array is not changed here.
                    readedIcon.setVisibility(View.VISIBLE);
                    _listener.newsListToDetailPageOnClick(pos, vi);
                }
            });


            // Set explicitly in both states because visibility is decided per item from the
            // history lookup above.
            if (statusIsread) {
                news_readed_icon.setVisibility(View.VISIBLE);
            } else {
                news_readed_icon.setVisibility(View.GONE);
            }

        } else {
            String Title = newsModel.getTitle();
            String Source = newsModel.getSourceName();
            String Time = newsModel.getPublishDate();

            if (typeNewsList == SettingActivity.LAYOUT_NEWS_LIST_LANDSCAPE) {
                vi = inflater.inflate(R.layout.news_list_type_landscape_image_cell, null);
                category = (TextView) vi.findViewById(R.id.category_name_cell);
                category.setVisibility(View.GONE);
            } else {//default type
                vi = inflater.inflate(R.layout.news_list_type_image_on_side_cell, null);
            }
            title = (TextView) vi.findViewById(R.id.title_news_cell);
            resource = (TextView) vi.findViewById(R.id.resource_name_cell);
            time = (TextView) vi.findViewById(R.id.time_cell);
            // image_news_cell exists only in the image layouts. Picasso below loads the URL into
            // it, scaled with fit and centerCrop, and shows placeholder_header_image while loading
            // and on failure.
            immage_news = (ImageView) vi.findViewById(R.id.image_news_cell);
            news_readed_icon = (ImageView) vi.findViewById(R.id.news_readed_icon);


            title.setText(Title);
            resource.setText(Source);
            if (Time != null && !Time.isEmpty()) time.setText(Util.getTimesince(Time));
            if (statusIsread) {
                news_readed_icon.setVisibility(View.VISIBLE);
            } else {
                news_readed_icon.setVisibility(View.GONE);

            }

            //picasso use
            Picasso.with(activity)
                    .load(imageURL)
                    .fit().centerCrop()
                    .placeholder(R.drawable.placeholder_header_image)
                    .error(R.drawable.placeholder_header_image)
                    .into(immage_news);

            //the actions
            immage_news.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _listener.newsListToDetailPageOnClick(pos, vi);
                }
            });
        }

        // Set after the branch, so it applies to both layouts. title and resource are whichever
        // views the chosen branch has just looked up.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _listener.newsListToDetailPageOnClick(pos, vi);
            }
        });

        resource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _listener.newsListOpenRss(pos, vi);
            }
        });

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
     * view.
     */
    public interface NewsListFragmentItemOnClickListener {
        public abstract void newsListToDetailPageOnClick(int pos, View view);

        public abstract void newsListOpenRss(int pos, View view);

        public abstract void shareBtnOnClick(int pos);

        public abstract void loveBtnOnClick(int pos);

        public abstract void commentBtnOnClick(int pos);

    }

    /**
     * Reads the show-images preference on every call, passing TAG. False forces the text-only
     * layouts even when the item has an image URL.
     */
    public boolean isShowGraphicImage() {
        return SaveSharedPreference.getShowGraphicImage(activity, TAG);
    }
}
