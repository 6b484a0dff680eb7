/*
 * Opens a door in two rounds of messages. openDoor stores the session key and door id, returns 1
 * without sending when the id is empty, and otherwise sends the first message and returns 0. A
 * code-0 first reply either ends with error 3 for "no permission" or is passed as a key to the
 * second messenger, whose reply decides between success and error 1. In both rounds, code 2 maps
 * to error 5 and any other non-zero code to error 4. The callback must be set before openDoor for
 * any outcome to be heard.
 */
package app.incall;

import app.message.BaseMessage;
import app.support.FeatureFlags;
import app.support.Logger;
import app.support.ObjectUtils;

import messaging.JsonMessages;

import android.text.TextUtils;

public class DoorOpener {

    public String sessionKey;

    public String doorId;

    public ResultCallback callback;

    /**
     * Both messengers are created along with the object and bound to their listeners in the
     * constructor, which runs after all field initializers.
     */
    public PrimaryMessenger primaryMessenger = new PrimaryMessenger();

    public SecondaryMessenger secondaryMessenger = new SecondaryMessenger();

    public DoorOpener() {
        primaryMessenger.setResultCallback(primaryListener);
        secondaryMessenger.setResultCallback(secondaryListener);
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * The fields are overwritten on every call, so a second openDoor before the first finishes
     * makes both rounds use the newest values.
     */
    public int openDoor(final String sessionKey, String doorId) {
        this.sessionKey = sessionKey;
        this.doorId = doorId;
        if (TextUtils.isEmpty(doorId)) {
            return 1;
        }
        primaryMessenger.send(this.doorId);
        return 0;
    }

    // The first reply is handed to the second message, which then goes to the same door.
    public app.message.ResultCallback primaryListener = new app.message.ResultCallback() {
        @Override
        public void onResult(int resultCode, String reply) {
            Logger.d("openDoor", FeatureFlags.isEnabled() ? ("result=" + reply + " response=" + resultCode) : "");
            if (resultCode == 0) {
                // The second round is sent even when no callback is set; only the outcomes need
                // one.
                if (ObjectUtils.equal(reply, "no permission")) {
                    if (callback != null) callback.onError(3, null);
                } else {
                    secondaryMessenger.setSessionKey(reply);
                    secondaryMessenger.send(doorId);
                }
            } else if (resultCode == 2) {
                if (callback != null) callback.onError(5, null);
            } else {
                if (callback != null) callback.onError(4, null);
            }
        }
    };

    public app.message.ResultCallback secondaryListener = new app.message.ResultCallback() {
        @Override
        public void onResult(int resultCode, String reply) {
            Logger.d("openDoor", FeatureFlags.isEnabled() ? ("second result=" + reply + " response=" + resultCode) : "");
            if (callback != null) {
                if (resultCode == 0) {
                    // With code 0, a reply other than "success" or "authority fail" produces no
                    // callback at all.
                    if (ObjectUtils.equal(reply, "success")) {
                        callback.onSuccess();
                    } else if (ObjectUtils.equal(reply, "authority fail")) {
                        callback.onError(1, null);
                    }
                } else if (resultCode == 2) {
                    callback.onError(5, null);
                } else {
                    callback.onError(4, null);
                }
            }
        }

    };

    public class PrimaryMessenger extends BaseMessage {

        @Override
        public String getKey() {
            return JsonMessages.buildOlRandomMessage();
        }

        @Override
        public String transform(String reply) {
            Logger.d("openDoor", FeatureFlags.isEnabled() ? ("onReceiveMsg=" + reply) : "");
            return JsonMessages.parseOlaPermission(reply);
        }
    }

    public class SecondaryMessenger extends BaseMessage {

        /**
         * Holds the key taken from the first reply. It shadows the outer sessionKey, which getKey
         * reaches through DoorOpener.this.
         */
        public String sessionKey;

        public void setSessionKey(String sessionKey) {
            this.sessionKey = sessionKey;
        }

        @Override
        public String getKey() {
            Logger.d("openDoor", FeatureFlags.isEnabled() ? "door key=[hidden]" : "");
            return JsonMessages.buildOnlineMessage(DoorOpener.this.sessionKey, sessionKey);
        }

        @Override
        public String transform(String reply) {
            Logger.d("openDoor", FeatureFlags.isEnabled() ? ("SecondMessage=" + reply) : "");
            return JsonMessages.parseOlaReply(reply);
        }
    }

    public interface ResultCallback {

        void onSuccess();

        /**
         * @param resultCode 1: authority fail, 3: no permission, 4 and 5: failed
         */
        void onError(int resultCode, String message);
    }

}
