package app.transfer.user

import app.transfer.receive2.TcpTransferManager
import app.transfer.socket.ChannelSession

/**
 * The other phone of a transfer, as its profile came in over task 1. [address] is its IPv4
 * address; [socket] the request channel to it, [fileConnection] the session that serves its
 * requests over the channel this side opened to its port 40981.
 */
class UserProfile {
    var id: Long = 0
    var sid: String = ""
    var did: String = ""
    var username: String = ""
    var avatarType: Int = 0
    var isSender: Boolean = false
    var totalNum: String = "0"
    var picNum: String = "0"
    var videoNum: String = "0"
    var address: ByteArray = ByteArray(4)

    @Transient
    var socket: TcpTransferManager.SocketConnection? = null

    @Transient
    var fileConnection: ChannelSession? = null
}
