package app.media.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.elvino.transfer.feature.mediadata.database.entity.VideoInfo;

import java.util.List;

/**
 * The video rows. Paths are looked up lowercased, as VideoRepository passes them.
 */
@Dao
public interface VideoInfoDao {
  @Query("SELECT * FROM video_info")
  List<VideoInfo> getAllVideos();

  /** Returns the number of rows written; an existing id is replaced. */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  int insertVideos(VideoInfo... videoInfo);

  /** As queryVideos, limited to the videos of the favourites playlist. */
  @Query("SELECT * FROM video_info WHERE is_hidden IN (:isHidden) AND (:hiddenFlag = 1 OR lower(parent_folder) IN (:parentFolder)) AND id IN (SELECT videoId FROM playlist_video_cross_ref WHERE playlistId = 'collection_palylist_id') ORDER BY CASE :sortKey WHEN 'size' THEN size WHEN 'title' THEN title WHEN 'duration_time' THEN duration_time ELSE date_modify END LIMIT :sortOrder")
  List<VideoInfo> queryVideosFiltered(List<Integer> isHidden, int hiddenFlag, List<String> parentFolder, String sortKey, int sortOrder);

  /** hiddenFlag -1 keeps only the given parent folders, 1 takes every folder; sortOrder is the row limit (-1: all). */
  @Query("SELECT * FROM video_info WHERE is_hidden IN (:isHidden) AND (:hiddenFlag = 1 OR lower(parent_folder) IN (:parentFolder)) ORDER BY CASE :sortKey WHEN 'size' THEN size WHEN 'title' THEN title WHEN 'duration_time' THEN duration_time ELSE date_modify END LIMIT :sortOrder")
  List<VideoInfo> queryVideos(List<Integer> isHidden, int hiddenFlag, List<String> parentFolder, String sortKey, int sortOrder);

  /** Removes the rows of videos whose file is gone; their playlist links cascade. */
  @Delete
  void updateVideos(VideoInfo... videoInfo);

  @Update
  void saveVideos(VideoInfo... videoInfo);

  @Query("SELECT * FROM video_info WHERE lower(path) = :path LIMIT 1")
  VideoInfo getVideoByPath(String path);

  /** The stored paths among the given lowercased ones. */
  @Query("SELECT path FROM video_info WHERE lower(path) IN (:paths)")
  List<String> getMediaIdsByPath(String... paths);

  @Query("UPDATE video_info SET media_id = :mediaId WHERE lower(path) = lower(:path)")
  void updateVideoPath(String mediaId, String path);

  /** Moves the video with this media id; returns the rows changed (0: not stored yet). */
  @Query("UPDATE video_info SET path = :path, title = :title, parent_folder = :parentFolder WHERE media_id = :mediaId")
  int insertVideo(String mediaId, String path, String title, String parentFolder);

  @Query("UPDATE video_info SET ext = :ext WHERE id = :id")
  int updateVideoExt(String id, String ext);

  @Query("SELECT * FROM video_info WHERE id IN (:ids)")
  List<VideoInfo> getVideosByIds(String... ids);

  @Query("SELECT * FROM video_info WHERE title LIKE :keyword LIMIT :limit")
  List<VideoInfo> searchVideos(String keyword, int limit);

  @Query("SELECT * FROM video_info WHERE id = :id")
  VideoInfo getVideoById(String id);

  @Query("UPDATE video_info SET duration_time = :duration WHERE id = :videoId")
  int updateVideoDuration(String videoId, long duration);
}
