package app.player.control.view;

import kotlin.jvm.functions.Function0;

/** Asked by the overlay while its ad is due in the next-video panel: true while that panel still shows. */
public class AdShowCallback implements Function0<Boolean> {

    private final PlayerControllerView controllerView;

    public AdShowCallback(PlayerControllerView controllerView) {
        this.controllerView = controllerView;
    }

    @Override
    public Boolean invoke() {
        return controllerView.isSwitchViewShowing();
    }
}
