package app.lock.store;

import io.realm.D;
import io.realm.RealmQuery;
import io.realm.u;

class RemoveLockTransaction implements u.a_2 {
   final int recordId;
   final LockRecordStore store;

   RemoveLockTransaction(LockRecordStore store, int recordId) {
      this.store = store;
      this.recordId = recordId;
   }

   @Override
   public void a(u realm) {
      Number maxId = realm.b(LockRecord.class).a("id");
      if (maxId != null) {
         maxId.intValue();
      }

      // Uses the shared store's query, so getInstance() must have been initialised with an
      // Activity before any delete.
      RealmQuery<LockRecord> query = LockRecordStore.getInstance().queryLocks().e();
      query.a("id", Integer.valueOf(this.recordId));
      D record = (LockRecord)query.b();
      // A missing id is a no-op rather than an error, so deleting twice succeeds quietly.
      if (record != null) {
         record.m();
      }

   }
}
