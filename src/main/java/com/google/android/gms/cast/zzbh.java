package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads only field 2 into the connection type. If the field is absent the result is 0, matching
 * zzbf's default constructor, and if it repeats the last value wins. Every other id is skipped.
 */
public final class zzbh implements Parcelable.Creator<zzbf> {

    /**
     * Creates a new {@link zzbf} object from the given Parcel.
     */
    @Override
    public final zzbf createFromParcel(Parcel parcel) {
        // Connection type read from the Parcel.
        int connectionType = 0;

        // Read the object header; the returned value is the position where the object ends.
        int startPosition = SafeParcelReader.validateObjectHeader(parcel);

        // Read all of the fields until the end of the object is reached.
        while (parcel.dataPosition() < startPosition) {
            // Read the header of the next field.
            int dataBlockId = parcel.readInt();
            // Read the data from the field based on its ID.
            if ((0xFFFF & dataBlockId) != 2) {
                // If the ID is unknown, skip the field.
                SafeParcelReader.skipUnknownField(parcel, dataBlockId);
            } else {
                // If the ID is 2, read the connection type from the Parcel.
                connectionType = SafeParcelReader.readInt(parcel, dataBlockId);
            }
        }

        // Validate that the whole object was read from the Parcel.
        SafeParcelReader.ensureAtEnd(parcel, startPosition);

        // Create the object and return it.
        return new zzbf(connectionType);
    }

    /**
     * Creates an array of {@link zzbf} objects with the given size.
     */
    @Override
    public final zzbf[] newArray(int size) {
        return new zzbf[size];
    }
}
