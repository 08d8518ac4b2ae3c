package app.geometry

// z is accepted but not stored
class Vector2F(val x: Float, val y: Float, z: Float)
