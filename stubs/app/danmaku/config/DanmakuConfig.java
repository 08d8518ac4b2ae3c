// Stand-in for the ZGDanmaku OpenGL danmaku renderer (not served; a renderer gets a plain stand-in
// that lets the app's danmaku code run): called members only, no drawing.
package app.danmaku.config;

/** Line limits shared by every danmaku view; -1 means no limit. */
public class DanmakuConfig {
    public static int maxScrollLines = -1;
    public static int maxTopLines = -1;
    public static int maxBottomLines = -1;
    public static int maxSpecialLines = -1;
}
