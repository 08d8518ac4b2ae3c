package app.util

/**
 * Small layout arithmetic for the list decorations.
 */
object MathUtils {

    /**
     * The offset that puts [length] scaled by [scale] inside [target] at [bias] of the free
     * space (0.5 centres it; negative when the scaled length overflows the target).
     */
    @JvmStatic
    fun centerOffset(length: Int, scale: Float, target: Int, bias: Float): Float =
        (target - length * scale) * bias
}
