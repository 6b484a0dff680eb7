/*
 * Callback contract whose single method, handle, receives an Event instance.
 */
package app.location.api;

public interface EventHandler {
    void handle(Event event);
}
