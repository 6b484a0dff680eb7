package app.json;

import java.util.Map;
import java.util.Set;

import jsonutil.MemberMap;

public final class JsonObject extends JsonElement {
    public final MemberMap<String, JsonElement> members = new MemberMap<>(false);

    public void add(String property, JsonElement value) {
        // A null value is stored as JsonNull.INSTANCE. Putting an existing property again goes
        // through members.put.
        members.put(property, value == null ? JsonNull.INSTANCE : value);
    }

    public Set<Map.Entry<String, JsonElement>> entrySet() {
        return members.entrySet();
    }

    @Override
    public boolean equals(Object o) {
        return o == this || (o instanceof JsonObject && ((JsonObject) o).members.equals(members));
    }

    @Override
    public int hashCode() {
        return members.hashCode();
    }
}
