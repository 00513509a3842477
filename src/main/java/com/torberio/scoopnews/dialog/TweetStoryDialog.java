/*
 * A dialog that lets the user edit a prefilled tweet and send it. The constructor builds the view.
 * The send button sends its click back to the dialog through an integer tag. The click posts the
 * edited text through TwitterUtils with the default shared preferences, shows a success or failure
 * toast, and closes the dialog.
 */
package com.torberio.scoopnews.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torberio.scoopnews.R;
import com.torberio.scoopnews.configs.Logging;
import com.torberio.scoopnews.socialmedia.TwitterUtils;

public class TweetStoryDialog extends Dialog implements View.OnClickListener {
	public static final int SEND_BUTTON_TAG = 2;
	private EditText editTweetStory;

	private Button btnSend;
    private int LAYOUT = R.layout.custom_dialog_share_twitter;

    private static final String TAG = TweetStoryDialog.class.getName();

    public TweetStoryDialog(Context context,String contentShareAppsForTwitter) {
		super(context);
        initView(contentShareAppsForTwitter);
	}

	private void initView(String contentShareAppsForTwitter) {
		// The no-title feature has to be requested before setContentView, because Android rejects
		// window feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LAYOUT);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		editTweetStory = (EditText) findViewById(R.id.edittext_tweet_story);
        editTweetStory.setText(contentShareAppsForTwitter);
        // Puts the cursor after the prefilled text, so whatever the user types is appended to it.
        editTweetStory.setSelection(editTweetStory.length());

        btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setTag(SEND_BUTTON_TAG);
		btnSend.setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		// Views are told apart by their Integer tag. A view without a tag would unbox null in the
		// switch and throw NullPointerException, so only views tagged like the send button may use
		// this listener.
		final Integer id = (Integer) v.getTag();
		switch (id) {
			case SEND_BUTTON_TAG:
                Editable value = editTweetStory.getText();

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

                // The dialog closes on both paths. After a successful send it shows the success
                // toast and dismisses. If sending throws any exception, it shows the failure
                // toast, dismisses, and then logs the error.
                try {
                    TwitterUtils.sendTweet(prefs,value.toString());
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.share_twitter_successfully), Toast.LENGTH_LONG).show();
                    dismiss();
                } catch (Exception e) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.share_twitter_failed), Toast.LENGTH_LONG).show();
                    dismiss();
                    Logging.setLog(Logging.LOGTYPE.error, "", "send tweet", e);
                }

                break;
		}
	}

}
