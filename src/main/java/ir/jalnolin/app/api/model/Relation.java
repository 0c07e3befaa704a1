/*
 * Models one entry of a follower or following list and builds such entries from JSON.
 * getRelationList walks an array and hands each object to parseJsonObject. getRelationStatus turns
 * the stored integer code into a RelationStatus value.
 */
package ir.jalnolin.app.api.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Relation {
    private int id;
    private String username;
    private String name;
    private int relationStatusCode;
    private String avatar;
    private int serverId;

    public enum RelationStatus {
        NONE, FOLLOWER, FOLLWING, FRIEND
    }

    /**
     * Objects that fail to parse are skipped silently, so the list can be shorter than the array;
     * an empty array gives an empty list.
     */
    public static List<Relation> getRelationList(JSONArray list) {
        List<Relation> entries = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            try {
                entries.add(parseJsonObject(list.getJSONObject(i)));
            } catch (JSONException e) {
            }
        }
        return entries;
    }

    /**
     * Every key is required: a missing one throws JSONException, which getRelationList catches
     * separately for each entry.
     */
    public static Relation parseJsonObject(JSONObject json) throws JSONException {
        Relation r = new Relation();
        r.id = json.getInt("id");
        r.username = json.getString("username");
        r.name = json.getString("name");
        r.relationStatusCode = json.getInt("relation_status");
        r.avatar = json.getString("avatar");
        r.serverId = json.getInt("avatar_serverid");
        return r;
    }

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    /**
     * Code 1 maps to FOLLWING, 2 to FOLLOWER, 3 to FRIEND and 0 to NONE. Any other code, such as
     * 7, also falls back to NONE.
     */
    public RelationStatus getRelationStatus() {
        RelationStatus relationStatus;
        switch (relationStatusCode) {
            case 0:
                relationStatus = RelationStatus.NONE;
                break;
            case 1:
                relationStatus = RelationStatus.FOLLWING;
                break;
            case 2:
                relationStatus = RelationStatus.FOLLOWER;
                break;
            case 3:
                relationStatus = RelationStatus.FRIEND;
                break;
            default:
                relationStatus = RelationStatus.NONE;
        }
        return relationStatus;
    }

    /**
     * Uses the same rule as Profile: avatar server numbers below 3 are OLD_SERVER. serverId has no
     * setter, so only parseJsonObject fills it.
     */
    public Media.MediaServer getMediaServer() {
        return serverId < 3 ? Media.MediaServer.OLD_SERVER : Media.MediaServer.NEW_SERVER;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRelationStatusCode(int relationStatusCode) {
        this.relationStatusCode = relationStatusCode;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
