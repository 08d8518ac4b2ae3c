/*
 * Offers a static helper that takes a surface host, a mode and a size.
 */
package app.player.surface;

public final class SurfaceUtils {

    public static void applyConfig(SurfaceHost host, int mode, int width, int height) {
    }
}
