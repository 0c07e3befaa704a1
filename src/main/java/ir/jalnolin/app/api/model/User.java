/*
 * Reads a user's name, avatar, id and avatar server id from a JSON object and picks the media
 * server that the avatar belongs to.
 */
package ir.jalnolin.app.api.model;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    
    private int serverId;
    private String userName;
    private String userAvatar;
    
    private int userId;
    
    /**
     * All four keys are required; a missing or non-numeric value throws JSONException to the
     * caller.
     */
    public static User parseJson(JSONObject json) throws JSONException{
        User u = new User();
        u.userName = json.getString("user");
        u.userAvatar = json.getString("user_avatar");
        u.userId = json.getInt("user_id");
        u.serverId = json.getInt("user_avatar_serverid");
        return u;
    }

    public String getUserName() {
        return userName;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }
    
    /**
     * Server ids below 3 map to OLD_SERVER and all others to NEW_SERVER, so 2 gives OLD_SERVER and
     * 3 gives NEW_SERVER.
     */
    public Media.MediaServer getMediaServer(){
        return serverId<3? Media.MediaServer.OLD_SERVER: Media.MediaServer.NEW_SERVER;
    }
}
