/*
 * Sends one message through an inner BaseMessage subclass and turns its asynchronous result code
 * into a ToolResultCallback call. Code 0 becomes onSuccess, code 2 becomes onError(1, null), and
 * any other code calls nothing. The callback must be set before sendMessage, whose return value is
 * always 0.
 */
package app.incall;

import app.message.BaseMessage;
import app.message.ResultCallback;
import app.support.FeatureFlags;
import app.support.Logger;

import messaging.JsonMessages;

public class CallTypeTool {

    public String message;

    public String tag="ChangeCallTypeTool";

    public ToolResultCallback callback;

    public ToolMessenger messenger = new ToolMessenger();

    public CallTypeTool() {
        // Field initializers run before the constructor body, so listener is already assigned here
        // even though it is declared further down.
        messenger.setResultCallback(listener);
    }

    public void setCallback(ToolResultCallback callback) {
        this.callback = callback;
    }

    public int sendMessage(String topic) {
        this.message = topic;
        messenger.send(this.message);
        return 0;
    }

    public ResultCallback listener = new ResultCallback() {
        @Override
        public void onResult(int resultCode, String reply) {
            Logger.d(tag, FeatureFlags.isEnabled() ? ("result=" + reply + " response=" + resultCode) : "");
            if (resultCode == 0) {
                if (callback != null) callback.onSuccess();
            } else if (resultCode == 2) {
                if (callback != null) callback.onError(1, null);
            }
        }
    };

    public class ToolMessenger extends BaseMessage {

        @Override
        public String getKey() {
            return JsonMessages.buildCbMessage();
        }

        @Override
        public String transform(String reply) {
            Logger.d(tag, FeatureFlags.isEnabled() ? ("onReceiveMsg=" + reply) : "");
            return JsonMessages.parseCbaReply(reply);
        }
    }

    public interface ToolResultCallback {

        void onSuccess();

        void onError(int resultCode, String message);
    }

}
