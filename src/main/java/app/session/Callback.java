/*
 * Single-method callback that hands back a result as an untyped Object.
 */
package app.session;

public interface Callback {
    void onResult(Object param);
}
