// Stand-in for the measurement SDK's flag value supplier (not served): one method, get.
package app.analytics;

public interface ValueSupplier {
    Object get();
}
