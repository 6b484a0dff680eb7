/*
 * Parcelable creator for UserAttributeParcel. createFromParcel walks the fields of one safe-parcel
 * object by id and builds the attribute from them. writeToParcel emits the same ids in order
 * inside an object header. Any field missing from the parcel keeps its default of 0 or null.
 */
package app.analytics;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Reads and writes UserAttributeParcel as a safe parcel. Field ids 1 to 8 must match between the switch
 * below and writeToParcel.
 */
public final class UserAttributeParcelCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    // This returns the object's end position, which bounds the read loop below.
    int parcelSize = SafeParcelReader.validateObjectHeader(parcel);
    int versionCode = 0;

    String name = null;
    String stringValue = null;
    String origin = null;
    long timestamp = 0L;
    Long longValue = null;
    Float floatValue = null;
    Double doubleValue = null;

    // Fields may arrive in any order and each is placed by its id. A repeated id keeps the last
    // value read.
    while(parcel.dataPosition() < parcelSize) {
      int parcelField = SafeParcelReader.readHeader(parcel);
      switch(SafeParcelReader.getFieldId(parcelField)) {
        case 1:
          versionCode = SafeParcelReader.readInt(parcel, parcelField);
          break;
        case 2:
          name = SafeParcelReader.createString(parcel, parcelField);
          break;
        case 3:
          timestamp = SafeParcelReader.readLong(parcel, parcelField);
          break;
        case 4:
          longValue = SafeParcelReader.readLongObject(parcel, parcelField);
          break;
        case 5:
          floatValue = SafeParcelReader.readFloatObject(parcel, parcelField);
          break;
        case 6:
          stringValue = SafeParcelReader.createString(parcel, parcelField);
          break;
        case 7:
          origin = SafeParcelReader.createString(parcel, parcelField);
          break;
        case 8:
          doubleValue = SafeParcelReader.readDoubleObject(parcel, parcelField);
          break;
        default:
          // Unknown ids are skipped by their declared size, so extra fields do not break the read.
          SafeParcelReader.skipUnknownField(parcel, parcelField);
      }
    }

    // This fails if the read position does not land exactly on the object's end.
    SafeParcelReader.ensureAtEnd(parcel, parcelSize);

    // floatValue is non-null only when a parcel carries a value in field 5, which writeToParcel
    // never does.
    return new UserAttributeParcel(versionCode, name, timestamp, longValue, floatValue, stringValue, origin, doubleValue);
  }

  @Override
  public final Object[] newArray(int size) {
    return new UserAttributeParcel[size];
  }

  public static void writeToParcel(UserAttributeParcel property, Parcel parcel, int flags) {
    // This reserves a header whose length finishObjectHeader fills in, so every field must be
    // written between these two calls.
    int header = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeInt(parcel, 1, property.versionCode);
    // With false, a null string is left out entirely, and the reader then keeps its default of
    // null.
    SafeParcelWriter.writeString(parcel, 2, property.name, false);
    SafeParcelWriter.writeLong(parcel, 3, property.timestamp);
    SafeParcelWriter.writeLongObject(parcel, 4, property.longValue, false);
    // Field 5 is always written empty.
    SafeParcelWriter.writeFloatObject(parcel, 5, null, false);
    SafeParcelWriter.writeString(parcel, 6, property.stringValue, false);
    SafeParcelWriter.writeString(parcel, 7, property.origin, false);
    SafeParcelWriter.writeDoubleObject(parcel, 8, property.doubleValue, false);
    SafeParcelWriter.finishObjectHeader(parcel, header);
  }
}
