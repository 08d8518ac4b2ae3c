package app.net.packet

import java.net.InetAddress

/**
 * Checks whether a peer still answers: [ping] tries [count] times and gives, per try, the
 * address with the round-trip time in ms, or with the exception when the try failed.
 */
class PingTester(
    private val address: InetAddress,
    private val count: Int = 3,
    private val timeoutMs: Int = 1000
) {

    fun ping(): List<Pair<String, Any>> {
        val results = ArrayList<Pair<String, Any>>()
        repeat(count) {
            val start = System.currentTimeMillis()
            val result: Any = try {
                if (address.isReachable(timeoutMs)) {
                    System.currentTimeMillis() - start
                } else {
                    java.net.SocketTimeoutException("no answer in $timeoutMs ms")
                }
            } catch (e: Exception) {
                e
            }
            results.add(Pair(address.hostAddress ?: "", result))
        }
        return results
    }
}
