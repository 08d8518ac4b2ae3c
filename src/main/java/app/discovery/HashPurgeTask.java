/*
 * Evicts expired entries from the discovery store, then counts the rows of the hashservices table.
 * When the count exceeds the store's purgeLimit, it calls the helper's onUpgrade to rebuild the
 * table, with the count and the rebuild running in one database transaction.
 */
package app.discovery;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import app.platform.PlatformHandle;
import app.platform.PlatformManager;
import app.platform.registrar.ServiceProviderInfo;
import app.platform.registrar.PlatformCoreManager;
import e.e.a.i.hashstore.HashServicesHelper;
import app.support.AppLog;

public class HashPurgeTask implements Runnable {
   public final DiscoveryStore task;

   public HashPurgeTask(DiscoveryStore task) {
      this.task = task;
   }

   @Override
   public void run() {
      // A zero ttlMillis ends the run by throwing, before anything is evicted or purged.
      if(task.ttlMillis == 0L) {
         throw new RuntimeException("cancel");
      }
      task.evict();
      DiscoveryStore task = this.task;
      PlatformManager manager = PlatformCoreManager.getInstance();
      // Returns quietly when the platform manager or the hash-services descriptor is missing.
      // Otherwise the descriptor is cast to HashServicesHelper.
      if(manager == null) {
         return;
      }
      PlatformHandle hashLookup = manager.getInterface(ServiceProviderInfo.class).getDescriptor();
      if(hashLookup == null) {
         return;
      }
      int limit = task.purgeLimit;
      HashServicesHelper helper = (HashServicesHelper) hashLookup;
      SQLiteDatabase database = helper.database;
      if (database == null) {
         AppLog.error("AndroidHashServicesProvider", "Need to start the hash services provider first", null);
         return;
      }
      database.beginTransaction();
      Cursor count = null;
      try {
         count = helper.database.query("hashservices", new String[]{"hash"}, null, null, null, null, null);
         AppLog.debug("AndroidHashServicesProvider", "count of database=" + count.getCount(), null);

         // Over the limit: let the helper rebuild (purge) the table.
         if (count.getCount() > limit) {
            helper.onUpgrade(helper.database, 1, 1);
         }
         // The transaction commits only if the query and any rebuild finished without an
         // exception. If one was thrown, endTransaction in finally rolls it back, and the cursor
         // is closed there too.
         helper.database.setTransactionSuccessful();
      } catch (Exception ex) {
         AppLog.error("AndroidHashServicesProvider", "Fail to commit transaction to count and purge database", ex);
      } finally {
         helper.database.endTransaction();
         if (count != null) {
            count.close();
         }
      }
   }
}
