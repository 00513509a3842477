/*
 * Checks the storage and parsing layer under Robolectric with no screens: the encrypted session
 * key in default SharedPreferences, a user parsed from a login response and stored, parser
 * defaults for null news fields, keyword and category rows, and cached news details with their
 * recommendations. Tests that need server JSON start the local server with Net.server() and fetch
 * bodies with Net.get, then feed them to the parsers, so the data has the same shape the app
 * receives.
 */
package com.torberio.scoopnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import com.torberio.scoopnews.configs.SaveSharedPreference;
import com.torberio.scoopnews.model.KeywordCategoryModel;
import com.torberio.scoopnews.model.NewsCategoryModel;
import com.torberio.scoopnews.model.NewsDetailModel;
import com.torberio.scoopnews.model.NewsRecommendationModel;
import com.torberio.scoopnews.model.UserDataModel_2;
import com.torberio.scoopnews.parser.KeywordNewsCategoryParserDB;
import com.torberio.scoopnews.parser.NewsCategoryParser;
import com.torberio.scoopnews.parser.NewsCategoryParserDB;
import com.torberio.scoopnews.parser.NewsDetailParser;
import com.torberio.scoopnews.parser.NewsFeatureParser;
import com.torberio.scoopnews.parser.NewsParser;
import com.torberio.scoopnews.parser.NewsParserDB;
import com.torberio.scoopnews.parser.RecommendedParser;
import com.torberio.scoopnews.parser.UserDataParser;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreDataTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void sessionKeyIsStoredEncryptedAndReadBack() {
        // Before anything is stored, the key reads back as an empty string rather than null.
        assertEquals("", SaveSharedPreference.getSessionKey(ctx));
        SaveSharedPreference.setSessionKey(ctx, "key-123");
        // Reads the raw preference under the key the class uses, showing the stored value differs
        // from the plain key and still decrypts back to it.
        String stored = PreferenceManager.getDefaultSharedPreferences(ctx).getString("Prefs.Session.Key", "");
        assertNotEquals("", stored);
        assertNotEquals("key-123", stored);
        assertEquals("key-123", SaveSharedPreference.getSessionKey(ctx));
    }

    @Test
    public void serverUserIsParsedStoredAndReadBack() throws Exception {
        String response = "{\"user\":{\"id\":42,\"username\":\"ana\",\"first_name\":\"Ana\",\"last_name\":null,"
                + "\"gender\":\"female\",\"city\":\"Bandung\",\"facebook_user_id\":\"\",\"photo_url\":\"https://x/p.png\","
                + "\"birthdate\":\"1990-01-02\",\"email\":\"ana@example.com\"}}";
        UserDataModel_2 user = new UserDataParser().parsedJsonObject(response);
        // deleteAll before the insert leaves exactly the one row checked below.
        user.deleteAll();
        user.insertUserData(user);

        JSONArray rows = UserDataModel_2.getUserDetail();
        assertEquals(1, rows.length());
        JSONObject row = rows.getJSONObject(0);
        // The server's id becomes the row's _id, and a JSON null last_name comes back as an empty
        // string.
        assertEquals(42, row.getInt("_id"));
        assertEquals("Ana", row.getString("first_name"));
        assertEquals("", row.getString("last_name"));
        assertEquals("ana@example.com", row.getString("email"));
    }

    @Test
    public void newsWithNullSourceIdAndImageIsParsedWithDefaults() throws Exception {
        Net.server();
        JSONObject news = new JSONObject(Net.get("https://news-api.example/api/v3/news/1")).getJSONObject("news");
        // Nulls are put on a real server news object so each parser sees them in an otherwise
        // complete record.
        news.getJSONObject("rss_source").put("source_id", JSONObject.NULL);
        news.put("image", JSONObject.NULL);

        NewsDetailModel detail = new NewsDetailParser().parsedDictionaryFromDictionary(new JSONObject().put("news", news).toString());
        // A null source id defaults to 0 and a null image to an empty picture link; every parser
        // below must apply the same defaults.
        assertEquals(0, detail.getSourceID());
        assertEquals("", detail.getPictureLink());
        assertEquals(0, new NewsFeatureParser().parsedJsonObjectCategory(news).getSourceID());
        assertEquals("", new NewsFeatureParser().parsedJsonObjectCategory(news).getPictureLink());
        assertEquals("", RecommendedParser.parsedArrayFromArray(new JSONArray().put(news)).get(0).getPictureLink());
        assertEquals("", NewsParser.parsedArrayFromArray(new JSONArray().put(news), 0).get(0).getPictureLink());
        // a list whose stored rows could not be loaded (null) reads as no news
        assertEquals(0, NewsParserDB.parsedArrayFromArray(null).size());
    }

    @Test
    public void keywordUpdateKeepsItsTypeAndOnlyInactiveKeywordsAreDeleted() throws Exception {
        // Both keywords start unselected; only keyword 1 is then selected, and the later model
        // update changes its order to 9 but must keep that type.
        KeywordCategoryModel.insertKeywordCategory("election", 1, false);
        KeywordCategoryModel.insertKeywordCategory("economy", 2, false);
        KeywordCategoryModel.updateTypeSelection(true, 1);
        KeywordCategoryModel election = KeywordNewsCategoryParserDB.parsedArrayFromArray(KeywordCategoryModel.getKeywordCategoryWithID(1)).get(0);
        election.setOrder(9);
        KeywordCategoryModel.updateNewsCategoryWithModel(election, 1);

        // Deleting inactive keywords must remove only the unselected one, leaving the updated
        // keyword with its type and order.
        KeywordCategoryModel.deleteInactiveKeywordCategories();
        JSONArray kept = KeywordCategoryModel.getKeywordCategory();
        assertEquals(1, kept.length());
        assertEquals("election", kept.getJSONObject(0).getString("categoryName"));
        assertEquals("2", kept.getJSONObject(0).getString("type"));
        assertEquals("9", kept.getJSONObject(0).getString("c_order"));
    }

    @Test
    public void storedCategoriesKeepTheirLargeAndWhiteImages() throws Exception {
        Net.server();
        new NewsCategoryModel().insertNewsCategory(new NewsCategoryParser().parsedArrayFromArray(Net.get("https://news-api.example/api/v3/categories")));
        NewsCategoryModel category = NewsCategoryParserDB.parsedArrayFromArray(
                NewsCategoryModel.getNewsCategoryWithType(NewsCategoryModel.kNewsCategoryTypeUserSelection)).get(0);
        // The large and white image URLs read back from a stored category must equal the colour
        // URL with "_color" swapped for "_large" and "_white".
        assertEquals(category.getImageColorUrl().replace("_color", "_large"), category.getImageLargeUrl());
        assertEquals(category.getImageColorUrl().replace("_color", "_white"), category.getImageWhiteUrl());
    }

    @Test
    public void cachedDetailIsListedWithItsRecommendationsAndAgedOut() throws Exception {
        Net.server();
        NewsDetailModel detail = new NewsDetailParser().parsedDictionaryFromDictionary(Net.get("https://news-api.example/api/v3/news/1"));
        detail.insertNewsDetail(detail);
        assertEquals(1, NewsDetailModel.getAllNewsDetail().length());

        ArrayList<NewsRecommendationModel> related = RecommendedParser.parsedArrayFromArray(
                new JSONObject(Net.get("https://news-api.example/api/v3/news/1/related")).getJSONArray("recommendations"));
        // Recommendations are stored against news id 1, and looking up the first one must return a
        // single row with its title.
        new NewsRecommendationModel().insertRecommended(related, 1);
        JSONArray found = NewsRecommendationModel.getRecommendation(related.get(0)).getJSONArray("recommended");
        assertEquals(1, found.length());
        assertEquals(related.get(0).getTitle(), found.getJSONObject(0).getString("title"));

        // A cutoff one hour ago keeps the detail just stored; a cutoff one minute ahead removes
        // it, so rows older than the cutoff go and newer ones stay.
        detail.deleteNewsDetailOlderThan(new Date(System.currentTimeMillis() - 3600000));
        assertEquals(1, NewsDetailModel.getAllNewsDetail().length());
        detail.deleteNewsDetailOlderThan(new Date(System.currentTimeMillis() + 60000));
        assertEquals(0, NewsDetailModel.getAllNewsDetail().length());
    }
}
