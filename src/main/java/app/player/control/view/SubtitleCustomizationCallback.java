/*
 * Singleton Kotlin Function1 that casts its argument to SubtitleCustomization and passes it to
 * PlayerControllerView.onSubtitleCustomizationChanged, returning null.
 */
package app.player.control.view;

import androidx.annotation.Nullable;

import com.elvino.transfer.feature.player.ui.model.SubtitleCustomization;

import kotlin.jvm.functions.Function1;

// lambda expression
public final class SubtitleCustomizationCallback implements Function1 {

    /**
     * The only instance, since the constructor is private.
     */
    public static final SubtitleCustomizationCallback INSTANCE = new SubtitleCustomizationCallback();

    private SubtitleCustomizationCallback() {
    }

    @Nullable
    @Override
    public final Object invoke(final Object args) {
        PlayerControllerView.onSubtitleCustomizationChanged((SubtitleCustomization) args);
        return null;
    }
}
