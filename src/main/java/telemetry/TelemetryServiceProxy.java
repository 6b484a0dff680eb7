/*
 * Sends telemetry records across a binder to the remote client-telemetry service. log packs the
 * interface token, a presence marker and the record into a pooled Parcel, then fires transaction 1
 * one-way with no reply parcel, so the caller never waits for the service.
 */
package telemetry;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.internal.TelemetryData;

/**
 * Client side of IClientTelemetryService: log is one-way call 1 carrying the record.
 */
public final class TelemetryServiceProxy implements IInterface {
    public final IBinder remote;

    public TelemetryServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public final void log(TelemetryData record) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.google.android.gms.common.internal.service.IClientTelemetryService");
            // The 1 marks a non-null record ahead of its parcelled fields.
            data.writeInt(1);
            record.writeToParcel(data, 0);
            remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            // Recycled in finally, so the pooled parcel is returned even when transact throws.
            data.recycle();
        }
    }
}
