package skin.support.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for skin-support's SkinCompatImageView (not served by a registry): an image view
 * that keeps the resources it was given; this build has one skin, so nothing is re-applied.
 */
public class SkinCompatImageView extends AppCompatImageView {
    public SkinCompatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
