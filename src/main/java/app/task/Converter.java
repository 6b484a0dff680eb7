/*
 * Untyped one-step mapping, supplied to TaskFactory when a callback is built.
 */
package app.task;

public interface Converter {
    Object convert(Object obj);
}
