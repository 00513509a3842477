/*
 * Shows a full-screen popup with one news image loaded from a URL, plays a bounce animation on
 * that image, and closes the popup when its main layout is tapped. One static method does all the
 * work. The popup, the layout references, the animation and the activity are held in static
 * fields, so each call overwrites the values left by the previous call.
 */
package com.torberio.scoopnews.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.torberio.scoopnews.R;
import com.squareup.picasso.Picasso;

public class ShowImageNewsDetailDialog {

    String TAG = ShowImageNewsDetailDialog.class.getName();
    private static PopupWindow popupWindow;
    static RelativeLayout layout_show_imgae_news_detail;
    static LinearLayout rootViewDetail;
    static Animation animBounce1;
    static Activity activity;
    static String shortenURL = "";


    public static void showImageNewsDetailHandle(final View rootView, Activity actv, String image_url){

        activity = actv;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.show_image_news_detail, null);

        // The last constructor argument makes the popup focusable from the start, so it takes key
        // and touch focus when it is shown at the center of the given root view.
        popupWindow = new PopupWindow(popupView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);

        popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources()));

        rootViewDetail = (LinearLayout) popupView.findViewById(R.id.rootViewDetail);
        layout_show_imgae_news_detail = (RelativeLayout) popupView.findViewById(R.id.layout_show_imgae_news_detail);

        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);

        popupWindow.setFocusable(true);

        popupWindow.setOutsideTouchable(false);

        popupWindow.setTouchable(true);

        ImageView image_news_detail = (ImageView) popupView.findViewById(R.id.imageViewNewsDetail);

        // The same drawable is used as the placeholder while the image downloads and as the image
        // kept if the load fails.
        Picasso.with(actv).load(image_url)
                .placeholder(R.drawable.placeholder_header_image)
                .error(R.drawable.placeholder_header_image)
                .into(image_news_detail);

        animBounce1  = AnimationUtils.loadAnimation(actv.getApplicationContext(), R.anim.bounce);
        // The bounce is attached to the view rather than started directly, so it plays once the
        // image view is drawn inside the popup.
        image_news_detail.setAnimation(animBounce1);

        layout_show_imgae_news_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static field is read when the click happens. If another call has replaced it
                // in the meantime, this closes the newest popup.
                popupWindow.dismiss();
            }
        });

    }
}
