package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Rebuilds AdBreakInfo from safe-parcel fields 2 to 7. Any field missing from the parcel keeps the
 * default set below, and unknown ids are skipped rather than rejected.
 */
public final class zzb implements Parcelable.Creator<AdBreakInfo> {
    /**
     * Creates a new {@link AdBreakInfo} object from the given Parcel.
     */
    @Override
    public final AdBreakInfo createFromParcel(Parcel parcel) {
        // Declare local variables to hold the values extracted from the Parcel.
        long adBreakClipId = 0;
        // Null here means field 3 was absent. A repeated field id overwrites the earlier value.
        String adBreakId = null;
        long clipPeriodInSeconds = 0;
        boolean isEmbedded = false;
        String[] ccTypes = null;
        boolean hasHLSIndex = false;

        // Read the object header; the returned value is the position where the object ends.
        int startPosition = SafeParcelReader.validateObjectHeader(parcel);
        // Read all of the fields until the end of the object is reached.
        while (parcel.dataPosition() < startPosition) {
            // Read the header of the next field.
            int dataBlockId = parcel.readInt();
            // Read the data from the field based on its ID.
            switch (0xFFFF & dataBlockId) {
                // Read the corresponding data from the Parcel and assign the value to
                // the corresponding variable.
                case 2:
                    // The readers get the full header, not the masked id, because the upper bits
                    // describe the field's size.
                    adBreakClipId = SafeParcelReader.readLong(parcel, dataBlockId);
                    break;
                case 3:
                    adBreakId = SafeParcelReader.createString(parcel, dataBlockId);
                    break;
                case 4:
                    clipPeriodInSeconds = SafeParcelReader.readLong(parcel, dataBlockId);
                    break;
                case 5:
                    isEmbedded = SafeParcelReader.readBoolean(parcel, dataBlockId);
                    break;
                case 6:
                    ccTypes = SafeParcelReader.createStringArray(parcel, dataBlockId);
                    break;
                case 7:
                    hasHLSIndex = SafeParcelReader.readBoolean(parcel, dataBlockId);
                    break;
                // If the ID is unknown, skip the field.
                default:
                    // Skipping by the field's size keeps the position aligned, so later fields
                    // still parse.
                    SafeParcelReader.skipUnknownField(parcel, dataBlockId);
                    break;
            }
        }
        // Validate that the whole object was read from the Parcel.
        SafeParcelReader.ensureAtEnd(parcel, startPosition);
        // Create the AdBreakInfo object and return it.
        return new AdBreakInfo(adBreakClipId, adBreakId, clipPeriodInSeconds, isEmbedded, ccTypes, hasHLSIndex);
    }

    /**
     * Creates an array of {@link AdBreakInfo} objects with the given size.
     */
    @Override
    public final AdBreakInfo[] newArray(int size) {
        return new AdBreakInfo[size];
    }
}
