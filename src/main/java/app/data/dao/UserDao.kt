/*
 * Room DAO interface that declares no query or update methods.
 */
package app.data.dao

import androidx.room.Dao

@Dao
interface UserDao
