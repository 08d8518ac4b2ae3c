package app.player.subtitle;

import android.content.res.Resources;

/**
 * Screen brightness scale: Settings.System.SCREEN_BRIGHTNESS runs from 0 to the maximum that the
 * framework's config_screenBrightnessSettingMaximum gives (255 where it names none).
 */
public class BrightnessUtils {

    public static int getMaxBrightness() {
        Resources system = Resources.getSystem();
        int id = system.getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android");
        if (id != 0) {
            try {
                return system.getInteger(id);
            } catch (Resources.NotFoundException ignored) {
            }
        }
        return 255;
    }
}
