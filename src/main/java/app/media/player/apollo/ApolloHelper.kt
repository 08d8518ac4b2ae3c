package app.media.player.apollo

/**
 * The Apollo player core (type 1003, see PlayerTypeUtils): whether a video's player type asks
 * for it, and whether it falls back to another core because the Apollo library is not installed.
 */
object ApolloHelper {
    fun isApolloSource(playerType: Int): Boolean = playerType == 1003

    fun isApolloFallback(playerType: Int): Boolean =
        isApolloSource(playerType) && !ApolloChecker.isApolloAvailable()
}
