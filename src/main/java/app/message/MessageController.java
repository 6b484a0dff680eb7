/*
 * Process-wide hub that forwards outgoing bodies to the MessageClient obtained from
 * ServiceLocator. It fans every incoming body out to all registered BaseMessage instances.
 * BaseMessage.send adds itself before sending and removes itself once its wait ends, so replies
 * reach only messages with a request in flight.
 */
package app.message;

import app.service.MessageClient;
import app.service.ResponseReceiver;
import app.service.ServiceLocator;
import app.support.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息发送器管理控制
 */
public class MessageController {

    public static String TAG = "MessageController";

    public static String getTag() {
        return TAG;
    }

    public static MessageController instance;

    public List<BaseMessage> messages = new ArrayList<>();
    public MessageClient dispatcher;

    /**
     * Lazily creates the shared controller; synchronized so concurrent first calls build a single
     * instance.
     */
    public static synchronized MessageController getInstance() {
        if (instance == null) {
            instance = new MessageController();
        }
        return instance;
    }

    public MessageController() {
        dispatcher = ServiceLocator.getInstance();
        // Subscribing in the constructor means replies are delivered as soon as the controller
        // exists.
        dispatcher.addListener(new MessageDispatcher());
    }

    public void sendMessage(String action, String msgBody) {
        dispatcher.sendMsg(action, msgBody);
    }

    public void addMessage(BaseMessage message) {
        synchronized (messages) {
            messages.add(message);
        }
    }

    public void removeMessage(BaseMessage message) {
        synchronized (messages) {
            messages.remove(message);
        }
    }

    public class MessageDispatcher extends ResponseReceiver {
        @Override
        public void onDispatchMessage(String msgBody) {
            Logger.i(TAG, "onDispatchMessage..size=" + messages.size() + " msgBody=" + msgBody);
            // The lock stays held while each handle runs transform synchronously, so add and
            // remove wait until delivery finishes.
            synchronized (messages) {
                for (BaseMessage message : messages) {
                    message.handle(msgBody);
                }
            }
        }
    }
}
