/*
 * Login screen that signs a user in by email and password, by Facebook, or by Google+, and then
 * moves on according to which screen opened it. Each path builds a form-encoded POST RequestModel
 * and runs it through TaskConnection with this activity as listener, so onPreExecute,
 * onTaskRequestSuccess, onTaskRequestFailed and onTaskConnectionFailedWithErrorCode handle all
 * three flows alike. The Facebook and Google+ paths post the same field set to the same
 * registration endpoint. The LOGIN_FROM extra, read in createView, decides whether the sign-up
 * prompt shows and where a successful login leads. onActivityResult routes results either to the
 * Google+ error resolution or to the Facebook session.
 */
package com.torberio.scoopnews;

import android.app.Activity;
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
import com.torberio.scoopnews.manager.GoogleAnalyticManager;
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
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the TaskConnection callback, so one instance receives both
 * the button presses and the results of every request it starts.
 */
public class LoginActivity extends SherlockActivity implements View.OnClickListener,
		TaskConnection.TaskConnectionListener {

	private static final String TAG = LoginActivity.class.getName();

	/**
	 * View tags that onClick reads back to tell the clicked view apart; createView assigns them to
	 * the buttons and the sign-up text.
	 */
	public static final int LOGIN_TAG = 1;
	public static final int FACEBOOK_TAG = 2;
	public static final int SIGN_UP_TAG = 3;
	public static final int BACK_BUTTON_TAG = 4;
	public static final int LOGIN_GOOGLE_PLUS_TAG = 5;

	private TextView txtErrorMessage;
	/**
	 * Static so other screens can reach the most recent instance through getLastInstance; set at
	 * the end of createView and never cleared here.
	 */
	static LoginActivity actv;

	private Button btnFacebook;
	private Button btnLogin;
	private SignInButton btnGooglePlus;
	private EditText editEmail;
	private EditText editPassword;
	private TextView txtSignUpUnderline;
	/**
	 * Static and shared: built in googlePlusLoginCofig, connected from onClick or
	 * onActivityResult, and read again inside its own onConnected callback.
	 */
	public static PlusClient mPlusClient;
	/**
	 * Request code passed to startResolutionForResult; onActivityResult matches on it to retry the
	 * Google+ connection.
	 */
	private int REQUEST_CODE_RESOLVE_ERR = 301;

	private CustomLoadingView mLoadingView;

	/**
	 * Values the caller puts under the LOGIN_FROM extra; they decide whether the sign-up prompt
	 * shows and which branch onTaskRequestSuccess takes.
	 */
	public static int FROM_HOME = 1;
	public static int FROM_NEWS_LIST = 2;
	public static int FROM_NEWS_DETAIL = 3;
	public static int FROM_INTRODUCTION = 4;
	public static int FROM_MENU_SIDE = 5;
	public static int FROM_COMMENT_PAGE = 6;
	public static int FROM_SETTING_PAGE = 7;

	public static String LOGIN_FROM = "LOGIN_FROM";
	private int valueLoginFrom;
	private RelativeLayout notYetRegisterLayout;

	/**
	 * Returns null until some instance has run createView.
	 */
	public static Activity getLastInstance() {
		return actv;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);

		createView();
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
	 * Both login providers come back through here. A successful Google+ resolution reconnects the
	 * client; any other result, while a Facebook session exists, first stores that session's token
	 * as both the login and the connect token, then hands the result to the session so it can
	 * finish opening.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_RESOLVE_ERR && resultCode == RESULT_OK) {
			mPlusClient.disconnect();
			mPlusClient.connect();
		} else if (Session.getActiveSession() != null) {
			SaveSharedPreference.setLoginWithFacebookSession(this, Session.getActiveSession().getAccessToken());
			SaveSharedPreference.setConnectWithFacebookSession(this,
					SaveSharedPreference.getLoginWithFacebookSession(this));
			SaveSharedPreference.setConnectWithFacebook(this, true);
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sets up the action bar and views, restores the last login email, and reads the caller's
	 * LOGIN_FROM value, which the rest of the class depends on.
	 */
	private void createView() {

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.plane_icon);
		Drawable d = getResources().getDrawable(R.drawable.action_bar_bg);
		getSupportActionBar().setBackgroundDrawable(d);
		getSupportActionBar().setTitle(
				Html.fromHtml("<font color = #3c7d86>" + getResources().getString(R.string.login) + "</font>"));

		// Precondition: the launching intent must carry extras, and LOGIN_FROM should hold one of
		// the FROM_* values; a missing key yields 0, which matches none of them.
		valueLoginFrom = getIntent().getExtras().getInt(LOGIN_FROM);
		// 4. edit text email
		editEmail = (EditText) findViewById(R.id.edittext_email);
		// Prefills the email saved by an earlier successful login, then puts the cursor after it,
		// e.g. a 12-character email gives selection 12.
		editEmail.setText(SaveSharedPreference.getLoginEmail(this));
		if (editEmail.length() > 0) {
			editEmail.setSelection(editEmail.length());
		} else {
			editEmail.setSelection(0);
		}

		// 5. edit text password
		editPassword = (EditText) findViewById(R.id.edittext_password);
		editPassword.setSelection(0);

		// 6. textview invalid message
		txtErrorMessage = (TextView) findViewById(R.id.txt_error_message);
		txtErrorMessage.setVisibility(View.GONE);

		btnGooglePlus = (SignInButton) findViewById(R.id.btn_google_plus);

		// 7. button Login
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setTag(LOGIN_TAG);
		btnLogin.setOnClickListener(this);

		// 8. button facebook
		btnFacebook = (Button) findViewById(R.id.btn_facebook);
		btnFacebook.setTag(FACEBOOK_TAG);
		btnFacebook.setOnClickListener(this);

		// for google plus sign in button
		btnGooglePlus.setTag(LOGIN_GOOGLE_PLUS_TAG);
		btnGooglePlus.setOnClickListener(this);

		// 9. textview signup
		txtSignUpUnderline = (TextView) findViewById(R.id.txt_signup_underline);
		txtSignUpUnderline.setTextColor(getResources().getColor(R.color.button_color_unselected));
		txtSignUpUnderline.setTag(SIGN_UP_TAG);
		txtSignUpUnderline.setOnClickListener(this);

		StringBuilder signUpText = new StringBuilder(String.format(getString(R.string.sign_up_underline)));
		txtSignUpUnderline.setText(Html.fromHtml(signUpText.toString()));
		txtSignUpUnderline.setMovementMethod(ScrollingMovementMethod.getInstance());

		notYetRegisterLayout = (RelativeLayout) findViewById(R.id.not_yet_register_layout);
		// Launched from the introduction, the "not yet registered" block stays invisible but keeps
		// its space in the layout.
		if (valueLoginFrom == FROM_INTRODUCTION) {
			notYetRegisterLayout.setVisibility(View.INVISIBLE);
		} else {
			notYetRegisterLayout.setVisibility(View.VISIBLE);
		}
		mLoadingView = (CustomLoadingView) findViewById(R.id.loading_view);

		actv = this;

	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case android.R.id.home:
			finish();

			break;

		default:
			break;
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		Integer id = (Integer) v.getTag();

		if (id == LOGIN_TAG) {
			txtErrorMessage.setVisibility(View.GONE);
			// Only a passing validate() sends the request; otherwise validate has already shown
			// the reason in txtErrorMessage.
			if (validate()) {
				RequestModel requestModel = new RequestModel();
				requestModel.setContext(this);

				requestModel.setRequestMethod("POST");
				requestModel.setUrl("https://backend.example/api/v3/users/login");
				requestModel.setForm(true);

				List<NameValuePair> listNameValuePair = new ArrayList<NameValuePair>();

				listNameValuePair.add(new BasicNameValuePair("email", editEmail.getText().toString()));
				listNameValuePair.add(new BasicNameValuePair("password", editPassword.getText().toString()));

				requestModel.setListNameValuePair(listNameValuePair);

				TaskConnection taskConnection = new TaskConnection();
				taskConnection.setRequestModel(requestModel);
				taskConnection.setTaskConnectionListener(this);
				taskConnection.executeRequest();
			}
		} else if (id == FACEBOOK_TAG) {
			loginWithFacebook();
		} else if (id == SIGN_UP_TAG) {
			Intent intent = new Intent(this, RegisterActivity.class);
			intent.putExtra(LOGIN_FROM, RegisterActivity.FROM_LOGIN_PAGE);
			startActivity(intent);
		} else if (id == BACK_BUTTON_TAG) {
			finish();
		} else if (id == LOGIN_GOOGLE_PLUS_TAG) {
			// Toggles the Google+ client: an unconnected client starts connecting, and the actual
			// sign-in continues in onConnected; a connected one forgets the chosen account and
			// disconnects.
			if (!mPlusClient.isConnected()) {

				mPlusClient.connect();
				showMsg("signed in google+");
			} else if (mPlusClient.isConnected()) {
				mPlusClient.clearDefaultAccount();
				mPlusClient.disconnect();
				showMsg("signed  out of google+");
			}
		}
	}

	/**
	 * Checks, in order, that the email is not blank, that Util.isValidEmail accepts it, and that
	 * the password is not blank, and shows only the first failing message. For example, an email
	 * of three spaces trims to "" and shows please_insert_email without the password being
	 * checked.
	 */
	private boolean validate() {
		boolean valid = false;

		if (editEmail.getText().toString().trim().equals("") || editEmail.getText().length() <= 0) {
			txtErrorMessage.setVisibility(View.VISIBLE);
			txtErrorMessage.setText(getString(R.string.please_insert_email));
		} else {
			if (!Util.isValidEmail(editEmail.getText().toString().trim())) {
				txtErrorMessage.setVisibility(View.VISIBLE);
				txtErrorMessage.setText(getString(R.string.invalid_email));
			} else {
				if (editPassword.getText().toString().trim().equals("") || editPassword.getText().length() <= 0) {
					txtErrorMessage.setVisibility(View.VISIBLE);
					txtErrorMessage.setText(getString(R.string.please_insert_password));
				} else {
					valid = true;
				}
			}
		}

		return valid;
	}

	/**
	 * Opens the active Facebook session, with the login UI allowed, for the email, public profile
	 * and birthday permissions; onActivityResult must forward the result to the session for this
	 * to complete.
	 */
	private void loginWithFacebook() {
		Session.openActiveSession(this, true, Arrays.asList("email", "public_profile", "user_birthday"),
				new Session.StatusCallback() {
					@Override
					public void call(final Session session, SessionState state, Exception exception) {
						// The callback can run more than once as the session state changes; only
						// an opened session goes on to fetch the user's profile.
						if (session.isOpened()) {
							final String sessionToken = session.getAccessToken();

							Request.newMeRequest(session, new Request.GraphUserCallback() {
								@Override
								public void onCompleted(GraphUser user, Response response) {
									Logging.setLog(Logging.LOGTYPE.info, TAG, "FACEBOOK openActiveSession  :"
											+ (user != null ? user.getId() : null), null);

									// A null user means the profile request produced no user, so
									// nothing is sent to the server.
									if (user != null) {

										Logging.setLog(Logging.LOGTYPE.info, TAG,
												"FACEBOOK GraphUser :" + response.getRawResponse(), null);

										GraphObject go = response.getGraphObject();

										RequestModel requestModel = new RequestModel();
										requestModel.setContext(LoginActivity.this);

										requestModel.setRequestMethod("POST");
										requestModel.setUrl("https://backend.example/api/v3/users?type_register=2");
										requestModel.setForm(true);

										List<NameValuePair> listNameValuePair = new ArrayList<NameValuePair>();
										listNameValuePair.add(new BasicNameValuePair("access_token", sessionToken));
										listNameValuePair.add(new BasicNameValuePair("birthdate", user.getBirthday()));
										listNameValuePair.add(new BasicNameValuePair("city", ""));
										listNameValuePair.add(new BasicNameValuePair("device_platform", "2"));
										listNameValuePair.add(new BasicNameValuePair("education", ""));

										// Email comes from the raw Graph JSON and is sent as an
										// empty string when that key is absent.
										try {
											if (go.getInnerJSONObject().has("email"))
												listNameValuePair.add(new BasicNameValuePair("email", go
														.getInnerJSONObject().get("email").toString()));
											else {
												listNameValuePair.add(new BasicNameValuePair("email", ""));
											}
										} catch (JSONException e1) {

											e1.printStackTrace();
										}
										listNameValuePair.add(new BasicNameValuePair("facebook_link", user.getLink()));
										listNameValuePair
												.add(new BasicNameValuePair("facebook_user_id", user.getId()));
										listNameValuePair.add(new BasicNameValuePair("favorite_athletes", ""));
										listNameValuePair.add(new BasicNameValuePair("favorite_teams", ""));
										listNameValuePair
												.add(new BasicNameValuePair("first_name", user.getFirstName()));

										// JSONObject.get throws when the key is absent, so a
										// profile without gender adds no gender field at all
										// rather than an empty one.
										try {
											listNameValuePair.add(new BasicNameValuePair("gender", go
													.getInnerJSONObject().get("gender").toString()));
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
										taskConnection.setTaskConnectionListener(LoginActivity.this);
										taskConnection.executeRequest();

									}
								}
							}).executeAsync();
						}
					}
				});
	}

	/**
	 * Only builds the Google+ client and its callbacks; nothing connects until the sign-in button
	 * or onActivityResult calls connect.
	 */
	public void googlePlusLoginCofig() {
		// Initializing Google Plus
		mPlusClient = new PlusClient.Builder(getApplicationContext(),

		new GooglePlayServicesClient.ConnectionCallbacks() {

			@Override
			public void onDisconnected() {
				Log.i("", "googlePlusLoginCofig  onDisconnected ");
			}

			@Override
			public void onConnected(Bundle connectionHint) {
				Person mCurrentPerson = mPlusClient.getCurrentPerson();
				showMsg(mCurrentPerson.getDisplayName());
				showMsg(mCurrentPerson.getId());
				showMsg(mCurrentPerson.getGender() + "");

				Log.i("", "sukses :  nama :" + mCurrentPerson.getDisplayName() +

				" ID:" + mCurrentPerson.getId() +

				" Gander :" + mCurrentPerson.getGender() +

				" Birthday :" + mCurrentPerson.getBirthday() +

				" Email :" + mPlusClient.getAccountName() +

				" About :" + mCurrentPerson.getAboutMe() + " Image url:" + mCurrentPerson.getImage().getUrl());

				String personID = mCurrentPerson.getId();
				String birthDate = mCurrentPerson.getBirthday();
				String name = mCurrentPerson.getDisplayName();
				String email = mPlusClient.getAccountName();
				// Gender defaults to "Male" and becomes "Female" only when the person reports
				// FEMALE.
				String gender = "Male";

				// A missing birthday is replaced with a fixed string so the birthdate field is
				// never null.
				if (mCurrentPerson.getBirthday() == null) {
					birthDate = "00-00-00";
				}

				if (mCurrentPerson.getGender() == Person.Gender.FEMALE)
					gender = "Female";

				Log.i("",

				"Google Plus Login Cofig sukses :  nama :" + mCurrentPerson.getDisplayName() +

				" ID:" + mCurrentPerson.getId() +

				" Gander :" + mCurrentPerson.getGender() +

				" Birthday :" + mCurrentPerson.getBirthday() +

				" Email :" + mPlusClient.getAccountName() +

				" About :" + mCurrentPerson.getAboutMe() +

				" Nickname:" + mCurrentPerson.getNickname() + " Image url:" + mCurrentPerson.getImage().getUrl());

				RequestModel requestModel = new RequestModel();
				requestModel.setContext(LoginActivity.this);

				requestModel.setRequestMethod("POST");
				requestModel.setUrl("https://backend.example/api/v3/users?type_register=2");
				requestModel.setForm(true);

				List<NameValuePair> listNameValuePair = new ArrayList<NameValuePair>();
				listNameValuePair.add(new BasicNameValuePair("access_token", personID));
				listNameValuePair.add(new BasicNameValuePair("birthdate", birthDate));
				listNameValuePair.add(new BasicNameValuePair("city", ""));
				listNameValuePair.add(new BasicNameValuePair("device_platform", "2"));
				listNameValuePair.add(new BasicNameValuePair("education", ""));
				listNameValuePair.add(new BasicNameValuePair("email", email));
				listNameValuePair.add(new BasicNameValuePair("facebook_link", ""));
				listNameValuePair.add(new BasicNameValuePair("facebook_user_id", personID));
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
				taskConnection.setTaskConnectionListener(LoginActivity.this);
				taskConnection.executeRequest();

			}

		}, new GooglePlayServicesClient.OnConnectionFailedListener() {

			@Override
			public void onConnectionFailed(ConnectionResult result) {
				if (result.hasResolution()) {
					try {
						result.startResolutionForResult(LoginActivity.this, REQUEST_CODE_RESOLVE_ERR);
					} catch (IntentSender.SendIntentException e) {
						mPlusClient.disconnect();
						mPlusClient.connect();
					}
				}

			}
		}).build();

	}

	void showMsg(String string) {
		Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onPreExecute() {
		Logging.setLog(Logging.LOGTYPE.info, TAG, "onPreExecute", null);
		mLoadingView.showViewWithParam(true, true);

	}

	@Override
	public void onTaskConnectionFailedWithErrorCode(Object tag, int responseCode) {
		Logging.setLog(Logging.LOGTYPE.info, TAG, "Login onTaskConnectionFailedWithErrorCode : " + responseCode, null);
		mLoadingView.showViewWithParam(false, true);

		printErrorMessage(responseCode);

	}

	@Override
	public void onTaskRequestSuccess(Object tag, JSONObject response) {
		Logging.setLog(Logging.LOGTYPE.info, TAG, "Login onTaskRequestSuccess", null);
		mLoadingView.showViewWithParam(false, true);

		// Clears the stored user data before the new user is inserted, so only one user record
		// remains.
		UserDataModel_2 userBean = new UserDataModel_2();
		userBean.deleteAll();

		try {
			// A response without session_key is logged and skipped; the login is still recorded as
			// successful below.
			String sessionKey = response.get("session_key").toString();
			SaveSharedPreference.setSessionKey(this, sessionKey);
		} catch (JSONException e) {
			Logging.setLog(Logging.LOGTYPE.info, TAG, "Login JSONException sessionKey", null);
			e.printStackTrace();
		}

		// Stores whatever is in the email field, which createView prefills next time.
		SaveSharedPreference.setLoginEmail(this, editEmail.getText().toString());
		SaveSharedPreference.setIsLogin(this, true);

		userBean = new UserDataParser().parsedJsonObject(response.toString());

		userBean.insertUserData(userBean);

		RmsManager.registerRMS(this, LoginActivity.class.getName());

		// Most callers just get this screen closed and reappear with the user logged in.
		if (valueLoginFrom == FROM_HOME) {
			finish();
		} else if (valueLoginFrom == FROM_SETTING_PAGE) {
			finish();
		} else if (valueLoginFrom == FROM_NEWS_LIST) {
			finish();
		} else if (valueLoginFrom == FROM_MENU_SIDE) {
			Intent intent = new Intent(LoginActivity.this, ProfileUserHistoryActivity.class);
			HashMap<String, String> parameter = new HashMap<String, String>();
			parameter.put("Access From", "Login Page");
			GoogleAnalyticManager.logEventWithGANew(this, "Profile", parameter, GoogleAnalyticManager.getTracker());
			startActivity(intent);
			finish();
		} else if (valueLoginFrom == FROM_NEWS_DETAIL) {
			finish();
		} else if (valueLoginFrom == FROM_COMMENT_PAGE) {
			finish();
		} else if (valueLoginFrom == FROM_INTRODUCTION) {

			IntroductionActivity.getLastInstance().finish();
			SaveSharedPreference.setFirstLaunch(this, false);
			Intent intent = new Intent(LoginActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onTaskRequestFailed(Object tag, JSONObject response, int responseCode) {
		Logging.setLog(Logging.LOGTYPE.info, TAG, "onTaskRequestFailed : " + response.toString(), null);
		mLoadingView.showViewWithParam(false, true);

		printErrorMessage(responseCode);

	}

	/**
	 * Timeout and no-connection codes show a long Toast; any other code goes into the inline error
	 * text, with 400 mapped to the invalid email and password message and the rest to Util's
	 * generic text.
	 */
	private void printErrorMessage(int responseCode) {

		String errorMessage = "";

		if (responseCode == TaskConnection.CODE_TIME_OUT || responseCode == TaskConnection.CODE_NO_CONNECTION) {
			Toast.makeText(this, Util.generateMessageFromHttpResponseCode(this, responseCode), Toast.LENGTH_LONG)
					.show();
		} else {
			if (responseCode == 400) {
				errorMessage = getResources().getString(R.string.invalid_email_and_password);
			} else {
				errorMessage = Util.generateMessageFromHttpResponseCode(this, responseCode);
			}
			txtErrorMessage.setVisibility(View.VISIBLE);
			txtErrorMessage.setText(errorMessage);
		}
	}
}
