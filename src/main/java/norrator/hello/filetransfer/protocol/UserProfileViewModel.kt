package norrator.hello.filetransfer.protocol

import androidx.lifecycle.ViewModel
import app.transfer.user.UserProfile
import com.elvino.transfer.base.SafeMutableLiveData

/**
 * This phone's own profile (what it tells the other side over task 1) and the profiles of the
 * phones it is connected to, keyed by sid.
 */
class UserProfileViewModel : ViewModel() {
    var fromSid: String = ""
    var fromDid: String = ""
    var username: String = ""
    var avatarType: Int = 65
    var isSender: Boolean = false
        @JvmName("assignSender") set

    val userProfileLiveData = SafeMutableLiveData<Map<String, UserProfile>>()

    private val profiles = LinkedHashMap<String, UserProfile>()

    private var nextId = 1L

    val userProfiles: List<UserProfile>
        get() = synchronized(profiles) { profiles.values.toList() }

    fun setSender(sender: Boolean) {
        isSender = sender
    }

    /** This phone's profile as sent to the other side. */
    fun ownProfile() = UserProfile().also {
        it.sid = fromSid
        it.did = fromDid
        it.username = username
        it.avatarType = avatarType
        it.isSender = isSender
    }

    /** Adds a profile, or updates the one with the same sid; returns the one kept. */
    fun addUserProfile(profile: UserProfile): UserProfile {
        val kept = synchronized(profiles) {
            val old = profiles[profile.sid]
            val result = if (old == null) {
                profile.id = nextId++
                profiles[profile.sid] = profile
                profile
            } else {
                old.username = profile.username
                old.did = profile.did
                old.avatarType = profile.avatarType
                old.isSender = profile.isSender
                old.address = profile.address
                old
            }
            userProfileLiveData.postValue(LinkedHashMap(profiles))
            result
        }
        return kept
    }

    fun removeUserProfile(sid: String) {
        synchronized(profiles) {
            profiles.remove(sid) ?: return
            userProfileLiveData.postValue(LinkedHashMap(profiles))
        }
    }

    fun clear() {
        synchronized(profiles) {
            profiles.clear()
            userProfileLiveData.postValue(emptyMap())
        }
    }

    fun getBySid(sid: String?): UserProfile? = synchronized(profiles) { profiles[sid] }

    fun getByAddress(address: ByteArray): UserProfile? =
        synchronized(profiles) { profiles.values.firstOrNull { it.address.contentEquals(address) } }
}
