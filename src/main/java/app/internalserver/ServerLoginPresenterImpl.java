/*
 * Drives a server login screen. initView reads the launch arguments and fills the view's fields on
 * a disk-I/O thread. login hands the entered credentials to a background LoginTask, which logs out
 * any saved WAN account, checks the input, resolves the server address and asks the message client
 * to register. regStateListener then turns the matching registration callback into a result. The
 * credential fields, the error flags and the isSaving and isNeedReg guards are shared between the
 * caller's thread, the disk-I/O worker and the listener callback. init must run before login or
 * destroy, because it creates accountHelper and loginManager.
 */
package app.internalserver;

import app.location.model.LbsResponse;
import app.location.model.MuteNotiInfoBean;
import app.location.model.UpdateState;
import app.support.Logger;
import app.network.ServerWhitelist;
import app.network.NetworkUtils;
import app.push.PushMessageHelper;
import app.push.PushTokenManager;
import app.service.MessageClient;
import app.service.ResponseReceiver;
import app.service.ServiceLocator;
import app.session.AppContext;
import app.session.AutoLoginManager;
import app.sip.PjSipCore;
import app.support.AppExecutors;
import app.support.CryptoUtil;
import app.support.FeatureFlags;
import app.support.Logger;
import app.network.NetworkUtils;
import app.support.SpUtils;
import app.util.AppUtils;
import app.util.ServerPrefs;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.solvevik.zalroza.ritto.R;
import com.solvevik.zalroza.ritto.base.ZalrozaApplication;
import com.solvevik.zalroza.ritto.setting.LoginChooseActivity;
import com.solvevik.zalroza.ritto.setting.MuteSettingsActivity;

import zalroza.settings.AccountInfo;
import zalroza.settings.LocalStatusDatabase;
import zalroza.settings.SettingsStore;

import java.util.regex.Pattern;

public class ServerLoginPresenterImpl implements ServerLoginPresenter {
    private static final String STR_TAG="ServerLoginPresenter";

    /**
     * The last credentials given to LoginTask, written by its constructor and read by the task and
     * by showMessage. The code treats them as encrypted and calls decryptQuietly wherever it needs
     * plain text.
     */
    private String serverAddress;
    private String doorKey;
    private String account;
    private String password;
    private String userName;

    private Context context;
    private ServerLoginView view;
    private LocalStatusDatabase statusDatabase;
    private MessageClient loginManager;
    /**
     * Chooses the title in initView; it is true only when the arguments carry the welcome flag.
     */
    private boolean isAccountSettings = false;
    private Bundle arguments;
    /**
     * The three error flags are reset at the start of each LoginTask run, set by the empty-input,
     * password-format and LBS checks, and then pushed to the view.
     */
    private boolean isSettingServerError = false;
    private boolean isSettingUserNameError = false;
    private boolean isSettingPwdError = false;
    /**
     * Cleared when there is no network or when fetching a token fails; once cleared, a login with
     * valid input still ends with save_fail.
     */
    private boolean isNetworkNormal = true;
    /**
     * Set by the first login call and never cleared; showMessage drops every result until it is
     * true.
     */
    private boolean isLoginStarted = false;
    /**
     * Stops a second login while one is running. Each failure path clears it, but a status-101
     * registration leaves it true, so later login calls return at once.
     */
    private boolean isSaving = false;
    /**
     * Registration callbacks count only while this is true; LoginTask clears it at start and sets
     * it right before loginManager.login.
     */
    private boolean isNeedReg = false;
    private String newPwd;
    private SettingsStore accountHelper;
    /**
     * The user that registration callbacks are compared against; loadSettingsTask sets it from the
     * loaded settings and login sets it from the entered user.
     */
    private String userNameNew;
    /**
     * Added to loginManager in init and removed in destroy, so callbacks reach this presenter only
     * between those two calls.
     */
    private ResponseReceiver regStateListener = new ResponseReceiver() {

        @Override
        public void onRegState(int status, String user) {
            // The detail text is built only when the feature flag is on; otherwise an empty
            // message is logged.
            Logger.d(STR_TAG, FeatureFlags.isEnabled() ? "onRegState: "+  status +" account="+ CryptoUtil.decryptQuietly(user)+" mUserName="+CryptoUtil.decryptQuietly(userNameNew)+" registering="+
                    isNeedReg : "");
            // isNeedReg is set true only just before loginManager.login, so earlier callbacks
            // are dropped.
            if (!isNeedReg) {
                return;
            }
            // Uses exact equality, so the callback's user must arrive in the same encrypted form
            // as userNameNew; a null userNameNew rejects every callback.
            if (TextUtils.isEmpty(user) || !user.equals(userNameNew)) {
                Logger.w(STR_TAG, FeatureFlags.isEnabled() ? "Not the current account, no need refresh UI" : "");
                return;
            }

            // Status 101 shows success and persists the login through showMessage. Statuses 102
            // and 103 show a failure and release the isSaving guard. Either answers this login, so
            // later registration refreshes reach nothing. Any other status changes nothing.
            if (status == 101) {
                isNeedReg = false;
                showMessage(context.getString(R.string.settings_editserver_loginok), true);
            }else if(status == 102||status == 103){
                isNeedReg = false;
                showMessage(context.getString(R.string.save_fail), false);
                isSaving=false;
            }
        }
    };
    /**
     * Runs on the disk-I/O executor from initView. If the arguments name a server, those values
     * are sent to the view; otherwise the stored credentials are sent with the saved WAN server,
     * or the default server when none is saved. With null arguments nothing is sent and
     * userNameNew becomes null.
     */
    private Runnable loadSettingsTask=new Runnable() {
        @Override
        public void run() {
            String userName = null;
            if (arguments != null) {
                // Each argument is encrypted before use, so the view receives the same encoding
                // that stored credentials use.
                String server = CryptoUtil.encryptForUrl(arguments.getString("server"));
                userName = CryptoUtil.encryptForUrl(arguments.getString("userName"));
                String password = CryptoUtil.encryptForUrl(arguments.getString("password"));
                String doorKey = CryptoUtil.encryptForUrl(arguments.getString("doorKey"));
                if (!TextUtils.isEmpty(server)) {
                    saveCredentials(server, userName, password, doorKey);
                } else {

                    // The stored user name, password and door key are passed on as stored, without
                    // being encrypted again.
                    AccountInfo credentials = accountHelper.getCurrentCredentials();
                    String lastWanServer = ServerPrefs.getExServer(context);
                    userName = credentials.userName;
                    password = credentials.password;
                    doorKey = credentials.doorKey;
                    // Fall back to the default server when no WAN server was saved
                    server = TextUtils.isEmpty(lastWanServer) ? CryptoUtil.encryptForUrl("sip.doorphone.example:8061") : lastWanServer;
                    saveCredentials(server, userName, password, doorKey);
                }
            }
            // Runs on every path, so callbacks are compared against the user just loaded until
            // login replaces it.
            userNameNew=userName;
        }
    };

    /**
     * Only wires the view; init must still be called before login, destroy or anything that uses
     * accountHelper.
     */
    public ServerLoginPresenterImpl(Context context, Bundle arguments, ServerLoginView view) {
        this.context = context;
        this.view = view;
        this.arguments = arguments;
        view.setPresenter(this);
    }

    @Override
    public void destroy() {
        // loginManager is assigned in init, so calling this before init fails.
        loginManager.removeListener(regStateListener);
    }

    @Override
    public void login(String serverAddress, String userName, String password, String doorKey) {
        // This global flag is set even when the call is dropped by the isSaving guard below.
        AppUtils.isLoginEnabled = true;
        isLoginStarted = true;
        Logger.i(STR_TAG,"login..isSaving="+isSaving);
        if (isSaving) {
            return;
        }
        isSaving = true;
        account = serverAddress;
        userNameNew = userName;
        newPwd = password;
        // The LoginTask constructor runs here on the caller's thread, so the four credential
        // fields are written before the task is queued.
        AppExecutors.getDiskIoExecutor().execute(new LoginTask(serverAddress, userName, password, doorKey));
    }

    @Override
    public void init() {
        statusDatabase = LocalStatusDatabase.getInstance(context);
        accountHelper = new SettingsStore(context);
        loginManager = ServiceLocator.getInstance();
        loginManager.addListener(regStateListener);
        // Stores the text "false" to record that the first launch has passed.
        SpUtils.saveValue(context, "first_enter", Boolean.toString(false));

    }

    @Override
    public void submitLogAgreement(boolean accept) {
        // Records the user's answer and then navigates at once; this is how the dialog branch of
        // scheduleMainRedirect reaches the main screen.
        AppUtils.submitAgreement(accountHelper, context, accept);
        view.navigateToMain();
    }

    private void showErrorAsync(String message) {
        AppExecutors.getMainExecutor().execute(() -> view.showError(message));
    }

    @Override
    public void scheduleMainRedirect() {
        // Captured now so the delayed runnable can tell whether the application's recorded start
        // time changed while it waited.
        final long now = System.currentTimeMillis();

        // When this check passes, the agreement dialog is shown instead and no redirect is
        // scheduled.
        if(AppUtils.checkAccountCompat(accountHelper,context)){
            view.showLogAgreementDialog();
            return;
        }

        AppExecutors.getMainExecutor().executeDelayed(new Runnable() {
            @Override
            public void run() {
               // Navigates only when the recorded start time is earlier than the moment of
               // scheduling; a start time of 1000 with now at 5000 navigates, while a start time
               // set later to 6000 skips.
               if( ZalrozaApplication.getInstance().getStartTime()<now) {
                   view.navigateToMain();
               }else{
                   Logger.i(STR_TAG, "no need goto Main");
               }
            }
        }, 3000);
    }

    @Override
    public void initView() {
        if (arguments != null) {
            isAccountSettings = arguments.getBoolean(LoginChooseActivity.FROM_WELCOME_KEY, false);
        }
        view.setTitle(isAccountSettings ? context.getString(R.string.account_settings) :
                context.getString(R.string.server_connection));

        // Loading the settings happens off the main thread; its results reach the view through
        // saveCredentials.
        AppExecutors.getDiskIoExecutor().execute(loadSettingsTask);
    }

    /**
     * Posts to the main executor, so it may be called from any thread; several calls keep their
     * posting order.
     */
    private void updateProgress(boolean isShowProgress) {
        AppExecutors.getMainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (isShowProgress) {
                    view.showProgress();
                } else {
                    view.hideProgress();
                }
            }
        });
    }
    /**
     * Replaces a domain host with its resolved address and keeps the port. A domain with port 5060
     * that resolves becomes the resolved address followed by ":5060". A host that is already an
     * IP, a server with no colon, a port that fails to parse (portInt stays 0) or a failed lookup
     * all return the input unchanged.
     */
    private String normalizeServer(String server){
        String capturePath = null;
        // Only the first colon splits the host from the rest; NetworkUtils.getPort extracts the
        // port.
        int startDomain = server.indexOf(":");
        if (startDomain != -1) {
            String domain = server.substring(0, startDomain);
            String port = NetworkUtils.getPort(server);
            int portInt = 0;
            if (port != null) {
                try {
                    portInt = Integer.parseInt(port);
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }
            if (!NetworkUtils.isIpAddress(domain)) {
                String remoteAddress = NetworkUtils.resolveDomain(domain);
                if (!TextUtils.isEmpty(remoteAddress) && portInt > 0) {
                    capturePath = remoteAddress + ":" + portInt;
                }
            }
        }
        if (!TextUtils.isEmpty(capturePath)) {
            server = capturePath;
        }
        return  server;
    }

    /**
     * Ignored until login has started. On success it first persists the decrypted credentials and
     * the WAN server, enables login and re-login, and starts push registration; then it shows the
     * result.
     */
    private void showMessage(final String str, final boolean successful) {

        if (!isLoginStarted) {
            return;
        }
        AppExecutors.getMainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (successful) {
                    accountHelper.saveWanCredentials(CryptoUtil.decryptQuietly(serverAddress), CryptoUtil.decryptQuietly(userName),
                            CryptoUtil.decryptQuietly(password), CryptoUtil.decryptQuietly(doorKey));
                    ServerPrefs.setExServer(context,CryptoUtil.decryptQuietly(serverAddress));
                    accountHelper.setLastLogin(false);
                    accountHelper.setLoginEnabled(true);
                    AutoLoginManager.getInstance().scheduleRelogin();
                    // The token status is reset to "Fail" with an empty time, so the push
                    // registration that follows starts from a clean state.
                    SpUtils.saveValue(context,"register_token_status", "Fail");
                    SpUtils.saveValue(context,"register_token_time", "");
                    //Register token after successful login
                    PushTokenManager.getInstance().registerPush();
                    //Start worker to update token
                    PushTokenManager.getInstance().startUpdateTokenWorker();
                }
                view.showResult(str, successful);
                // updateProgress posts another runnable, so the progress indicator hides after the
                // result has been shown.
                updateProgress(false);//Disappears after the sign-in result is displayed
            }
        });
    }

    /**
     * The whole login flow runs on the disk-I/O executor. Every failure path clears isSaving; the
     * success path ends by calling loginManager.login and waits for regStateListener.
     */
    private class LoginTask implements Runnable {
        public LoginTask(String serverAddress, String userName, String password, String doorKey) {
            ServerLoginPresenterImpl.this.serverAddress = serverAddress;
            ServerLoginPresenterImpl.this.userName = userName;
            ServerLoginPresenterImpl.this.password = password;
            ServerLoginPresenterImpl.this.doorKey = doorKey;
        }

        @Override
        public void run() {
            isSettingServerError = false;
            isSettingUserNameError = false;
            isSettingPwdError = false;
            isNetworkNormal = true;
            isNeedReg = false;
            updateProgress(true);
            // Disables login, stops re-login and cancels any push retry before the account
            // changes, so none of them acts on the old account during the switch.
            accountHelper.setLoginEnabled(false);
            AutoLoginManager.getInstance().stopRelogin();
            PushTokenManager.getInstance().cancelRegisterRetry();
            // 0 means no network, 2 means WIFI
            int networkState = NetworkUtils.getNetworkType(context);
            if (networkState != 0) {//Network is normal
                String regStatus = CryptoUtil.decryptQuietly(SpUtils.readValue(context, "register_token_status"));
                AccountInfo item = new SettingsStore(AppContext.application).getWanCredentials();
                // True only when WAN credentials are saved with both a user name and a server and
                // the last login was not on the LAN.
                boolean hasConfigAccount = item!= null  && !accountHelper.isLastLoginLan() && !TextUtils.isEmpty(item.userName)
                        && !TextUtils.isEmpty(item.server);
                Logger.d(STR_TAG, FeatureFlags.isEnabled() ? "hasConfigAccount:" + hasConfigAccount : "");
                // A push token registered earlier must be unbound from the old account, which
                // needs a fresh token. If regStatus is "Success" but no account is configured,
                // nothing is logged out and the WAN credentials stay.
                if ("Success".equals(regStatus)) {//Sign in successfully, get a new token to log out
                        if (hasConfigAccount) {
                            // 1.Stop the worker to update the token
                            PushTokenManager.getInstance().cancelAllWorkers();
                            // 2.Request to get a new token
                            UpdateState tokenResponse = AppUtils.getToken();
                            Logger.d(STR_TAG, FeatureFlags.isEnabled() ? "tokenResponse:" + tokenResponse.getStatus() : "");
                            // Only a 200 token response leads to unbinding and logout; any other
                            // status counts as a network failure, so a later valid login ends with
                            // save_fail.
                            if (tokenResponse.getStatus() == 200) {
                                // 3.Unbind when there is a network
                                boolean isSuccess = PushMessageHelper.unbind(item.server, item.userName, tokenResponse.getMessage());
                                // The local token state and mute settings are cleared only when
                                // unbinding succeeds, while logout and clearing the WAN
                                // credentials happen either way.
                                if (isSuccess) {
                                    SpUtils.saveValue(context, "register_token_status", "Fail");
                                    SpUtils.saveValue(context, "register_token_time", "");
                                    SpUtils.saveValue(context, "muteNotiEnable", "");
                                    SpUtils.saveValue(context, "xmuteStartTime", "");
                                    SpUtils.saveValue(context, "xmuteEndTime", "");
                                }
                                Logger.d(STR_TAG, FeatureFlags.isEnabled() ? "unbind:" + CryptoUtil.decryptQuietly(item.userName) + "isSuccess=" + isSuccess : "");
                                ServiceLocator.getInstance().postLogout(true);
                                accountHelper.saveWanCredentials("", "", "", "");
                                Logger.d(STR_TAG, FeatureFlags.isEnabled() ? "logout:" + CryptoUtil.decryptQuietly(item.userName) : "");
                            } else {
                                isNetworkNormal = false;
                                Logger.d(STR_TAG, FeatureFlags.isEnabled() ? " get token failed  isNetworkNormal=" + isNetworkNormal : "");
                            }
                        }
                }else{
                    //Last registration failed
                    //There is a network and account to log out
                    if(hasConfigAccount && accountHelper.isLoginEnabled()) {
                        ServiceLocator.getInstance().postLogout(true);
                    }
                    // On this branch the saved WAN credentials are always cleared, whether or not
                    // a logout was posted.
                    accountHelper.saveWanCredentials("", "", "", "");
                }
            } else {

                isNetworkNormal = false;
                Logger.d(STR_TAG, FeatureFlags.isEnabled() ? " no network isNetworkNormal=" + isNetworkNormal : "");
            }
            // The input parameter is empty
            if (TextUtils.isEmpty(serverAddress)) {
                isSettingServerError = true;
            }
            if (TextUtils.isEmpty(userName)) {
                isSettingUserNameError = true;
            }
            if (TextUtils.isEmpty(password)) {
                isSettingPwdError = true;
            }
            // Servers that are not on the whitelist need a password of 8 to 18 printable ASCII
            // characters without spaces, with at least one digit, one lowercase and one uppercase
            // letter. For example "Abcdefg1" passes and sets needToGetNewServer, while "abcdefg1"
            // fails and sets the password error.
            if(!ServerWhitelist.isKnownServer(serverAddress)){
                String pwd = CryptoUtil.decryptQuietly(password);
                String regex = "^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])[\\x21-\\x7E]{8,18}$";
                if (Pattern.matches(regex, pwd)) {
                    PjSipCore.needToGetNewServer = true;
                } else {
                    isSettingPwdError=true;
                }
            }

            // The lambda reads the flags when it runs on the main thread, not when it is posted.
            AppExecutors.getMainExecutor().execute(() -> {
                view.setServerError(isSettingServerError);//Judge the result switching on the UI
                view.setUserNameError(isSettingUserNameError);
                view.setPasswordError(isSettingPwdError);
            });

            Logger.d(STR_TAG, FeatureFlags.isEnabled() ? "isSettingServerError:" + isSettingServerError + " isSettingUserNameError="
                    + isSettingUserNameError + " isSettingPwdError=" + isSettingPwdError + " isNetworkNormal=" + isNetworkNormal : "");

            // Any input error skips the remote steps and ends in the save_fail branch at the
            // bottom.
            if (!isSettingServerError && !isSettingUserNameError && !isSettingPwdError) {
                if(!isNetworkNormal){//no network
                    updateProgress(false);
                    showMessage(context.getString(R.string.save_fail), false);
                    isSaving=false;
                    return;
                }
                // The API address is switched to this server before the format checks below, so it
                // is switched even when those checks reject the server.
                AppUtils.changeApiAddressByDomain(serverAddress);
                // The host is whatever comes before the first colon of the decrypted server;
                // without a colon the whole value is checked as an IP or a domain.
                int index = CryptoUtil.decryptQuietly(serverAddress).indexOf(":");


                if (index != -1) {//There are ports
                    String ip = CryptoUtil.decryptQuietly(serverAddress).substring(0, index);
                    boolean isIP = NetworkUtils.isIpAddress(ip);
                    // A domain host must contain a period; "localhost:5060" is rejected and
                    // "a.b:5060" passes.
                    if (!isIP) {//The host in ip: port format is the domain name
                        if (!CryptoUtil.decryptQuietly(serverAddress).contains(".")) {
                            showMessage(context.getString(R.string.settings_editserver_iperror), false);
                            isSaving=false;
                            return;
                        }
                    } else if (networkState == 2 && ip.equals(NetworkUtils.getLocalAddress(context))) {
                        // On WIFI the server must not be this device's own address
                        showMessage(context.getString(R.string.login_server_conflict), false);
                        isSaving=false;
                        return;
                    }
                } else if (!NetworkUtils.isIpAddress(CryptoUtil.decryptQuietly(serverAddress))
                        && !CryptoUtil.decryptQuietly(serverAddress).contains(".")) {//No port, a domain name needs a period
                    showMessage(context.getString(R.string.settings_editserver_iperror), false);
                    isSaving=false;
                    return;
                }
                String domainName =serverAddress;
                String newServerAddress;
                // Whitelisted servers skip the LBS lookup; their address is resolved by
                // normalizeServer and encrypted again for login.
                if(ServerWhitelist.isKnownServer(domainName)){
                    newServerAddress=CryptoUtil.encryptForUrl(normalizeServer(CryptoUtil.decryptQuietly(domainName)));
                }else {

                    // The LBS lookup decides the login address. "10000" supplies the address and
                    // mute settings, each other listed code ends the attempt with its own view
                    // error, and any unlisted code shows save_fail.
                    LbsResponse lbsResponse = AppUtils.dealWithLBS(domainName, userName, password, false);
                    Logger.d(STR_TAG, FeatureFlags.isEnabled() ? "lbs:" + lbsResponse.getCode() : "");

                    if ("10000".equals(lbsResponse.getCode())) {

                        newServerAddress = lbsResponse.getServerAddress();

                        MuteNotiInfoBean muteNotiInfoBean = AppUtils.getMuteNotiInfo(context, userName);
                        if (muteNotiInfoBean != null) {
                            Logger.d(STR_TAG, FeatureFlags.isEnabled() ? "   get Flag:" + muteNotiInfoBean.getMuteNotiEnable() : "");
                            // Save the mute notification settings from the server locally
                            SpUtils.saveValue(context, "muteNotiEnable", muteNotiInfoBean.getMuteNotiEnable());
                            SpUtils.saveValue(context, "xmuteStartTime", MuteSettingsActivity.utcTimeToLocal(muteNotiInfoBean.getMuteStartTime()));
                            SpUtils.saveValue(context, "xmuteEndTime", MuteSettingsActivity.utcTimeToLocal(muteNotiInfoBean.getMuteEndTime()));
                        }
                    } else if ("20000".equals(lbsResponse.getCode())) {
                        // These branches report through view.showError rather than showMessage, so
                        // they do not depend on isLoginStarted and never persist credentials.
                        showErrorAsync(context.getString(R.string.bind_failed_content));
                        updateProgress(false);
                        isSaving=false;
                        return;
                    } else if ("30000".equals(lbsResponse.getCode())) {

                        showErrorAsync(context.getString(R.string.account_no_group));
                        updateProgress(false);
                        isSaving=false;
                        return;
                    } else if ("11040".equals(lbsResponse.getCode())) {//The account or password is incorrect
                        // The password error is posted by itself here, because the earlier flag
                        // post has already run with the flag false.
                        isSettingPwdError = true;
                        updateProgress(false);

                        AppExecutors.getMainExecutor().execute(()->{ view.setPasswordError(isSettingPwdError);});
                          isSaving=false;
                        return;
                    } else if ("11030".equals(lbsResponse.getCode())) {
                        isSettingUserNameError = true;
                        updateProgress(false);

                        AppExecutors.getMainExecutor().execute(()->{ view.setUserNameError(isSettingUserNameError);});
                          isSaving=false;
                        return;

                    } else if ("99999".equals(lbsResponse.getCode())) {//The server website is wrong
                        isSettingServerError = true;
                        updateProgress(false);
                        AppExecutors.getMainExecutor().execute(()->{ view.setServerError(isSettingServerError);});
                        isSaving=false;
                        return;
                    } else {

                        showMessage(context.getString(R.string.save_fail), false);
                        updateProgress(false);
                        isSaving=false;
                        return;
                    }
                }
                Logger.d(STR_TAG, FeatureFlags.isEnabled() ? "serverAddress=" + CryptoUtil.decryptQuietly(newServerAddress) : "");
                if (networkState != 0) {
                    // Set before the login call so that a registration callback fired during login
                    // is accepted. isSaving stays true until regStateListener answers with 102 or
                    // 103.
                    isNeedReg = true;
                    // Both the resolved address and the server as the user entered it are passed
                    // to login.
                    loginManager.login(newServerAddress, userName, password, serverAddress, false);
                } else {
                    // No network
                    updateProgress(false);
                    showMessage(context.getString(R.string.save_fail), false);
                    isSaving=false;
                }
            }else{
                // Reached when a field is empty or the password fails the format check; the error
                // flags were already posted to the view above.
                showMessage(context.getString(R.string.save_fail), false);
                isSaving=false;
            }
        }
    }

    /**
     * Posts to the main executor, since loadSettingsTask calls it from the disk-I/O thread.
     */
    private void saveCredentials(final String server, String userName, String password, String doorKey) {
        AppExecutors.getMainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                view.saveSettings(server, userName, password, doorKey);
            }
        });
    }
}
