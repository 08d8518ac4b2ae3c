package app.player.db

import app.media.video.VideoRepository
import app.mediadata.datamanager.task.VideoListManager
import app.player.config.PlayerVideoInfo
import app.player.model.SelectionListener
import com.elvino.transfer.feature.mediadata.database.entity.PlaylistVideoCrossRef
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The more menu's favourite switch (SelectionListener, looked up through Logger2.getService): a
 * favourite video is a ref in the media database's collection playlist. Runs on the player's
 * database thread, after the history writes launched before it.
 */
class FavoriteVideoUpdater : SelectionListener {
    override fun onSelectionChanged(source: String, checked: Boolean, item: PlayerVideoInfo) {
        GlobalScope.launch(VideoDataUpdater.dispatcher) {
            val id = item.videoId?.takeIf { it.isNotEmpty() }
                ?: VideoListManager.instance.dao.findVideoByState(item.audioPath ?: return@launch, false)?.id
                ?: return@launch
            if (VideoRepository.collectionRefs == null) {
                VideoRepository.initCollectionPlaylist()
            }
            if (checked) {
                VideoRepository.playlistDelegate.addPlaylistRefs(PlaylistVideoCrossRef("collection_palylist_id", id))
            } else {
                VideoRepository.playlistDelegate.removePlaylistRef("collection_palylist_id", id)
            }
        }
    }
}
