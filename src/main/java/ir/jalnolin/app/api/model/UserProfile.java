/*
 * Keeps the signed-in user's profile in the private "user_profile" preferences and rebuilds it
 * into a UserProfile object on demand. On a 200 reply with valid JSON, updateUserProfileDetail
 * stores the user key, the username and the Base64-encoded profile JSON, then calls onSuccess.
 * load parses the stored JSON once and keeps the result in a static field until setUserProfileNull
 * or ClearProfile drops it, and isUserLogin is true only while load yields a profile. The other
 * request classes read the key with getKey, so after ClearProfile empties the file they report
 * unknown errors instead of sending.
 */
package ir.jalnolin.app.api.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import ir.jalnolin.app.api.Client;
import ir.jalnolin.app.api.handler.ErrorHandler;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.jalnolin.app.util.Base64;
import ir.jalnolin.app.util.pref.SettingPref;
import ir.ellarix.util.Logg;
import ir.ellarix.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category class UserProfile have all detail and profileJson for user
 */
public class UserProfile extends ErrorHandler {

    /**
     * Shared by every caller: it is created from the first Context passed to getPrefInstance and
     * reused afterwards, because the file name never changes.
     */
    private static SharedPreferences mPref;
    /**
     * Cached parse of the stored profile. It stays null while nothing valid is stored, so load
     * tries the parse again on each call until one succeeds.
     */
    private static UserProfile mUserProfile;
    private String mediaApi;
    private String userMediaApi;
    private String userEmail;
    private String apiVersion;
    private int eventCount;
    private String text;
    private String score;
    private int energy;
    private String fullName;

    private String avatar;
    private int serverId;

    private String username;
    private int userId;

    /**
     * These lists start empty and stay empty when parseJsonObject cannot read the matching
     * section.
     */
    private List<PairValue> groupList = new ArrayList<PairValue>();
    private List<PairValue> subjectsList = new ArrayList<PairValue>();
    private List<PairValue> categoriesList = new ArrayList<PairValue>();
    private List<Friend> friendsList = new ArrayList<Friend>();
    private List<Relation> relationsList = new ArrayList<Relation>();


    private static SharedPreferences getPrefInstance(Context context) {
        if (mPref == null)
            mPref = context.getSharedPreferences("user_profile",
                    Context.MODE_PRIVATE);
        return mPref;
    }

    /**
     * @param userKey this method get profileJson object for user
     */
    public static void updateUserProfileDetail(final Context context, final boolean loadMiniJson, final String userKey, final ResultListener resultListener) {
        Logg.i("TESTING   updateUserProfileDetail");
        if (resultListener == null)
            return;
        if (!NetUtil.isConnected(context)) {
            callBackNoNetworkError(context, resultListener);
        } else {
            resultListener.onStart();
            // Here the key comes from the caller rather than from storage, which is how a new key
            // first gets saved.
            Client.getUserProfileDetail(context, userKey, loadMiniJson, new AjaxCallback<String>() {
                @Override
                public void callback(String url, String object, AjaxStatus status) {
                    super.callback(url, object, status);
                    Logg.i("PRIF: " + status.getCode() + "  " + object + "   ");
                    if (status.getCode() == 200) {
                        try {
                            JSONObject jsonObj = new JSONObject(object);
                            // Order matters: the key is saved before saveUsername reads
                            // user.username. If that read throws, the key stays saved while the
                            // profile JSON does not, and the listener gets an unknown error.
                            saveUserKey(context, userKey);
                            saveUsername(context, object);
                            // The JSON is serialised again from the parsed object, so the stored
                            // text is that normalised form rather than the raw reply.
                            handleSuccess(jsonObj.toString());
                        } catch (JSONException e) {
                            // Marks the AQuery status invalid so that this failed reply is not
                            // kept in AQuery's cache.
                            status.invalidate();
                            callBackUnknownError(context, resultListener);
                        }
                    } else {
                        status.invalidate();
                        callBackUnknownError(context, resultListener);
                    }
                }

                private void handleSuccess(String object) throws JSONException {
                    saveProfileJson(context, object);
                    resultListener.onSuccess();
                }

            });
        }

    }

    /**
     * Writes only the Base64 text; mUserProfile is not refreshed, so load keeps returning the old
     * object until it is set to null.
     */
    protected static void saveProfileJson(Context context, String jsonStr) {
        String base64Str = Base64.encode(jsonStr.getBytes());
        getPrefInstance(context).edit().putString("user", base64Str).commit();
    }

    public static String loadJson(Context context) {
        return getPrefInstance(context).getString("user", "");

    }

    /**
     * mark the cached profile to be cleared
     *
     * @param context to get access SharedPreference
     */
    public static void cleanUpdateProfileCache(Context context) {
        // Only raises a flag in SettingPref; this call leaves the stored profile and mUserProfile
        // untouched.
        SettingPref.setNeedToClearProfieCache(context, true);
    }

    public static UserProfile load(Context c) {
        if (mUserProfile == null)
            mUserProfile = loadProfile(c);
        return mUserProfile;
    }

    public static void setUserProfileNull() {
        mUserProfile = null;
    }

    /**
     * Returns null in three cases: nothing is stored (the null string fails at getBytes and is
     * caught), the Base64 or JSON is invalid, or a required field is missing.
     */
    public static UserProfile loadProfile(Context c) {
        UserProfile profile = null;
        Logg.i("TESTING   loadProfile");
        String base64Str = getPrefInstance(c).getString("user", null);
        try {
            String json = new String(Base64.decode(base64Str.getBytes()));
            JSONObject profileJsonObj = new JSONObject(json);
            profile = parseJsonObject(profileJsonObj);
        } catch (Exception e) {
            // Something happens might be null pointer
        }

        return profile;
    }

    public static void ClearProfile(Context c) {
        Logg.i("TESTING   ClearProfile");
        mUserProfile = null;
        // clear() wipes every key in the file, including the user key and the username, not just
        // the profile.
        getPrefInstance(c).edit().clear().commit();
    }

    public static boolean isUserLogin(Context c) {
        return load(c) != null;
    }

    // -------------------------------------
    // username token
    // -------------------------------------
    public static String getKey(Context c) {
        return getPrefInstance(c).getString("u_k", null);
    }

    /**
     * @param userKey save userKey
     */
    protected static void saveUserKey(Context context, String userKey) {
        getPrefInstance(context).edit().putString("u_k", userKey).commit();
    }

    // -------------------------------------
    // username
    // -------------------------------------
    public static String getUsername(Context c) {
        // Returns an empty string rather than null when no username was saved.
        return getPrefInstance(c).getString("usr_nm", "");
    }

    /**
     * @param json save username object
     */
    protected static void saveUsername(Context context, String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // Throws JSONException when the reply has no user object or that object lacks username;
        // updateUserProfileDetail turns this into an unknown error.
        String usrName = object.getJSONObject("user").getString("username");
        getPrefInstance(context).edit().putString("usr_nm", usrName).commit();
    }

    public static void downloadNotifCount(final Context context, final ResultListener resultListener) {
        Logg.i("TESTING   Notif Count");
        if (resultListener == null)
            return;
        if (!NetUtil.isConnected(context)) {
            callBackNoNetworkError(context, resultListener);
        } else {
            String userKey = getKey(context);
            if (userKey == null)
                callBackUnknownError(context, resultListener);
            else {
                resultListener.onStart();
                // Reuses the profile endpoint with loadMiniJson true and reads only the event
                // count. Nothing is stored, so the cached profile and its eventCount stay as they
                // were.
                Client.getUserProfileDetail(context, userKey, true, new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String object, AjaxStatus status) {
                        super.callback(url, object, status);
                        if (status.getCode() == 200) {
                            // Here we know response is kind of JSON
                            try {
                                JSONObject jsonObj = new JSONObject(object);
                                handleSuccess(jsonObj);
                            } catch (JSONException e) {
                                callBackUnknownError(context, resultListener);
                            }

                        } else {
                            callBackUnknownError(context, resultListener);
                        }
                    }

                    private void handleSuccess(JSONObject jsonObj) throws JSONException {
                        // The count goes to the int overload of onSuccess; a reply without
                        // user.cnt_events becomes an unknown error.
                        int notifCount = jsonObj.getJSONObject("user").getInt("cnt_events");
                        resultListener.onSuccess(notifCount);
                    }
                });
            }
        }

    }

    /**
     * @param profileJson from server
     * @return {@link UserProfile}
     * @throws JSONException
     */
    public static UserProfile parseJsonObject(JSONObject profileJson) throws JSONException {
        // Every field read directly from user is required and throws JSONException if absent. The
        // sections after them are optional, and each failure there is swallowed.
        JSONObject jsonObjProfile = profileJson.getJSONObject("user");
        UserProfile p = new UserProfile();
        p.username = jsonObjProfile.getString("username");
        p.userId = jsonObjProfile.getInt("userid");
        p.fullName = jsonObjProfile.getString("fullname");
        p.energy = jsonObjProfile.getInt("energy");
        p.score = jsonObjProfile.getString("score");
        p.avatar = jsonObjProfile.getString("avatar");
        p.serverId = jsonObjProfile.getInt("avatar_serverid");
        p.mediaApi = jsonObjProfile.getString("media_api");
        p.userMediaApi = jsonObjProfile.getString("user_media_api");
        p.userEmail = jsonObjProfile.getString("user_email");
        p.apiVersion = jsonObjProfile.getString("api_version");
        p.text = jsonObjProfile.getString("text");
        p.eventCount = jsonObjProfile.getInt("cnt_events");
        try {
            // groups and friends arrive as strings holding JSON objects, and relations as a string
            // holding a JSON array, so each one is parsed a second time.
            p.groupList = PairValue.getPairValueList(new JSONObject(jsonObjProfile.getString("groups")));
        } catch (Exception e) {

        }
        try {
            p.friendsList = Friend.getFriendsList(new JSONObject(jsonObjProfile.getString("friends")));
        } catch (Exception e) {

        }
        try {
            p.relationsList = Relation.getRelationList(new JSONArray(jsonObjProfile.getString("relations")));
        } catch (Exception e) {

        }

        try {
            // subjects and categories sit in afs_data beside user, not inside it. If subjects
            // fails, categories is skipped as well; a failure in categories keeps the subjects
            // already read.
            JSONObject objMetaData = profileJson.getJSONObject("afs_data");
            p.subjectsList = PairValue.getPairValueList(objMetaData.getJSONObject("subjects"));
            p.categoriesList = PairValue.getPairValueList(objMetaData.getJSONObject("categories"));
        } catch (Exception e) {

        }
        return p;
    }


    public String getUsername() {
        return username;
    }

    public int getUserId() {
        return userId;
    }

    public String getFullName() {
        return fullName;
    }

    public int getEnergy() {
        return energy;
    }

    public String getScore() {
        return score;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getMediaApi() {
        return mediaApi;
    }

    public String getUserMediaApi() {
        return userMediaApi;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public String getText() {
        // the server sends the literal "null" when there is no text
        return text.equals("null") ? "" : text;
    }

    public int getEventCount() {
        return eventCount;
    }

    /**
     * Returns null until some method has called getPrefInstance.
     */
    public static SharedPreferences getmPref() {
        return mPref;
    }

    public List<PairValue> getGroupList() {
        return groupList;
    }

    public List<PairValue> getSubjectsList() {
        return subjectsList;
    }

    public List<PairValue> getCategoriesList() {
        return categoriesList;
    }

    public List<Friend> getFriendsList() {
        return friendsList;
    }

    public List<Relation> getRelationsList() {
        return relationsList;
    }

    public int getServerId() {
        return serverId;
    }

    /**
     * Uses the same rule as User: server ids below 3 mean OLD_SERVER, so 2 gives OLD_SERVER and 3
     * gives NEW_SERVER.
     */
    public Media.MediaServer getMediaServer(){
        return serverId<3? Media.MediaServer.OLD_SERVER: Media.MediaServer.NEW_SERVER;
    }
}
