/*
 * Reads a ServiceRequest back from a parcel, field by field, up to the end position reported by
 * the object header. Each id from 1 to 6 fills one local, and unknown ids are skipped. The locals
 * then go to the constructor, which turns the binder back into a Context.
 */
package app.playservices.core;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ServiceRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        // Any field missing from the parcel keeps these defaults: null or false.
        String name = null;
        boolean booleanOne = false;
        boolean booleanTwo = false;
        IBinder binder = null;
        boolean booleanThree = false;
        boolean booleanFour = false;
        final int parcelSize = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < parcelSize) {
            final int position = SafeParcelReader.readHeader(parcel);
            // getFieldId takes the id out of the header that readHeader has just read.
            switch (SafeParcelReader.getFieldId(position)) {
                case 1: {
                    name = SafeParcelReader.createString(parcel, position);
                    break;
                }
                case 2: {
                    booleanOne = SafeParcelReader.readBoolean(parcel, position);
                    break;
                }
                case 3: {
                    booleanTwo = SafeParcelReader.readBoolean(parcel, position);
                    break;
                }
                case 4: {
                    // Field 4 is read as a raw binder; it stays unwrapped until the constructor
                    // runs.
                    binder = SafeParcelReader.readIBinder(parcel, position);
                    break;
                }
                case 5: {
                    booleanThree = SafeParcelReader.readBoolean(parcel, position);
                    break;
                }
                case 6: {
                    booleanFour = SafeParcelReader.readBoolean(parcel, position);
                    break;
                }
                default: {
                    SafeParcelReader.skipUnknownField(parcel, position);
                    break;
                }
            }
        }
        // Throws if reading did not end exactly at the object's end position.
        SafeParcelReader.ensureAtEnd(parcel, parcelSize);
        return new ServiceRequest(name, booleanOne, booleanTwo, binder, booleanThree, booleanFour);
    }

    @Override
    public final Object[] newArray(final int size) {
        return new ServiceRequest[size];
    }
}
