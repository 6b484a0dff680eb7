/*
 * Rebuilds a Scope from a safe-parcel. The object header is validated first to find where the
 * object ends. Field headers are then read up to that end: field 1 is taken as an int, field 2 as
 * the scope string, and every other id is skipped. newArray supplies typed Scope arrays when a
 * Parcelable array is unmarshalled.
 */
package app.play.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ScopeCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel paramParcel)
    {
        int i = 0;
        String str = null;
        int j = SafeParcelReader.validateObjectHeader(paramParcel);
        while (paramParcel.dataPosition() < j)
        {
            int k = SafeParcelReader.readHeader(paramParcel);
            switch (SafeParcelReader.getFieldId(k))
            {
                default:
                    SafeParcelReader.skipUnknownField(paramParcel, k);
                    break;
                case 1:
                    i = SafeParcelReader.readInt(paramParcel, k);
                    break;
                case 2:
                    str = SafeParcelReader.createString(paramParcel, k);
            }
        }
        // Confirms that reading stopped exactly at the object's end before the Scope is built.
        SafeParcelReader.ensureAtEnd(paramParcel, j);
        // Field 1 is the version, which Scope's public constructor sets itself.
        return new Scope(str);
    }

    @Override
    public final Object[] newArray(int paramInt)
    {
        return new Scope[paramInt];
    }
}
