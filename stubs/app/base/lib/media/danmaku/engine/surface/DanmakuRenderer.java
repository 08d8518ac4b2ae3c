// Stand-in for the ZGDanmaku OpenGL danmaku renderer (not served; a renderer gets a plain stand-in
// that lets the app's danmaku code run): called members only, no drawing.
package app.base.lib.media.danmaku.engine.surface;

/** The surface renderer the controller drives. */
public interface DanmakuRenderer {
}
