/*
 * Carries an allowed flag, a label and two codes across processes. Both codes are stored
 * zero-based and clamped to 0..2. Their getters turn them back into 1..3.
 */
package app.playservices.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ResultInfo extends AbstractSafeParcelable {
    /**
     * A stored 1 gives 2, and a stored 0 gives 1.
     */
    public final int getTypeCode() {
        return OneBasedTable.lookupOneBased(this.typeCode);
    }

    public final int getLevelCode() {
        return OneBasedTable.lookupOneBased(this.levelCode);
    }

    public final String getLabel() {
        return this.label;
    }

    public final boolean isAllowed() {
        return this.allowed;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeBoolean(parcel, 1, this.allowed);
        SafeParcelWriter.writeString(parcel, 2, this.label, false);
        // The zero-based stored codes go into the parcel, so ResultInfoCreator can pass them
        // straight back into the constructor unchanged.
        SafeParcelWriter.writeInt(parcel, 3, this.typeCode);
        SafeParcelWriter.writeInt(parcel, 4, this.levelCode);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public ResultInfo(final boolean allowed, final String label, final int type, final int level) {
        this.allowed = allowed;
        this.label = label;
        // The type arrives zero-based: type 1 maps to 2 and is stored as 1, while an out-of-range
        // 7 maps to 1 and is stored as 0.
        this.typeCode = OneBasedTable.lookupOneBased(type) - 1;
        this.levelCode = OneBasedTable.lookupOneBased(level) - 1;
    }

    public static final Parcelable.Creator<ResultInfo> CREATOR = new ResultInfoCreator();
    public final boolean allowed;
    public final String label;
    public final int typeCode;
    public final int levelCode;

}
