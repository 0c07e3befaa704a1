/*
 * Holds the fields of a link post and sends link posts and media uploads to the server through
 * Client, reporting each outcome to a ResultListener. Both static methods return at once when no
 * listener is given, and report a no-network error through ErrorHandler when offline. Otherwise
 * they hand Client an AQuery callback that turns the JSON reply into onSuccess, onFaild or an
 * unknown error. uploadLink also needs the user key stored by UserProfile and calls onStart before
 * the request; uploadMedia needs no key. The instance is filled by the setters and passed whole to
 * Client.postLink.
 */
package ir.jalnolin.app.api.model;

import android.content.Context;
import android.location.Location;
import android.widget.ProgressBar;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import ir.jalnolin.app.api.Client;
import ir.jalnolin.app.api.handler.ErrorHandler;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.ellarix.util.Logg;
import ir.ellarix.util.NetUtil;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category class ServiceBridge box to connect UI from API
 */
public class UploadLink extends ErrorHandler {

    private String title;
    private String description;
    private String url;
    private String destinId;
    private String groupId;
    private String location;
    private List<String> mediaIdsList;
    private String categoryId;
    private String subjectId;

    public static void uploadLink(final Context context, UploadLink uploadLink, final ResultListener resultListener) {
        if(resultListener == null)
            return;
        if (!NetUtil.isConnected(context)) {
            callBackNoNetworkError(context, resultListener);
        } else {
            String userKey = UserProfile.getKey(context);
            // A missing key, for example after UserProfile.ClearProfile has wiped storage, ends in
            // an unknown error and no request is sent.
            if (userKey == null)
                callBackUnknownError(context, resultListener);
            else {
                resultListener.onStart();
                Client.postLink(uploadLink, userKey, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject object,
                                         AjaxStatus status) {
                        super.callback(url, object, status);
                        // Only HTTP 200 is parsed; any other code becomes an unknown error, and
                        // the server's own text is not passed on.
                        if (status.getCode() == 200) {
                            // Here we know response is kind of JSON
                            try {
                                handleSuccess(object);
                            } catch (JSONException e) {
                                // A 200 reply without a status string makes getString throw, so
                                // the listener gets an unknown error rather than onFaild.
                                Logg.printStackTrace(e);
                                callBackUnknownError(context, resultListener);
                            }

                        } else {
                            callBackUnknownError(context, resultListener);
                        }
                    }

                    // The status must equal "success" exactly, case included; any other value is
                    // treated as a refusal by the server.
                    private void handleSuccess(JSONObject jsonObj) throws JSONException {
                        String status = jsonObj.getString("status");
                        if (status.equals("success"))
                            resultListener.onSuccess();
                        else
                            handleFailure(jsonObj);
                    }

                    // Joins the top-level message with each entry of the errors array, one per
                    // line: message "Invalid" with errors ["title","url"] gives "Invalid", then
                    // "title", then "url" on separate lines. If either key is missing,
                    // JSONException goes back to callback and the listener gets an unknown error
                    // instead of onFaild.
                    private void handleFailure(JSONObject jsonObj)
                            throws JSONException {
                        StringBuilder message = new StringBuilder();
                        message.append(jsonObj.getString("message"));
                        JSONArray jsonArray = jsonObj.getJSONArray("errors");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String error = jsonArray.getString(i);
                            message.append("\n");
                            message.append(error);
                        }
                        resultListener.onFaild(message.toString());
                    }


                });
            }
        }
    }

    /**
     * Uploads the file at filePath through Client, which also receives progressBar. Unlike
     * uploadLink, this path sends no user key and no onStart, so the listener hears only the
     * outcome.
     */
    public static void uploadMedia(final Context context, String filePath,
                                   ProgressBar progressBar, final ResultListener resultListener) {
        if (resultListener == null)
            return;

        if (!NetUtil.isConnected(context)) {
            callBackNoNetworkError(context, resultListener);
        } else
            Client.uploadMedia(context, new File(filePath), progressBar, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject object,
                                     AjaxStatus status) {
                    super.callback(url, object, status);
                    if (status.getCode() == 200) {
                        // Here we know response is kind of JSON
                        try {
                            handleSuccess(object);
                        } catch (JSONException e) {
                            Logg.printStackTrace(e);
                            callBackUnknownError(context, resultListener);
                        }

                    } else {
                        callBackUnknownError(context, resultListener);
                    }
                }

                // Both keys are read before the status check, so a success reply that lacks
                // message still ends as an unknown error. On failure the server's message goes to
                // onFaild unchanged.
                private void handleSuccess(JSONObject jsonObj) throws JSONException {
                    String status = jsonObj.getString("status");
                    String message = jsonObj.getString("message");

                    if (status.equals("success"))
                        resultListener.onSuccess();
                    else
                        resultListener.onFaild(message);
                }

            });
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getDestinId() {
        return destinId;
    }

    public String getGroupId() {
        return groupId;
    }

    public List<String> getMediaIdsList() {
        return mediaIdsList;
    }

    /**
     * Rounds each coordinate to seven decimal places and stores them as "lat,lng". For example, a
     * latitude of 35.689192345 becomes 356891923.45, rounds to 356891923 and divides back to
     * 35.6891923. A null Location leaves any earlier value in place.
     */
    public void setLocation(Location loc) {
        if (loc != null) {
            double dblLatt = Math.round(loc.getLatitude() * 10000000)
                    / (double) 10000000;
            double dblLang = Math.round(loc.getLongitude() * 10000000)
                    / (double) 10000000;
            this.location = dblLatt + "," + dblLang;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDestinId(String destinId) {
        this.destinId = destinId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setMediaIdsList(List<String> mediaIdsList) {
        this.mediaIdsList = mediaIdsList;
    }

    /**
     * Stores the string verbatim, unlike the Location overload, so its format is up to the caller.
     */
    public void setLocation(String location) {
        this.location = location;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }


    public String getLocation() {
        return location;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getSubjectId() {
        return subjectId;
    }


}
