/*
 * Lists the user's notifications grouped by day, with a date title on rows whose model is a
 * header. The title says "today" when the sdf3-parsed date matches the day fixed in the
 * constructor, and otherwise uses Global.sdf2. The message text is split at its first comma so the
 * leading name can be coloured, and both parts are rendered through Html.fromHtml. Rows are
 * recycled through a ViewHolder, and a tap passes the row position to the listener installed with
 * setListener.
 */
package com.torberio.scoopnews.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberio.scoopnews.R;
import com.torberio.scoopnews.configs.Global;
import com.torberio.scoopnews.model.UserNotificationModel;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class UserNotificationAdapter extends BaseAdapter {

	private FragmentActivity activity;
	private static LayoutInflater inflater = null;
	private List<UserNotificationModel> userNotificationList;
	private UserNotificationListFragmentItemOnClickListener _listener;
	private static final String TAG = UserNotificationAdapter.class.getName();
	/**
	 * The current time run through sdf formatting and sdf3 parsing, matching how each
	 * notification's day is parsed; it is not refreshed after construction.
	 */
	private Date today;

	public UserNotificationAdapter(FragmentActivity foActivity,
			List<UserNotificationModel> datasForList) {
		activity = foActivity;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		userNotificationList = datasForList;
		try {
			today = Global.sdf3.parse(Global.sdf.format(new Date()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return userNotificationList.size();
	}

	@Override
	public Object getItem(int position) {
		return userNotificationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		public LinearLayout notificationFragmentItem, layoutTitleDate;
		public TextView CreateDate;
		public TextView time;
		public TextView notificationMsg;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int pos = position;
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.notification_fragment_item,
					null);
			holder = new ViewHolder();
			holder.notificationFragmentItem = (LinearLayout) convertView
					.findViewById(R.id.layout_notification_fragment_item);
			holder.layoutTitleDate = (LinearLayout) convertView
					.findViewById(R.id.layout_title_date);
			holder.CreateDate = (TextView) convertView
					.findViewById(R.id.txt_title_date);
			holder.time = (TextView) convertView.findViewById(R.id.txt_time);
			holder.notificationMsg = (TextView) convertView
					.findViewById(R.id.txt_notifications);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			// Parsed once with sdf for display and once with sdf3 for the day comparison below,
			// both from the same created-date string.
			Date tempDate = Global.sdf.parse(userNotificationList.get(position)
					.getCreatedDateOriginal());
			Date tmpDayOfNotification = Global.sdf3.parse(userNotificationList
					.get(position).getCreatedDateOriginal());
			if (userNotificationList.get(position).isHeader()) {
				// compareTo returns 0 only for identical instants, so "today" appears only when
				// both sdf3 parses agree exactly.
				if (today.compareTo(tmpDayOfNotification) == 0) {
					holder.CreateDate.setText(activity.getResources()
							.getString(R.string.today));
				} else {
					holder.CreateDate.setText(Global.sdf2.format(tempDate));
				}
				// Set in both branches because a recycled view may carry the visibility of a
				// header row or of a plain row.
				holder.layoutTitleDate.setVisibility(View.VISIBLE);
				holder.CreateDate.setVisibility(View.VISIBLE);
			} else {
				holder.layoutTitleDate.setVisibility(View.GONE);
				holder.CreateDate.setVisibility(View.GONE);
			}
			holder.time.setText(Global.sdf1.format(tempDate));

		} catch (ParseException e) {
			// On a parse failure the date title and time are skipped for this row, while the
			// message and click handler below are still set.
			e.printStackTrace();
		}
		// Text before the first comma is the sender's name, shown highlighted
		String msgNotification = userNotificationList.get(position).getText();
		// Only the first comma splits: "a,b,c" shows a highlighted "a" followed by ", b,c". "a,"
		// shows a highlighted "a" followed by ", ". ",b" gives an empty highlighted name.
		String[] tmp = msgNotification.split(",", 2);
		if (tmp.length > 1) {
			// The name is wrapped in a font tag with a fixed colour, and Html.fromHtml renders
			// that colour; any markup in the name or message is parsed too.
			String guestName = "<font color='#84bdc5'>" + tmp[0] + "</font>";
			String message = tmp[1];
			// The separator is written back as ", " because split removes the comma; tmp[1] is
			// appended as is, including any leading space.
			holder.notificationMsg.setText(Html.fromHtml(guestName + ", "
					+ message));
		} else {
			// Text with no comma, including an empty string (split returns one element), is shown
			// whole with no highlighted name.
			holder.notificationMsg.setText(Html.fromHtml(msgNotification));
		}
		holder.notificationFragmentItem
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// pos is captured per bind and replaces the listener from the view's
						// previous item; _listener must be set before any tap.
						_listener.notificationListToDetailCommentOnClick(pos);
					}
				});
		return convertView;
	}

	/**
	 * The owning screen implements this to open the comment detail for the tapped notification.
	 */
	public interface UserNotificationListFragmentItemOnClickListener {

		public void notificationListToDetailCommentOnClick(int position);
	}

	public void setListener(UserNotificationListFragmentItemOnClickListener listener) {
		this._listener = listener;
	}
}
