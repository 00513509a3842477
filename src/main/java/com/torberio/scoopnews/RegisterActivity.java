/*
 * Lets a new user create an account by one of three routes: a form checked on the device, an
 * opened Facebook session whose profile is sent along, or a Google+ connection whose person data
 * is sent along. Every route builds a form POST RequestModel and hands it to a TaskConnection with
 * this activity as listener, so onPreExecute, onTaskRequestSuccess and the two failure callbacks
 * serve all three routes alike. Clickable views are told apart by Integer tags set in createView
 * and read back in onClick. On success the session key and parsed user are stored, the launching
 * screen is closed, and the next screen depends on the LOGIN_FROM extra read at creation.
 */
package com.torberio.scoopnews;

import android.content.Intent;
import android.content.IntentSender;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torberio.requestmanagement.RequestModel;
import com.torberio.requestmanagement.TaskConnection;
import com.torberio.scoopnews.configs.Logging;
import com.torberio.scoopnews.configs.SaveSharedPreference;
import com.torberio.scoopnews.configs.Util;
import com.torberio.scoopnews.manager.RmsManager;
import com.torberio.scoopnews.model.UserDataModel_2;
import com.torberio.scoopnews.parser.UserDataParser;
import com.torberio.scoopnews.wiget.CustomLoadingView;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends SherlockActivity implements View.OnClickListener, TaskConnection.TaskConnectionListener {

    /**
     * Tags stored on the clickable views in createView; onClick unboxes each view's tag and
     * compares it with these to pick the action, so the four values must stay distinct.
     */
    public static final int SIGN_UP_TAG = 1;
    public static final int FACEBOOK_TAG = 2;
    public static final int LOGIN_TAG = 3;
    public static final int LOGIN_GOOGLE_PLUS_TAG = 4;

    private EditText editUsername, editEmail, editPassword, editRepassword;
    private Button btnSignUp, btnFacebook;
    private RelativeLayout alreadyRegisteredLayout;
    private TextView txtErrorMessage;
    private CustomLoadingView mLoadingView;

    private TextView txtLoginUnderline;
    private SignInButton btnGooglePlus;
    private PlusClient mPlusClient;
    /**
     * Request code given to startResolutionForResult in onConnectionFailed; onActivityResult
     * matches it with RESULT_OK to retry the Google+ connection.
     */
    private int REQUEST_CODE_RESOLVE_ERR = 301;
    private static final String TAG = RegisterActivity.class.getName();
    /**
     * Values a caller puts under the LOGIN_FROM extra. FROM_INTRODUCTION_PAGE hides the
     * already-registered link and, on success, leads to the main screen; any other value,
     * including a missing one read as 0, shows the link and leads to the profile history screen.
     */
    public static int FROM_INTRODUCTION_PAGE = 1;
    public static int FROM_LOGIN_PAGE = 2;
    /**
     * Set once in createView and read again in onTaskRequestSuccess to choose which screen to
     * close and which to open.
     */
    private int valueLoginFrom;
    public static String LOGIN_FROM = "LOGIN_FROM";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.register_layout);

        // createView reads the LOGIN_FROM extra through getIntent().getExtras(), so the starting
        // intent must carry extras.
        createView();
        // The PlusClient is only built here; it starts connecting when the Google+ button is
        // pressed or a resolution comes back.
        googlePlusLoginCofig();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Only a successful Google+ resolution retries the connection. Every other result, including a
     * cancelled resolution, is passed to the active Facebook session when one was opened.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_RESOLVE_ERR && resultCode == RESULT_OK) {
            // Disconnecting first resets the client so connect() starts a fresh attempt, which
            // ends again in onConnected or onConnectionFailed.
            mPlusClient.disconnect();
            mPlusClient.connect();
        } else if (Session.getActiveSession() != null) {
            // These two preferences are written on every result that reaches this branch, whatever
            // resultCode is, before the session sees the result.
            SaveSharedPreference.setConnectWithFacebookSession(this, SaveSharedPreference.getLoginWithFacebookSession(this));
            SaveSharedPreference.setConnectWithFacebook(this, true);
            // Lets the Facebook session finish opening, which fires the StatusCallback passed to
            // openActiveSession in registerWithFacebook.
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void createView() {

        getSupportActionBar().setTitle(getResources().getString(R.string.register));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.plane_icon);
        Drawable d = getResources().getDrawable(R.drawable.action_bar_bg);
        getSupportActionBar().setBackgroundDrawable(d);

        // Replaces the plain title set above; Html.fromHtml turns the font tag into a colour span
        // the action bar can show.
        getSupportActionBar().setTitle(Html.fromHtml("<font color = #3c7d86>" + getResources().getString(R.string.register) + "</font>"));


        // getInt yields 0 when the key is absent, which matches neither FROM_ constant.
        valueLoginFrom = getIntent().getExtras().getInt(LOGIN_FROM);

        editUsername = (EditText) findViewById(R.id.edittext_username);
        editEmail = (EditText) findViewById(R.id.edittext_email);
        editPassword = (EditText) findViewById(R.id.edittext_password);
        editRepassword = (EditText) findViewById(R.id.edittext_repassword);

        txtErrorMessage = (TextView) findViewById(R.id.txt_error_message);
        // Stays hidden until validate or printErrorMessage puts a message in it.
        txtErrorMessage.setVisibility(View.GONE);


        btnSignUp = (Button) findViewById(R.id.btn_register);
        btnFacebook = (Button) findViewById(R.id.btn_facebook);
        btnGooglePlus = (SignInButton)findViewById(R.id.btn_google_plus);

        // Tags are autoboxed Integers; onClick casts getTag() back to Integer, so every view given
        // this listener needs an Integer tag.
        btnSignUp.setTag(SIGN_UP_TAG);
        btnSignUp.setOnClickListener(this);

        btnFacebook.setTag(FACEBOOK_TAG);
        btnFacebook.setOnClickListener(this);

        btnGooglePlus.setTag(LOGIN_GOOGLE_PLUS_TAG);
        btnGooglePlus.setOnClickListener(this);


        txtLoginUnderline = (TextView) findViewById(R.id.txt_login_underline);
        txtLoginUnderline.setTextColor(getResources().getColor(R.color.button_color_unselected));
        txtLoginUnderline.setTag(LOGIN_TAG);
        txtLoginUnderline.setOnClickListener(this);

        StringBuilder logInText = new StringBuilder(String.format(getString(R.string.log_in_underline)));
        // The resource text is rendered as HTML so its markup shows as styled text.
        txtLoginUnderline.setText(Html.fromHtml(logInText.toString()));
        txtLoginUnderline.setMovementMethod(ScrollingMovementMethod.getInstance());


        alreadyRegisteredLayout = (RelativeLayout)findViewById(R.id.already_registered_layout);
        // INVISIBLE keeps the layout's space, so the views around it do not shift between the two
        // cases.
        if(valueLoginFrom == FROM_INTRODUCTION_PAGE){
            alreadyRegisteredLayout.setVisibility(View.INVISIBLE);
        }else{
            alreadyRegisteredLayout.setVisibility(View.VISIBLE);
        }

        mLoadingView = (CustomLoadingView) findViewById(R.id.loading_view);
    }


    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int itemId = item.getItemId();
        // Only the action-bar home item closes the screen; every item is reported handled by
        // returning true.
        switch (itemId) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }


    @Override
    public void onClick(View v) {
        Integer id = (Integer) v.getTag();

        if (id == SIGN_UP_TAG) {
            // Clears any message from an earlier attempt so a stale error does not stay on screen
            // after a corrected submit.
            txtErrorMessage.setVisibility(View.GONE);
            if (validate()) {
                RequestModel requestModel = new RequestModel();
                requestModel.setContext(this);
                requestModel.setRequestMethod("POST");
                // The form route posts with type_register=1, while both social routes post to the
                // same path with type_register=2.
                requestModel.setUrl("https://api.newsportal.example/api/v3/users?type_register=1");
                requestModel.setForm(true);

                List<NameValuePair> listNameValuePair = new ArrayList<NameValuePair>();
                // The username field goes out as first_name; password and repassword are both sent
                // after validate has checked that they are equal.
                listNameValuePair.add(new BasicNameValuePair("first_name", editUsername.getText().toString()));
                listNameValuePair.add(new BasicNameValuePair("email", editEmail.getText().toString()));
                listNameValuePair.add(new BasicNameValuePair("password", editPassword.getText().toString()));
                listNameValuePair.add(new BasicNameValuePair("repassword", editRepassword.getText().toString()));
                requestModel.setListNameValuePair(listNameValuePair);

                TaskConnection taskConnection = new TaskConnection();
                taskConnection.setRequestModel(requestModel);
                taskConnection.setTaskConnectionListener(this);
                // Progress and the outcome come back through this activity's onPreExecute and
                // onTask callbacks below.
                taskConnection.executeRequest();


            }
        } else if (id == FACEBOOK_TAG) {

            registerWithFacebook();
        } else if (id == LOGIN_TAG) {
            finish();
        } else if(id == LOGIN_GOOGLE_PLUS_TAG){
            // The button toggles: when not connected it starts a connection; when connected it
            // clears the chosen account and disconnects, so the next connection asks for an
            // account again.
            if (!mPlusClient.isConnected()){
                mPlusClient.connect();
            }else if(mPlusClient.isConnected()){
                mPlusClient.clearDefaultAccount();
                mPlusClient.disconnect();

            }
        }


    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing only that
     * message; returns true only when every check passes. Example: empty username with a malformed
     * email shows just the username message.
     */
    private boolean validate() {

        boolean valueFlag = false;
        // The trimmed check already covers an empty field; a username of three spaces trims to ""
        // and fails here.
        if (editUsername.getText().toString().trim().equals("") || editUsername.getText().length() <= 0) {

            txtErrorMessage.setVisibility(View.VISIBLE);
            txtErrorMessage.setText(getString(R.string.please_insert_user_name));
        } else if (editEmail.getText().toString().trim().equals("") || editEmail.getText().length() <= 0) {

            txtErrorMessage.setVisibility(View.VISIBLE);
            txtErrorMessage.setText(getString(R.string.please_insert_email));
        } else if (!Util.isValidEmail(editEmail.getText().toString().trim()) ) {
            txtErrorMessage.setVisibility(View.VISIBLE);
            txtErrorMessage.setText(getString(R.string.invalid_email));
        }
        else if (editPassword.getText().toString().trim().equals("") || editPassword.getText().length() <= 0) {


            txtErrorMessage.setVisibility(View.VISIBLE);
            txtErrorMessage.setText(getString(R.string.please_insert_password));

        } else if (!editPassword.getText().toString().equals(editRepassword.getText().toString())) {
            txtErrorMessage.setVisibility(View.VISIBLE);
            txtErrorMessage.setText(getString(R.string.invalid_verify_password));
        } else {

            valueFlag = true;
        }


        return valueFlag;
    }

    private void registerWithFacebook() {

        // The email and birthday read in onCompleted depend on these permissions being granted.
        List<String> permissionNeeds = Arrays.asList("email", "public_profile", "user_birthday");
        // With allowLoginUI true the SDK may show its login screen; that result returns through
        // onActivityResult into the session, which then calls this callback. The callback can run
        // for several state changes, and only an opened session goes on.
        Session.openActiveSession(this, true, permissionNeeds, new Session.StatusCallback() {

            @Override
            public void call(final Session session, SessionState state, Exception exception) {
                if (session.isOpened()) {


                    // Fetches the signed-in user's own profile; when user is null nothing is sent
                    // and no loading view appears.
                    final Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
                        @Override
                        public void onCompleted(GraphUser user, Response response) {

                            if (user != null) {
                                GraphObject go = response.getGraphObject();

                                RequestModel requestModel = new RequestModel();
                                requestModel.setContext(RegisterActivity.this);
                                requestModel.setRequestMethod("POST");
                                requestModel.setUrl("https://api.newsportal.example/api/v3/users?type_register=2");
                                // The token is saved to preferences and read straight back as
                                // access_token; onActivityResult copies the same preference into
                                // the connect-with-Facebook one.
                                SaveSharedPreference.setLoginWithFacebookSession(RegisterActivity.this,
                                                                                 Session.getActiveSession().getAccessToken());
                                requestModel.setForm(true);

                                List<NameValuePair> listNameValuePair = new ArrayList<NameValuePair>();
                                listNameValuePair.add(new BasicNameValuePair("access_token",
                                                                             SaveSharedPreference.getLoginWithFacebookSession(
                                                                                     RegisterActivity.this)));
                                listNameValuePair.add(new BasicNameValuePair("birthdate", user.getBirthday()));
                                listNameValuePair.add(new BasicNameValuePair("city", ""));
                                listNameValuePair.add(new BasicNameValuePair("device_platform", "2"));
                                listNameValuePair.add(new BasicNameValuePair("education", ""));

                                try {
                                    // Email is read from the raw JSON because the field may be
                                    // missing; a missing email is sent as an empty string.
                                    if (go.getInnerJSONObject().has("email")) {
                                        listNameValuePair.add(new BasicNameValuePair("email",
                                                                                     go.getInnerJSONObject()
                                                                                             .get("email")
                                                                                             .toString()));
                                    } else {
                                        listNameValuePair.add(new BasicNameValuePair("email", ""));
                                    }
                                } catch (JSONException e1) {
                                    // When the email cannot be read, no email pair is added at
                                    // all.
                                    e1.printStackTrace();
                                }
                                listNameValuePair.add(new BasicNameValuePair("facebook_link", user.getLink()));

                                listNameValuePair.add(new BasicNameValuePair("facebook_user_id",user.getId()));
                                listNameValuePair.add(new BasicNameValuePair("favorite_athletes", ""));
                                listNameValuePair.add(new BasicNameValuePair("favorite_teams", ""));
                                listNameValuePair.add(new BasicNameValuePair("first_name", user.getFirstName()));


                                try {
                                    // get() throws JSONException when gender is missing, and the
                                    // catch then leaves gender out of the form.
                                    listNameValuePair.add(new BasicNameValuePair("gender", go.getInnerJSONObject().get("gender").toString()));
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }


                                listNameValuePair.add(new BasicNameValuePair("inspirational_people", ""));
                                listNameValuePair.add(new BasicNameValuePair("language", ""));

                                listNameValuePair.add(new BasicNameValuePair("last_name", user.getLastName()));
                                listNameValuePair.add(new BasicNameValuePair("username", user.getUsername()));
                                requestModel.setListNameValuePair(listNameValuePair);

                                TaskConnection taskConnection = new TaskConnection();
                                taskConnection.setRequestModel(requestModel);
                                taskConnection.setTaskConnectionListener(RegisterActivity.this);
                                taskConnection.executeRequest();


                            }


                        }
                    });
                    request.executeAsync();
                }
            }
        });

    }

    public void googlePlusLoginCofig(){
        // The first listener receives connect and disconnect events, the second receives failures;
        // build() creates the client without connecting it.
        mPlusClient = new PlusClient.Builder(getApplicationContext(), new GooglePlayServicesClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                // Runs after connect() succeeds, so getCurrentPerson and getAccountName refer to
                // the chosen account.
                Person person = mPlusClient.getCurrentPerson();
                Log.i("","Google Plus Login Cofig sukses :  nama :"+person.getDisplayName() +
                        " ID:"+person.getId()+" Gander :"+person.getGender()+
                        " Birthday :"+person.getBirthday()+
                        " Email :"+mPlusClient.getAccountName()+
                        " About :"+person.getAboutMe()+
                        " Image url:"+person.getImage().getUrl());
                String personID = person.getId();
                String birthDate = person.getBirthday();
                String name = person.getDisplayName();
                String email = mPlusClient.getAccountName();
                // Defaults to Male; only Person.Gender.FEMALE switches it to Female, so an unknown
                // gender is sent as Male.
                String gender = "Male";

                // A missing birthday is sent as the fixed "00-00-00" string in place of an empty
                // value.
                if(person.getBirthday()== null){
                    birthDate = "00-00-00";
                }

                if(person.getGender() == Person.Gender.FEMALE){
                    gender = "Female";
                }


                Log.i("","sukses :  nama :"+person.getDisplayName() +
                        " ID:"+person.getId()+" Gander :"+person.getGender()+
                        " Birthday :"+person.getBirthday()+
                        " Email :"+mPlusClient.getAccountName()+
                        " About :"+person.getAboutMe()+
                        " Nickname:"+person.getNickname()+
                        " Image url:"+person.getImage().getUrl());

                RequestModel requestModel = new RequestModel();
                requestModel.setContext(RegisterActivity.this);
                requestModel.setRequestMethod("POST");
                requestModel.setUrl("https://api.newsportal.example/api/v3/users?type_register=2");
                requestModel.setForm(true);

                List<NameValuePair> listNameValuePair = new ArrayList<NameValuePair>();
                // The person ID fills both access_token and facebook_user_id, and the display name
                // fills first_name, last_name and username.
                listNameValuePair.add(new BasicNameValuePair("access_token",personID));
                listNameValuePair.add(new BasicNameValuePair("birthdate", birthDate));
                listNameValuePair.add(new BasicNameValuePair("city", ""));
                listNameValuePair.add(new BasicNameValuePair("device_platform", "2"));
                listNameValuePair.add(new BasicNameValuePair("education", ""));

                listNameValuePair.add(new BasicNameValuePair("email", email));

                listNameValuePair.add(new BasicNameValuePair("facebook_link", ""));

                listNameValuePair.add(new BasicNameValuePair("facebook_user_id",personID));
                listNameValuePair.add(new BasicNameValuePair("favorite_athletes", ""));
                listNameValuePair.add(new BasicNameValuePair("favorite_teams", ""));
                listNameValuePair.add(new BasicNameValuePair("first_name", name));

                listNameValuePair.add(new BasicNameValuePair("gender", gender));


                listNameValuePair.add(new BasicNameValuePair("inspirational_people", ""));
                listNameValuePair.add(new BasicNameValuePair("language", ""));

                listNameValuePair.add(new BasicNameValuePair("last_name", name));
                listNameValuePair.add(new BasicNameValuePair("username", name));
                requestModel.setListNameValuePair(listNameValuePair);

                TaskConnection taskConnection = new TaskConnection();
                taskConnection.setRequestModel(requestModel);
                taskConnection.setTaskConnectionListener(RegisterActivity.this);
                taskConnection.executeRequest();


            }

            @Override
            public void onDisconnected() {

            }
        }, new GooglePlayServicesClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                // Failures with no resolution stop here with no message, leaving the client
                // disconnected.
                if (connectionResult.hasResolution()) {
                    try {
                        // Opens the system screen that can resolve the failure; its result reaches
                        // onActivityResult under REQUEST_CODE_RESOLVE_ERR.
                        connectionResult.startResolutionForResult(RegisterActivity.this, REQUEST_CODE_RESOLVE_ERR);
                    } catch (IntentSender.SendIntentException e) {
                        // When the resolution intent cannot be sent, the client restarts its
                        // connection attempt directly.
                        mPlusClient.disconnect();
                        mPlusClient.connect();
                    }
                }
            }
        }).build();
    }

    @Override
    public void onPreExecute() {
        Logging.setLog(Logging.LOGTYPE.info, TAG, "onPreExecute", null);
        // Shown for the whole request; each completion callback hides it with
        // showViewWithParam(false, true).
        mLoadingView.showViewWithParam(true, true);
    }

    @Override
    public void onTaskConnectionFailedWithErrorCode(Object tag, int responseCode) {
        Logging.setLog(Logging.LOGTYPE.info, TAG, "onTaskConnectionFailedWithErrorCode : " + responseCode, null);
        mLoadingView.showViewWithParam(false, true);
        // Timeouts and lost connections become a toast, other codes become inline error text.
        printErrorMessage(responseCode);


    }

    @Override
    public void onTaskRequestSuccess(Object tag, JSONObject response) {
        // the response carries the session key, so its body is not logged
        Logging.setLog(Logging.LOGTYPE.info, TAG, "onTaskRequestSuccess", null);
        mLoadingView.showViewWithParam(false, true);

        UserDataModel_2 userBean = new UserDataModel_2();
        // Stored user records are removed through deleteAll before the parsed record is inserted
        // below, so the new user replaces any earlier one.
        userBean.deleteAll();

        try {
            // A response without session_key only logs; the login email and login flag below are
            // still set.
            String sessionKey = response.get("session_key").toString();
            SaveSharedPreference.setSessionKey(this, sessionKey);
        } catch (JSONException e) {
            Logging.setLog(Logging.LOGTYPE.info, TAG, "JSONException sessionKey", null);

            e.printStackTrace();
        }
        // Taken from the form field on every route, so after a Facebook or Google+ registration it
        // holds whatever was typed there, possibly nothing.
        SaveSharedPreference.setLoginEmail(this,editEmail.getText().toString());
        SaveSharedPreference.setIsLogin(this, true);

        userBean = new UserDataParser().parsedJsonObject(response.toString());
        userBean.insertUserData(userBean);


        RmsManager.registerRMS(this, RegisterActivity.class.getName());
        Intent intent;

        // Closes the screen that launched this flow through its getLastInstance() handle, then opens the
        // next screen. From the introduction page that is the main screen, and first launch is
        // also marked done. Otherwise it is the profile history screen.
        if(valueLoginFrom == FROM_INTRODUCTION_PAGE){
            // Only the introduction route marks first launch as done.
            SaveSharedPreference.setFirstLaunch(this,false);
            IntroductionActivity.getLastInstance().finish();
            intent = new Intent(this, MainActivity.class);
        }else{
            LoginActivity.getLastInstance().finish();
            intent = new Intent(this, ProfileUserHistoryActivity.class);
        }
        // Starting the next screen before finish() removes this screen from the back stack, so
        // back does not return to it.
        startActivity(intent);
        finish();


    }

    @Override
    public void onTaskRequestFailed(Object tag, JSONObject response, int responseCode) {
        // Unlike the success callback, this one logs the whole response body.
        Logging.setLog(Logging.LOGTYPE.info, TAG, "onTaskRequestFailed : " + response.toString(), null);
        mLoadingView.showViewWithParam(false, true);
        printErrorMessage(responseCode);
    }

    /**
     * Timeouts and missing connections show a toast; every other code fills the inline error text,
     * with 400 read as an email already registered. Example: 400 shows
     * email_is_already_registered, while 500 shows the text Util builds for that code.
     */
    private void printErrorMessage(int responseCode){

        if (responseCode == TaskConnection.CODE_TIME_OUT || responseCode == TaskConnection.CODE_NO_CONNECTION) {
            Toast.makeText(this, Util.generateMessageFromHttpResponseCode(this,responseCode), Toast.LENGTH_LONG).show();
        } else {
            String errorMessage ="";
            if(responseCode == 400){
                errorMessage = this.getResources().getString(R.string.email_is_already_registered);
            }else{
                errorMessage = Util.generateMessageFromHttpResponseCode(this,responseCode);
            }
            txtErrorMessage.setVisibility(View.VISIBLE);
            txtErrorMessage.setText(errorMessage);

        }
    }



}
