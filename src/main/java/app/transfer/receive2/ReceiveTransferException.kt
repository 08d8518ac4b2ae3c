/*
 * Declares an exception type that takes no message or cause.
 */
package app.transfer.receive2

class ReceiveTransferException : Exception()
