/*
 * Marker interface with no methods; it declares no publishing operations itself.
 */
package app.location.api;

public interface Publisher { }
