package app.media.database.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.elvino.transfer.feature.mediadata.database.entity.VideoFolderInfo;

import java.util.List;

/**
 * Scanned video folders.
 */
@Dao
public interface VideoFolderDao {
  @Query("SELECT * FROM video_folder_info")
  List<VideoFolderInfo> getAll();

  @Query("SELECT * FROM video_folder_info WHERE lower(path) = :path")
  VideoFolderInfo getFolderInfoByPath(String path);
}
