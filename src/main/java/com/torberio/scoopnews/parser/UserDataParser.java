/*
 * Reads a JSON response string holding a "user" object and copies ten of its fields, one after
 * another, into a UserDataModel_2. Each value is turned into text. A JSON null or an empty value
 * becomes "0" for the id and "" for every other field, and the id is then parsed as an int. JSON
 * failures are logged through Logging and the bean built so far is returned.
 */
package com.torberio.scoopnews.parser;

import com.torberio.scoopnews.configs.Logging;
import com.torberio.scoopnews.model.UserDataModel_2;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDataParser {

    /**
     * Tag that marks this class's entries in Logging.
     */
    private final static String TAG = UserDataParser.class.getName();

    static String kSNUserId = "id";
    static String kSNUserName = "username";
    static String kSNFirstName = "first_name";
    static String kSNLastName = "last_name";
    static String kSNGender = "gender";
    static String kSNCity = "city";
    static String kSNFacebookUserId = "facebook_user_id";
    static String kSNPhotoUrl = "photo_url";
    static String kSNBirthdate = "birthdate";
    static String kSNEmail = "email";

    public UserDataModel_2 parsedJsonObject(String responeString) {

        UserDataModel_2 userBean = new UserDataModel_2();

        try {

            // Throws JSONException if the string is not a JSON object, and the catch then returns
            // a bean with no field set.
            JSONObject jObject = new JSONObject(responeString);

            // "user" must be present and hold an object; a missing key goes straight to the catch.
            JSONObject data = (JSONObject) jObject.get("user");

            String id = data.get(kSNUserId).toString();
            // toString on a JSON null yields the text "null", which is why that word is checked
            // besides the empty case: {"id": null} stores 0. Non-numeric text such as "12a" makes
            // parseInt throw NumberFormatException, which the catch below does not handle.
            if (id == null || id.equals("null") || id.isEmpty()) {
                id = "0";
            }
            userBean.setId(Integer.parseInt(id));

            String userName = data.get(kSNUserName).toString();
            if (userName == null || userName.equals("null") || userName.isEmpty()) {
                userName = "";
            }
            userBean.setUsername(userName);

            String firstName = data.get(kSNFirstName).toString();
            if (firstName == null || firstName.equals("null") || firstName.isEmpty()) {
                firstName = "";
            }
            userBean.setFirstName(firstName);

            String lastName = data.get(kSNLastName).toString();
            if (lastName == null || lastName.equals("null") || lastName.isEmpty()) {
                lastName = "";
            }
            userBean.setLastName(lastName);

            String gender = data.get(kSNGender).toString();
            if (gender == null || gender.equals("null") || gender.isEmpty()) {
                gender = "";
            }
            userBean.setGender(gender);

            String city = data.get(kSNCity).toString();
            if (city == null || city.equals("null") || city.isEmpty()) {
                city = "";
            }
            userBean.setCity(city);

            String facebookUserId = data.get(kSNFacebookUserId).toString();
            if (facebookUserId == null || facebookUserId.equals("null") || facebookUserId.isEmpty()) {
                facebookUserId = "";
            }
            userBean.setFacebookUserId(facebookUserId);

            String photoUrl = data.get(kSNPhotoUrl).toString();
            if (photoUrl == null || photoUrl.equals("null") || photoUrl.isEmpty()) {
                photoUrl = "";
            }
            userBean.setPhotoUrl(photoUrl);

            String birthdate = data.get(kSNBirthdate).toString();
            if (birthdate == null || birthdate.equals("null") || birthdate.isEmpty()) {
                birthdate = "";
            }
            userBean.setBirthdate(birthdate);

            String email = data.get(kSNEmail).toString();
            if (email == null || email.equals("null") || email.isEmpty()) {
                email = "";
            }
            userBean.setEmail(email);


        } catch (JSONException e) {
            // A missing key stops the copy at that field, so the fields after it, down to email,
            // keep whatever values UserDataModel_2 starts with.
            Logging.setLog(Logging.LOGTYPE.error, TAG, "JSONException e.printStackTrace() : " + e.toString(), null);
            e.printStackTrace();
        }
        return userBean;
    }

}
