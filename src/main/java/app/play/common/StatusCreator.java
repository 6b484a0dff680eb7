package app.play.common;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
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
        int j = SafeParcelReader.validateObjectHeader(paramParcel);
        ConnectionResult localConnectionResult = null;
        PendingIntent localPendingIntent = null;
        // Reads until the position reaches j. Ids 1 to 4 fill the Status arguments in order, and
        // any other id takes the default branch.
        while (paramParcel.dataPosition() < j)
        {
            int k = SafeParcelReader.readHeader(paramParcel);
            switch (SafeParcelReader.getFieldId(k))
            {
                default:
                    SafeParcelReader.skipUnknownField(paramParcel, k);
                    break;
                case 1:
                    n = SafeParcelReader.readInt(paramParcel, k);
                    break;
                case 2:
                    str = SafeParcelReader.createString(paramParcel, k);
                    break;
                case 3:
                    localPendingIntent = (PendingIntent)SafeParcelReader.createParcelable(paramParcel, k, PendingIntent.CREATOR);
                    break;
                case 4:
                    localConnectionResult = (ConnectionResult)SafeParcelReader.createParcelable(paramParcel, k, ConnectionResult.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(paramParcel, j);
        // A Status with a connection result takes its resolution as the pending intent, which is
        // what field 3 holds.
        return localConnectionResult == null ? new Status(n, str, localPendingIntent) : new Status(localConnectionResult, str, n);
    }

    @Override
    public final Object[] newArray(int paramInt)
    {
        return new Status[paramInt];
    }
}
