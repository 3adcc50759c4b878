/*
 * Owns one Realm handle and gives the app access to lock records: it lists them all, inserts one
 * or deletes one by id. Inserts and deletes each run a Realm.Transaction through
 * executeTransaction and report success as a boolean. The store is a lazily created singleton, and
 * getInstance(Activity) must run first, because RemoveLockTransaction reaches the store through
 * getInstance() with no arguments.
 */
package app.lock.store;

import android.app.Activity;
import android.app.Application;

import io.realm.RealmResults;
import io.realm.Realm;

public class LockRecordStore {
   private static LockRecordStore instance = null;
   /**
    * The Realm is opened when the store is built. A Realm instance belongs to the thread that
    * opened it, so calls must come from that thread.
    */
   private final Realm realm = Realm.getDefaultInstance();

   public static LockRecordStore getInstance(Activity activity) {
      if (instance == null) {
         instance = new LockRecordStore(activity.getApplication());
      }

      return instance;
   }

   public RealmResults<LockRecord> queryLocks() {
      return this.realm.where(LockRecord.class).findAll();
   }

   public Realm getRealm() {
      return this.realm;
   }

   /**
    * Returns null until getInstance(Activity) has run once.
    */
   public static LockRecordStore getInstance() {
      return instance;
   }

   public boolean saveLock(String macAddress, int lockType, String lockName, double latitude, double longitude, String serialNumber, boolean enabled) {
      try {
         this.realm.executeTransaction(new InsertLockTransaction(this, macAddress, lockType, lockName, latitude, longitude, serialNumber, enabled));
         return true;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   public LockRecordStore(Application application) {
   }

   public boolean deleteLock(int recordId) {
      try {
         this.realm.executeTransaction(new RemoveLockTransaction(this, recordId));
         return true;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }
}
