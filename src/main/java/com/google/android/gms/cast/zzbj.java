package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Fields 2 to 6 map to the MediaError constructor arguments in order. A repeated id overwrites the
 * earlier value.
 */
public final class zzbj implements Parcelable.Creator<MediaError> {
    /**
     * Creates a new {@link MediaError} object from the given Parcel.
     *
     * @param parcel The Parcel to read the object from.
     * @return An {@link MediaError} object created from the data in the Parcel.
     */
    @Override
    public final MediaError createFromParcel(Parcel parcel) {
        // Initialize variables for storing the parsed data.
        String type = null;
        // Stays 0 when field 3 is absent.
        long detailedErrorCode = 0;
        // Boxed so that an absent item id stays null instead of turning into 0.
        Integer itemId = null;
        String reason = null;
        // The strings for fields 2, 5 and 6 stay null when absent.
        String customData = null;

        // Read the object header; the returned value is the position where the object ends.
        int start = SafeParcelReader.validateObjectHeader(parcel);

        // Read all of the fields until the end of the object is reached.
        while (parcel.dataPosition() < start) {
            // Read the header of the next field.
            int id = parcel.readInt();
            // Ids outside 2 to 6 fail the not-6 test below and are skipped, so field 6 is handled
            // in the last branch.
            int blockId = 0xFFFF & id;
            // Read the data from the field based on its ID.
            if (blockId == 2) {
                // If the ID is 2, read the type from the Parcel.
                type = SafeParcelReader.createString(parcel, id);
            } else if (blockId == 3) {
                // If the ID is 3, read the detailed error code from the Parcel.
                detailedErrorCode = SafeParcelReader.readLong(parcel, id);
            } else if (blockId == 4) {
                // If the ID is 4, read the item ID from the Parcel.
                itemId = SafeParcelReader.readIntegerObject(parcel, id);
            } else if (blockId == 5) {
                // If the ID is 5, read the reason from the Parcel.
                reason = SafeParcelReader.createString(parcel, id);
            } else if (blockId != 6) {
                // If the ID is unknown, skip the field.
                SafeParcelReader.skipUnknownField(parcel, id);
            } else {
                // If the ID is 6, read the customData from the Parcel.
                customData = SafeParcelReader.createString(parcel, id);
            }
        }

        // Validate that the whole object was read from the Parcel.
        SafeParcelReader.ensureAtEnd(parcel, start);

        // Create the MediaError object and return it.
        return new MediaError(type, detailedErrorCode, itemId, reason, customData);
    }

    /**
     * Creates an array of {@link MediaError} objects with the given size.
     */
    @Override
    public final MediaError[] newArray(int size) {
        return new MediaError[size];
    }
}
