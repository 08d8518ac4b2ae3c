/*
 * Converts objects to and from JSON through one Gson instance. That instance is built in the
 * static initializer and shared by every method.
 */
package app.common.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JsonUtils {
    public static Gson gson;

    static {
        gson = new GsonBuilder().create();
    }

    public static String toJson(Object object) {
        try {
            return gson.toJson(object);
        } catch (Throwable e) {
            Log.e("JsonUtils error", e.toString());
            // Any serialization failure is logged and replaced by the empty object "{}" rather
            // than thrown.
            return "{}";
        }
    }

    /**
     * Unlike toJson, parse errors here propagate to the caller.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static <T> List<T> fromJsonList(String json, Class<T> classOfT) {
        // The input must be a JSON array. Each element is converted separately to classOfT in
        // order, so "[]" yields an empty list.
        JsonArray array = (new JsonParser()).parse(json).getAsJsonArray();
        ArrayList list = new ArrayList();
        Iterator iterator = array.iterator();

        while(iterator.hasNext()) {
            JsonElement elem = (JsonElement)iterator.next();
            list.add(gson.fromJson(elem, classOfT));
        }

        return list;
    }
}
