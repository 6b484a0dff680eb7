/*
 * Carries a name, four flags and a Context across processes. The Context travels as a binder:
 * writeToParcel wraps it in an ObjectWrapper. The constructor, which ServiceRequestCreator calls
 * with the binder it reads, unwraps it again. Field ids 1 to 6 match those the creator reads.
 */
package app.playservices.core;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ServiceRequest extends AbstractSafeParcelable {
    public ServiceRequest(final String name, final boolean booleanOne, final boolean booleanTwo, final IBinder binder, final boolean booleanThree, final boolean booleanFour) {
        this.name = name;
        this.booleanOne = booleanOne;
        this.booleanTwo = booleanTwo;
        // asInterface turns the raw binder into an IObjectWrapper, and unwrap returns the object
        // held inside, cast to Context.
        this.contextHolder = (Context) ObjectWrapper.unwrap(IObjectWrapper.Stub.asInterface(binder));
        this.booleanThree = booleanThree;
        this.booleanFour = booleanFour;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        // write attributes into parcel
        final int start = SafeParcelWriter.beginObjectHeader(parcel);

        // With false, a null name is left out of the parcel, and the creator then keeps its null
        // default.
        SafeParcelWriter.writeString(parcel, 1, this.name, false);

        SafeParcelWriter.writeBoolean(parcel, 2, this.booleanOne);

        SafeParcelWriter.writeBoolean(parcel, 3, this.booleanTwo);

        // ObjectWrapper is a Binder, so the cast holds.
        SafeParcelWriter.writeIBinder(parcel, 4, (IBinder) ObjectWrapper.wrap(contextHolder), false);

        SafeParcelWriter.writeBoolean(parcel, 5, this.booleanThree);
        SafeParcelWriter.writeBoolean(parcel, 6, this.booleanFour);

        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public static final Parcelable.Creator<ServiceRequest> CREATOR = new ServiceRequestCreator();

    public final String name;
    public final boolean booleanOne;
    public final boolean booleanTwo;
    public final Context contextHolder;
    public final boolean booleanThree;
    public final boolean booleanFour;
}
