/*
 * Maps property names to JSON values as a Gson element, backed by a LinkedTreeMap that iterates in
 * insertion order, so deepCopy rebuilds members in the same order.
 */
package app.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Map;
import java.util.Set;

public final class JsonObject extends JsonElement {
    public final LinkedTreeMap<String, JsonElement> members = new LinkedTreeMap<>(false);

    public void add(String property, JsonElement value) {
        // Null becomes JsonNull, so deepCopy can call deepCopy() on values stored here. Adding an
        // existing name replaces its value.
        members.put(property, value == null ? JsonNull.INSTANCE : value);
    }

    public Set<Map.Entry<String, JsonElement>> entrySet() {
        return members.entrySet();
    }

    @Override
    public JsonObject deepCopy() {
        JsonObject result = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : members.entrySet()) {
            result.add(entry.getKey(), entry.getValue().deepCopy());
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Map equality ignores order: {a:1,b:2} equals {b:2,a:1}.
        return o == this || (o instanceof JsonObject && ((JsonObject) o).members.equals(members));
    }

    @Override
    public int hashCode() {
        return members.hashCode();
    }
}
