/*
 * Builds three Room statement helpers for the `User` table against the given database: an insert
 * adapter, a delete-by-id adapter and a shared statement that clears the table. Each adapter
 * supplies its SQL through createQuery and fills the numbered placeholders, counted from 1, in
 * bind.
 */
package app.data.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class UserDaoImpl implements UserDao {

  public UserDaoImpl(RoomDatabase database) {
    new EntityInsertionAdapter(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, Object o) {
        // A null entity throws NullPointerException before anything is bound.
        if ((User) o == null) {
          throw null;
        }
        statement.bindLong(1, 0);
        statement.bindNull(2);
        statement.bindNull(3);
      }

      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL, so the id column gets NULL rather than 0;
        // INSERT OR ABORT fails the statement on a constraint conflict.
        return "INSERT OR ABORT INTO `User` (`id`,`username`,`password`) VALUES (nullif(?, 0),?,?)";
      }
    };
    new EntityDeletionOrUpdateAdapter(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, Object o) {
        if ((User) o == null) {
          throw null;
        }
        statement.bindLong(1, 0);
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `User` WHERE `id` = ?";
      }
    };
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // There is no WHERE clause and no placeholders, so it removes every row of User.
        return "DELETE FROM User";
      }
    };
  }
}
