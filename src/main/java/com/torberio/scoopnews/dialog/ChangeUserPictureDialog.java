/*
 * Offers three choices for a new profile picture: take a photo, pick from the library, or cancel.
 * The two photo choices are forwarded to a listener that the caller sets. Each choice closes the
 * dialog first. For the photo choices, mListener is called afterwards, so
 * setChangeUserPictureDialogListener has to be called before either option can be tapped, since
 * the field starts as null.
 */
package com.torberio.scoopnews.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.torberio.scoopnews.R;

public class ChangeUserPictureDialog extends Dialog implements View.OnClickListener{

    /**
     * Tags placed on the three tappable views; onClick only relies on their being distinct.
     */
    public static final int CHOOSE_FROM_LIBRARY_BUTTON_TAG = 3;
    public static final int CANCEL_BUTTON_TAG = 1;
    public static final int TAKE_PHOTO_BUTTON_TAG = 2;

    private int LAYOUT = R.layout.change_user_picture;

    private Button btnCancel;
    private LinearLayout linearTakePhoto;
    private LinearLayout linearChooseFromLibrary;

    private ChangeUserPictureDialogListener mListener = null;

    public ChangeUserPictureDialog(Context context){
        super(context);
        initView();
    }

    public ChangeUserPictureDialog(Context context, int theme){
        super(context, theme);
        initView();
    }

    private void initView(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LAYOUT);

        //set dialog window to be transparent
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //set find view
        linearTakePhoto = (LinearLayout) findViewById(R.id.takephoto_linear_layout);
        // The whole row layout is tappable, not just a button inside it.
        linearTakePhoto.setTag(TAKE_PHOTO_BUTTON_TAG);
        linearTakePhoto.setOnClickListener(this);

        linearChooseFromLibrary = (LinearLayout) findViewById(R.id.choosefromlibrary_linear_layout);
        linearChooseFromLibrary.setTag(CHOOSE_FROM_LIBRARY_BUTTON_TAG);
        linearChooseFromLibrary.setOnClickListener(this);

        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setTag(CANCEL_BUTTON_TAG);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Reads the Integer tag set in initView; comparing it with the int constants unboxes it.
        Integer tag = (Integer) v.getTag();
        if(tag == CANCEL_BUTTON_TAG){
            this.dismiss();
        }else if(tag == TAKE_PHOTO_BUTTON_TAG){
            // Dismissing before the callback means the dialog is already closing when the listener
            // opens the camera or the gallery.
            this.dismiss();

            //take from camera
            mListener.onTapOpenCamera();
        }else if(tag == CHOOSE_FROM_LIBRARY_BUTTON_TAG){
            this.dismiss();

            //choose via gallery
            mListener.onTapOpenLibrary();
        }
    }

    public void setChangeUserPictureDialogListener(ChangeUserPictureDialogListener listener){
        mListener = listener;
    }

    /**
     * Implemented by the caller to start the camera or the gallery flow once the dialog has
     * closed.
     */
    public interface ChangeUserPictureDialogListener{
        void onTapOpenCamera();
        void onTapOpenLibrary();
    }
}
