/*
 * Shows a password-change form, checks its three fields locally, then sends them as a form-encoded
 * PUT through TaskConnection and handles the result in its listener callbacks. Each constructor
 * runs initView first, because onClick, validate and the callbacks all use the views it looks up.
 * A Save click clears the old error and calls validate; only on true does it build a RequestModel
 * and start the request. The result arrives through onPreExecute and then a success or failure
 * callback. These hide the loading view and either dismiss with a toast or pass the code to
 * printErrorMessage.
 */
package com.torberio.scoopnews.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torberio.requestmanagement.RequestModel;
import com.torberio.requestmanagement.TaskConnection;
import com.torberio.scoopnews.R;
import com.torberio.scoopnews.configs.Logging;
import com.torberio.scoopnews.configs.SaveSharedPreference;
import com.torberio.scoopnews.configs.Util;
import com.torberio.scoopnews.wiget.CustomLoadingView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ChangePasswordDialog extends Dialog implements View.OnClickListener, TaskConnection.TaskConnectionListener{

    private static final String TAG = ChangePasswordDialog.class.getName();

    /**
     * Each button carries one of these tags so that a single onClick can tell them apart; the
     * values only need to differ from each other.
     */
    public static final int CANCEL_BUTTON_TAG = 1;
    public static final int SAVE_BUTTON_TAG = 2;

    /**
     * Layout resource that initView inflates as the dialog content.
     */
    private int LAYOUT = R.layout.change_password;

    private EditText editCurrentPassword, editPassword, editRePassword;
    private TextView txtErrorMessage;

    private Button btnCancel, btnSave;

    private CustomLoadingView mLoadingView;

    public ChangePasswordDialog(Context context){
        super(context);
        initView();
    }

    public ChangePasswordDialog(Context context, int theme){
        super(context, theme);
        initView();
    }

    private void initView(){
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LAYOUT);

        //set dialog window transparent background
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //set find view
        editCurrentPassword = (EditText) findViewById(R.id.edittext_current_password);
        editPassword = (EditText) findViewById(R.id.edittext_password);
        editRePassword = (EditText) findViewById(R.id.edittext_repassword);
        txtErrorMessage = (TextView) findViewById(R.id.txt_error_message);
        // Starts hidden; only validate or printErrorMessage make it visible.
        txtErrorMessage.setVisibility(View.GONE);

        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setTag(CANCEL_BUTTON_TAG);
        btnCancel.setOnClickListener(this);

        btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setTag(SAVE_BUTTON_TAG);
        btnSave.setOnClickListener(this);

        mLoadingView = (CustomLoadingView) findViewById(R.id.loading_view);
    }

    @Override
    public void onClick(View v) {
        // initView gave each clickable view an Integer tag; comparing it with the int constants
        // unboxes it.
        Integer tag = (Integer) v.getTag();
        if(tag == CANCEL_BUTTON_TAG){
            this.dismiss();
        }else if(tag == SAVE_BUTTON_TAG){

            // Hides any earlier message first, so an error from a previous attempt does not stay
            // on screen once the new input passes.
            txtErrorMessage.setVisibility(View.GONE);
            if(validate()){
                //send change password request
                RequestModel requestItem = new RequestModel();
                requestItem.setContext(getContext());
                // The device id and the stored session key go out with the request, and the key is
                // sent as the authorization value.
                requestItem.setNeedDeviceId(true);
                requestItem.setDeviceIdValue(Util.getDeviceId(getContext()));

                requestItem.setNeedCache(true);

                requestItem.setNeedAuthorization(true);
                requestItem.setAuthorizationValue(SaveSharedPreference.getSessionKey(getContext()));

                requestItem.setContentType(true);
                requestItem.setContentTypeValue("application/x-www-form-urlencoded");

                requestItem.setUrl("https://api.service.example/api/v3/users/password");
                // Form mode sends the three name/value pairs below as url-encoded fields under the
                // names the endpoint reads.
                requestItem.setForm(true);
                List<NameValuePair> listNameValuePair = new ArrayList<NameValuePair>();
                listNameValuePair.add(new BasicNameValuePair("current_password", editCurrentPassword.getText().toString()));
                listNameValuePair.add(new BasicNameValuePair("password", editPassword.getText().toString()));
                listNameValuePair.add(new BasicNameValuePair("repassword", editRePassword.getText().toString()));
                requestItem.setListNameValuePair(listNameValuePair);
                // The password is changed with PUT on the users/password path.
                requestItem.setRequestMethod("PUT");

                TaskConnection taskConnection = new TaskConnection();
                taskConnection.setRequestModel(requestItem);
                // This dialog receives the progress and result callbacks that follow.
                taskConnection.setTaskConnectionListener(this);
                taskConnection.executeRequest();
            }
        }
    }

    /**
     * Checks the fields in order: current password, new password, then repeat. The first blank one
     * shows its own message and stops the check. Returns true only when none are blank and the new
     * password equals the repeat exactly. Blank means empty after trimming, so "   " counts as
     * missing. The equality test uses untrimmed text, so "abc" and "abc " do not match.
     */
    private boolean validate(){
        boolean flag = false;
        //validate textfield
        String currentPassword = editCurrentPassword.getText().toString();
        if(!currentPassword.trim().equals("") && currentPassword.length() > 0){
            if(!editPassword.getText().toString().trim().equals("") && editPassword.getText().length() > 0){
                if(!editRePassword.getText().toString().trim().equals("") && editPassword.getText().length() > 0){
                    String password = editPassword.getText().toString();
                    String rePassword = editRePassword.getText().toString();
                    if(!password.equals(rePassword)){
                        //password is not matched
                        txtErrorMessage.setVisibility(View.VISIBLE);
                        txtErrorMessage.setText(getContext().getString(R.string.password_is_not_matched));
                    }else{
                        flag = true;
                    }
                }else{
                    txtErrorMessage.setVisibility(View.VISIBLE);
                    txtErrorMessage.setText(getContext().getString(R.string.please_insert_repassword));
                }
            }else{
                txtErrorMessage.setVisibility(View.VISIBLE);
                txtErrorMessage.setText(getContext().getString(R.string.please_insert_password));
            }
        }else{
            txtErrorMessage.setVisibility(View.VISIBLE);
            txtErrorMessage.setText(getContext().getString(R.string.please_insert_current_password));
        }
        return flag;
    }

    //Change password listener
    @Override
    public void onPreExecute() {
        Logging.setLog(Logging.LOGTYPE.info, TAG, "onPreExecute", null);
        // Passing true here and false in the three result callbacks pairs the loading display
        // around the request.
        mLoadingView.showViewWithParam(true, true);
    }

    @Override
    public void onTaskConnectionFailedWithErrorCode(Object tag, int responseCode) {
        Logging.setLog(Logging.LOGTYPE.info, TAG, "onTaskConnectionFailedWithErrorCode : " + responseCode, null);
        mLoadingView.showViewWithParam(false, true);
        printErrorMessage(responseCode);
    }

    @Override
    public void onTaskRequestSuccess(Object tag, JSONObject response) {
        Logging.setLog(Logging.LOGTYPE.info, TAG, "onTaskRequestSuccess : " + response.toString(), null);
        mLoadingView.showViewWithParam(false, true);

        // The dialog closes before the toast appears; the toast uses the context, so it still
        // shows after dismissal.
        this.dismiss();
        Toast.makeText(getContext(), getContext().getResources().getString(R.string.password_successfully_change), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onTaskRequestFailed(Object tag, JSONObject response, int responseCode) {
        Logging.setLog(Logging.LOGTYPE.info, TAG, "onTaskRequestFailed : " + response.toString(), null);
        mLoadingView.showViewWithParam(false, true);
        // A failure with a JSON body is shown the same way as a failure with only a code.
        printErrorMessage(responseCode);
    }

    /**
     * Timeout and no-connection codes appear as a toast, and every other code appears inline in
     * txtErrorMessage. A 400 is shown as an invalid current password, and any other code uses
     * Util's message. For example, code 500 is neither timeout nor no-connection and not 400, so
     * the inline text comes from Util.generateMessageFromHttpResponseCode.
     */
    private void printErrorMessage(int code){
        if(code != TaskConnection.CODE_TIME_OUT && code != TaskConnection.CODE_NO_CONNECTION){
            String responseMessage;
            if(code == 400){
                //400 = bad request
                responseMessage = getContext().getResources().getString(R.string.invalid_current_password);
            }else{
                responseMessage = Util.generateMessageFromHttpResponseCode(getContext(), code);
            }
            txtErrorMessage.setVisibility(View.VISIBLE);
            txtErrorMessage.setText(responseMessage);
        }else{
            //408 and 600 are shown as a toast
            Toast.makeText(getContext(),
                    Util.generateMessageFromHttpResponseCode(getContext(), code),
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

}
