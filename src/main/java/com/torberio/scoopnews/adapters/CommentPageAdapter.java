/*
 * Builds one list row per CommentNewsModel, choosing a child or top-level layout by isChild() and
 * filling in the author name, comment text, avatar, like icon and like count. Reply and like taps
 * are passed to the single listener given to setListener, along with the row position. The
 * constructor flags are read on every getView call: readModeIsLight picks a white or black row
 * background, and isFromDetail hides the reply and like buttons.
 */
package com.torberio.scoopnews.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberio.scoopnews.R;
import com.torberio.scoopnews.model.CommentNewsModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CommentPageAdapter extends BaseAdapter{

	/**
	 * Both callbacks receive the adapter position of the tapped row. OnReplyComment can only come
	 * from top-level rows, because child layouts get no reply handler.
	 */
	public static interface CommentOnClickCommentListener{
		public void OnReplyComment(int position);
		public void OnLikeComment(int position);
	}
	
	/** Declare Variables **/
	Activity actv;
	ArrayList<CommentNewsModel> listComment;
	private static LayoutInflater inflater = null;
	private CommentOnClickCommentListener _listener;
	int sectionIndex = -1;
	/**
	 * When true, getView hides the reply and like buttons on every row.
	 */
	boolean isFromDetail;
	private boolean readModeIsLight;

	public CommentPageAdapter(ArrayList<CommentNewsModel>  listComment, Activity actv, boolean isFromDetail, boolean readModeIsLight) 
	{
		this.listComment = listComment;
		this.isFromDetail = isFromDetail;
		this.actv = actv;
		// The inflater is a static field, so each constructor call replaces the inflater that
		// every instance of this adapter uses.
		inflater = (LayoutInflater) this.actv.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.readModeIsLight=readModeIsLight;
	}

	@Override
	public int getCount() {
		return listComment.size();
	}

	@Override
	public Object getItem(int position) {
		return listComment.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than any identity in the
		// model.
		return position;
	}


	/**
	 * Inflates a fresh row on every call without reusing convertView, binds the model at that
	 * position, and then applies the read-mode and detail flags.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		final int pos = position;
		final CommentNewsModel commentModel;
		commentModel = listComment.get(position);
		View rowView;
		// Child comments have no reply button
		ImageView replyCommentButton = null;
		LinearLayout layoutCommentList;
		// On child rows replyCommentButton stays null, which the isFromDetail check below has to
		// guard against.
		if(commentModel.isChild()) {
			rowView = inflater.inflate(R.layout.comment_list_child_2, null);
			layoutCommentList = (LinearLayout) rowView.findViewById(R.id.layoutCommentList_child);

		}
		else {
			rowView = inflater.inflate(R.layout.comment_list_2, null);
			replyCommentButton= (ImageView) rowView.findViewById(R.id.replyCommentButton);
			layoutCommentList = (LinearLayout) rowView.findViewById(R.id.layoutCommentList);
			replyCommentButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps go to the listener passed to setListener, which must be set before any
					// row is clicked.
					_listener.OnReplyComment(pos);
				}
			});
		}

		
		final ImageView image_profile= (ImageView) rowView.findViewById(R.id.image_profile);
		TextView name_user = (TextView) rowView.findViewById(R.id.comment_user_name);
		TextView comment = (TextView) rowView.findViewById(R.id.comment_text);
		final ImageView likeButton= (ImageView) rowView.findViewById(R.id.likeCommentButton);
		TextView total_like_comment =(TextView) rowView.findViewById(R.id.total_like_comment);
		likeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_listener.OnLikeComment(pos);
			}
		});
		final String imageURL = commentModel.getUser().getPhotoURL();
		
		name_user.setText(commentModel.getUser().getFirstName()+" "+commentModel.getUser().getLastName());
		comment.setText(""+commentModel.getComment());

		if(readModeIsLight)
			layoutCommentList.setBackgroundColor(Color.WHITE);
		else
			layoutCommentList.setBackgroundColor(Color.BLACK);

		// Falls back to the default avatar when the URL is null, the literal text "null", or
		// empty. Otherwise Picasso loads it, showing the same default image while loading and on
		// error.
		if (imageURL==null || imageURL.equals("null") || imageURL=="" || imageURL.length()<=0 ) {
			image_profile.setImageResource(R.drawable.user_default);
		}else{
			Picasso.with(actv).
				load(imageURL).fit().placeholder(R.drawable.user_default).
				error(R.drawable.user_default).into(image_profile);
		}
		
		if(commentModel.isLike())
			likeButton.setImageResource(R.drawable.liked_icon);
		else
			likeButton.setImageResource(R.drawable.like_icon);
		
		// On a child row only the like button exists, so only that one is hidden.
		if(isFromDetail){
			if(replyCommentButton != null)
				replyCommentButton.setVisibility(View.GONE);
			likeButton.setVisibility(View.GONE);
		}
		
		int totalLikeComment = commentModel.getTotalLike();
		// A count of zero or less shows an empty label. For example, 0 gives "" and 3 gives "3".
		if(totalLikeComment>0)
			total_like_comment.setText(""+commentModel.getTotalLike());
		else
			total_like_comment.setText("");
		
		return rowView;
	}
	
	/**
	 * Every click handler calls _listener directly, so this must be called before any tap happens.
	 */
	public void setListener(CommentOnClickCommentListener listener){
		_listener = listener;
		
	}

}
