/*
 * Orders VideoInfo items by one field chosen from SortType, with a flag that flips the direction.
 * Numeric fields are compared by hand, and titles go through an English Collator. Missing optional
 * data (null title, no history, no playlist link) falls back to an empty string or 0, so those
 * items group at one end instead of throwing.
 */
package app.media.info

import app.video.query.SortType
import com.elvino.transfer.feature.mediadata.database.entity.PlaylistVideoCrossRef
import com.elvino.transfer.feature.mediadata.database.entity.VideoHistoryInfo
import com.elvino.transfer.feature.mediadata.database.entity.VideoInfo
import java.text.Collator
import java.util.Locale

internal class VideoSortComparator(
    private val type: SortType, private val ascending: Boolean
) : Comparator<VideoInfo> {
    /**
     * English collation compares letters alphabetically rather than by raw character codes, so
     * "apple" sorts before "Banana".
     */
    private var collator: Collator = Collator.getInstance(Locale.ENGLISH)

    override fun compare(lhs: VideoInfo, rhs: VideoInfo): Int {
        // This when is returned as a value with no else branch, so every SortType needs its own
        // branch here.
        return when (type) {
            SortType.DATE -> {
                val lhsDate = lhs.dateModify
                val rhsDate = rhs.dateModify
                // With ascending true, lhs 200 and rhs 100 give -1, which puts the larger date
                // first. With ascending false the same pair gives 1.
                if (ascending) if (rhsDate < lhsDate) -1 else if (rhsDate == lhsDate) 0 else 1
                else if (lhsDate < rhsDate) -1 else if (lhsDate == rhsDate) 0 else 1
            }

            SortType.SIZE -> {
                val lhsSize = lhs.size
                val rhsSize = rhs.size
                if (ascending) if (rhsSize < lhsSize) -1 else if (rhsSize == lhsSize) 0 else 1
                else if (lhsSize < rhsSize) -1 else if (lhsSize == rhsSize) 0 else 1
            }

            SortType.TITLE -> {
                // A null title is compared as an empty string.
                val lhsName = lhs.title ?: ""
                val rhsName = rhs.title ?: ""
                // Swapping the arguments reverses the collator's order, matching the direction the
                // numeric branches use for the same flag.
                if (ascending) collator.compare(rhsName, lhsName) else collator.compare(
                    lhsName,
                    rhsName
                )
            }

            SortType.DURATION -> {
                val lhsDuration = lhs.durationTime
                val rhsDuration = rhs.durationTime
                if (ascending) if (rhsDuration < lhsDuration) -1 else if (rhsDuration == lhsDuration) 0 else 1
                else if (lhsDuration < rhsDuration) -1 else if (lhsDuration == rhsDuration) 0 else 1
            }

            SortType.RECENT_PLAY_TIME -> {
                // Videos with no history count as play time 0.
                val lhsDate = lhs.historyInfo?.playTime ?: 0L
                val rhsDate = rhs.historyInfo?.playTime ?: 0L
                if (ascending) if (rhsDate < lhsDate) -1 else if (rhsDate == lhsDate) 0 else 1
                else if (lhsDate < rhsDate) -1 else if (lhsDate == rhsDate) 0 else 1
            }

            SortType.ADD_DATE -> {
                // Videos with no playlist link count as add date 0.
                val lhsDate = lhs.playlistVideoCrossRef?.addDate ?: 0L
                val rhsDate = rhs.playlistVideoCrossRef?.addDate ?: 0L
                if (ascending) if (rhsDate < lhsDate) -1 else if (rhsDate == lhsDate) 0 else 1
                else if (lhsDate < rhsDate) -1 else if (lhsDate == rhsDate) 0 else 1
            }
        }
    }
}
