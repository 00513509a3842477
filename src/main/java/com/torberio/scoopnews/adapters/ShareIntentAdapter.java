/*
 * Lists the apps that can receive a share, one row per entry, showing each entry's application
 * label and icon loaded through the PackageManager. The items array is typed as Object[], but
 * getView treats every element as a ResolveInfo. Rows are recycled, and a ViewHolder stored as the
 * view's tag saves the findViewById lookups on reuse.
 */
package com.torberio.scoopnews.adapters;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberio.scoopnews.R;

public class ShareIntentAdapter extends BaseAdapter {
	
	private Context context;
	private static LayoutInflater inflater = null;
	/**
	 * May be null, in which case getCount returns 0 and no row is ever requested.
	 */
	Object[] items;
	
	public ShareIntentAdapter(Context context, Object[] items){
		this.context = context;
		this.items = items;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
    public int getCount() {
        return items != null ? items.length : 0;
    }
	
	@Override
    public Object getItem(int position) {
        return items != null ? items[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    static class ViewHolder {
        public TextView shareNameTextView;
        public ImageView shareImageView;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sn_share_custom_list_item, null);
            holder = new ViewHolder();
            holder.shareNameTextView = (TextView) convertView.findViewById(R.id.share_intent_title);
            holder.shareImageView = (ImageView) convertView.findViewById(R.id.share_intent_icon);
            // Storing the holder as the tag lets a recycled view hand back its child views
            // directly in the else branch.
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Any element that is not a ResolveInfo throws ClassCastException here.
        final ResolveInfo resolveInfo = (ResolveInfo) items[position];
        // Label and icon come from the application that owns the activity, so two share activities
        // from one app show the same name and icon.
        holder.shareNameTextView.setText(resolveInfo.activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
        holder.shareImageView.setImageDrawable(resolveInfo.activityInfo.applicationInfo.loadIcon(context.getPackageManager()));
        return convertView;
	}

}
