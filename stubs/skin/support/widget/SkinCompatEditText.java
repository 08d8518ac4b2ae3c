// Stand-in for skin-support's SkinCompatEditText (not served by a registry): an edit text that
// keeps the resources it was given; this build has one skin, so applySkin has nothing to re-read.
package skin.support.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class SkinCompatEditText extends AppCompatEditText implements SkinCompatSupportable {
    public SkinCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void applySkin() {
    }
}
