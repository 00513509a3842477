/*
 * Shows a share-target dialog and forwards the user's choice as an integer code to an IShareDialog
 * callback. initView, run from both constructors, inflates the layout, makes the window background
 * transparent, fills the title and tags each target's row and icon with the same code, so either
 * tap maps to one target. onClick reads that tag, calls shareWith with it for the share codes, and
 * dismisses the dialog on every path. Tag 11, on Cancel, only dismisses. The callback must be set
 * through setIShareDialog before a share target is tapped, because onClick calls it directly.
 */
package com.torberio.scoopnews.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberio.scoopnews.R;
import com.torberio.scoopnews.configs.Logging;
import com.torberio.scoopnews.interfaces.IShareDialog;

public class SharePopUpManager extends Dialog implements View.OnClickListener{

 private final static String TAG = SharePopUpManager.class.getName();
    /**
     * Copied into textview_name once, in initView.
     */
    private String dialogTitle = "";
    private IShareDialog _iShareDialog = null;

    /**
     * This constructor never sets a title, so the title view shows an empty string.
     */
    public SharePopUpManager(Context context, int theme){
        super(context, theme);

        initView();
    }

    public SharePopUpManager(Context context, String dialogTitle){
        super(context);

        // The title is stored before initView, so the title view is filled with it.
        setDialogTitle(dialogTitle);
        initView();
    }

    /**
     * @param dialogTitle the dialogTitle to set
     */
    public void setDialogTitle(String dialogTitle) {

    	Logging.setLog( Logging.LOGTYPE.info, TAG,"setDialogTitle : "+dialogTitle,null);
        // Changing the title after construction updates only this field, not the text view that
        // initView already filled.
        this.dialogTitle = dialogTitle;
    }

    /**
     * @return the dialogTitle
     */
    public String getDialogTitle() {
        return dialogTitle;
    }


    /**
     * @return the iShareDialog
     */
    public IShareDialog getIShareDialog() {
        return _iShareDialog;
    }

    /**
     * @param iShareDialog the iShareDialog to set
     */
    public void setIShareDialog(IShareDialog iShareDialog) {
        this._iShareDialog = iShareDialog;
    }

    private void initView() {

        // requestWindowFeature must come before setContentView, which is why these two calls
        // cannot swap places.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_news_popup_2);


        // A transparent ColorDrawable, so only the layout's own background is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        TextView titleDialog = (TextView) findViewById(R.id.textview_name);
        titleDialog.setText(getDialogTitle());
        // Shown even when the title is empty.
        titleDialog.setVisibility(View.VISIBLE);

        // Each target's row and its icon carry the same tag, so both reach the same case in
        // onClick. The codes used here are 1, 2 and 4 to 10.
        RelativeLayout relativeFacebook = (RelativeLayout)findViewById(R.id.relative_facebook);
        relativeFacebook.setTag(1);
        relativeFacebook.setOnClickListener(this);

        RelativeLayout relativeTwitter = (RelativeLayout)findViewById(R.id.relative_twitter);
        relativeTwitter.setTag(2);
        relativeTwitter.setOnClickListener(this);

        RelativeLayout relativeLineMessenger = (RelativeLayout)findViewById(R.id.relative_line);
        relativeLineMessenger.setTag(4);
        relativeLineMessenger.setOnClickListener(this);

        RelativeLayout relativeEmail = (RelativeLayout)findViewById(R.id.relative_email);
        relativeEmail.setTag(5);
        relativeEmail.setOnClickListener(this);

        RelativeLayout relativeWhatsapp = (RelativeLayout)findViewById(R.id.relative_whatsapp);
        relativeWhatsapp.setTag(6);
        relativeWhatsapp.setOnClickListener(this);

        RelativeLayout relativeKakaotalk = (RelativeLayout)findViewById(R.id.relative_kakaotalk);
        relativeKakaotalk.setTag(7);
        relativeKakaotalk.setOnClickListener(this);

        RelativeLayout relativeHyperLink = (RelativeLayout)findViewById(R.id.relative_hyperlink);
        relativeHyperLink.setTag(8);
        relativeHyperLink.setOnClickListener(this);

        RelativeLayout relativeBbm = (RelativeLayout)findViewById(R.id.relative_bbm);
        relativeBbm.setTag(9);
        relativeBbm.setOnClickListener(this);

        RelativeLayout relativeOtherApps = (RelativeLayout)findViewById(R.id.relative_other_apps);
        relativeOtherApps.setTag(10);
        relativeOtherApps.setOnClickListener(this);


        // The icons get their own listeners because a clickable ImageButton handles its tap
        // itself, so the tap never reaches the row's listener.
        ImageButton imagebuttonFacebook = (ImageButton)findViewById(R.id.imagebutton_facebook);
        imagebuttonFacebook.setTag(1);
        imagebuttonFacebook.setOnClickListener(this);

        ImageButton imagebuttonTwitter = (ImageButton)findViewById(R.id.imagebutton_twitter);
        imagebuttonTwitter.setTag(2);
        imagebuttonTwitter.setOnClickListener(this);

        ImageButton imagebuttonLineMessenger = (ImageButton)findViewById(R.id.imagebutton_line);
        imagebuttonLineMessenger.setTag(4);
        imagebuttonLineMessenger.setOnClickListener(this);

        ImageButton imagebuttonEmail = (ImageButton)findViewById(R.id.imagebutton_email);
        imagebuttonEmail.setTag(5);
        imagebuttonEmail.setOnClickListener(this);

        ImageButton imagebuttonWhatsApp = (ImageButton)findViewById(R.id.imagebutton_whatsapp);
        imagebuttonWhatsApp.setTag(6);
        imagebuttonWhatsApp.setOnClickListener(this);

        ImageButton imagebuttonKakaotalk = (ImageButton)findViewById(R.id.imagebutton_kakaotalk);
        imagebuttonKakaotalk.setTag(7);
        imagebuttonKakaotalk.setOnClickListener(this);

        ImageButton imagebuttonHyperlink = (ImageButton)findViewById(R.id.imagebutton_hyperlink);
        imagebuttonHyperlink.setTag(8);
        imagebuttonHyperlink.setOnClickListener(this);

        ImageButton imagebuttonBbm = (ImageButton)findViewById(R.id.imagebutton_bbm);
        imagebuttonBbm.setTag(9);
        imagebuttonBbm.setOnClickListener(this);

        ImageButton imagebuttonOtherApps = (ImageButton)findViewById(R.id.imagebutton_other);
        imagebuttonOtherApps.setTag(10);
        imagebuttonOtherApps.setOnClickListener(this);

        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        // Tag 11 is the only code here that never reaches the callback.
        btnCancel.setOnClickListener(this);
        btnCancel.setTag(11);
    }

    @Override
    public void onClick(View v) {
        // Unboxed for the switch. Every view this dialog registers gets an Integer tag in
        // initView.
        Integer integerTag = ((Integer) v.getTag());
        switch (integerTag) {
            case 1:
                // Each share case passes its tag on unchanged, so a tap on the email row (tag 5)
                // calls shareWith(5).
                getIShareDialog().shareWith(1);

                break;
            case 2:
                getIShareDialog().shareWith(2);
                break;
            case 3:
           
            	getIShareDialog().shareWith(3);
                 
                break;
            case 4:
                getIShareDialog().shareWith(4);
                break;
            case 5:
                getIShareDialog().shareWith(5);
                break;
            case 6:
                getIShareDialog().shareWith(6);
                break;
            case 7:
                getIShareDialog().shareWith(7);
                break;
            case 8:
                getIShareDialog().shareWith(8);
                break;
            case 9:
                getIShareDialog().shareWith(9);
                break;
            case 10:
                getIShareDialog().shareWith(10);
                break;
            case 11:
                this.dismiss();
                break;
            // Unknown codes do nothing here but still reach the dismiss below.
            default:
                break;
        }
        // Runs after every case, so any tap closes the dialog, even after a share call.
        this.dismiss();
    }

}
