/*
 * Parses a JSON object keyed by username into Friend records, one per key; each value supplies the
 * display name and the numeric id.
 */
package ir.jalnolin.app.api.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Friend {

    private int userId;
    private String userName;
    private String name;

    public static List<Friend> getFriendsList(JSONObject jsonObj) throws JSONException {

        List<Friend> listFriends = new ArrayList<Friend>();
        Friend friend = null;

        // Example: {"u1": {"name": "N1", "id": 7}} yields one Friend with userName "u1", name "N1"
        // and userId 7. Any bad entry throws, and the whole list is lost.
        Iterator<String> key = jsonObj.keys();
        while (key.hasNext()) {
            friend = new Friend();

            String userName = key.next();
            friend.userName = userName;

            JSONObject jsonObjUser = jsonObj.getJSONObject(userName);
            friend.name = jsonObjUser.getString("name");
            friend.userId = jsonObjUser.getInt("id");

            listFriends.add(friend);
        }

        return listFriends;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getName() {
        return name;
    }

}
