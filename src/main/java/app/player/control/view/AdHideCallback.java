package app.player.control.view;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** The overlay's answer for the next-video panel's ad slot: shown when an ad filled it, hidden otherwise. */
public class AdHideCallback implements Function1<Boolean, Unit> {

    private final PlayerControllerView controllerView;

    public AdHideCallback(PlayerControllerView controllerView) {
        this.controllerView = controllerView;
    }

    @Override
    public Unit invoke(Boolean shown) {
        controllerView.setAdButtonVisibility(Boolean.TRUE.equals(shown) ? View.VISIBLE : View.GONE);
        return Unit.INSTANCE;
    }
}
