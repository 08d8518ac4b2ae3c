/*
 * Mutable position, scale and visibility; starts at the origin, unscaled and hidden.
 */
package app.geometry

class Transform {
	var x: Float = 0f
	var y: Float = 0f
	var scaleX: Float = 1f
	var scaleY: Float = 1f
	var visible = false
}
