package SDKList;

import org.json.JSONObject;

/**
 * One preferences menu item from the settings' "pref" array; a missing key reads as "".
 */
public class PrefList {
    private final String id;
    private final String type;
    private final String url;
    private final String text;

    public PrefList(JSONObject item) {
        this.id = item.optString("id");
        this.type = item.optString("type");
        this.url = item.optString("url");
        this.text = item.optString("text");
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getText() {
        return text;
    }
}
