/*
 * Turns a flat JSON object into a list of id-title pairs, one per key.
 */
package ir.jalnolin.app.api.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class PairValue {

    protected String id;
    protected String title;

    /**
     * Each key becomes the id and its value, read as a string, becomes the title. List order
     * follows the object's key iteration, and an entry whose value cannot be read is skipped
     * without stopping the loop. An empty object gives an empty list.
     */
    protected static List<PairValue> getPairValueList(JSONObject jsonObj) {
        List<PairValue> list = new ArrayList<PairValue>();
        Iterator<String> key = jsonObj.keys();
        while (key.hasNext()) {
            try {
                PairValue pairValue = new PairValue();
                pairValue.id = key.next();
                pairValue.title = jsonObj.getString(pairValue.id);
                list.add(pairValue);
            } catch (Exception e) {

            }
        }

        return list;
    }


    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }


    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
