package messaging;

import app.incall.InCallPresenter;

/**
 * Handler that holds an {@link InCallPresenter} and consumes no message.
 */
public class IgnoreHandler extends MessageHandler {
    public InCallPresenter delegate;

    public IgnoreHandler(InCallPresenter delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean handle(String message) {
        // Always returns false, so dispatch moves on to the next handler.
        return false;
    }

}
