package app.media.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.elvino.transfer.feature.mediadata.database.entity.VideoHistoryInfo;

import java.util.List;

/**
 * Play history and resume state, one row per video.
 */
@Dao
public interface HistoryDao {
  @Query("SELECT * FROM video_history_info ORDER BY play_time DESC LIMIT :limit OFFSET :offset")
  List<VideoHistoryInfo> getHistory(int limit, int offset);

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void updateHistory(VideoHistoryInfo... historyVideo);

  @Delete
  void deleteHistory(VideoHistoryInfo... historyVideo);

  @Query("Delete FROM video_history_info WHERE videoId IN (:videoIds)")
  int deleteHistoryByIds(String... videoIds);
}
