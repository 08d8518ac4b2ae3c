// Stand-in for skin-support's SkinCompatHelper (skin.support:skin-support, not served here): it
// checks a resource id before a skinned view looks it up.
package skin.support.widget;

public abstract class SkinCompatHelper {
    public static final int INVALID_ID = 0;

    /** The id itself, or INVALID_ID when it names no app or framework resource. */
    public static int checkResourceId(int resId) {
        return (resId >>> 24) == 0 ? INVALID_ID : resId;
    }
}
