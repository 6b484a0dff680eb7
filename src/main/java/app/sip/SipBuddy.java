/*
 * Extends the pjsua2 buddy to turn its presence info into a short status text. It also notifies an
 * optional BuddyListener each time the library reports a presence change.
 */
package app.sip;

import app.support.FeatureFlags;
import app.support.Logger;

import org.pjsip.pjsua2.Buddy;
import org.pjsip.pjsua2.BuddyConfig;
import org.pjsip.pjsua2.BuddyInfo;
import org.pjsip.pjsua2.pjsip_evsub_state;
import org.pjsip.pjsua2.pjsua_buddy_status;

public class SipBuddy extends Buddy {

    public BuddyListener listener;

    public interface BuddyListener {
        void onStateChanged();
    }

    public SipBuddy(BuddyConfig config) {
        this.buddyConfig = config;
    }

    public BuddyConfig buddyConfig;

    /**
     * Returns "?" if the info can't be read and "" while the subscription isn't active. When
     * online it returns the remote status text, or "Online" if that text is empty. Otherwise it
     * returns "Offline" or "Unknown".
     */
    public final String getStatusText(){
        BuddyInfo info;
        try {
            info = getInfo();
        } catch (Exception e) {
            return "?";
        }
        if (info.getSubState() == pjsip_evsub_state.PJSIP_EVSUB_STATE_ACTIVE){
            if (info.getPresStatus().getStatus() == pjsua_buddy_status.PJSUA_BUDDY_STATUS_ONLINE){
                String statusText = info.getPresStatus().getStatusText();
                if (statusText == null || statusText.length() == 0)
                    return "Online";
                return statusText;
            } else if (info.getPresStatus().getStatus() == pjsua_buddy_status.PJSUA_BUDDY_STATUS_OFFLINE){
                return "Offline";
            } else {
                return "Unknown";
            }
        } else {
            return "";
        }
    }

    /**
     * The status text is computed and logged only in debug mode; the listener is notified whenever
     * one is set.
     */
    @Override
    public void onBuddyState() {
        Logger.d("BuddyImpl", FeatureFlags.isDebug() ? "======= onBuddyState ======" : "");
        Logger.d("BuddyImpl", FeatureFlags.isDebug() ? "StatusText: " + getStatusText() : "");
        if (listener != null) {
            listener.onStateChanged();
        }
    }

    public void setListener(BuddyListener listener) {
        this.listener = listener;
    }
}
