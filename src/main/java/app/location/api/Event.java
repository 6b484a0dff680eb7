package app.location.api;

/**
 * Abstract type with no members, passed as the result to LbsCallback.
 */
public abstract class LbsCrypto {
}
