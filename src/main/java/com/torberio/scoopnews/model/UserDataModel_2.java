/*
 * Holds the signed-in user's fields and turns them into a JSONObject keyed by the column names. It
 * reads and writes that object through DatabasePersistentData on the user table, using
 * AppDelegate's application context. Insert and update work on the model passed in, not on this
 * instance, while getUserDetail is static. Every database call catches any exception, logs it and
 * reports failure as false or as an empty array instead of throwing.
 */
package com.torberio.scoopnews.model;

import com.torberio.scoopnews.appllication.AppDelegate;
import com.torberio.scoopnews.configs.Logging;
import com.torberio.scoopnews.database.DatabasePersistentData;
import com.torberio.scoopnews.database.DatabasePersistentData.PersistentTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user, one row of the user table. The constants are both the JSON keys and the
 * column names; the server's user id is stored as the row's _id.
 */
public class UserDataModel_2 {

	/**
	 * loadData results are read back under this key.
	 */
	static final String entityName = "user";

	public static final String kFieldNameId = "_id";
	public static final String kFieldNameUsername = "username";
	public static final String kFieldNameFirstName = "first_name";
	public static final String kFieldNameLastName = "last_name";
	public static final String kFieldNameGender = "gender";
	public static final String kFieldNameCity = "city";
	public static final String kFieldNameFacebookUserId = "facebook_user_id";
	public static final String kFieldNamePhotoUrl = "photo_url";
	public static final String kFieldNameBirthdate = "birthdate";
	public static final String kFieldNameEmail = "email";

	/**
	 * id is an int that defaults to 0. A model that is never given an id is written with _id 0.
	 */
	private int id;
	private String username;
	private String firstName;
	private String lastName;
	private String gender;
	private String city;
	private String facebookUserId;
	private String photoUrl;
	private String birthdate;
	private String email;

	private static final String TAG = UserDataModel_2.class.getName();

	public UserDataModel_2() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getFacebookUserId() {
		return facebookUserId;
	}

	public void setFacebookUserId(String facebookUserId) {
		this.facebookUserId = facebookUserId;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * A null field leaves its key out, since org.json removes keys put with null.
	 */
	public JSONObject getJSONObject() {
		final JSONObject jsonobj = new JSONObject();
		try {
			// The id is always present because it is a primitive. The string fields drop out when
			// they are null.
			jsonobj.put(kFieldNameId, getId());
			jsonobj.put(kFieldNameUsername, getUsername());
			jsonobj.put(kFieldNameFirstName, getFirstName());
			jsonobj.put(kFieldNameLastName, getLastName());
			jsonobj.put(kFieldNameGender, getGender());
			jsonobj.put(kFieldNameCity, getCity());
			jsonobj.put(kFieldNameFacebookUserId, getFacebookUserId());
			jsonobj.put(kFieldNamePhotoUrl, getPhotoUrl());
			jsonobj.put(kFieldNameBirthdate, getBirthdate());
			jsonobj.put(kFieldNameEmail, getEmail());
		} catch (JSONException e) {
			Logging.setLog(Logging.LOGTYPE.info, TAG, "JSONException  getJSONObject", null);
			e.printStackTrace();
		}
		return jsonobj;
	}

	/**
	 * Wraps the single object in an array because insertData takes a JSONArray of rows. Any
	 * exception gives false.
	 */
	public boolean insertUserData(UserDataModel_2 userData) {
		JSONArray arrUser = new JSONArray();
		arrUser.put(userData.getJSONObject());
		try {
			DatabasePersistentData.insertData(AppDelegate.getContext(), PersistentTable.user, arrUser, null);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Rewrites the stored row whose _id is userID with every non-null field of userData.
	 */
	public boolean updateUserWithModel(UserDataModel_2 userData, int userID) {
		// The where clause is built by concatenation, for example "_id = 42". Since userID is an
		// int, only digits and a sign can appear in it.
		String userWhere = kFieldNameId + " = " + userID;
		try {
			// The update values come from getJSONObject, which always includes _id from
			// userData.getId(). The row is therefore written with that id as well as being
			// selected by userID.
			DatabasePersistentData.updateData(AppDelegate.getContext(), PersistentTable.user, userData.getJSONObject(), userWhere);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * A null where clause removes every stored user.
	 */
	public boolean deleteAll() {
		try {
			// A failed delete returns false, so the caller cannot assume the table is empty.
			DatabasePersistentData.deleteData(AppDelegate.getContext(), PersistentTable.user, null);
		} catch (Exception e) {
			Logging.setLog(Logging.LOGTYPE.info, TAG, "Exception deleteAll", null);
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * The stored user rows (at most one in use); an empty array when there is none or loading
	 * fails, never null.
	 */
	public static JSONArray getUserDetail() {
		// This empty array is what gets returned when loadData, the lookup under entityName or the
		// cast throws.
		JSONArray userDetail = new JSONArray();
		try {
			userDetail = (JSONArray) DatabasePersistentData.loadData(AppDelegate.getContext(), PersistentTable.user,
					null, null).get(entityName);
		} catch (Exception e) {
			Logging.setLog(Logging.LOGTYPE.info, TAG, "Exception getUserDetail", null);
			e.printStackTrace();
		}
		return userDetail;
	}
}
