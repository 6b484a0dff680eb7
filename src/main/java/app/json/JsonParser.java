/*
 * Converts beans to JSON text and back through one shared Gson instance. parse and fromJson give
 * the same result.
 */
package app.json;

import com.google.gson.Gson;

/**
 * Turns beans into JSON and back with Gson.
 */
public class JsonParser {
    public final Gson gson = new Gson();

    public String toJson(Object bean) {
        return gson.toJson(bean);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public <T> T parse(String json, Class<T> type) {
        return fromJson(json, type);
    }
}
