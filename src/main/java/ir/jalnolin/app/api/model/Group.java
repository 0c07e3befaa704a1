/*
 * Group model with two network operations that share ErrorHandler's failure messages.
 * downloadGroupList fetches one page of groups as raw JSON text and parses it.
 * changeMembershipStatus sends a requested MemberStatus and turns the server's reply into the
 * resulting MemberStatus. parseJson maps the server's integer codes straight onto enum ordinals,
 * so the nested enums' constant order is part of the data format. getMembershipTypeTextResId picks
 * a button label from the membership status and the group's joining policy.
 */
package ir.jalnolin.app.api.model;

import android.app.Activity;
import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import ir.jalnolin.app.R;
import ir.jalnolin.app.api.Client;
import ir.jalnolin.app.api.handler.ErrorHandler;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.jalnolin.app.util.ActivityUtil;
import ir.ellarix.util.Logg;
import ir.ellarix.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Group extends ErrorHandler {

    public static final int LIMIT = 10;

    private int id;
    private String title;
    private String description;
    private String imageUrl;
    /**
     * Selects the media server: values below 3 mean the old server, as decided in getMediaServer.
     */
    private int serverId;
    private MembershipType membershipType;
    private int linkCount;
    private int memberCount;
    private MemberStatus memberStatus;
    private GroupType groupType;
    private PublisType publisType;
    /**
     * Passed into parseJson rather than read from the group's JSON; downloadGroupList sets it for
     * a whole page at once.
     */
    private boolean isInTopGroup;

    /*------------------------------------------------*/

    public static void downloadGroupList(final Context context, int page, boolean needShowTopGroups,
                                         final ResultListener resultListener) {
        // A null listener skips the whole call, including the request.
        if (resultListener != null) {
            if (!NetUtil.isConnected(context)) {
                callBackNoNetworkError(context, resultListener);
            } else {
                resultListener.onStart();
                Client.downloadGroupList(context, page, needShowTopGroups, new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String jsonStr, AjaxStatus status) {
                        super.callback(url, jsonStr, status);
                        if (status.getCode() == 200) {
                            try {
                                handleSuccess(jsonStr, status);
                            } catch (JSONException e) {
                                // Also reached when the body is not a JSON array or when an
                                // element lacks a required key.
                                callBackUnknownError(context, resultListener);
                                Logg.printStackTrace(e);
                            }
                        } else {
                            callBackUnknownError(context, resultListener);
                        }
                    }

                    private void handleSuccess(String jsonStr, AjaxStatus status) throws JSONException {
                        List<Group> listGroups = new ArrayList<Group>();
                        // getRedirect gives the URL actually fetched after any redirects; if it
                        // holds type=top_group, every group on this page is marked as a top group.
                        boolean isInTopGroup = status.getRedirect().contains("type=top_group");
                        JSONArray jsonArr = new JSONArray(jsonStr);
                        for (int i = 0; i < jsonArr.length(); i++)
                            listGroups.add(Group.parseJson(jsonArr.getJSONObject(i), isInTopGroup));
                        // An empty page is reported as a failure carrying the no-more-items
                        // message, not as an empty success list.
                        if (listGroups.size() == 0)
                            resultListener.onFaild(context.getResources().getString(R.string.toast_no_more_item));
                        else
                            resultListener.onSuccess(listGroups);
                    }
                });
            }
        }
    }

    public static void changeMembershipStatus(final Context context, int groupId,
                                              final MemberStatus memberStatus, final ResultListener resultListener) {

        if (resultListener != null) {
            if (!NetUtil.isConnected(context)) {
                callBackNoNetworkError(context, resultListener);
            } else if (!UserProfile.isUserLogin(context)) {
                // Guests are sent to sign-in instead. The context must be an Activity for this
                // cast, and the listener receives no callback on this path.
                ActivityUtil.startAuthActivity((Activity) context);
            } else {
                String userKey = UserProfile.getKey(context);
                // A signed-in user without a stored key gets the generic error, and no request is
                // sent.
                if (userKey == null)
                    callBackUnknownError(context, resultListener);
                else {
                    // Unlike downloadGroupList, onStart is not called before this request.
                    Client.changeGroupStatus(groupId, userKey, memberStatus, new AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String url, JSONObject object, AjaxStatus status) {
                            super.callback(url, object, status);
                            if (status.getCode() == 200) {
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

                        private void handleSuccess(JSONObject object) throws JSONException {
                            String status = object.getString("status");
                            String message = object.getString("message");
                            if (status.equals("success")) {
                                // The new status is inferred by matching the server's message
                                // against the app's own string resources, so the texts must match
                                // exactly. Any other success message maps to GUEST. A status other
                                // than success discards the server message and reports the generic
                                // error.
                                if (message.equals(
                                        context.getResources().getString(R.string.change_membership_status_post_req)))
                                    resultListener.onSuccess(MemberStatus.PENDING);
                                else if (message.equals(
                                        context.getResources().getString(R.string.change_membership_status_member)))
                                    resultListener.onSuccess(MemberStatus.MEMBER);
                                else
                                    resultListener.onSuccess(MemberStatus.GUEST);
                            } else
                                callBackUnknownError(context, resultListener);
                        }
                    });
                }
            }
        }

    }

    public static int getMembershipTypeTextResId(Group group) {
        int resId = R.string.group_join;
        // Example: a GUEST in a NEED_REQUEST group gets group_need_request, while a MEMBER gets
        // group_leave whatever the group's policy.
        switch (group.getMemberStatus()) {
            case MEMBER:
                resId = R.string.group_leave;
                break;

            case PENDING:
                resId = R.string.group_pending;
                break;

            default:

                // Only a GUEST reaches here, so the group's policy decides between direct join,
                // invitation or request.
                switch (group.getMembershipType()) {
                    case NONE:
                    case FREE_MEMEBERSHIP:
                        resId = R.string.group_join;
                        break;

                    case NEED_INVITATION:
                        resId = R.string.group_need_invite;
                        break;

                    case NEED_REQUEST:
                        resId = R.string.group_need_request;
                        break;
                }
                break;
        }

        return resId;
    }

    public static Group parseJson(JSONObject obj, boolean isInTopGroup) throws JSONException {
        Group g = new Group();
        g.id = obj.getInt("id");
        g.title = obj.getString("title");
        g.description = obj.getString("description");
        g.imageUrl = obj.getString("image");
        g.serverId = obj.getInt("image_serverid");

        int membershipType = obj.getInt("membership_type");
        // Codes index the enum by ordinal, so membership_type 3 gives NEED_REQUEST. A code outside
        // 0 to 3 throws ArrayIndexOutOfBoundsException, which is not a JSONException and so is not
        // caught by downloadGroupList's catch.
        g.membershipType = MembershipType.values()[membershipType];

        g.linkCount = obj.getInt("cnt_link");
        g.memberCount = obj.getInt("cnt_members");

        int memberStatus = obj.getInt("isMember");
        // isMember is a three-way code, not a boolean: 0 is GUEST, 1 is MEMBER, 2 is PENDING.
        g.memberStatus = MemberStatus.values()[memberStatus];

        int groupType = obj.getInt("type");
        g.groupType = GroupType.values()[groupType];

        int publisType = obj.getInt("publish_type");
        g.publisType = PublisType.values()[publisType];

        g.isInTopGroup = isInTopGroup;

        return g;
    }

    /*------------------------------------------------*/

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getLinkCount() {
        return linkCount;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public MembershipType getMembershipType() {
        return membershipType;
    }

    public PublisType getPublisType() {
        return publisType;
    }

    public GroupType getGroupType() {
        return groupType;
    }

    /**
     * This is the only setter, so a status returned by changeMembershipStatus can be stored on a
     * group that is already loaded.
     */
    public void setMemberStatus(MemberStatus memberStatus) {
        this.memberStatus = memberStatus;
    }

    public MemberStatus getMemberStatus() {
        return memberStatus;
    }

    public Media.MediaServer getMediaServer() {
        // Example: serverId 2 gives OLD_SERVER, and 3 or more gives NEW_SERVER.
        return serverId < 3 ? Media.MediaServer.OLD_SERVER : Media.MediaServer.NEW_SERVER;
    }

    public boolean isInTopGroup() {
        return isInTopGroup;
    }

    /*------------------------------------------------*/

    public enum MembershipType {
        /**
         * Constant order must match the server's membership_type codes 0 to 3; reordering changes
         * what parseJson produces.
         */
        NONE, FREE_MEMEBERSHIP, NEED_INVITATION, NEED_REQUEST
    }

    public enum PublisType {
        NONE, FREE, NEED_ADMIN_REVIEW
    }

    public enum GroupType {
        NONE, PUBLIC, PRIVATE
    }

    public enum MemberStatus {
        /**
         * Order matches the isMember codes. GUEST is also the fallback result of
         * changeMembershipStatus.
         */
        GUEST, MEMBER, PENDING
    }

}
