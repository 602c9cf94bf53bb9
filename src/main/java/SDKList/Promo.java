package SDKList;

import org.json.JSONArray;

/**
 * One promo product of the in-game settings, with the whole promo list it came from.
 */
public class Promo {
    private JSONArray list;
    private String id;
    private String type;

    public void setList(JSONArray list) {
        this.list = list;
    }

    public JSONArray getList() {
        return list;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
