/*
 * Singleton Kotlin Function1 that casts its argument to Long and passes it to
 * PlayerControllerView.onSubtitleOffsetChanged, returning null.
 */
package app.player.control.view;

import androidx.annotation.Nullable;

import kotlin.jvm.functions.Function1;

// lambda expression
public final class LongCallback implements Function1 {

    public static final LongCallback INSTANCE = new LongCallback();

    private LongCallback() {
    }

    @Nullable
    @Override
    public final Object invoke(final Object args) {
        PlayerControllerView.onSubtitleOffsetChanged((Long) args);
        return null;
    }
}
