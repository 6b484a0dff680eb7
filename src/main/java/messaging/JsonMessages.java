/*
 * Builds outgoing JSON command strings and parses incoming replies, each keyed by the "c" field.
 * Paired replies carry the request command plus "a": cb/cba, ol/ola, sc/sca, gsfnl/gsfnla, sf/sfa,
 * shs/shsa, cl/cla, ghl/ghla and ghp/ghpa. Builders return the object's text even when a put
 * throws, after printing the stack trace. Parsers return null when the text is not JSON or "c" is
 * not the expected command. Otherwise they return a status word ("success", "fail" and the like)
 * or the JsonParser.toJson text of a result bean. No state is kept between calls, except what the
 * AES helper holds between its key-setting call and its encode.
 */
package messaging;

import app.json.JsonParser;
import app.support.CryptoUtil;
import app.support.FeatureFlags;
import app.support.Logger;
import app.support.ObjectUtils;

import android.text.TextUtils;

import com.dpower.schneider.common.Md5Tools;
import com.solvevik.zalroza.ritto.bean.DeviceState;
import com.solvevik.zalroza.ritto.bean.HistoryBean;
import com.solvevik.zalroza.ritto.bean.HistoryList;
import com.solvevik.zalroza.ritto.bean.MessageResult;
import com.solvevik.zalroza.ritto.bean.IxtaVioBean;
import com.solvevik.zalroza.ritto.bean.IxtaVioList;

import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonMessages {
    public static String buildAcceptMessage(boolean accept) {
        JSONObject json = new JSONObject();
        try {
            json.put("c", "accept");
            // The flag becomes t = 1 for accept and 0 otherwise, e.g. {"c":"accept","t":1}.
            if (accept) {
                json.put("t", 1);
            } else {
                json.put("t", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public static String buildOnlineMessage(String mAuid, final String aesRandom) {
        JSONObject json = new JSONObject();
        try {
            json.put("c", "ol");
            // The plaintext is JSON written by hand around the value CryptoUtil.decryptQuietly
            // returns for mAuid. Only its encoded form goes out, as the outer "p".
            String x = "{\"c\":\"ol\", \"p\":\"" + CryptoUtil.decryptQuietly(mAuid) + "\"}";
            // setAesRandom runs before the encode so that the encode works with this aesRandom.
            // aesRandom must be non-null because its length is read.
            Md5Tools.setAesRandom(aesRandom, aesRandom.length());
            json.put("p", Md5Tools.AesEncode2Base64(x, x.length()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String parseCbaReply(String message) {
        try {
            JSONObject json = new JSONObject(message);
            String c = json.optString("c");

            // Any "cba" reply counts as success, whatever else it holds. Other commands give null.
            if (ObjectUtils.equal(c, "cba")) {
                return "success";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String buildPingMessage() {
        JSONObject json = new JSONObject();
        try {
            json.put("c", "t");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Parses the "ola" (online authentication) reply message.
     *
     * @param message The JSON format message string
     * @return "success" if authentication successful, "authority fail" or "fail" if failed,
     * null if the message is not an "ola" reply or cannot be parsed
     */
    public static String parseOlaReply(String message) {

        try {
            JSONObject json = new JSONObject(message);
            String c = json.optString("c");
            if (ObjectUtils.equal(c, "ola")) {
                // optString gives "" for a missing "r", which lands in the final branch as "fail".
                // "authority fail" and "fail" pass through unchanged, and "ok" becomes "success".
                String result = json.optString("r");
                if (ObjectUtils.equal(result, "ok")) {
                    return "success";
                } else if (ObjectUtils.equal(result, "authority fail") || ObjectUtils.equal(result, "fail")) {
                    return result;
                } else {
                    return "fail";
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String parseOlaPermission(String message) {
        try {
            JSONObject json = new JSONObject(message);
            String c = json.optString("c");
            if (ObjectUtils.equal(c, "ola")) {
                String permission = json.optString("p");
                String result = json.optString("r");


                // A non-empty "p" wins over "r". Without one, only an "r" of exactly "no
                // permission" is passed on, and anything else gives "fail".
                if (!TextUtils.isEmpty(permission)) {
                    return permission;
                } else if (!TextUtils.isEmpty(result) && result.equals("no permission")) {
                    return result;
                } else {
                    return "fail";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String buildSceneMessage(int sceneType) {
        JSONObject json = new JSONObject();
        try {
            json.put("c", "sc");
            json.put("t", sceneType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String parseScaReply(String message) {
        try {
            JSONObject json = new JSONObject(message);
            String c = json.optString("c");
            if (ObjectUtils.equal(c, "sca")) {
                String result = json.optString("r");
                // "ok" maps to "success", and every other "r", including a missing one, maps to
                // "fail".
                if (ObjectUtils.equal(result, "ok"))
                    return "success";
                else
                    return "fail";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String parseIxtaVioList(String message) {
        try {
            JSONObject json = new JSONObject(message);
            String c = json.optString("c");
            if (ObjectUtils.equal(c, "gsfnla")) {
                IxtaVioList bean = new IxtaVioList();
                // The list starts empty, so a reply with no "list" array, or an empty one, still
                // yields a bean with an empty list and not null.
                bean.lists = new ArrayList<IxtaVioBean>();
                JSONArray jsonList = json.optJSONArray("list");
                if (jsonList != null && jsonList.length() > 0) {
                    for (int i = 0; i < jsonList.length(); i++) {
                        // getJSONObject throws JSONException when an entry is not an object. The
                        // catch then returns null for the whole reply. Missing "id" gives 0 and
                        // missing "n" gives "".
                        JSONObject obj = jsonList.getJSONObject(i);
                        IxtaVioBean tmp = new IxtaVioBean();
                        tmp.id = obj.optInt("id");
                        tmp.name = obj.optString("n");
                        bean.lists.add(tmp);
                    }
                }
                return new JsonParser().toJson(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String parseIxtaVioAck(String message) {

        try {
            JSONObject json = new JSONObject(message);
            String c = json.optString("c");

            if (ObjectUtils.equal(c, "sfa")) {
                String result = json.optString("r");
                // Only "ok" and "fail" produce a result. Any other "r" falls through to null,
                // unlike parseScaReply.
                if (ObjectUtils.equal("ok", result)) {
                    return "success";
                } else if (ObjectUtils.equal("fail", result)) {
                    return "fail";
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static DeviceState parseDeviceState(String message) {

        try {
            JSONObject json = new JSONObject(message);
            // No "c" check is made; any JSON with a non-empty "state" is read. optString returns
            // the text of a nested object, so "state" may be an object or a string holding JSON.
            String state = json.optString("state");
            if (!TextUtils.isEmpty(state)) {
                JSONObject stateJson = new JSONObject(state);
                int light = stateJson.optInt("light");
                // Only light == 1 is on; a missing "light" reads as 0, so off.
                boolean lightOn = light == 1;
                return new DeviceState(lightOn);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String parseShsAck(String message) {
        try {
            JSONObject json = new JSONObject(message);
            String c = json.optString("c");
            if (ObjectUtils.equal(c, "shsa")) {
                String result = json.optString("r");
                // Any "r" other than "ok" gives "fail".
                if (ObjectUtils.equal(result, "ok")) {
                    return "success";
                } else {
                    return "fail";
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String buildOlRandomMessage() {
        JSONObject json = new JSONObject();
        try {
            json.put("c", "ol");
            String str = "";
            SecureRandom random = new SecureRandom();
            // Ten digits from SecureRandom, each 0–9, are joined into a string such as
            // "0385719264".
            for (int i = 0; i < 10; i++) {
                str += random.nextInt(10);
            }
            // The helper's GetAesRandom is called before the encode, in the same place
            // buildOnlineMessage calls setAesRandom.
            Md5Tools.GetAesRandom();

            json.put("p", Md5Tools.AesEncode2Base64(str, str.length()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String parseClaAck(String message) {
        try {
            JSONObject json = new JSONObject(message);
            String c = json.optString("c");

            if (ObjectUtils.equal(c, "cla")) {
                String result = json.optString("r");
                // Any "r" other than "ok" gives "fail".
                if (ObjectUtils.equal(result, "ok"))
                    return "success";
                else
                    return "fail";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String buildOpenMessage() {
        JSONObject json = new JSONObject();
        try {
            json.put("c", "cl");
            json.put("op", "open");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public static String parseHistoryList(String message, String lable) {
        // With FeatureFlags off, the message body stays out of the debug log and an empty string
        // is logged.
        Logger.d("history", !FeatureFlags.isEnabled() ? "" : "parseGetHistoryList = " + message);
        try {
            JSONObject json = new JSONObject(message);
            String c = json.optString("c");
            if (ObjectUtils.equal(c, "ghla")) {
                HistoryList bean = new HistoryList();
                bean.lists = new ArrayList<HistoryBean>();

                // A top-level "cs" that is non-empty and differs from lable rejects the whole
                // reply with null. lable is dereferenced here, so it must be non-null whenever
                // "cs" is present.
                if (json.has("cs")) {
                    String cs = json.getString("cs");
                    if (!TextUtils.isEmpty(cs) && !lable.equals(cs)) {
                        Logger.i("History", "---not current history type ,message type is" + cs);
                        return null;
                    }
                }

                JSONArray jsonList = json.optJSONArray("list");
                if (jsonList != null && jsonList.length() > 0) {
                    for (int i = 0; i < jsonList.length(); i++) {
                        JSONObject obj = jsonList.getJSONObject(i);
                        HistoryBean tmp = new HistoryBean();
                        tmp.id = obj.optInt("id");
                        tmp.from = obj.optString("f");
                        tmp.time = obj.optString("t");
                        // A "cs" of "missed" sets bMissed; any other value, or none, leaves it
                        // false.
                        String type = obj.optString("cs");
                        tmp.bMissed = ObjectUtils.equal(type, "missed");
                        bean.lists.add(tmp);

                        // The type check runs after the entry is added, but a mismatch returns
                        // null and the partly filled bean is dropped. With lable "missed", one
                        // entry typed "in" rejects the whole list. An empty lable skips this
                        // check.
                        if (!TextUtils.isEmpty(lable) && !lable.equals(type)) {
                            Logger.i("History", "---not current history type ,message type is" + type);
                            return null;
                        }
                    }
                }

                return new JsonParser().toJson(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String buildGetPhotoMessage(int id, String tb, String cs) {
        JSONObject json = new JSONObject();
        try {
            json.put("c", "ghp");
            json.put("id", id);
            json.put("tb", tb);
            json.put("cs", cs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String buildIxtaVioListMessage() {
        JSONObject json = new JSONObject();
        try {
            json.put("c", "gsfnl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String parseTaAck(String message) {
        try {
            JSONObject json = new JSONObject(message);
            String c = json.optString("c");

            if (ObjectUtils.equal(c, "ta")) {
                return "success";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String buildCbMessage() {
        JSONObject json = new JSONObject();
        try {
            json.put("c", "cb");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String buildIxtaVioMessage(int id) {
        JSONObject json = new JSONObject();
        try {
            json.put("c", "sf");
            json.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String buildGetHistoryListMessage(int mLastId, String cs) {
        JSONObject json = new JSONObject();
        try {
            json.put("c", "ghl");
            // An id of 0 is left out, so a first request with cs "x" is {"c":"ghl","cs":"x"}, and
            // later ones carry the last id seen.
            if (mLastId != 0) {
                json.put("id", mLastId);
            }
            json.put("cs", cs);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public static String parseHistoryPhoto(String str) {
        // With FeatureFlags off, the tag is empty but the body is still logged.
        String _tag = !FeatureFlags.isEnabled() ? "" : "HistoryPhotoFetcher";
        Logger.d(_tag, "body =" + str);
        try {
            JSONObject obj = new JSONObject(str);
            String c = obj.optString("c");
            if (ObjectUtils.equal(c, "ghpa")) {
                MessageResult mResult = new MessageResult();
                String res = obj.optString("r");

                String result = obj.optString("ct");
                // A missing "id" becomes -1 rather than optInt's usual 0.
                mResult.id = obj.optInt("id", -1);
                mResult.type = obj.optString("cs");
                if (ObjectUtils.equal(res, "ok")) {
                    mResult.mIsSuccess = true;
                    // "ct" is a number, the "##*%@$##" separator, then a payload. If the separator
                    // is missing, indexOf gives -1 and substring throws. A non-number prefix
                    // throws in Integer.valueOf. Both are caught below as Exception, so the method
                    // returns null.
                    String num = result.substring(0, result.indexOf("##*%@$##"));
                    int number = Integer.valueOf(num);
                    // A number of -1 makes the payload an image size. For example,
                    // "-1##*%@$##2048" gives {"imgsize":2048}, and a non-numeric size throws and
                    // ends in null.
                    if (number == -1) {
                        JSONObject tmp = new JSONObject();
                        tmp.put("imgsize", Integer.valueOf(result.substring(result.indexOf("##*%@$##") + "##*%@$##".length())));

                        mResult.mResult = tmp.toString();
                    } else {
                        // Any other number is kept with the payload as Base64 text. For example,
                        // "3##*%@$##QUJD" gives {"num":3,"base64":"QUJD"}.
                        JSONObject tmp = new JSONObject();
                        tmp.put("num", number);
                        tmp.put("base64", result.substring(result.indexOf("##*%@$##") + "##*%@$##".length()));

                        mResult.mResult = tmp.toString();
                    }
                } else if (ObjectUtils.equal(res, "fail")) {
                    mResult.mIsSuccess = false;
                    mResult.mResult = result;
                }
                return new JsonParser().toJson(mResult);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    public static String buildHistoryPhotoMessage(int id) {
        JSONObject json = new JSONObject();
        try {
            // The message uses the same "ghpa" command and "r":"ok" that parseHistoryPhoto reads,
            // with only the id added.
            json.put("c", "ghpa");
            json.put("id", id);
            json.put("r", "ok");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public static String buildShsMessage(int id) {
        JSONObject json = new JSONObject();
        try {
            json.put("c", "shs");
            json.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }


}
