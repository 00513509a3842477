/*
 * Renders a user's activity entries as a list grouped by day, in the order the caller supplies. A
 * model flagged as a header also shows a date title above its row. That title is the "today"
 * string when its date matches the day computed once in the constructor, and an sdf2-formatted
 * date otherwise. Rows are recycled through a ViewHolder, so every visibility is set explicitly on
 * each bind. Three flag digits in the activity string switch the like, comment and share icons,
 * and a row click reports its position to the listener set with setListener.
 */
package com.torberio.scoopnews.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberio.scoopnews.R;
import com.torberio.scoopnews.configs.Global;
import com.torberio.scoopnews.model.UserActivityModel;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class UserActivityAdapter extends BaseAdapter {

	private FragmentActivity activity;
	private static LayoutInflater inflater = null;
	private List<UserActivityModel> userActivityList;
	private UserActivityListFragmentItemOnClickListener _listener;
	private static final String TAG = UserActivityAdapter.class.getName();
	/**
	 * The current time, formatted with Global.sdf and parsed back with Global.sdf3, so it goes
	 * through the same sdf3 parse as each row's date; fixed at construction.
	 */
	private Date today;

	public UserActivityAdapter(FragmentActivity foActivity, List<UserActivityModel> datasForList) {
		activity = foActivity;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		userActivityList = datasForList;
		try {
			// Formatting then re-parsing makes today's value come from the same sdf3 parsing as
			// the row dates it is compared with.
			today = Global.sdf3.parse(Global.sdf.format(new Date()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return userActivityList.size();
	}

	@Override
	public Object getItem(int position) {
		return userActivityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		public LinearLayout activityFragmentItem, layoutTitleDate;
		public TextView CreateDate;
		public TextView time;
		public TextView news;
		public ImageView imgLike, imgComment, imgShare;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int pos = position;
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_fragment_item,
					null);
			holder = new ViewHolder();
			holder.activityFragmentItem = (LinearLayout) convertView
					.findViewById(R.id.layout_activity_fragment_item);
			holder.layoutTitleDate = (LinearLayout) convertView
					.findViewById(R.id.layout_title_date);
			holder.CreateDate = (TextView) convertView
					.findViewById(R.id.txt_title_date);
			holder.time = (TextView) convertView.findViewById(R.id.txt_time);
			holder.news = (TextView) convertView.findViewById(R.id.txt_news);
			holder.imgLike = (ImageView) convertView
					.findViewById(R.id.img_like);
			holder.imgComment = (ImageView) convertView
					.findViewById(R.id.img_comment);
			holder.imgShare = (ImageView) convertView
					.findViewById(R.id.img_share);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			// The same created-date string is parsed twice: with sdf for the displayed time and
			// date title, and with sdf3 for the comparison with today.
			Date tempDate = Global.sdf.parse(userActivityList.get(position)
					.getCreatedDateOriginal());
			Date tmpDayOfNews = Global.sdf3.parse(userActivityList.get(
					position).getCreatedDateOriginal());
			if (userActivityList.get(position).isHeader()) {
				// compareTo returns 0 only when both Dates hold the same instant, so the "today"
				// label depends on the two sdf3 parses agreeing exactly.
				if (today.compareTo(tmpDayOfNews) == 0) {
					holder.CreateDate.setText(activity.getResources()
							.getString(R.string.today));
				} else {
					holder.CreateDate.setText(Global.sdf2.format(tempDate));
				}
				// Both views are set either way because a recycled view may come from a header row
				// or from a plain row.
				holder.layoutTitleDate.setVisibility(View.VISIBLE);
				holder.CreateDate.setVisibility(View.VISIBLE);
			} else {
				holder.layoutTitleDate.setVisibility(View.GONE);
				holder.CreateDate.setVisibility(View.GONE);
			}
			holder.time.setText(Global.sdf1.format(tempDate));

		} catch (ParseException e) {
			// A ParseException skips the date title and time for this row; the title, icons and
			// click handler below are still set.
			e.printStackTrace();
		}

		holder.news.setText(userActivityList.get(position).getTitle());
		// Like, comment and share flags are the first three digits of the activity string
		String userAction = userActivityList.get(position).getActivity();
		// Each of the first three characters must be a decimal digit, and the string must be at
		// least three long, or charAt or parseInt throws. Only a 1 turns an icon on: "101" shows
		// like and share and hides comment, and "201" shows only share.
		final int likeStatus = Integer.parseInt(""
				+ userAction.charAt(0));
		final int commentStatus = Integer.parseInt(""
				+ userAction.charAt(1));
		final int shareStatus = Integer.parseInt(""
				+ userAction.charAt(2));
		//Reset Status
		holder.imgLike.setVisibility(View.GONE);
		// Hiding all three first matters because a recycled row still has the icon visibility of
		// its previous item.
		holder.imgComment.setVisibility(View.GONE);
		holder.imgShare.setVisibility(View.GONE);
		//Set status
		if (likeStatus == 1) {
			holder.imgLike.setVisibility(View.VISIBLE);
		}
		if (commentStatus == 1) {
			holder.imgComment.setVisibility(View.VISIBLE);
		}
		if (shareStatus == 1) {
			holder.imgShare.setVisibility(View.VISIBLE);
		}

		// A new listener is attached on every bind, replacing the one from the view's earlier
		// item; setListener must be called before any click.
		holder.activityFragmentItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_listener.userActivityListToDetailPageOnClick(pos);
			}
		});
		return convertView;
	}

	/**
	 * Implemented by the owning screen to open the detail page for the tapped position.
	 */
	public interface UserActivityListFragmentItemOnClickListener {

		public void userActivityListToDetailPageOnClick(int position);
	}

	public void setListener(UserActivityListFragmentItemOnClickListener listener) {
		this._listener = listener;
	}
}
