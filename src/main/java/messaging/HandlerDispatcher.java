package messaging;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Message dispatcher that owns a list of MessageHandlers.
 * dispatch iterates the list until one returns true.
 */
public class HandlerDispatcher {


    public List handlers = new ArrayList();

    public HandlerDispatcher() {
    }


    /**
     * Register a handler. Handlers are tried in registration order.
     */
    public void register(MessageHandler handler) {
        // Takes the same lock as dispatch, so a registration waits until any dispatch in progress
        // finishes.
        synchronized (handlers) {
            handlers.add(handler);
        }
    }

    /**
     * Dispatch a raw JSON message to registered handlers in order.
     * <p>
     * Stops when a handler returns true (message consumed)
     */
    public void dispatch(String message) {
        // Handlers run while the lock is held, over a copy of the list: a handler that registers
        // on this dispatcher is tried from the next message on.
        synchronized (handlers) {
            Iterator it = new ArrayList(handlers).iterator();
            while (it.hasNext()) {
                MessageHandler handler = (MessageHandler) it.next();
                if (handler.handle(message)) {
                    return;
                }
            }
        }
    }

}
