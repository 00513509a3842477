/*
 * Shows search results as a list of header rows and entry rows built from ResultSearchModel items.
 * Header rows show the description in bold. Entry rows show it in plain text beside an RSS or
 * keyword icon. Both layouts contain resultKeywordLayout, and a click on it is passed on as the
 * row position to the listener given through setListener.
 */
package com.torberio.scoopnews.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberio.scoopnews.R;
import com.torberio.scoopnews.model.ResultSearchModel;

import java.util.ArrayList;

public class ResultSearchNewsAdapter extends BaseAdapter {

	private Activity activity;
	private static LayoutInflater inflater = null;
	private ArrayList<ResultSearchModel> resultList;
	private OnListResultKeywordListener _listener;
	
	public ResultSearchNewsAdapter(Activity a, ArrayList<ResultSearchModel> listResultArray) {
		activity = a;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		resultList = listResultArray;
	}

	@Override
	public int getCount() {
		return resultList.size();
	}

	@Override
	public Object getItem(int position) {
		return resultList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int pos = position;
		// The header layout is inflated first and kept for header rows; entry rows replace it with
		// the category layout below.
		View view = inflater.inflate(R.layout.result_search_header, null);
		
		ResultSearchModel model = resultList.get(position); 
		// Line breaks are removed so a multi-line description shows on one line; getDesctiption
		// must return non-null here.
		String title = model.getDesctiption().replaceAll("\n", "");
		if(!model.isHeader()){
			view = inflater.inflate(R.layout.result_search_category, null);
			TextView resultTitle = (TextView) view.findViewById(R.id.text_result_search);
			ImageView searchIcon = (ImageView) view.findViewById(R.id.search_icon);
			resultTitle.setText(title);
			if(model.isRss())
				searchIcon.setImageResource(R.drawable.icon_rss_sidemenu);
			else
				searchIcon.setImageResource(R.drawable.icon_keyword_sidebar);
		} else {
			TextView titleResult =  (TextView) view.findViewById(R.id.text_result_search);
			// Html.fromHtml parses the whole string, so any markup characters inside the
			// description are read as HTML as well.
			titleResult.setText(Html.fromHtml("<b>"+title+"</b>"));
		}
		// Both layouts must define resultKeywordLayout, since the click handler is attached to it
		// whichever branch ran.
		LinearLayout resultKeywordLayout = (LinearLayout) view.findViewById(R.id.resultKeywordLayout);
		resultKeywordLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// setListener must have been called before any row is clicked; pos is the position
				// captured when this row was built.
				_listener.resultKeywordClickListener(pos);
			}
		});
		return view;
	}
	
	

	/**
	 * Implemented by the screen that owns the list to learn which result position was tapped.
	 */
	public interface OnListResultKeywordListener {

		public void resultKeywordClickListener(int position);
	}

	public void setListener(OnListResultKeywordListener listener) {
		this._listener = listener;
	}

}
