package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

/**
 * This parcelable holds one int under field id 2. zzbh reads that same id back, so the id must
 * change in both places together.
 */
public final class zzbf extends AbstractSafeParcelable {
  /**
   * Android looks up this static field by name to unmarshal the class.
   */
  public static final Parcelable.Creator<zzbf> CREATOR = new zzbh();
  /**
   * equals and hashCode use only this public, mutable field. Changing it while the object sits in
   * a hash-based collection breaks lookups.
   */
  public int zzfc;

  /**
   * Initializes a new instance with the default connection type.
   */
  public zzbf() {
    // toString shows 0 as STRONG.
    this(0);
  }

  /**
   * Initializes a new instance with the given connection type.
   *
   * @param connectionType The connection type to use.
   */
  public zzbf(int connectionType) {
    // Set the value of the connection type field.
    this.zzfc = connectionType;
  }

  /**
   * Compares the given object to this instance.
   *
   * @return Returns true if the object is equivalent to this instance, otherwise false.
   *          The object is equivalent to this instance if it is of the same class with
   *          the same connection type as this instance.
   */
  @Override
  public final boolean equals(Object object) {
    // If the object is this instance, return true.
    if (object == this) {
      return true;
    }
    // If the object isn't of this class, return false.
    if (!(object instanceof zzbf)) {
      // instanceof also returns false for null, so equals(null) is false.
      return false;
    }

    // Cast the object to this class.
    zzbf joinOptions = (zzbf) object;

    // Return true if the connection types of the two objects are equal.
    return this.zzfc == joinOptions.zzfc;
  }

  /**
   * Generates a hash code for the object.
   *
   * @return The hash code of the object.
   */
  @Override
  public final int hashCode() {
    // Generate and return the hash code of the object using the connection type.
    return Arrays.hashCode(new Object[]{this.zzfc});
  }

  /**
   * Generates a text representation of the object.
   *
   * @return Returns a text representation of the object containing its connection type.
   */
  @Override
  public final String toString() {
    int connectionType = this.zzfc;
    String connectionTypeString;
    // Determine the connection type string based on the value of the connection type.
    if (connectionType == 0) {
        connectionTypeString = "STRONG";
    } else {
        // Only 0 and 2 have names. The value 1, negative values and any other value print UNKNOWN.
        if (connectionType != 2) {
            connectionTypeString = "UNKNOWN";
        } else {
            connectionTypeString = "INVISIBLE";
        }
    }
    // Format the connection type string into the result.
    return String.format("joinOptions(connectionType=%s)", connectionTypeString);
  }

  /**
   * Writes the object to a Parcel.
   */
  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    // Write the object header and remember its position.
    int startPosition = SafeParcelWriter.beginObjectHeader(parcel);
    // Write the connection type to the Parcel.
    SafeParcelWriter.writeInt(parcel, 2, this.zzfc);
    // Complete the object header.
    SafeParcelWriter.finishObjectHeader(parcel, startPosition);
  }
}
