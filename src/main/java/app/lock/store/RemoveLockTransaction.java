/*
 * Deletes the first lock record whose recordId matches, inside the write transaction that
 * LockRecordStore.deleteLock starts. When no record matches, nothing changes.
 */
package app.lock.store;

import io.realm.RealmQuery;
import io.realm.Realm;

class RemoveLockTransaction implements Realm.Transaction {
   final int recordId;
   final LockRecordStore store;

   RemoveLockTransaction(LockRecordStore store, int recordId) {
      this.store = store;
      this.recordId = recordId;
   }

   @Override
   public void execute(Realm realm) {
      Number maxId = realm.where(LockRecord.class).max("recordId");
      if (maxId != null) {
         maxId.intValue();
      }

      // The query runs through the store's own Realm, which is the Realm this transaction runs on,
      // so the store must already exist.
      RealmQuery<LockRecord> query = LockRecordStore.getInstance().queryLocks().where();
      query.equalTo("recordId", this.recordId);
      LockRecord record = query.findFirst();
      if (record != null) {
         record.deleteFromRealm();
      }

   }
}
