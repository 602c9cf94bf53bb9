package icf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON text to and from maps and lists of maps. Values stay one level deep: a nested object or
 * array is kept as its JSONObject or JSONArray.
 */
public class Json {

    /**
     * A JSON array of objects to a list of maps; null or unreadable text gives an empty list.
     */
    public static ArrayList<Map<String, Object>> decodeArrayObject(String text) {
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        if (text == null) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                list.add(jsonToMap(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            return new ArrayList<Map<String, Object>>();
        }
        return list;
    }

    public static Map<String, Object> jsonToMap(String text) throws JSONException {
        return jsonToMap(new JSONObject(text));
    }

    public static Map<String, Object> jsonToMap(JSONObject json) {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.opt(key));
        }
        return map;
    }

    public static String json_encode(HashMap<String, String> data) {
        return new JSONObject(data).toString();
    }

    public static String json_encode_obj(HashMap<String, String> data) {
        return json_encode(data);
    }

    public static String encodeArrayJSONObject(ArrayList<Map<String, Object>> list) {
        JSONArray array = new JSONArray();
        for (Map<String, Object> map : list) {
            array.put(new JSONObject(map));
        }
        return array.toString();
    }
}
