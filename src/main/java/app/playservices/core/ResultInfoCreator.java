package app.playservices.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Field ids must match ResultInfo.writeToParcel: 1 is allowed, 2 is label, 3 is typeCode and 4 is
 * levelCode.
 */
public final class ResultInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        // Fields missing from the parcel keep these defaults: false, 0, 0 and null.
        boolean allowed = false;
        int typeCode = 0;
        int levelCode = 0;
        String label = null;
        final int parcelSize = SafeParcelReader.o8o0(parcel);
        while (parcel.dataPosition() < parcelSize) {
            final int position = SafeParcelReader.Oo(parcel);
            switch (SafeParcelReader.〇〇(position)) {
                case 1: {
                    allowed = SafeParcelReader.〇00oOOo(parcel, position);
                    break;
                }
                case 2: {
                    label = SafeParcelReader.〇o0〇o0(parcel, position);
                    break;
                }
                case 3: {
                    typeCode = SafeParcelReader.O〇o8ooOo〇(parcel, position);
                    break;
                }
                case 4: {
                    levelCode = SafeParcelReader.O〇o8ooOo〇(parcel, position);
                    break;
                }
                // Values read for ids other than 1 to 4 are not stored.
                default: {
                    SafeParcelReader.〇oO00O(parcel, position);
                    break;
                }
            }
        }
        SafeParcelReader.〇o〇0O〇0O(parcel, parcelSize);
        // The constructor remaps levelCode, so 0 to 2 stay and anything else becomes 0.
        return new ResultInfo(allowed, label, typeCode, levelCode);
    }
    
    @Override
    public final Object[] newArray(final int size) {
        return new ResultInfo[size];
    }
}
