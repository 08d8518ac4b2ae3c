package app.geometry

// Only the second pair of coordinates is stored
class Vector2D(x0: Double, y0: Double, val x: Double, val y: Double)
