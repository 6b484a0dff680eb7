/*
 * Registers and unregisters this device for push notifications with one of two server kinds,
 * chosen by whether the stored external server is on the known-server list. For a listed server,
 * requests go over plain HTTP to port 12089 of the account's host with the account, push token and
 * IMEI in plaintext, and success means a "reason" of "Success". Otherwise requests go to the
 * configured base URL with encrypted values and the app token string, and success means a "code"
 * of "10000". The build helpers produce the JSON bodies, which are posted as the value of an
 * empty-key parameter. Both entry points return false on an empty or unparseable response.
 */
package app.push;

import app.session.AppContext;

import app.support.CryptoUtil;
import app.support.FeatureFlags;
import app.support.Logger;
import app.support.ObjectUtils;
import app.support.SpUtils;

import app.network.NetworkUtils;
import app.network.ServerWhitelist;

import app.location.model.HttpRequest;

import app.security.AppConfig;

import app.util.AppUtils;
import app.util.DeviceCheck;
import app.util.PushProvider;
import app.util.RingtoneUtils;
import app.util.ServerPrefs;

import zalroza.settings.AccountInfo;
import zalroza.settings.SettingsStore;

import android.text.TextUtils;

import com.solvevik.zalroza.ritto.base.ZalrozaApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PushMessageHelper {
	
	/**
	 * Public mutable statics appended to the listed-server URL; register also uses registerPath
	 * for unlisted servers, while unbind uses AppConfig.unbindPath there.
	 */
	public static String registerPath = "register";
	public static String unregisterPath = "unregister";
	
	 /**
	  * Values are inserted as given, with no escaping, so ("a","b","c") gives
	  * {"account":"a","uuid":"b","deviceKey":"c"}; unbind passes the push token as the uuid.
	  */
	 public static String buildUnbindBody(String userStr, String uuid, String deviceKey) {
	        String body = String.format("{\"account\":\"%s\",\"uuid\":\"%s\",\"deviceKey\":\"%s\"}", userStr, uuid, deviceKey);
	        return body;
	    }

	    /**
	     * 注销推送数据
	     */
    public static boolean unbind(String serverStr, String userStr, String token) {
        boolean flag = false;
        // Both arguments arrive encrypted; the decrypted forms are used for the host lookup and,
        // on a listed server, as the account.
        String desUserStr = CryptoUtil.decryptQuietly(userStr);
        String desServerStr = CryptoUtil.decryptQuietly(serverStr);

        Logger.d("PushMessageHelper",FeatureFlags.isEnabled()? ("unBind," + "userStr=" + desUserStr + " serverStr="
                + desServerStr) : "" );

        String fcmToken = null;

        // The push token comes from the Huawei key on Huawei devices and from the FCM key
        // otherwise; unlike register, the Azure tag is never read here.
        if(DeviceCheck.isHuawei()){
            fcmToken = CryptoUtil.decryptQuietly(SpUtils.readValue(AppContext.application, "hua_wei_token"));
        }else {
            fcmToken = CryptoUtil.decryptQuietly(SpUtils.readValue(AppContext.application, "fcm_token"));
        }

        // The listed/unlisted decision comes from ServerPrefs, not from the server string passed
        // in; that string only supplies the host.
        String server = NetworkUtils.getHost(desServerStr);
        boolean exServer = ServerWhitelist.isKnownServer(ServerPrefs.getExServer(AppContext.application));

        // LAN servers without a resolvable host leave the URL unset
        String urlStr = null;
        if(exServer) {
            if (server != null && !server.isEmpty()){
                urlStr = "http://" + server + ":12089/notification/v1/" + unregisterPath;
            }
        } else {
            urlStr = AppConfig.baseUrl + AppConfig.unbindPath;
        }

        Logger.d("PushMessageHelper",FeatureFlags.isEnabled()? ("unBind preUUID=" + fcmToken) : "");
        String deviceKey = "";
        // Unlisted servers replace a null or empty token with AppUtils.getTokenString() and send
        // the IMEI encrypted for URLs; listed servers keep the token argument as passed and send
        // the IMEI and decrypted account in plaintext.
        if(!exServer) {
            if (token == null || token.isEmpty()) {
                token = AppUtils.getTokenString();
            }
            deviceKey = CryptoUtil.encryptForUrl(AppUtils.getCachedImei(AppContext.application));
        } else {
            userStr = desUserStr;
            deviceKey = AppUtils.getCachedImei(AppContext.application);
        }

        String dataBody;
        // Listed servers get account, push token and device key; unlisted servers get only the
        // still-encrypted account and the device key.
        if (exServer) {
            dataBody = buildUnbindBody(userStr, fcmToken, deviceKey);
        } else {
            dataBody = buildAccountBody(userStr, deviceKey);
        }

        Map<String, String> params = new HashMap<String, String>();
        // The whole JSON body travels as the value of an empty-string key.
        params.put("", dataBody);

        Logger.d("PushMessageHelper",FeatureFlags.isEnabled()? ("unBind, url: " + urlStr) : "");
        Logger.d("PushMessageHelper",FeatureFlags.isEnabled()? ("unBind, param: " + params.toString()) : "");
        String response = HttpRequest.httpsPost(urlStr, params, token);
        Logger.d("PushMessageHelper",FeatureFlags.isEnabled()? ("HttpRequest unRegister response: " + response) : "");
        // flag starts false, so an empty response or a JSONException leaves the result false;
        // optString yields "" for a missing reason, which also gives false.
        if(exServer) {
            try {
                if (!TextUtils.isEmpty(response)) {
                    JSONObject jsonObject = new JSONObject(response);
                    if (ObjectUtils.equal(jsonObject.optString("reason"), "Success")) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (!TextUtils.isEmpty(response)) {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws JSONException when "code" is absent, and the catch below
                    // turns that into false.
                    if (jsonObject.getString("code").equals("10000")) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Logger.d("PushMessageHelper",FeatureFlags.isEnabled()? ("-------- unBind: result: " + flag) : "");
        return flag;
    }

    /**
     * Used only by unbind for unlisted servers, where the account stays in its stored, encrypted
     * form.
     */
    public static String buildAccountBody(String account, String deviceKey) {
        String body = String.format("{\"account\":\"%s\",\"deviceKey\":\"%s\"}", account, deviceKey);
        return body;
    }
    
    /**
     * Iterates tokenMap's keys and keeps only those with non-empty values in both maps, appending
     * ",\"key\":\"value\"" to each string; substring(1) later strips the leading comma. For key
     * "fcm" with cert "999" and token "t" the result holds "cert":{"fcm":"999"} and
     * "token":{"fcm":"t"}. Keys present only in certMap are ignored.
     */
    public static String buildPushBody(String account, Map<String, String> certMap, Map<String, String> tokenMap){
        String certStr = "";
        String tokenStr = "";
        String body = "Door call";
        for(String key : tokenMap.keySet()){
        	String cert = certMap.get(key);
        	String token = tokenMap.get(key);
            if(TextUtils.isEmpty(cert) || TextUtils.isEmpty(token)){
                continue;
            }
            certStr += String.format(",\"%s\":\"%s\"", key, certMap.get(key));
            tokenStr += String.format(",\"%s\":\"%s\"", key, tokenMap.get(key));
        }

        // Returns null when no key qualified, for example when no token was stored; register
        // treats that as failure.
        if(TextUtils.isEmpty(certStr) || TextUtils.isEmpty(tokenStr)){
            return null;
        }

        // The notification text is "Door call" unless the app language is German.
        if(AppUtils.isGermanLanguage(ZalrozaApplication.getAppContext())){
        	body =  "Türruf";
        }

        // sound is the ringtone name prefixed with "/raw/", and androidChannelId is the bare
        // ringtone name.
        String jsonStr = String.format("{\"account\":\"%s\",\"cert\":{%s},\"token\":{%s},\"body\":\"%s\",\"sound\":\"%s\",\"androidChannelId\":\"%s\"}",
        		account,
        		certStr.substring(1),
        		tokenStr.substring(1),
        		body, "/raw/" + RingtoneUtils.getRingtoneName(ZalrozaApplication.getAppContext()),
                RingtoneUtils.getRingtoneName(ZalrozaApplication.getAppContext()));
        return jsonStr;
    }

    /**
     * 注册推送数据
     */
    public static boolean register(PushProvider provider) {
        boolean exServer;

        String urlStr = null;
        String userStrEnc = null;
        String serverStr = null;

        // A LAN login returns false at once; only other logins read the current credentials.
        boolean lanLogin = new SettingsStore(AppContext.application).isLastLoginLan();
        if (!lanLogin) {
            AccountInfo accountInfo = new SettingsStore(AppContext.application).getCurrentCredentials();
            userStrEnc = accountInfo.userName;
            serverStr = NetworkUtils.getHost(CryptoUtil.decryptQuietly(accountInfo.server));
            // exServer is assigned only in this branch; the else returns, so it is definitely set
            // below.
            exServer = ServerWhitelist.isKnownServer(ServerPrefs.getExServer(AppContext.application));

            if(exServer) {
                if (serverStr != null && !serverStr.isEmpty()){
                    urlStr = "http://" + serverStr + ":12089/notification/v1/" + registerPath;
                }
            } else {
                // Unlisted servers register at baseUrl + "api/register".
                urlStr = AppConfig.baseUrl + "api/" + registerPath;
            }
            Logger.d("PUSH",FeatureFlags.isEnabled()? ("-------push url=" + urlStr) : "");
        } else {
            return false;
        }


        String token = null;
        
        // Fails when a listed server's host was empty, leaving the URL null, or the stored user
        // name is missing.
        if (urlStr==null || urlStr.isEmpty() || userStrEnc == null || userStrEnc.isEmpty())
            return false;

        Map<String, String> certMap = new HashMap<String, String>();
        Map<String, String> tokenMap = new HashMap<String, String>();
        // Only the requested provider's stored token is read and decrypted, under its own map key
        // ("fcm", "huawei" or "fcmHub") with the same cert value "999". Listed servers receive it
        // in plaintext, unlisted ones re-encrypted for URLs. Any other provider leaves both maps
        // empty, so buildPushBody returns null.
        if(provider == PushProvider.FCM){
            token = CryptoUtil.decryptQuietly(SpUtils.readValue(AppContext.application, "fcm_token"));
            if(token!=null && !"".equals(token)){
                certMap.put("fcm", "999");
                tokenMap.put("fcm", exServer==true ? token : CryptoUtil.encryptForUrl(token));
            }
        } else if(provider == PushProvider.HUAWEI){
            token = CryptoUtil.decryptQuietly(SpUtils.readValue(AppContext.application, "hua_wei_token"));
            if(token!=null && !"".equals(token)){
                certMap.put("huawei", "999");
                tokenMap.put("huawei", exServer==true ? token : CryptoUtil.encryptForUrl(token));
            }
        } else if(provider == PushProvider.AZURE){
            token = CryptoUtil.decryptQuietly(SpUtils.readValue(AppContext.application, "azure_device_tag"));
            if(token!=null && !"".equals(token)){
                certMap.put("fcmHub", "999");
                tokenMap.put("fcmHub", exServer==true ? token : CryptoUtil.encryptForUrl(token));
            }
        }

        String account = userStrEnc;
        // Listed servers get the plaintext account, as in unbind.
        if(exServer) {
            account = CryptoUtil.decryptQuietly(userStrEnc);
        }
        String bodey = buildPushBody(account, certMap, tokenMap);
        // Without a stored token there is nothing to register.
        if (bodey == null) {
            return false;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("", bodey);

        Logger.d("PushMessageHelper",FeatureFlags.isEnabled()? ("register，" + " url: " + urlStr) : "");
        Logger.d("PushMessageHelper",FeatureFlags.isEnabled()? ("register,"  + " param: " + bodey) : "");
        // The token variable is reused for the request: null for listed servers, the app token
        // string otherwise.
        if(exServer) {
            token = null;
        } else {
            token = AppUtils.getTokenString();
        }
        String response = HttpRequest.httpsPost(urlStr, params, token);
        Logger.d("PushMessageHelper",FeatureFlags.isEnabled()? ("HttpRequest response: " + response) : "");
        // Mirrors unbind's response checks but returns directly; an empty response or parse error
        // falls through to false.
        if(exServer) {
            try {
                if (!TextUtils.isEmpty(response)) {
                    JSONObject jsonObject = new JSONObject(response);
                    if (ObjectUtils.equal(jsonObject.optString("reason"), "Success")) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (!TextUtils.isEmpty(response)) {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("code").equals("10000")) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Passes a null token, so unlisted servers fall back to AppUtils.getTokenString().
     */
    public static boolean unbind(String serverStr, String userStr) {
        return unbind(serverStr, userStr, null);
    }

}
