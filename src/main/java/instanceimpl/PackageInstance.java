package instanceimpl;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

import app.instance.InstanceCache;

/**
 * The push configuration a package ships in its assets (agconnect-services.json); a path such as
 * "client/app_id" walks its JSON objects. A missing file or entry gives null.
 */
public class PackageInstance extends InstanceCache {
    private final Context context;

    public PackageInstance(Context context, String packageName) {
        this.context = context;
    }

    @Override
    public String getString(String path) {
        try (InputStream in = context.getAssets().open("agconnect-services.json")) {
            JSONObject node = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            String[] keys = path.split("/");
            for (int i = 0; i < keys.length - 1; i++) {
                node = node.getJSONObject(keys[i]);
            }
            return node.optString(keys[keys.length - 1], null);
        } catch (Exception e) {
            return null;
        }
    }
}
