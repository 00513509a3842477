/*
 * Lets the signed-in user change their first name and profile picture, and shows their e-mail.
 * onCreate takes the first row of UserDataModel_2.getUserDetail() as dataUser, and createView
 * fills the fields and loads the stored photo. Tapping either picture button opens
 * ChangeUserPictureDialog, whose callbacks start the camera or gallery; onActivityResult stores
 * the chosen file's path in imageUserPath and previews it. Save checks the name, then
 * SendHttpRequestTask sends a multipart request with the name and, when imageUserPath is set, a
 * JPEG of the picture. It then writes the parsed reply back into the user model and closes the
 * screen.
 */
package com.torberio.scoopnews;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torberio.requestmanagement.TaskConnection;
import com.torberio.scoopnews.configs.Global;
import com.torberio.scoopnews.configs.Logging;
import com.torberio.scoopnews.configs.Util;
import com.torberio.scoopnews.dialog.ChangePasswordDialog;
import com.torberio.scoopnews.dialog.ChangeUserPictureDialog;
import com.torberio.scoopnews.model.UserDataModel_2;
import com.torberio.scoopnews.parser.UserDataParser;
import com.torberio.scoopnews.task.HttpClientSendImage;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserEditProfileActivity extends SherlockFragmentActivity  implements View.OnClickListener, 
TaskConnection.TaskConnectionListener, ChangeUserPictureDialog.ChangeUserPictureDialogListener{

	/**
	 * Tag passed to every Logging call in this class.
	 */
	private static final String TAG = UserEditProfileActivity.class.getName();
	
	private ImageButton imgUser;
	private ImageButton imgUserCircle;
	private JSONArray userDetailRows;
	private EditText editName;
	private EditText editEmail;
	private TextView txtErrorMessage;
	private Button btnChangePassword;
	private Button btnSave;	
	
	private LinearLayout mLoadingView;
	
	/**
	 * Stored as view tags; onClick reads the tag back to decide the action, so both picture
	 * buttons share tag 1.
	 */
	public final static int CHANGE_PICTURE_BUTTON_TAG = 1;
	public final static int CHANGE_PASSWORD_BUTTON_TAG = 2;
	public final static int SAVE_BUTTON_TAG = 3;
	/**
	 * File URI the camera writes into; set in onTapOpenCamera, kept across recreation by
	 * onSaveInstanceState and read in onActivityResult.
	 */
	private Uri imageUri;
	private JSONObject dataUser;

	/**
	 * URL of the stored photo, loaded in createView and again in onPostExecute.
	 */
	private String photoUrl;

	/**
	 * Local path of a newly chosen picture; null until the camera or gallery returns, and while
	 * null or empty the upload carries no photo part.
	 */
	private String imageUserPath;
	
	/**
	 * Request codes that tell onActivityResult which picker is answering.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1;
	private static final int LIBRARY_IMAGE_ACTIVITY_REQUEST_CODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_edit_profile_layout);
		// If the activity is recreated while the camera is open, this restores the target URI so
		// the captured file can still be found.
		if(savedInstanceState != null)
			imageUri = savedInstanceState.getParcelable("imageUri");
		
		userDetailRows = UserDataModel_2.getUserDetail();
		try {
			// Only the first row is used; on JSONException the error is logged and dataUser stays
			// null.
			dataUser = (JSONObject) userDetailRows.get(0);
		} catch (JSONException e) {
			Logging.setLog(Logging.LOGTYPE.error, TAG, "JSONException dataUser", null);
			e.printStackTrace();
		}
		createView();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("imageUri", imageUri);
	}
	
	private void createView() {
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.back_icon_header);
		Drawable d = getResources().getDrawable(R.drawable.action_bar_bg);
        getSupportActionBar().setBackgroundDrawable(d);
        getSupportActionBar().setTitle(Html.fromHtml("<font color = #3c7d86>"+getResources().getString(R.string.profile)+"</font>"));
        
        imgUser = (ImageButton)findViewById(R.id.img_user);
        imgUser.setTag(CHANGE_PICTURE_BUTTON_TAG);
        imgUser.setOnClickListener(this);
        
        imgUserCircle = (ImageButton)findViewById(R.id.img_user_circle);
        imgUserCircle.setTag(CHANGE_PICTURE_BUTTON_TAG);
        imgUserCircle.setOnClickListener(this);
		 
		editName = (EditText)findViewById(R.id.edittext_name);
		editEmail = (EditText)findViewById(R.id.edittext_email);
				
		try {
			// All field fills share one try, so a missing key such as photo_url throws and skips
			// the name and e-mail fills after it.
			photoUrl = dataUser.get("photo_url").toString();
			if(photoUrl != null && photoUrl.length() > 0){
				Picasso.with(this).load(photoUrl).fit()
			    .placeholder(R.drawable.user_default).error(R.drawable.user_default)
			    .into(imgUser);
			}
			Log.i("", "dataUser email:"+dataUser.toString());
			editName.setText(dataUser.get("first_name").toString());
			// Puts the cursor after the existing name.
			editName.setSelection(editName.length());
			editEmail.setText(dataUser.get("email").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
				
		txtErrorMessage = (TextView)findViewById(R.id.txt_error_message);
		txtErrorMessage.setVisibility(View.GONE);
		
		btnChangePassword = (Button)findViewById(R.id.btn_change_password);
		btnChangePassword.setTag(CHANGE_PASSWORD_BUTTON_TAG);
		btnChangePassword.setOnClickListener(this);
		
		String facebookUserID = null;
		try {
			// A missing key leaves facebookUserID null, and a JSON null turns into the text
			// "null"; so "" or "null" keep the password button, while a real id hides it.
			facebookUserID = dataUser.get("facebook_user_id").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Facebook accounts have no password to change
		if(facebookUserID != null && facebookUserID.length() > 0  && !facebookUserID.equalsIgnoreCase("null")){
			btnChangePassword.setVisibility(View.GONE);
		}
		
		btnSave = (Button)findViewById(R.id.btn_save);
		btnSave.setTag(SAVE_BUTTON_TAG);
		btnSave.setOnClickListener(this);
		
		mLoadingView = (LinearLayout)findViewById(R.id.loading_view);		
		
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
 
		// Only the home button is handled; returning true marks every item as consumed.
		switch (item.getItemId()) {
		case android.R.id.home:
			
			finish();
							
			break;
		
			
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// The tag is boxed as Integer and unboxed for each comparison with the int constants.
		Integer id = (Integer) v.getTag();
		if (id == CHANGE_PICTURE_BUTTON_TAG) {
			ChangeUserPictureDialog changeUserPictureDialog = new ChangeUserPictureDialog(UserEditProfileActivity.this);
			changeUserPictureDialog.setChangeUserPictureDialogListener(UserEditProfileActivity.this);
			changeUserPictureDialog.show();
		}
		else if(id == CHANGE_PASSWORD_BUTTON_TAG){
			ChangePasswordDialog changePassword = new ChangePasswordDialog(UserEditProfileActivity.this);
			changePassword.show();
		}
		else if(id == SAVE_BUTTON_TAG){
			
			// Clears any earlier error before validating again.
			txtErrorMessage.setVisibility(View.GONE);
			if(validate()){
				mLoadingView.setVisibility(View.VISIBLE);
				// The request runs off the main thread; params[0] is the endpoint and params[1]
				// the first name, in the order doInBackground reads them.
				SendHttpRequestTask t = new SendHttpRequestTask();
		        // Execute the task
		        t.execute(new String[] { 
		        		"https://api.news-host.example/api/v3/users",  
		        		editName.getText().toString()});
			}
			
			
		}
	}

	/**
	 * Fails when the trimmed name is empty, e.g. "   ", and shows the matching message; any other
	 * text passes.
	 */
	private boolean validate() {
		boolean isValid = false;
		
		if(editName.getText().toString().trim().equals("") || editName.getText().length() <= 0){
			txtErrorMessage.setVisibility(View.VISIBLE);
			txtErrorMessage.setText(getString(R.string.please_insert_first_name));
		}
		else{
			isValid = true;
		}
		
		return isValid;
	}

	@Override
	public void onTapOpenCamera() {
		// The camera is told to write a full-size photo to a new file, whose URI is kept in
		// imageUri for onActivityResult.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		 imageUri = Uri.fromFile(getOutputMediaFile(MEDIA_TYPE_IMAGE));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
 
        // start the image capture Intent
        startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
	}

	@Override
	public void onTapOpenLibrary() {
		// Asks for an image from external media storage through a chooser; the result comes back
		// under LIBRARY_IMAGE_ACTIVITY_REQUEST_CODE.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        
        startActivityForResult(Intent.createChooser(intent, "Select File"), LIBRARY_IMAGE_ACTIVITY_REQUEST_CODE);
		
	}
	
	private static final int MEDIA_TYPE_IMAGE = 1;
	 
	private static final String IMAGE_DIRECTORY_NAME = "IMG_SCOOPNEWS";
 
	
	
    /**
     * Builds a new file path under a subfolder of the public Pictures directory, creating the
     * folder if needed. Returns null when the folder cannot be made or the type is not
     * MEDIA_TYPE_IMAGE; the name is IMG_, a timestamp formatted by Global.sdf4, then .jpg.
     */
    private static File getOutputMediaFile(int type) {
 
        File mediaFile = null;
        // External sdcard location
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);
 
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create "
                        + IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }
 
        // Create a media file name
        String timeStamp = Global.sdf4.format(new Date());
        // Only MEDIA_TYPE_IMAGE produces a file; any other type returns null.
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } 
        return mediaFile;
    }


	   @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	 
	        // if the result is capturing Image
	        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
	            if (resultCode == RESULT_OK) {
	                // successfully captured the image
	                // display it in image view
	            	try{
	            		// The photo is read from imageUri, the file handed to the camera, not from
	            		// the result intent.
	            		imageUserPath = imageUri.getPath();
	            		previewImage(imageUri.getPath());
	            	}catch(Exception e){
	            		e.printStackTrace();
	            	}
	                
	            } else if (resultCode == RESULT_CANCELED) {
	                // user cancelled Image capture
	                Toast.makeText(getApplicationContext(),
	                        "User cancelled image capture", Toast.LENGTH_SHORT)
	                        .show();
	            } else {
	                // failed to capture image
	                Toast.makeText(getApplicationContext(),
	                        "Sorry! Failed to capture image", Toast.LENGTH_SHORT)
	                        .show();
	            }
	        } else if (requestCode == LIBRARY_IMAGE_ACTIVITY_REQUEST_CODE) {
	
	                // resultCode is not checked here; when the intent is null, nothing changes.
	                if(data != null){
		            	String[] projection = { MediaStore.Images.Media.DATA };
		            	// Turns the picked content URI into a file path by reading the DATA column
		            	// of the first row; managedQuery ties the cursor to this activity's
		            	// lifecycle.
		            	Cursor cursor = managedQuery(data.getData(), projection, null, null, null);
		            	int column_index = cursor
		            	                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	            	 	cursor.moveToFirst();	
	            	 	imageUserPath = cursor.getString(column_index);
						previewImage(cursor.getString(column_index));
	                }
	        }
	    }

	/**
	 * Shows the local file in imgUser, with the default picture as placeholder and on load error;
	 * imgUserCircle is left as it is.
	 */
	private void previewImage(String imgPath) {
		try {
			Picasso.with(UserEditProfileActivity.this).load(new File(imgPath)).fit()
		    .placeholder(R.drawable.user_default).error(R.drawable.user_default)
		    .into(imgUser);
		}
		catch(NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uploads the profile change. It returns the server's answer, or null when the upload failed,
	 * so onPostExecute keeps the screen open and tells the user.
	 */
	private class SendHttpRequestTask extends AsyncTask<String, Void, String> {

		   
		   
	    @Override
	    protected String doInBackground(String... params) {

	        String url = params[0];
	        String first_name = params[1];
	        	
	        try {
	        // Holds the re-encoded photo bytes for the file part.
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
			HttpClientSendImage client  = new HttpClientSendImage(url, UserEditProfileActivity.this);

			// Order matters: the multipart connection opens first, parts are added,
			// finishMultipart closes the body, and only then is the response read.
			client.connectForMultipart();
			if(imageUserPath != null && imageUserPath.length() > 0){
				// Re-encodes the picked image as JPEG at quality 70 and sends it as the photo
				// field named profile.jpg.
				Bitmap bmp = BitmapFactory.decodeFile(imageUserPath);
				bmp.compress(Bitmap.CompressFormat.JPEG, 70, baos);
				client.addFilePart("photo","profile.jpg", baos.toByteArray());
			}
			 
			client.addFormPart("first_name", first_name);         
		    client.finishMultipart();
			String response = client.getResponse();
			// The reply is parsed into a user model and stored with its own id.
			UserDataModel_2 userBean = new UserDataParser().parsedJsonObject(response);
			userBean.updateUserWithModel(userBean, userBean.getId());
			return response;
	        } catch(Throwable t) {
	            t.printStackTrace();
	        }

	        return null;
	    }
	    

	    @Override
	    protected void onPostExecute(String data) {

    		// Runs on the main thread once the upload ends; the loading view is hidden in both
    		// outcomes.
    		Logging.setLog(Logging.LOGTYPE.info, TAG, "onPostExecute data : "+data, null);
    		mLoadingView.setVisibility(View.GONE);
    		if(data == null){
    			Toast.makeText(getApplicationContext(), R.string.util_error_unknown, Toast.LENGTH_LONG).show();
    			return;
    		}
    		
    		try {
    			Picasso.with(getApplicationContext()).load(photoUrl).fit()
    		    .placeholder(R.drawable.user_default).error(R.drawable.user_default)
    		    .into(imgUser);
    		}
    		catch (Exception e) {
    			e.printStackTrace();
    		}
    		// On success the screen closes.
    		finish();
    	
	    }
	}

	@Override
	public void onPreExecute() {
		Logging.setLog(Logging.LOGTYPE.info, TAG, "onPreExecute", null);
		mLoadingView.setVisibility(View.VISIBLE);		
	}

	@Override
	public void onTaskConnectionFailedWithErrorCode(Object tag,
			int responseCode) {
		// Hides the loading view and shows a message that Util builds from the HTTP status code.
		Logging.setLog(Logging.LOGTYPE.info, TAG, "onTaskConnectionFailedWithErrorCode : "+responseCode, null);
		mLoadingView.setVisibility(View.GONE);
		Toast.makeText(this, Util.generateMessageFromHttpResponseCode(this, responseCode), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onTaskRequestSuccess(Object tag, JSONObject response) {
		// Only logs the response and hides the loading view.
		Logging.setLog(Logging.LOGTYPE.info, TAG, "onTaskRequestSuccess : "+response.toString(), null);
		mLoadingView.setVisibility(View.GONE);
		
	}

	@Override
	public void onTaskRequestFailed(Object tag, JSONObject response,
			int httpStatusCode) {
		Logging.setLog(Logging.LOGTYPE.info, TAG, "onTaskRequestFailed : "+response.toString(), null);
		mLoadingView.setVisibility(View.GONE);
		Toast.makeText(this, Util.generateMessageFromHttpResponseCode(this, httpStatusCode), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Downloads and decodes the image at photoUrl on the calling thread. StrictMode is relaxed for
	 * that thread first, so a network read on the main thread is not rejected. The stream is
	 * closed before the bitmap is returned.
	 */
	public Bitmap getImageLogin(String photoUrl){
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		InputStream is = null;
		try {
			is = (InputStream) new URL(photoUrl).getContent();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		try {
			if(is != null) is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}	
	
}
