/*
 * Room entity with an optional username and password, whose equality, hash and text form ignore
 * this instance's fields.
 */
package app.data.dao

import androidx.room.Entity

@Entity
class User {
    var username: String? = null

    var password: String? = null

    /**
     * True for the same instance, or for any User whose username and password are both null,
     * whatever this one holds.
     */
    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else if (other is User) {
            if (null == other.username && null == other.password) {
                true
            } else {
                false
            }
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return 0
    }

    override fun toString(): String {
        return "User(username=null, password=null)"
    }
}
