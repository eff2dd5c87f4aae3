/*
 * Converts an org.json array of objects into plain Java collections by walking it recursively.
 * toMapList reads each element with getJSONObject, so an element that is not an object ends the
 * call with a JSONException. toValue turns objects into LinkedHashMaps, arrays into ArrayLists and
 * JSONObject.NULL into null, and returns every other value unchanged.
 */
package app.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON工具类
 */
public class JsonUtils {

    /**
     * @return the array's objects as Maps, their nested objects as Maps and arrays as Lists
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> toMapList(JSONArray array) throws JSONException {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // The unchecked cast holds because toValue always turns a JSONObject into a Map.
            list.add((Map<String, Object>) toValue(array.getJSONObject(i)));
        }
        return list;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toValue(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        // Numbers, strings and booleans come back as org.json parsed them, for example an Integer
        // for 1500.
        return value == JSONObject.NULL ? null : value;
    }
}
