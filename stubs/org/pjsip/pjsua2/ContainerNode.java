// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

import org.json.JSONArray;
import org.json.JSONObject;

/** A JSON object or array; reading from an array takes its next element whatever the name. */
public class ContainerNode {
    public Object json;
    public int next;

    public ContainerNode(Object json) { this.json = json; }

    public Object read(String name) {
        if (json instanceof JSONArray) return ((JSONArray) json).opt(next++);
        return json instanceof JSONObject ? ((JSONObject) json).opt(name) : null;
    }

    public ContainerNode readContainer(String name) { return new ContainerNode(read(name)); }

    public ContainerNode readArray(String name) { return new ContainerNode(read(name)); }

    public String readString(String name) {
        Object v = read(name);
        return v == null ? "" : v.toString();
    }

    public boolean hasUnread() { return json instanceof JSONArray && next < ((JSONArray) json).length(); }
}
