package app.play.common;

import OO0OoO08O.u3007Ooo_2;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Rebuilds a Status from a parcel of numbered fields, so the order of fields in the parcel does
 * not matter.
 */
public final class ServerLoginPresenterImpl implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel paramParcel)
    {
        // Fields absent from the parcel keep these defaults: code 0, the rest null.
        int n = 0;
        String str = null;
        int j = SafeParcelReader.o8o0(paramParcel);
        u3007Ooo_2 localConnectionResult = null;
        PendingIntent localPendingIntent = null;
        // Reads until the position reaches j. Ids 1 to 4 fill the Status arguments in order, and
        // any other id takes the default branch.
        while (paramParcel.dataPosition() < j)
        {
            int k = SafeParcelReader.Oo(paramParcel);
            switch (SafeParcelReader.〇〇(k))
            {
                default:
                    SafeParcelReader.〇oO00O(paramParcel, k);
                    break;
                case 1:
                    n = SafeParcelReader.O〇o8ooOo〇(paramParcel, k);
                    break;
                case 2:
                    str = SafeParcelReader.〇o0〇o0(paramParcel, k);
                    break;
                case 3:
                    localPendingIntent = (PendingIntent)SafeParcelReader.〇O8(paramParcel, k, PendingIntent.CREATOR);
                    break;
                case 4:
                    localConnectionResult = (u3007Ooo_2)SafeParcelReader.〇O8(paramParcel, k, u3007Ooo_2.CREATOR);
            }
        }
        SafeParcelReader.〇o〇0O〇0O(paramParcel, j);
        return new Status(n, str, localPendingIntent, localConnectionResult);
    }

    @Override
    public final Object[] newArray(int paramInt)
    {
        return new Status[paramInt];
    }
}
