/*
 * Keeps a shuffled order of media ids and answers which id plays before or after a given one,
 * wrapping around at both ends. initRandomPlayList must run first. Before that, or for an empty
 * list, both lookups return -1. All three methods synchronize on the instance.
 */
package app.media.player.apollo

import app.activation.state.Logger2
import java.util.Random

class RandomPlayList {

    lateinit var dataIdList: MutableList<Long>
    @JvmField
    var shuffledIds: MutableList<Long>? = null

    @Synchronized
    fun initRandomPlayList(dataIdList: MutableList<Long>) {
        Logger2.info(javaClass.simpleName, "initRandomPlayIndexList")
        val indexList = mutableListOf<Int>()
        this.dataIdList = dataIdList
        val size = dataIdList.size
        for (i in 0 until size) {
            indexList.add(i)
        }
        shuffledIds = mutableListOf()
        val random = Random()
        // Pick a random index among the ones not yet used, then move the last unused index into its slot
        for (i in 0 until size) {
            // Only the first size - i entries of indexList are still unused, so each position is
            // taken exactly once. With three ids and picks 1, 1, 0, index 1 is taken and slot 1
            // gets index 2; then index 2 is taken; then index 0. The order is positions 1, 2, 0.
            val index = random.nextInt(size - i)
            shuffledIds!!.add(dataIdList[indexList[index]])
            indexList[index] = indexList[size - 1 - i]
        }
    }

    @Synchronized
    fun getPrePlayId(dataId: Long): Long {
        Logger2.info(javaClass.simpleName, "getPrePlayId")
        if (shuffledIds == null || shuffledIds!!.size == 0 || !::dataIdList.isInitialized) {
            Logger2.error(javaClass.simpleName, "list is null")
            return -1
        }
        // An id missing from the shuffle yields the first shuffled id. If ids repeat, indexOf uses
        // the first occurrence.
        val index = shuffledIds!!.indexOf(dataId)
        return when (index) {
            -1 -> shuffledIds!![0]
            0 -> shuffledIds!![shuffledIds!!.size - 1]
            else -> shuffledIds!![index - 1]
        }
    }

    @Synchronized
    fun getNextPlayId(dataId: Long): Long {
        Logger2.info(javaClass.simpleName, "getNextPlayId")
        if (shuffledIds == null || shuffledIds!!.size == 0 || !::dataIdList.isInitialized) {
            Logger2.error(javaClass.simpleName, "list is null")
            return -1
        }
        val index = shuffledIds!!.indexOf(dataId)
        return when (index) {
            -1 -> shuffledIds!![0]
            shuffledIds!!.size - 1 -> shuffledIds!![0]
            else -> shuffledIds!![index + 1]
        }
    }
}
