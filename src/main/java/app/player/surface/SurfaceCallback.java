/*
 * Declares no methods; SurfaceProvider implements it, and refreshSurface casts such callbacks back
 * to SurfaceProvider.
 */
package app.player.surface;

public interface SurfaceCallback {
}
