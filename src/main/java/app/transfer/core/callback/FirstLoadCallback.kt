package app.transfer.core.callback

import com.elvino.transfer.music.adapter.MusicAdapter

/**
 * The send picker's music list after its first fill: the list starts at the top, so nothing is
 * left to do once the rows are drawn.
 */
class FirstLoadCallback : MusicAdapter.SetDataListener {
    override fun onFinished() {
    }
}
