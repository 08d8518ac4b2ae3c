package app.media.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.elvino.transfer.feature.mediadata.database.entity.PlaylistVideoCrossRef;
import com.elvino.transfer.feature.mediadata.database.entity.VideoInfoAndPlayListCrossRef;
import com.elvino.transfer.feature.mediadata.database.entity.VideoPlaylist;

import java.util.List;

/**
 * User playlists (the favourites are the playlist "collection_palylist_id") and their videos.
 */
@Dao
public interface PlaylistDao {
  @Query("SELECT * FROM video_play_list")
  List<VideoPlaylist> getAllPlaylists();

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void addPlaylistRefs(PlaylistVideoCrossRef... crossRefs);

  @Query("SELECT * FROM playlist_video_cross_ref where playlistId = :playlistId")
  List<PlaylistVideoCrossRef> getPlaylistRefs(String playlistId);

  @Query("SELECT * FROM playlist_video_cross_ref where playlistId = :playlistId AND videoId = :videoId")
  PlaylistVideoCrossRef getPlaylistRef(String playlistId, String videoId);

  @Query("DELETE FROM playlist_video_cross_ref where playlistId = :playlistId AND videoId = :videoId")
  void removePlaylistRef(String playlistId, String videoId);

  @Insert
  void addPlaylist(VideoPlaylist videoPlaylist);

  @Update
  void addPlaylists(VideoPlaylist... videoPlaylist);

  @Query("SELECT * FROM video_info INNER JOIN playlist_video_cross_ref ON video_info.id=playlist_video_cross_ref.videoId WHERE playlist_video_cross_ref.playlistId=:playlistId")
  List<VideoInfoAndPlayListCrossRef> getPlaylistVideoInfos(String playlistId);

  @Update
  void updatePlaylist(VideoPlaylist videoPlaylist);

  @Query("SELECT * FROM video_play_list where id = :playlistId")
  VideoPlaylist getPlaylist(String playlistId);
}
