/*
 * Renders the user's reading history as a day-grouped list, keeping the order of the list it
 * receives. Rows whose model is a header also show a date title. The title reads "today" when the
 * row's date equals the day worked out once in the constructor, and is formatted with Global.sdf2
 * otherwise. Views are recycled through a ViewHolder tag, and a tap on a row reports its position
 * to the listener given to setListener.
 */
package com.torberio.scoopnews.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberio.scoopnews.R;
import com.torberio.scoopnews.configs.Global;
import com.torberio.scoopnews.model.UserHistoryModel;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class UserHistoryAdapter extends BaseAdapter {

	private FragmentActivity activity;
	private static LayoutInflater inflater = null;
	private List<UserHistoryModel> userHistoryList;
	private UserHistoryReadListFragmentItemOnClickListener _listener;
	private static final String TAG = UserHistoryAdapter.class.getName();
	/**
	 * Computed once by formatting the current time with sdf and parsing it with sdf3, the same
	 * parser used for each row's day, so the two can be compared directly.
	 */
	private Date today;

	public UserHistoryAdapter(FragmentActivity foActivity,
			List<UserHistoryModel> datasForList) {
		activity = foActivity;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		userHistoryList = datasForList;
		try {
			today = Global.sdf3.parse(Global.sdf.format(new Date()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return userHistoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return userHistoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		public LinearLayout historyFragmentItem, layoutTitleDate;
		public TextView CreateDate;
		public TextView time;
		public TextView news;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int pos = position;
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.history_fragment_item,
					null);
			holder = new ViewHolder();
			holder.historyFragmentItem = (LinearLayout) convertView
					.findViewById(R.id.layout_history_fragment_item);
			holder.layoutTitleDate = (LinearLayout) convertView
					.findViewById(R.id.layout_title_date);
			holder.CreateDate = (TextView) convertView
					.findViewById(R.id.txt_title_date);
			holder.time = (TextView) convertView.findViewById(R.id.txt_time);
			holder.news = (TextView) convertView.findViewById(R.id.txt_news);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			// tempDate feeds the visible time and date title, while tmpDayOfNews, parsed with sdf3
			// from the same string, is only used to test against today.
			Date tempDate = Global.sdf.parse(userHistoryList.get(position)
					.getCreatedDateOriginal());
			Date tmpDayOfNews = Global.sdf3.parse(userHistoryList.get(
					position).getCreatedDateOriginal());
			if (userHistoryList.get(position).isHeader()) {
				// Equal only when both parses produce the same instant; any other date gets the
				// formatted date title.
				if (today.compareTo(tmpDayOfNews) == 0) {
					holder.CreateDate.setText(activity.getResources()
							.getString(R.string.today));
				} else {
					holder.CreateDate.setText(Global.sdf2.format(tempDate));
				}
				// Visibility is set in both branches because a recycled view may have last shown a
				// header or a plain row.
				holder.layoutTitleDate.setVisibility(View.VISIBLE);
				holder.CreateDate.setVisibility(View.VISIBLE);
			} else {
				holder.layoutTitleDate.setVisibility(View.GONE);
				holder.CreateDate.setVisibility(View.GONE);
			}
			holder.time.setText(Global.sdf1.format(tempDate));

		} catch (ParseException e) {
			// When the date cannot be parsed, the header and time for this row are left untouched,
			// but the title and click handler are still bound.
			e.printStackTrace();
		}

		holder.news.setText(userHistoryList.get(position).getTitle());
		// Rebinding replaces the previous item's listener on a recycled view; the captured pos is
		// this row's position, and _listener must be set beforehand.
		holder.historyFragmentItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_listener.userHistoryReadListToDetailPageOnClick(pos);
			}
		});
		return convertView;
	}

	/**
	 * The owning screen implements this to open the read article at the given position.
	 */
	public interface UserHistoryReadListFragmentItemOnClickListener {

		public void userHistoryReadListToDetailPageOnClick(int position);
	}

	public void setListener(UserHistoryReadListFragmentItemOnClickListener listener) {
		this._listener = listener;
	}
}
