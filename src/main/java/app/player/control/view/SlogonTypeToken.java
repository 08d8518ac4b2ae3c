package app.player.control.view;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/** The type of the remote "is_show_icon" list (sources that hide the slogan): a list of strings. */
public class SlogonTypeToken extends TypeToken<List<String>> {

    public SlogonTypeToken(PlayerControllerView controllerView) {
    }
}
