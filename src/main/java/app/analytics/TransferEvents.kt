/*
 * Callback contract for transfer progress on both ends of a link. Sender methods report start,
 * state, service discovery, data and hotspot progress and success, and receiver methods report the
 * matching receive steps and close. Each method carries page_from as from and a session uuid, and
 * connectStart serves as the base for elapsed time.
 */
package app.analytics

interface TransferEvents {
    fun reportScanTimeout()

    fun sendStart(from: String, uuid: String, connectStart: Long, count: String)
    fun sendState(from: String, uuid: String, connectStart: Long, count: String, state: String)
    fun sendServiceDiscovered(from: String, uuid: String, connectStart: Long, count: String, state: String)
    /**
     * In the shown reporter, sendSize becomes c2 and the transferred count for addItemStats, while
     * beanSize becomes c3 and the item count.
     */
    fun sendData(
        from: String,
        uuid: String,
        connectStart: Long,
        count: String,
        sendSize: Int,
        beanSize: Int,
        status: String
    )
    fun sendHotspot(
        from: String,
        uuid: String,
        connectStart: Long,
        count: String,
        sendSize: Int,
        beanSize: Int,
        status: String
    )
    fun sendHotspotSuccess(from: String, uuid: String, connectStart: Long, count: String, sid: String)
    fun sendDataSuccess(from: String, uuid: String, connectStart: Long, count: String)

    fun receiveStartBefore(from: String, uuid: String)
    fun receiveStart(from: String, uuid: String, connectStart: Long)
    fun receiveState(from: String, uuid: String, connectStart: Long, state: String)
    fun receiveDescWrite(from: String, uuid: String, connectStart: Long)
    fun receiveStartFail(from: String, uuid: String, connectStart: Long, state: String)
    fun receiveData(
        from: String,
        uuid: String,
        connectStart: Long,
        receiveSize: Int,
        beanSize: Int,
        status: String
    )
    /**
     * The reporter omits sid or did from the event when either one is blank.
     */
    fun receiveDataSuccess(from: String, uuid: String, connectStart: Long, sid: String, did: String)
    fun receiveHotspot(
        from: String,
        uuid: String,
        connectStart: Long,
        receiveSize: Int,
        beanSize: Int,
        status: String
    )
    fun receiveHotspotSuccess(from: String, uuid: String, connectStart: Long)
    fun receiveClose(from: String, uuid: String, connectStart: Long)
}
