package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import app.json.JsonParser;
import app.location.model.DataResponse;
import app.location.model.HttpRequest;
import app.location.model.LbsResponse;
import app.location.model.MuteNotiInfoBean;
import app.location.model.UpdateState;
import app.location.model.VersionResponse;
import app.network.NetworkUtils;
import app.network.ServerWhitelist;
import app.security.AppConfig;
import app.session.AppContext;
import app.support.AppExecutors;
import app.support.AppVersion;
import app.support.CryptoUtil;
import app.support.FeatureFlags;
import app.support.Logger;
import app.support.SpUtils;
import zalroza.settings.SettingsStore;

/**
 * The app's client of the cloud API at AppConfig.baseUrl, and small helpers of the screens.
 * Requests carry plain values; account, password and settings arrive here in the encrypted form
 * the app keeps. Every API answer is {"code", "dataEntity"}, "10000" meaning success.
 */
public abstract class AppUtils {
    /** Cleared while the call screen is in front. */
    public static boolean sEnabled = true;
    /** Set once the user has started a login. */
    public static boolean isLoginEnabled;
    public static long lastClickTime;

    /**
     * True when the click may act: more than 500 ms after the last click that did.
     */
    public static synchronized boolean isClickAllowed() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 500) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public static boolean isGermanLanguage(Context context) {
        return "de".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    public static void openUrl(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Logger.w("AppUtils", "no viewer for " + url);
        }
    }

    public static void openGooglePlay(Activity activity) {
        openUrl(activity, "market://details?id=" + activity.getPackageName());
    }

    public static String formatDate(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /**
     * This installation's device key: made once and kept in the preferences.
     */
    public static String getCachedImei(Context context) {
        String imei = CryptoUtil.decryptQuietly(SpUtils.readValue(context, "imei"));
        if (TextUtils.isEmpty(imei)) {
            imei = UUID.randomUUID().toString();
            SpUtils.saveValue(context, "imei", imei);
        }
        return imei;
    }

    /** Pixel phones take the monochrome notification icon. */
    public static boolean isSpecialDevice() {
        return "Google".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * True when the installed build number is below buildNo; false when buildNo is not a number.
     */
    public static boolean isVersionOlder(Context context, String buildNo) {
        try {
            return AppVersion.getVersionCode(context) < Integer.parseInt(buildNo.trim());
        } catch (Exception e) {
            return false;
        }
    }

    /** Servers of the fixed list are the older kind, which also serve the function list. */
    public static boolean isOldServer(SettingsStore store, Context context) {
        return ServerWhitelist.isKnownServer(store.getCurrentCredentials().server);
    }

    public static boolean isOnline(SettingsStore store, Context context) {
        return store.isLoginEnabled() && NetworkUtils.isNetworkAvailable(context);
    }

    /** The stored account of the current login, encrypted; "" when there is none. */
    public static String getAccount(Context context) {
        String account = new SettingsStore(context).getCurrentCredentials().userName;
        return account == null ? "" : account;
    }

    /** True when login is on but the stored account lacks its password, so setup must run again. */
    public static boolean checkAccountCompat(SettingsStore store, Context context) {
        return store.isLoginEnabled() && TextUtils.isEmpty(store.getCurrentCredentials().password);
    }

    /**
     * When the server entered is on one of the cloud's domains, the API is asked at that host.
     */
    public static void changeApiAddressByDomain(String server) {
        ServerWhitelist.checkDomain(server);
        if (ServerWhitelist.allowed) {
            AppConfig.baseUrl = Uri.parse(AppConfig.baseUrl).buildUpon().authority(ServerWhitelist.matchedHost).build().toString();
        }
    }

    public static DataResponse post(String path, String token, Object... keyValues) {
        Map<String, Object> body = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.put((String) keyValues[i], keyValues[i + 1]);
        }
        Map<String, String> params = new HashMap<>();
        params.put("", new JSONObject(body).toString());
        return new DataResponse(HttpRequest.httpsPost(AppConfig.baseUrl + path, params, token));
    }

    /**
     * Status 200 with the token as message, or the server's code (-1 without an answer).
     */
    public static UpdateState getToken() {
        DataResponse response = post(AppConfig.tokenPath, null, "platform", AppConfig.appPlatform,
                "platformCode", AppConfig.platformCode, "deviceKey", getCachedImei(AppContext.application));
        UpdateState state = new UpdateState();
        state.setTimestamp(System.currentTimeMillis());
        if ("10000".equals(response.getCode())) {
            state.setStatus(200);
            state.setMessage(CryptoUtil.decryptQuietly(response.getDataEntity()));
        } else {
            state.setStatus(response.getCode() == null ? -1 : Integer.parseInt(response.getCode()));
        }
        return state;
    }

    public static String getTokenString() {
        UpdateState state = getToken();
        return state.getStatus() == 200 ? state.getMessage() : "";
    }

    /**
     * Asks the LBS server which SIP server the account is bound to. The code is the server's
     * ("10000", "20000" bind failed, "30000" no group, "11030" user, "11040" password, "99999"
     * server); on "10000" the SIP domain and indoor account are set, and the port is the one
     * entered with the server.
     */
    public static LbsResponse dealWithLBS(String server, String userName, String password, boolean isAutoLogin) {
        String plainServer = CryptoUtil.decryptQuietly(server);
        String host = NetworkUtils.getHost(plainServer);
        DataResponse response = post(AppConfig.routerPath, getTokenString(),
                "account", CryptoUtil.decryptQuietly(userName), "password", CryptoUtil.decryptQuietly(password),
                "domain", host == null ? plainServer : host);
        Logger.d("AppUtils", FeatureFlags.isEnabled() ? "LBS code=" + response.getCode() + " auto=" + isAutoLogin : "");
        LbsResponse lbsResponse = new LbsResponse();
        lbsResponse.setCode(response.getCode());
        if ("10000".equals(response.getCode())) {
            lbsResponse.parseResponse(response.getDataEntity());
            lbsResponse.setPort(NetworkUtils.getPort(plainServer));
        }
        return lbsResponse;
    }

    /**
     * The latest version the server offers; isSuccess() is false when the check failed.
     */
    public static VersionResponse getNewVersion() {
        DataResponse response = post(AppConfig.checkVersionPath, getTokenString(),
                "platform", AppConfig.appPlatform, "platformCode", AppConfig.platformCode);
        VersionResponse version = null;
        if ("10000".equals(response.getCode())) {
            version = new JsonParser().fromJson(CryptoUtil.decryptQuietly(response.getDataEntity()), VersionResponse.class);
        }
        if (version == null) {
            version = new VersionResponse();
        }
        version.setSuccess("10000".equals(response.getCode()));
        return version;
    }

    public static String currentAccount(Context context, String userName) {
        return CryptoUtil.decryptQuietly(TextUtils.isEmpty(userName) ? getAccount(context) : userName);
    }

    /**
     * The mute settings the server keeps for the account (the current one when userName is
     * empty), times in UTC; null when they cannot be read.
     */
    public static MuteNotiInfoBean getMuteNotiInfo(Context context, String userName) {
        DataResponse response = post(AppConfig.getMuteNotiInfoPath, getTokenString(), "account", currentAccount(context, userName));
        if (!"10000".equals(response.getCode())) {
            return null;
        }
        return new JsonParser().fromJson(CryptoUtil.decryptQuietly(response.getDataEntity()), MuteNotiInfoBean.class);
    }

    /**
     * Sends the current account's mute flag and UTC times, each given encrypted; true when the
     * server kept them.
     */
    public static boolean setMuteNotiInfo(Context context, String flag, String startTime, String endTime) {
        DataResponse response = post(AppConfig.setMuteNotiInfoPath, getTokenString(),
                "account", currentAccount(context, ""), "muteNotiEnable", CryptoUtil.decryptQuietly(flag),
                "muteStartTime", CryptoUtil.decryptQuietly(startTime), "muteEndTime", CryptoUtil.decryptQuietly(endTime));
        return "10000".equals(response.getCode());
    }

    /**
     * Keeps the user's choice on sending logs for the WAN account, applies it to crash reports
     * and sends it to the server in the background.
     */
    public static void submitAgreement(SettingsStore store, Context context, boolean accept) {
        String account = store.getWanCredentials().userName;
        SpUtils.saveValueWithSuffix(context, "log_agreement", account, String.valueOf(accept));
        Logger.setReportEnabled(accept);
        AppExecutors.getNetworkExecutor().execute(() -> post(AppConfig.addLogAgreementPath, getTokenString(),
                "account", CryptoUtil.decryptQuietly(account), "agreement", accept ? 1 : 0));
    }

    /**
     * The choice submitAgreement kept for the account: true unless the user accepted sending logs.
     */
    public static boolean isUserRejectedLog(Context context, String account) {
        return !Boolean.parseBoolean(CryptoUtil.decryptQuietly(SpUtils.getValue(context, "log_agreement", account)));
    }

    public static String getSubmitHint() {
        return "Send the app's logs to the service to help find faults? You can change this later in the log settings.";
    }
}
