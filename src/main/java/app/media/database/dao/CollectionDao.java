package app.media.database.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.elvino.transfer.feature.mediadata.database.entity.VideoCollectionInfo;

import java.util.List;

/**
 * The old favourites table; VideoRepository moves its rows into the collection playlist once.
 */
@Dao
public interface CollectionDao {
  @Query("SELECT * FROM video_collection_info")
  List<VideoCollectionInfo> getCollectionInfos();

  @Query("Delete FROM video_collection_info")
  void clearCollections();

  @Query("Delete FROM video_collection_info WHERE videoId IN (:videoIds)")
  void removeCollections(String... videoIds);
}
