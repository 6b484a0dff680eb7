/*
 * A single-method interface that resolves a string for a package name, with a fallback default
 * value.
 */
package app.analytics;

public interface StringResolver {
    String resolve(String packageName, String defaultValue);
}
