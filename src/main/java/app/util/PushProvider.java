/*
 * Lists push back-ends; allValues returns a fresh array in declaration order.
 */
package app.util;

public enum PushProvider {
    FCM,
    HUAWEI,
    AZURE;

    public static PushProvider[] allValues() {
        return new PushProvider[]{FCM, HUAWEI, AZURE};
    }
}
