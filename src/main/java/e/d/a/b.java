/*
 * Declares a callback that maps a g asset to a Bitmap, or to null.
 */
package e.d.a;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

public interface b {
  @Nullable Bitmap a(g asset);
}
