/*
 * Gives a view an outline with rounded corners of a fixed radius; SeekPreviewController uses it to
 * clip its preview surface.
 */
package app.player.control.view;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

public class RoundOutlineProvider extends ViewOutlineProvider {
    public final SeekPreviewController owner;
    public final int radius;

    public RoundOutlineProvider(SeekPreviewController owner, int radius) {
        super();
        this.owner = owner;
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        if (view == null || outline == null) {
            return;
        }
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        // The size comes from the view's on-screen visible rect, moved to the origin. For example,
        // a visible rect (100,200)-(400,380) gives an outline of 300 by 180, so a partly clipped
        // view gets a smaller outline.
        outline.setRoundRect(new Rect(0, 0, rect.right - rect.left - 0, rect.bottom - rect.top - 0),
                this.radius);
    }
}
