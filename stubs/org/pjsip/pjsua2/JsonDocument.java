// Stand-in for pjsua2 (native, not served): in-memory, no audio or video.
package org.pjsip.pjsua2;

import java.nio.file.Files;
import java.nio.file.Paths;
import org.json.JSONObject;

public class JsonDocument {
    public ContainerNode root = new ContainerNode(new JSONObject());

    public void loadFile(String filename) throws Exception {
        root = new ContainerNode(new JSONObject(new String(Files.readAllBytes(Paths.get(filename)), "UTF-8")));
    }

    public ContainerNode getRootContainer() { return root; }

    public void delete() {
    }
}
