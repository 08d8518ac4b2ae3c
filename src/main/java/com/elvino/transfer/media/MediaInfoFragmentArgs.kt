/*
 * Carries the single MediaFile navigation argument for the info screen, stored in a Bundle under
 * the key "mediaFile". toBundle writes it as Parcelable or Serializable, depending on what
 * MediaFile implements. fromBundle reads it back and rejects a missing key, a null value or a type
 * that is neither.
 */
package com.elvino.transfer.media

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.elvino.transfer.model.MediaFile
import java.io.Serializable

data class MediaInfoFragmentArgs(
    val mediaFile: MediaFile
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked first, so a type implementing both is stored as Parcelable.
        if (Parcelable::class.java.isAssignableFrom(MediaFile::class.java)) {
            result.putParcelable("mediaFile", this.mediaFile as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(MediaFile::class.java)) {
            result.putSerializable("mediaFile", this.mediaFile as Serializable)
        } else {
            throw UnsupportedOperationException(MediaFile::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MediaInfoFragmentArgs {
            // The class loader lets the bundle rebuild the stored object from this app's classes.
            bundle.setClassLoader(MediaInfoFragmentArgs::class.java.classLoader)
            val __mediaFile : MediaFile?
            if (bundle.containsKey("mediaFile")) {
                if (Parcelable::class.java.isAssignableFrom(MediaFile::class.java) ||
                        Serializable::class.java.isAssignableFrom(MediaFile::class.java)) {
                    // Either stored form comes back from get and is cast to MediaFile.
                    __mediaFile = bundle.get("mediaFile") as MediaFile?
                } else {
                    throw UnsupportedOperationException(MediaFile::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A present key holding null is rejected just like a missing key.
                if (__mediaFile == null) {
                    throw IllegalArgumentException("Argument \"mediaFile\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"mediaFile\" is missing and does not have an android:defaultValue")
            }
            return MediaInfoFragmentArgs(__mediaFile)
        }
    }
}
