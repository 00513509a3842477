/*
 * Gathers the device id, the stored push token and the user-selected categories into one
 * form-encoded POST and hands it to TaskConnection. The reply is only logged: success and both
 * failure paths write a log line and change no stored state.
 */
package com.torberio.scoopnews.manager;

import android.content.Context;

import com.torberio.requestmanagement.RequestModel;
import com.torberio.requestmanagement.TaskConnection;
import com.torberio.scoopnews.configs.Logging;
import com.torberio.scoopnews.configs.SaveSharedPreference;
import com.torberio.scoopnews.configs.Util;
import com.torberio.scoopnews.model.NewsCategoryModel;
import com.torberio.scoopnews.parser.NewsCategoryParserDB;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers this device with the backend: device id, GCM push token, platform and the user's
 * selected categories. Called after GCM registration, after login/register and after the
 * category selection changes; a signed-in user's session key goes along as Authorization.
 */
public class RmsManager {

    private static final String TAG = "RmsManager";
    private static final String URL_DEVICES = "https://backend.example/api/v3/devices";

    /** callerName is only used in the log lines. */
    public static void registerRMS(Context ctx, final String callerName) {
        // The chain reads the categories saved as the user's selection, converts them through
        // NewsCategoryParserDB and serializes them to a JSONArray. That array travels as a single
        // form field.
        JSONArray categories = NewsCategoryModel.parseListCategoryHolderToJSONArray(
                NewsCategoryParserDB.parsedArrayFromArray(
                        NewsCategoryModel.getNewsCategoryWithType(NewsCategoryModel.kNewsCategoryTypeUserSelection)));

        RequestModel requestModel = new RequestModel();
        requestModel.setContext(ctx);
        requestModel.setUrl(URL_DEVICES);
        requestModel.setRequestMethod("POST");
        // Without a login, the device is registered with no Authorization header at all, so
        // anonymous devices are sent too.
        if (SaveSharedPreference.getIsLogin(ctx)) {
            requestModel.setNeedAuthorization(true);
            requestModel.setAuthorizationValue(SaveSharedPreference.getSessionKey(ctx));
        }
        // Form mode makes TaskConnection send the name-value pairs below as form fields.
        requestModel.setForm(true);

        List<NameValuePair> listNameValuePair = new ArrayList<NameValuePair>();
        listNameValuePair.add(new BasicNameValuePair("device_id", Util.getDeviceId(ctx)));
        // The push token is whatever GCM id is stored in preferences at the time of the call.
        listNameValuePair.add(new BasicNameValuePair("push_token", SaveSharedPreference.getGcmID(ctx)));
        // device_platform is always sent as the string "2".
        listNameValuePair.add(new BasicNameValuePair("device_platform", Integer.toString(2)));
        // The categories field holds JSON text, for example "[...]", inside an ordinary form
        // value.
        listNameValuePair.add(new BasicNameValuePair("categories", categories.toString()));
        requestModel.setListNameValuePair(listNameValuePair);

        TaskConnection taskConnection = new TaskConnection();
        taskConnection.setRequestModel(requestModel);
        // None of the callbacks retries or stores anything. A failure is only visible in the log,
        // tagged with callerName so the three call sites can be told apart.
        taskConnection.setTaskConnectionListener(new TaskConnection.TaskConnectionListener() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onTaskConnectionFailedWithErrorCode(Object tag, int responseCode) {
                Logging.setLog(Logging.LOGTYPE.info, TAG, "registerRMS from " + callerName + " onTaskConnectionFailedWithErrorCode : " + responseCode, null);
            }

            @Override
            public void onTaskRequestSuccess(Object tag, JSONObject response) {
                Logging.setLog(Logging.LOGTYPE.info, TAG, "registerRMS from " + callerName + " onTaskRequestSuccess : " + response.toString(), null);
            }

            @Override
            public void onTaskRequestFailed(Object tag, JSONObject response, int responseCode) {
                Logging.setLog(Logging.LOGTYPE.info, TAG, "registerRMS from " + callerName + " onTaskRequestFailed : " + responseCode + " " + response.toString(), null);
            }
        });
        taskConnection.executeRequest();
    }
}
