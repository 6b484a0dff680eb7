package messaging;

/**
 * Base class for handlers registered with a {@link HandlerDispatcher}.
 */
public abstract class MessageHandler {
    /**
     * Process a raw JSON message string. Return true if this handler consumed the message.
     */
    public abstract boolean handle(String message);

}
