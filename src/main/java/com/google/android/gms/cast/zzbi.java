package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Maps fields 2 to 5 onto the LaunchOptions constructor arguments in order. Absent fields keep the
 * defaults below, and unknown ids are skipped.
 */
public final class zzbi implements Parcelable.Creator<LaunchOptions> {
    @Override
    public final LaunchOptions createFromParcel(Parcel parcel) {
        // Initialize variables for storing the parsed data.
        boolean relaunchIfRunning = false;
        String language = null;
        boolean androidReceiverCompatible = false;
        // Stays null unless field 5 is present. When it is, CredentialsData.CREATOR builds the
        // nested object from the same parcel.
        CredentialsData credentialsData = null;


        // Read the object header; the returned value is the position where the object ends.
        int start = SafeParcelReader.validateObjectHeader(parcel);

        // Read all of the fields until the end of the object is reached.
        while (parcel.dataPosition() < start) {
            // Read the header of the next field.
            int id = parcel.readInt();
            // Only the low 16 bits pick the field. The unmasked header still goes to the readers,
            // which need its size bits.
            int blockId = 0xFFFF & id;
            // Read the data from the field based on its ID.
            if (blockId == 2) {
                // If the ID is 2, read the relaunch if already running flag from the Parcel.
                relaunchIfRunning = SafeParcelReader.readBoolean(parcel, id);
            } else if (blockId == 3) {
                // If the ID is 3, read the language from the Parcel.
                language = SafeParcelReader.createString(parcel, id);
            } else if (blockId == 4) {
                // If the ID is 4, read the Android receiver compatible flag from the Parcel.
                androidReceiverCompatible = SafeParcelReader.readBoolean(parcel, id);
            } else if (blockId == 5) {
                // If the ID is 5, read the credentials data from the Parcel.
                credentialsData = SafeParcelReader.createParcelable(parcel, id, CredentialsData.CREATOR);
            } else {
                // If the ID is unknown, skip the field.
                SafeParcelReader.skipUnknownField(parcel, id);
            }
        }

        // Validate that the whole object was read from the Parcel.
        SafeParcelReader.ensureAtEnd(parcel, start);

        // Create the LaunchOptions object and return it.
        return new LaunchOptions(relaunchIfRunning, language, androidReceiverCompatible, credentialsData);
    }

    @Override
    public final LaunchOptions[] newArray(int size) {
        return new LaunchOptions[size];
    }
}
