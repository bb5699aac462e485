package cn.com.torromex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The app's key-value store: SharedPreferences holding each value as JSON, so beans, lists,
 * strings, numbers and booleans all round-trip. init must run first (the Application does it).
 */
public class SPUtil {
    private static final Gson GSON = new Gson();
    private static SharedPreferences sPreferences;

    public static void init(Context context) {
        sPreferences = context.getApplicationContext().getSharedPreferences("scca_health", Context.MODE_PRIVATE);
    }

    /**
     * Storing null removes the key.
     */
    public static void put(String key, Object value) {
        if (value == null) {
            remove(key);
            return;
        }
        sPreferences.edit().putString(key, GSON.toJson(value)).apply();
    }

    /**
     * Null when the key is not stored, so a Boolean or Integer read of a missing key must not be
     * unboxed unchecked.
     */
    public static <T> T get(String key, Class<T> cls) {
        String json = sPreferences.getString(key, null);
        return json == null ? null : GSON.fromJson(json, cls);
    }

    /**
     * A stored list read back with its element type; null when the key is not stored.
     */
    public static <T> List<T> getList(String key, Class<T> cls) {
        String json = sPreferences.getString(key, null);
        return json == null ? null : GSON.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }

    public static void remove(String key) {
        sPreferences.edit().remove(key).apply();
    }
}
