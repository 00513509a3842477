/*
 * Shows the signed-in user's profile screen: a photo and first name taken from the first locally
 * stored user-detail row, above a tabbed pager whose tab titles come from a string-array resource.
 * onCreate builds the view only when stored user data exists. onResume then does one of two
 * things: if the login flag is off, it wipes the stored session and user tables and closes the
 * screen; otherwise it reloads the photo and name from storage. The photo, its circle overlay and
 * the edit button share one tag, so a single click handler opens the edit screen from any of them.
 * The network-task callbacks only log.
 */
package com.torberio.scoopnews;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.torberio.requestmanagement.TaskConnection;
import com.torberio.scoopnews.adapters.UserProfileFragmentAdapter;
import com.torberio.scoopnews.configs.Logging;
import com.torberio.scoopnews.configs.SaveSharedPreference;
import com.torberio.scoopnews.model.UserActivityModel;
import com.torberio.scoopnews.model.UserDataModel_2;
import com.torberio.scoopnews.model.UserHistoryModel;
import com.torberio.scoopnews.model.UserNotificationModel;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.TabPageIndicator;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileUserHistoryActivity  extends SherlockFragmentActivity implements View.OnClickListener,TaskConnection.TaskConnectionListener {

	/**
	 * Tag values stored on views and compared in onClick to pick the action.
	 */
	public static final int BACK_BUTTON_TAG = 1;
	public static final int EDIT_PROFILE_TAG = 2;
	private ImageButton imgUser, imgUserCircle;
	private static final String TAG = ProfileUserHistoryActivity.class.getName();
	/**
	 * Rows from UserDataModel_2.getUserDetail(); only index 0 is ever read.
	 */
	private JSONArray userDetailRows;
	private String[] CONTENT;
	private String photoUrl;
	private TextView txtUsername;
	/**
	 * First user row, read for the keys photo_url and first_name.
	 */
	private JSONObject dataUser;
	private Button btnEditProfile;
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_layout);
        // The client requests the Plus API with the login scope. connect() is asynchronous, so the
        // isConnected() values logged just after it show the state before onConnected fires.
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(this)
        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
          @Override
          public void onConnectionSuspended(int cause) {}

          @Override
          public void onConnected(Bundle connectionHint) {

              Log.i("","onConnected");

          }
      })
      .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
          @Override
          public void onConnectionFailed(ConnectionResult result) {

          }
      })
      .addApi(Plus.API)
      .addScope(Plus.SCOPE_PLUS_LOGIN)
      .build();
        mGoogleApiClient.connect();
      Log.i("","PROFILE USER mGoogleApiClient :"+mGoogleApiClient.isConnected()+" mPlusClient:"+LoginActivity.mPlusClient+" mGoogleApiClient "+mGoogleApiClient.isConnected());
        userDetailRows =  UserDataModel_2.getUserDetail();
        // createView reads dataUser, so the view is only built when at least one row exists.
        if(userDetailRows.length()!=0)
        {
        try {
        	// The cast assumes the first element is a JSONObject.
        	dataUser = (JSONObject) userDetailRows.get(0);
			
		} catch (JSONException e) {
			Logging.setLog(Logging.LOGTYPE.error, TAG, "JSONException dataUser", null);
			e.printStackTrace();
		}
 
		createView();
        }
        
    }
    
    /**
     * Sets up the action bar, binds the photo, name and edit views, fills them from dataUser, and
     * attaches the tab pager.
     */
    private void createView()
    {
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  		getSupportActionBar().setIcon(R.drawable.back_icon_header);
  		Drawable d = getResources().getDrawable(R.drawable.action_bar_bg);
  		getSupportActionBar().setBackgroundDrawable(d);
  		// Html.fromHtml renders the localized "profile" string as bold, colored title text.
  		getSupportActionBar().setTitle(Html.fromHtml("<b><font color = #3c7d86>"+getResources().getString(R.string.profile)+"</font></b>"));
    	 
    	imgUser = (ImageButton) findViewById(R.id.img_user);
    	// The same tag goes on all three clickable views, so each one routes to the edit screen in
    	// onClick.
    	imgUser.setTag(EDIT_PROFILE_TAG);
  	    imgUser.setOnClickListener(this);
  	    
  	    imgUserCircle = (ImageButton) findViewById(R.id.img_user_circle);
    	imgUserCircle.setTag(EDIT_PROFILE_TAG);
  	    imgUserCircle.setOnClickListener(this);
  	  
  	    txtUsername = (TextView) findViewById(R.id.txt_username);
  	   
  	    try {
        	// get throws JSONException when the key is absent. Because this and the name lookup
        	// share one try, a missing photo_url also leaves the name unset.
        	photoUrl = dataUser.get("photo_url").toString();
        	Logging.setLog(Logging.LOGTYPE.info, TAG, "photoUrl : "+photoUrl, null);
        	if(photoUrl!=null&&photoUrl.length()>0)
			{
        		// Picasso loads asynchronously and scales the image to the button's size with
        		// fit(). It shows user_default while loading and when the load fails.
        		Picasso.with(this)
				.load(photoUrl)
	            .fit()
	            .placeholder(R.drawable.user_default)
	            .error(R.drawable.user_default)
	            .into(imgUser);
		  	    
			   }
  	    	txtUsername.setText(dataUser.get("first_name").toString());
  	     
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
  	    
  	    btnEditProfile = (Button) findViewById(R.id.btn_edit_profile);
  	    btnEditProfile.setTag(EDIT_PROFILE_TAG);
  	    btnEditProfile.setOnClickListener(this);

    	CONTENT = this.getResources().getStringArray(R.array.user_activity);
    	// The tab titles from the resource array are handed to the adapter that supplies the
    	// pager's pages.
    	FragmentPagerAdapter adapter = new UserProfileFragmentAdapter(getSupportFragmentManager(),CONTENT);

        ViewPager pager = (ViewPager)findViewById(R.id.pager);
        pager.setAdapter(adapter);

        TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
        // The indicator is attached after the adapter is set, so it draws its tabs from the
        // pager's adapter.
        indicator.setViewPager(pager);
        
    	
    }
    
    

	/**
	 * The home/up icon closes the screen and the settings item opens SettingActivity. true is
	 * returned for every item, including unmatched ones.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
	    
	    int itemId = item.getItemId();
	    switch (itemId) {
	    case android.R.id.home:
	        finish();
	        break;
	    case R.id.menu_settings:
	        Intent i = new Intent(this, SettingActivity.class);
	        startActivity(i);
	        break;
	    }

	    return true;
	}
	@Override
  	public boolean onCreateOptionsMenu(Menu menu) {
  		MenuInflater inflater = getSupportMenuInflater();
  		inflater.inflate(R.menu.menu_setting, menu);
  		return super.onCreateOptionsMenu(menu);
  	}

	/**
	 * The TaskConnectionListener callbacks below only write log entries; none of them touches the
	 * view.
	 */
	@Override
	public void onPreExecute() {
		Logging.setLog(Logging.LOGTYPE.info, TAG, "onPreExecute", null);
		
	}

	@Override
	public void onTaskConnectionFailedWithErrorCode(Object tag, int responseCode) {
		Logging.setLog(Logging.LOGTYPE.info, TAG, "onTaskConnectionFailedWithErrorCode : "+responseCode, null);
	}

	@Override
	public void onTaskRequestSuccess(Object tag, JSONObject response) {
		Logging.setLog(Logging.LOGTYPE.info, TAG, "onTaskRequestSuccess : "+response.toString(), null);
	}

	@Override
	public void onTaskRequestFailed(Object tag, JSONObject response, int responseCode) {
		Logging.setLog(Logging.LOGTYPE.info, TAG, "onTaskRequestFailed : "+response.toString(), null);
	}
	@Override
	public void onClick(View v) {
		// Reads back the tag set in createView: EDIT_PROFILE_TAG starts UserEditProfileActivity,
		// and BACK_BUTTON_TAG finishes.
		Integer id = (Integer) v.getTag();
		if (id == EDIT_PROFILE_TAG) {
			Intent i = new Intent(this, UserEditProfileActivity.class);
			startActivity(i);
		} else if (id == BACK_BUTTON_TAG)
			finish();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// When the login flag is false, the session key and Facebook login fields are reset, all
		// four local data stores are emptied, and the screen closes.
		if(!SaveSharedPreference.getIsLogin(this))
		{
			SaveSharedPreference.setSessionKey(this, "");
			SaveSharedPreference.setLoginWithFacebookSession(this, "");
			SaveSharedPreference.setLoginWithFacebook(this, false);
			UserDataModel_2 userBean = new UserDataModel_2();
			userBean.deleteAll();
			UserNotificationModel.deleteAllData();
			UserActivityModel.deleteAllData();
			UserHistoryModel.deleteAllData();
			finish();
		}
		else
		{
			try {
				// Rereads storage on each resume, so changes saved while this screen was hidden
				// show on return.
				photoUrl = ((JSONObject) UserDataModel_2.getUserDetail().get(0)).get("photo_url").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If the lookup above threw, photoUrl keeps the value from the previous load, and that
			// image is requested again.
			if(photoUrl!=null&&photoUrl.length()>0)
			{
				try {
					Picasso.with(this)
					.load(photoUrl)
		            .fit()
		            .placeholder(R.drawable.user_default)
		            .error(R.drawable.user_default)
		            .into(imgUser);
				} catch (Exception e) {
					e.printStackTrace();
				}
			   }
			// The row list and dataUser are replaced with fresh data before the name is reset.
			userDetailRows =  UserDataModel_2.getUserDetail();
			 try {
				 dataUser = (JSONObject) userDetailRows.get(0);
				 txtUsername.setText(dataUser.get("first_name").toString());
			} catch (JSONException e) {
				Logging.setLog(Logging.LOGTYPE.error, TAG, "JSONException dataUser", null);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Lifts all StrictMode restrictions on the calling thread so the URL can be read there. It
	 * then decodes the fetched stream into a Bitmap, and decodeStream returns null when the data
	 * can't be decoded.
	 */
	public Bitmap getImageLogin(String photoUrl)
    {
    	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		.permitAll().build();
        StrictMode.setThreadPolicy(policy);
        InputStream is = null;
           
        // A bad URL or an I/O failure is only printed, and decoding then goes ahead with whatever
        // stream is held.
        try {
            is = (InputStream) new URL(photoUrl).getContent();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        try {
            // The stream is closed after decoding, and only if it was opened.
            if (is != null) is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
