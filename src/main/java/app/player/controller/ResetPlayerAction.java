/*
 * A stateless singleton Kotlin Function0. Its invoke calls VideoPlayerPresenter.getNullCallback,
 * ignores what it returns, and always returns null.
 */
package app.player.controller;

import kotlin.jvm.functions.Function0;

public final class ResetPlayerAction implements Function0<Object> {
    public static final ResetPlayerAction INSTANCE;

    static {
        ResetPlayerAction resetPlayerAction = new ResetPlayerAction();
        INSTANCE = resetPlayerAction;
    }

    private ResetPlayerAction() {
        super();
    }

    @Override
    public final Object invoke() {
        VideoPlayerPresenter.getNullCallback();
        return null;
    }
}
