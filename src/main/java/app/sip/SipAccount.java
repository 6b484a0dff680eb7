/*
 * Wraps a pjsua2 Account for one SIP identity. It holds the user name, domain, URI, enabled flag
 * and configuration, and caches presence buddies by URI. The library calls the overridden
 * handlers. Incoming calls, instant messages and registration changes are passed to the single
 * AccountListener, while message status only adjusts a counter in SipCounters. Both
 * getOrCreateBuddy and delete lock on the buddy map itself. delete frees every buddy before
 * shutting down and freeing the account.
 */
package app.sip;

import app.support.CryptoUtil;
import app.support.FeatureFlags;
import app.support.Logger;

import java.util.HashMap;
import java.util.Map;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.BuddyConfig;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.OnInstantMessageStatusParam;
import org.pjsip.pjsua2.OnRegStateParam;

public class SipAccount extends Account {

    /**
     * Keyed by the exact URI string passed to getOrCreateBuddy; every access in this class holds
     * this map's lock.
     */
    public final Map<String, SipBuddy> buddies = new HashMap<>();

    public String userName;

    public String domain;

    public String sipUri;

    public boolean enabled;

    public AccountConfig accountConfig;

    public SipAccount(String userName, String domain, String sipUri, boolean enabled, AccountConfig accountConfig) {
        this.userName = userName;
        this.domain = domain;
        this.sipUri = sipUri;
        this.enabled = enabled;
        this.accountConfig = accountConfig;
    }

    /**
     * Returns the cached buddy for the URI, or creates and caches one on first use, so repeated
     * calls with the same URI get the same instance. On a creation failure the new buddy is
     * deleted and its entry removed, and null is returned, so a later call starts over.
     */
    public SipBuddy getOrCreateBuddy(String sipUrl) {
        synchronized (buddies) {
            SipBuddy buddy = buddies.get(sipUrl);
            if (buddy == null) {
                final BuddyConfig buddyConfig = new BuddyConfig();
                buddyConfig.setUri(sipUrl);
                buddy = new SipBuddy(buddyConfig);
                try {
                    // The buddy enters the map only after create succeeds; if a later step throws,
                    // the catch below removes the entry again.
                    buddy.create(this, buddyConfig);
                    buddies.put(sipUrl, buddy);
                    // The config here has only the URI set, so subscribing depends on
                    // BuddyConfig's own default; a failed subscription is swallowed and the buddy
                    // stays cached.
                    final boolean subscribe = buddyConfig.getSubscribe();
                    if (subscribe) {
                        try {
                            buddy.subscribePresence(true);
                        } catch (Exception e) {

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    buddy.delete();
                    buddies.remove(sipUrl);
                    return null;
                }

            }
            return buddy;
        }
    }

    public AccountListener listener;

    public void setListener(AccountListener listener) {
        this.listener = listener;
    }

    @Override
    public void delete() {
        synchronized (buddies) {
            // Outside debug mode an empty string is logged, so the message text is built only when
            // debugging.
            Logger.d("AccountImpl", FeatureFlags.isDebug() ? "account mBuddyMap = " + buddies.size() : "");
            // Holding the map lock keeps getOrCreateBuddy from adding entries while buddies are
            // being deleted.
            for (String key : buddies.keySet()) {
                Logger.d("AccountImpl", FeatureFlags.isDebug() ? "account delete key= " + key : "");
                SipBuddy buddy = buddies.get(key);
                if (buddy != null) {
                    buddy.delete();
                }
            }
        }
        // Buddies are deleted before shutdown, while the account they were created on still
        // exists; the account itself is freed last.
        shutdown();
        super.delete();
    }

    @Override
    public void onIncomingCall(OnIncomingCallParam prm) {
        Logger.d("AccountImpl", FeatureFlags.isDebug() ? "======== Incoming call ======== " + prm.getCallId() : "");
        CallImpl newCall = new CallImpl(this, prm.getCallId(), CallImpl.CallType.MAIN_CALL);
        // Takes the first raw message line that starts with Call-ID (case-sensitive) and keeps the
        // text after its first colon, trimmed. For example, "Call-ID: a1b2@host\r" becomes
        // "a1b2@host". With no such line, the listener receives null as the number.
        String[] sipHeadInfo = prm.getRdata().getWholeMsg().split("\n");
        String callNumber = null;
        if (sipHeadInfo != null) {
            for (int i = 0; i < sipHeadInfo.length; i++) {
                if (sipHeadInfo[i].startsWith("Call-ID")) {
                    int keyLastIndex = sipHeadInfo[i].indexOf(":");
                    if (keyLastIndex >= 0) {
                        callNumber = sipHeadInfo[i].substring(keyLastIndex + 1).trim();
                    }
                    break;
                }
            }
        }
        if (listener != null) {
            listener.onIncomingCall(newCall, callNumber);
        }
    }

    @Override
    public void onInstantMessage(OnInstantMessageParam prm) {
        Logger.d("AccountImpl", FeatureFlags.isDebug() ? "======== onInstantMessage ======== " : "");
        Logger.d("AccountImpl", FeatureFlags.isDebug() ? "From     : " + prm.getFromUri() : "");
        Logger.d("AccountImpl", FeatureFlags.isDebug() ? "To       : " + prm.getToUri() : "");
        Logger.d("AccountImpl", FeatureFlags.isDebug() ? "Contact  : " + prm.getContactUri() : "");
        Logger.d("AccountImpl", FeatureFlags.isDebug() ? "MimeType : " + prm.getContentType() : "");
        String strBody = prm.getMsgBody();
        Logger.d("AccountImpl", FeatureFlags.isDebug() ? "Body     : " + strBody : "");
        if (listener != null) {
            listener.onInstantMessage(strBody);
        }
    }

    @Override
    public void onInstantMessageStatus(OnInstantMessageStatusParam prm) {
        Logger.d("AccountImpl", FeatureFlags.isDebug() ? "======== onInstantMessageStatus ======== " : "");
        Logger.d("AccountImpl", FeatureFlags.isDebug() ? "To     :" + prm.getToUri() : "");
        Logger.d("AccountImpl", FeatureFlags.isDebug() ? "Code   :" + prm.getCode() : "");
        Logger.d("AccountImpl", FeatureFlags.isDebug() ? "Body   :" + prm.getMsgBody() : "");
        // Each delivery status report lowers the shared message counter by one, whatever its code.
        SipCounters.setMsgCount(SipCounters.getMsgCount() - 1);
    }

    @Override
    public void onRegState(OnRegStateParam prm) {
        Logger.d("AccountImpl", FeatureFlags.isDebug() ? "======= onRegState =======" : "");
        Logger.d("AccountImpl", FeatureFlags.isDebug() ? "Code      :" + prm.getCode() : "");
        int code = prm.getCode();
        Logger.d("AccountImpl", FeatureFlags.isDebug() ? "SwigValue :" + code : "");
        Logger.d("AccountImpl", FeatureFlags.isDebug() ? "reason    :" + prm.getReason() : "");
        Logger.d("AccountImpl", FeatureFlags.isDebug() ? "expiration:" + prm.getExpiration() : "");
        Logger.d("AccountImpl", FeatureFlags.isDebug() ? "Account id: " + getId() + ", isValid: " + isValid() + " account=" + getUserName() : "");
        // Map the SIP status code to the registration state passed to the listener
        if ((code / 100) == 2) {
            // Worked cases: 200 with expiration 300 gives 101, 200 with expiration 0 gives 104,
            // 403 or 404 gives 103, and anything else, such as 408, gives 102.
            if (prm.getExpiration() > 0) {
                code = 101;
            } else {
                code = 104;
            }
        } else if (code == 403 || code == 404) {
            code = 103;
        } else {
            code = 102;
        }
        // Each registration callback lowers the shared SIP counter by one. The listener then gets
        // the mapped state and the user name as returned by CryptoUtil.encryptForUrl.
        SipCounters.setSipCount(SipCounters.getSipCount() - 1);
        listener.onRegState(code, CryptoUtil.encryptForUrl(getUserName()));
    }

    public String getSipUri() {
        return sipUri;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * In onRegState, state is the mapped value described there, not the raw SIP code.
     */
    public interface AccountListener {
        void onIncomingCall(CallImpl call, String number);

        void onRegState(int state, String userName);

        void onInstantMessage(String msgBody);
    }

    public String getUserName() {
        return userName;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
