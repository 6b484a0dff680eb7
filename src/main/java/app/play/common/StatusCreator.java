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
public final class StatusCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        // Fields absent from the parcel keep these defaults: code 0, the rest null.
        int statusCode = 0;
        String statusMessage = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        ConnectionResult connectionResult = null;
        PendingIntent pendingIntent = null;
        // Reads until the position reaches end. Ids 1 to 4 fill the Status arguments in order, and
        // any other id takes the default branch.
        while (parcel.dataPosition() < end)
        {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header))
            {
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
                case 1:
                    statusCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    statusMessage = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    pendingIntent = (PendingIntent)SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
                    break;
                case 4:
                    connectionResult = (ConnectionResult)SafeParcelReader.createParcelable(parcel, header, ConnectionResult.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // A Status with a connection result takes its resolution as the pending intent, which is
        // what field 3 holds.
        return connectionResult == null ? new Status(statusCode, statusMessage, pendingIntent) : new Status(connectionResult, statusMessage, statusCode);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new Status[size];
    }
}
