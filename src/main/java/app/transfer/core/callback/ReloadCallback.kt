package app.transfer.core.callback

import com.elvino.transfer.music.adapter.MusicAdapter

/**
 * The send picker's music list after a tab switch: the tab listener restores the scroll place
 * itself, so nothing is left to do once the rows are drawn.
 */
class ReloadCallback : MusicAdapter.SetDataListener {
    override fun onFinished() {
    }
}
