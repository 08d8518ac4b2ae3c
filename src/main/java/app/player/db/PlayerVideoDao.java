/*
 * Declares a Room DAO interface that has no methods of its own.
 */
package app.player.db;

import androidx.room.Dao;

@Dao
public interface PlayerVideoDao {
}
