/*
 * Rebuilds a Feature from a safe parcel by reading numbered fields in whatever order they arrive,
 * until the object's declared end.
 */
package app.playservices.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads what Feature.writeToParcel writes: 1 is name, 2 is intVersion and 3 is the version.
 */
public final class FeatureCreator implements Parcelable.Creator<Feature> {
    @Override
    public Feature createFromParcel(final Parcel parcel) {
        String name = null;
        int intVersion = 0;
        // -1 is what a parcel without field 3 yields, which keeps it apart from an explicit
        // version 0. A missing name stays null and a missing intVersion stays 0.
        long longVersion = -1;
        final int parcelSize = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < parcelSize) {
            final int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: name = SafeParcelReader.createString(parcel, header); break;
                case 2: intVersion = SafeParcelReader.readInt(parcel, header); break;
                case 3: longVersion = SafeParcelReader.readLong(parcel, header); break;
                // Unknown ids are skipped instead of failing, so a parcel carrying extra fields
                // still reads.
                default: SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, parcelSize);
        return new Feature(name, intVersion, longVersion);
    }

    @Override
    public Feature[] newArray(final int size) {
        return new Feature[size];
    }
}
