package app.location.api;

/**
 * Abstract type with no members, passed as the result to EventHandler.
 */
public abstract class Event {
}
