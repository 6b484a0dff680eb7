/*
 * Rebuilds a ResultInfo from a parcel written by its writeToParcel. Fields are read by their ids 1
 * to 4, in any order, and then passed to the constructor.
 */
package app.playservices.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ResultInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        // These defaults stand whenever the parcel lacks the matching field, such as a label
        // written as null.
        boolean allowed = false;
        int typeCode = 0;
        int levelCode = 0;
        String label = null;
        // Returns the end position of the object, which bounds the loop below.
        final int parcelSize = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < parcelSize) {
            final int position = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(position)) {
                case 1: {
                    allowed = SafeParcelReader.readBoolean(parcel, position);
                    break;
                }
                case 2: {
                    label = SafeParcelReader.createString(parcel, position);
                    break;
                }
                case 3: {
                    typeCode = SafeParcelReader.readInt(parcel, position);
                    break;
                }
                case 4: {
                    levelCode = SafeParcelReader.readInt(parcel, position);
                    break;
                }
                default: {
                    // Unrecognised ids are stepped over rather than rejected.
                    SafeParcelReader.skipUnknownField(parcel, position);
                    break;
                }
            }
        }
        // Throws if reading did not stop exactly at the object's declared end.
        SafeParcelReader.ensureAtEnd(parcel, parcelSize);
        return new ResultInfo(allowed, label, typeCode, levelCode);
    }
    
    @Override
    public final Object[] newArray(final int size) {
        return new ResultInfo[size];
    }
}
