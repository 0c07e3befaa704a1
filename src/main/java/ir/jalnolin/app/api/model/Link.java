/*
 * Loads links, either as a filtered list or one by id, and builds Link objects from the server
 * JSON, including their attached Media entries. Both loaders follow the same order: return on a
 * null listener, report the no-network error, call onStart, then let Client run the request with
 * an AjaxCallback that parses the response. parseJson fills the fields inherited from Post and
 * marks a link as single-post mode when the JSON carries a description.
 */
package ir.jalnolin.app.api.model;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import ir.jalnolin.app.R;
import ir.jalnolin.app.api.Client;
import ir.jalnolin.app.api.enums.PostType;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.ellarix.util.Logg;
import ir.ellarix.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Link extends Post {

    private String description;
    private List<Media> listMedias = new ArrayList<Media>();

    //in single post mode description will have value
    private boolean isInSinglePostMode = false;


    /**
     * Unlike the single-link loader, parse failures here are per element: a bad entry is logged
     * and skipped while the rest are still delivered.
     */
    public static void laodLinksList(final Context context, PostFilter postFilter, final ResultListener resultListener) {
        if (resultListener == null) return;

        if (!NetUtil.isConnected(context)) {
            callBackNoNetworkError(context, resultListener);
            return;
        }

        resultListener.onStart();

        Client.downloadLinksList(context, postFilter, new AjaxCallback<JSONArray>() {

            @Override
            public void callback(String url, JSONArray jsonArr, AjaxStatus status) {
                super.callback(url, jsonArr, status);

                if (status.getCode() == 200) {
                    handleSuccess(jsonArr);
                } else {
                    callBackUnknownError(context, resultListener);
                }
            }


            private void handleSuccess(JSONArray jsonArr) {
                Logg.i(jsonArr.toString());

                List<Link> list = new ArrayList<Link>();
                for (int i = 0; i < jsonArr.length(); i++) {
                    try {
                        list.add(Link.parseJson(jsonArr.getJSONObject(i)));
                    } catch (JSONException e) {
                        Logg.printStackTrace(e);
                    }
                }


                // An empty result reaches onFaild with the no-link-found message rather than an
                // empty success, whether the array was empty or every entry failed to parse.
                if (list.size() > 0)
                    resultListener.onSuccess(list);
                else
                    resultListener.onFaild(context.getResources().getString(R.string.toast_error_no_link_found));
            }

        });
    }


    public static void loadLink(final Context context, int id, final ResultListener resultListener) {
        if (resultListener == null) return;

        if (!NetUtil.isConnected(context)) {
            callBackNoNetworkError(context, resultListener);
            return;
        }

        resultListener.onStart();

        Client.downloadLink(context, id, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);

                if (status.getCode() == 200) {
                    handleSuccess(object);
                } else {
                    callBackUnknownError(context, resultListener);
                }
            }


            // A parse failure on the single object becomes the unknown error, so onSuccess only
            // receives a fully parsed Link.
            private void handleSuccess(JSONObject jsonObject) {
                try {
                    Link link = Link.parseJson(jsonObject);
                    resultListener.onSuccess(link);
                } catch (JSONException e) {
                    Logg.printStackTrace(e);
                    callBackUnknownError(context, resultListener);
                }

            }

        });
    }


    public static Link parseJson(JSONObject obj) throws JSONException {
        Link link = new Link();

        link.id = obj.getInt("id");
        link.title = obj.getString("title");
        // The user is read from the same top-level object, not a nested one, so User.parseJson
        // sees all the link fields too.
        link.user = User.parseJson(obj);
        link.createTime = obj.getLong("create_timestamp");
        link.createTimeText = obj.getString("create_time");
        link.score = obj.getInt("score");
        link.commentCount = obj.getInt("cnt_comments");
        link.isUserVoted = obj.getBoolean("is_user_voted");
        link.url = obj.getString("url");

        // org.json returns the text "null" for a JSON null, so that text is mapped back to a real
        // null url.
        if (link.url.equals("null"))
            link.url = null;


        // When the description key is absent, getString throws and the link stays in list mode
        // with a null description. A present description, even the text "null", switches on
        // single-post mode.
        try {
            link.description = obj.getString("description");
            link.isInSinglePostMode = true;
        } catch (Exception e) {
            link.isInSinglePostMode = false;
            link.description = null;
        }

        link.permaLink = obj.getString("permalink");

        // medias is required; a missing array or any malformed media entry fails the whole link.
        JSONArray mediaJsonArr = obj.getJSONArray("medias");
        for (int i = 0; i < mediaJsonArr.length(); i++)
            link.listMedias.add(Media.parseJson(mediaJsonArr.getJSONObject(i)));

        return link;
    }


    public List<Media> getListMedias() {
        return listMedias;
    }


    /**
     * Returns the constant LINK regardless of the inherited postType field.
     */
    @Override
    public PostType getPostType() {
        return PostType.LINK;
    }

    public String getDescription() {
        return description;
    }

    public boolean isInSinglePostMode() {
        return isInSinglePostMode;
    }

}
