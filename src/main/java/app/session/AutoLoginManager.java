/*
 * Keeps one shared manager that logs in again in the background with the saved credentials. Each
 * attempt runs loginImpl on a dedicated handler thread when message 1 is delivered, so login,
 * scheduleRelogin and the broadcast receiver only queue or remove that message. Registration
 * states from the service listener decide whether to retry at once or shortly after. Each attempt
 * that finds full credentials queues another one 20 seconds later, until stopRelogin or a new
 * schedule removes it.
 */
package app.session;

import app.location.model.LbsResponse;
import app.network.ServerWhitelist;
import app.support.CryptoUtil;
import app.support.FeatureFlags;
import app.support.Logger;
import app.network.NetworkUtils;
import app.util.AppUtils;
import app.util.ServerPrefs;
import zalroza.settings.AccountInfo;
import zalroza.settings.SettingsStore;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.service.MessageClient;
import app.service.ResponseReceiver;
import app.service.ServiceLocator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

public class AutoLoginManager {
	public static AutoLoginManager instance = null;
	public final int maxRetries = 20;
	/**
	 * Counts immediate retries after state 102; stopRelogin resets it, and so does any state that
	 * takes neither retry path.
	 */
	public int retryCount = 0;

	public MessageClient statusManager;
	public Context context;
	public Handler handler;
	public ResponseReceiver loginListener = new ResponseReceiver() {

		@Override
		public void onRegState(int state, String description) {
			Logger.i("AutoLoginManager", FeatureFlags.isEnabled()?("onRegState...state=" + state + " account=" + CryptoUtil.decryptQuietly(description) + " " + description):"");

			boolean enableLogin = new SettingsStore(context).isLoginEnabled();
			// State 102 retries at once at most three times: retryCount values 0, 1 and 2 pass the
			// check, then further 102 states do nothing until a reset.
			if (state == 102 && enableLogin) {
				if (retryCount < 3) {
					Logger.w("AutoLoginManager", FeatureFlags.isEnabled()?("login failed, to  reLogin again,retryTime =" + retryCount + "  ................................................."):"");
					retryCount++;
					getInstance().login();
				}
			} else if (state == 103 && enableLogin) {
				// State 103 replaces any queued attempt with one 2 seconds later and leaves
				// retryCount unchanged.
				handler.removeMessages(1);
				handler.sendEmptyMessageDelayed(1, 2000);
			} else {
				retryCount = 0;
			}
		}

		public void OnRegStateIgnored(int state, String description) {

		}
	};

	public synchronized static AutoLoginManager getInstance() {
		if (instance == null) {
			instance = new AutoLoginManager();
		}
		return instance;
	}

	/**
	 * Reads context from AppContext.application, so AppContext.init must run before the first
	 * getInstance. The receiver field is already set at registration because field initializers
	 * run before this constructor body.
	 */
	public AutoLoginManager() {
		context = AppContext.application;
		statusManager = ServiceLocator.getInstance();
		statusManager.addListener(loginListener);

		HandlerThread loginThread = new HandlerThread("auto_login_thread");
		loginThread.start();
		handler = new Handler(loginThread.getLooper()) {
			@Override
			public void dispatchMessage(Message msg) {
				// Only message 1 is handled; it is the one token that every schedule and cancel in
				// this class uses.
				if (msg.what == 1) {
					loginImpl();
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Migrate_Receiver");
		LocalBroadcastManager.getInstance(context).registerReceiver((receiver), intentFilter);
	}

	public void login() {
		loginImmediately();
	}

	public void stopRelogin() {
		if (handler.hasMessages(1)) {
			Logger.i("AutoLoginManager", "stopRelogin...");
			handler.removeMessages(1);
		}
		retryCount = 0;
	}

	public void scheduleRelogin() {
		scheduleReloginDelayed();
	}

	public final void loginImmediately() {
		// Removing first keeps at most one pending attempt, so a delayed retry is dropped in
		// favour of this one.
		handler.removeMessages(1);
		Logger.i("AutoLoginManager", FeatureFlags.isEnabled()?("login immediate"):"");
		handler.sendEmptyMessage(1);
	}

	public final void loginImpl() {
		Logger.w("AutoLoginManager", FeatureFlags.isEnabled()?("loginImpl..............") : "");
		SettingsStore settingsStore = new SettingsStore(context);
		boolean isLan = settingsStore.isLastLoginLan();
		AccountInfo accountInfoUtils = settingsStore.getCurrentCredentials();
		// With a missing user name, password or server, or with login disabled, nothing is sent
		// and no follow-up is queued, which ends the retry loop.
		if (!TextUtils.isEmpty(accountInfoUtils.userName) && !TextUtils.isEmpty(accountInfoUtils.password) && !TextUtils.isEmpty(accountInfoUtils.server) && settingsStore.isLoginEnabled()) {
			Logger.i("AutoLoginManager", FeatureFlags.isEnabled() ? ("isInternal: " + isLan + ", UserName: " + CryptoUtil.decryptQuietly(accountInfoUtils.userName) + ", Password: ******" + ", serverIp:" + CryptoUtil.decryptQuietly(accountInfoUtils.server)) : "");
			//外网环境且服务器不在已知列表中时，走lbs
			String mServerAddr = isLan ?
					accountInfoUtils.server :
					ServerPrefs.getExServer(context);
			// Off the LAN with a server outside the whitelist, the address is replaced by the LBS
			// answer only when it has a non-empty server domain; otherwise the external server is
			// used unchanged.
			if (!isLan && !ServerWhitelist.isKnownServer(mServerAddr)) {
				LbsResponse lbsResponse = AppUtils.dealWithLBS(mServerAddr, accountInfoUtils.userName, accountInfoUtils.password, true);
				if (!TextUtils.isEmpty(lbsResponse.getServerDomain())) {
					mServerAddr = lbsResponse.getServerAddress();
				}
			}
			ServiceLocator.getInstance().login(mServerAddr, accountInfoUtils.userName, accountInfoUtils.password, mServerAddr, isLan);
			// try again in 20 seconds unless the pending message is removed
			handler.sendEmptyMessageDelayed(1, 20000);
		}
	}

	public final void scheduleReloginDelayed() {
		handler.removeMessages(1);
		Logger.i("AutoLoginManager", FeatureFlags.isEnabled()?("Re login 20 second after..."):"");
		handler.sendEmptyMessageDelayed(1, 20000);
	}

	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Uses the manager's context, since the parameter of the same name shadows the field.
			if (NetworkUtils.isNetworkAvailable(AutoLoginManager.this.context))
				loginImmediately();
		}
	};
}
