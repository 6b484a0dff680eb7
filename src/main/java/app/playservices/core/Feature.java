/*
 * Names a feature with a version held either as an int or as a long. getVersion resolves the two
 * into one value, and equals, hashCode and toString go through that resolved value. Two features
 * built differently but with the same name and version therefore compare equal.
 */
package app.playservices.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class Feature extends AbstractSafeParcelable {
    public Feature(final String name, final int intVersion, final long longVersion) {
        this.name = name;
        this.intVersion = intVersion;
        this.longVersion = longVersion;
    }

    /**
     * Marks intVersion as -1; getVersion then uses longVersion.
     */
    public Feature(final String name, final long longVersion) {
        this.name = name;
        this.longVersion = longVersion;
        this.intVersion = -1;
    }

    public String getName() {
        return this.name;
    }

    public long getVersion() {
        // A longVersion of -1 means the int field holds the version: Feature("a", 3, -1) gives 3,
        // and Feature("a", 9) gives 9.
        if (this.longVersion == -1) {
            return this.intVersion;
        }
        return this.longVersion;
    }

    @Override
    public final boolean equals(final Object o) {
        if (!(o instanceof Feature)) {
            return false;
        }
        final Feature feature = (Feature)o;
        // Names match when both are null or equal, so Feature("a", 3, -1) equals Feature("a", 3).
        return (this.getName() != null && this.getName().equals(feature.getName()) || (this.getName() == null && feature.getName() == null)) && this.getVersion() == feature.getVersion();
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(this.getName(), this.getVersion());
    }

    @Override
    public final String toString() {
        final Objects.ToStringHelper toStringHelper = Objects.toStringHelper(this);
        toStringHelper.add("name", this.getName());
        toStringHelper.add("version", this.getVersion());
        return toStringHelper.toString();
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        final int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, this.getName(), false);
        SafeParcelWriter.writeInt(parcel, 2, this.intVersion);
        // Field 3 carries the resolved version, not the raw longVersion, while field 2 keeps the
        // raw int.
        SafeParcelWriter.writeLong(parcel, 3, this.getVersion());
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public static final Parcelable.Creator<Feature> CREATOR = new FeatureCreator();
        public final String name;
    public final int intVersion;
    public final long longVersion;
}
