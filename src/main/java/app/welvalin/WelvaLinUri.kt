/*
 * Wraps a path string as a distinct Glide model type whose equality and hash depend only on that
 * path.
 */
package app.welvalin

class WelvaLinUri(val path: String) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != WelvaLinUri::class.java) return false
        other as WelvaLinUri
        return path == other.path
    }

    override fun hashCode(): Int {
        return path.hashCode()
    }

    override fun toString(): String {
        return "WelvaLinUri(path='$path"
    }
}
