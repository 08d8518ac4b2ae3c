package app.transfer.socket

/** A thread that owns a socket; [close] closes it so that a blocked accept or read ends. */
abstract class SocketThread : Thread() {
    abstract fun close()
}
