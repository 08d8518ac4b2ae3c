package app.player.control.view;

import android.view.View;

/** Takes the clicks of the player's menus (a speed entry comes as a view with id 503 and its rate as a Float tag). */
public interface MoreController {
    void onChildClick(View view);
}
