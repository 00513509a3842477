/*
 * Binds a JSONArray of recommendation objects to a list, one row per element. getView reads
 * "title", "publishDate" and "sourceName" from the element at the given position and fills a newly
 * inflated cell with them. It darkens the cell when the read mode is not light and reformats the
 * date through two Global formatters. JSON and date parse errors are printed, and the partly
 * filled row is still returned.
 */
package com.torberio.scoopnews.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberio.scoopnews.R;
import com.torberio.scoopnews.configs.Global;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsRecommendationAdapter extends BaseAdapter {
	
	Activity activity;
	private static LayoutInflater inflater = null;
	/**
	 * Each element is expected to be a JSONObject carrying the three keys read in getView;
	 * getCount reports the array's length.
	 */
	private JSONArray listRecommendations;
	/**
	 * When false, every cell gets the #111111 background.
	 */
	private boolean readModeIsLight;
	public NewsRecommendationAdapter(Activity activity, JSONArray listRecommendations, boolean readModeIsLight) {
		this.activity = activity;
		this.inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listRecommendations = listRecommendations;
		this.readModeIsLight = readModeIsLight;
	}
	
	@Override
	public int getCount() {
		return listRecommendations.length();
	}

	@Override
	public Object getItem(int position) {
		Object o = null;
		try {
			// JSONArray.get throws JSONException when no value exists at the index, so an
			// out-of-range position yields null here instead of an exception.
			o = listRecommendations.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh cell is inflated on every call, so nothing carries over from an earlier row, and
		// the dark background only ever needs to be set, never cleared.
		View view = inflater.inflate(R.layout.news_recommendation_list_cell,
				null);
		TextView title, time, source_news;
		LinearLayout layoutNewsRecommendationCell;
		try {
			title = (TextView) view.findViewById(R.id.title_news_recommendation);
			time = (TextView) view.findViewById(R.id.time_cell_recommendation);
			source_news = (TextView) view.findViewById(R.id.source_news);
			layoutNewsRecommendationCell = (LinearLayout) view.findViewById(R.id.layoutNewsRecommendationCell);
			// The element must be a JSONObject; a ClassCastException is not among the caught
			// exceptions.
			JSONObject listRecommendationsObj = (JSONObject) listRecommendations.get(position);
			// A missing key throws JSONException before any setText runs. For example, an object
			// without "sourceName" leaves title, source and time all as inflated.
			String titleRecommendation = listRecommendationsObj.get("title").toString();
			String timeNameRecommendation = listRecommendationsObj.get("publishDate").toString();
			String sourceName = listRecommendationsObj.get("sourceName").toString();
			title.setText(titleRecommendation);
			source_news.setText(sourceName);
			if(!this.readModeIsLight)
				layoutNewsRecommendationCell.setBackgroundColor(Color.parseColor("#111111"));
			// An empty date leaves the time view blank. Otherwise the text is parsed with
			// Global.sdf and shown through Global.sdf5, and a ParseException leaves the time unset
			// while title and source are already filled.
			if (timeNameRecommendation != null && !timeNameRecommendation.isEmpty()) {
				Date tmpDayOfNews = Global.sdf.parse(timeNameRecommendation);
				time.setText(Global.sdf5.format(tmpDayOfNews));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return view;
	}

}
