/*
 * A measurement service interface that extends IInterface, so it can serve as a Binder interface.
 * It covers sessions, foreground and background changes, event logging, user and conditional
 * properties, app instance ids, callbacks and data reset. Most of its methods take EventParams.
 */
package app.analytics;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IMeasurementService extends IInterface {
    void initSession(AppEntry entry, EventParams params);

    /**
     * The List results are raw, so this interface does not fix their element types.
     */
    List getUserPropertiesByName(String appId, String origin, String name, boolean includeAll);

    byte[] getBytes(AppEntry entry, String appId);

    String getAppInstanceId(EventParams params);

    /**
     * This is the only method here that declares RemoteException.
     */
    void sendDefaultEventParameters(Bundle bundle, EventParams params) throws RemoteException;

    void unregisterCallback(EventCallback callback, EventParams params);

    void setUserProperty(AppEntry entry, String appId, String origin);

    void onForeground(EventParams params);

    List getSessionData(EventParams params, boolean includeAll);

    void logEvent(EventDetails details, EventParams params);

    void onBackground(EventParams params);

    void registerCallback(EventCallback callback);

    List getConditionalProperties(String origin, String name, EventParams params);

    void logEventAt(long timestamp, String name, String origin, String appId);

    List getConditionalPropertiesByOrigin(String appId, String origin, String name);

    List getUserProperties(String origin, String name, boolean includeAll, EventParams params);

    void resetData(EventParams params);

    void disconnect(EventParams params);
}
