package app.play.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Rebuilds a Scope from a parcel. Field 1 is the int and field 2 the string, and any other id
 * takes the default branch.
 */
public final class ScopeCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel paramParcel)
    {
        // A parcel lacking either field yields 0 or null for it.
        int i = 0;
        String str = null;
        int j = SafeParcelReader.o8o0(paramParcel);
        while (paramParcel.dataPosition() < j)
        {
            int k = SafeParcelReader.Oo(paramParcel);
            switch (SafeParcelReader.〇〇(k))
            {
                default:
                    SafeParcelReader.〇oO00O(paramParcel, k);
                    break;
                case 1:
                    i = SafeParcelReader.O〇o8ooOo〇(paramParcel, k);
                    break;
                case 2:
                    str = SafeParcelReader.〇o0〇o0(paramParcel, k);
            }
        }
        SafeParcelReader.〇o〇0O〇0O(paramParcel, j);
        return new Scope(i, str);
    }

    @Override
    public final Object[] newArray(int paramInt)
    {
        return new Scope[paramInt];
    }
}
