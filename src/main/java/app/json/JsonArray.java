/*
 * Holds an ordered list of JSON values as a Gson element. Adding, iterating, copying and equality
 * all work on the public elements list in insertion order.
 */
package app.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import java.util.ArrayList;
import java.util.Iterator;

public final class JsonArray extends JsonElement implements Iterable<JsonElement> {
    public final ArrayList<JsonElement> elements = new ArrayList<>();

    public void add(JsonElement element) {
        // Storing JsonNull instead of null lets deepCopy call deepCopy() on each entry added here
        // without a null check.
        if (element == null) {
            element = JsonNull.INSTANCE;
        }
        elements.add(element);
    }

    @Override
    public Iterator<JsonElement> iterator() {
        return elements.iterator();
    }

    @Override
    public JsonArray deepCopy() {
        JsonArray result = new JsonArray();
        for (JsonElement element : elements) {
            result.add(element.deepCopy());
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends on order: [1,2] and [2,1] differ, because ArrayList.equals compares
        // elements position by position.
        return o == this || (o instanceof JsonArray && ((JsonArray) o).elements.equals(elements));
    }

    @Override
    public int hashCode() {
        return elements.hashCode();
    }
}
