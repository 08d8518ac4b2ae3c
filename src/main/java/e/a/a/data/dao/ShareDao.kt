/*
 * Room DAO interface for shares; it declares no query methods.
 */
package e.a.a.data.dao

import androidx.room.Dao

@Dao
interface ShareDao
