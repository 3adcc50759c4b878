package app.lock.store;

import app.base.core.util.TimeUtils;

import io.realm.Realm;

class InsertLockTransaction implements Realm.Transaction {
   final String macAddress;
   final int lockType;
   final String lockName;
   final double latitude;
   final double longitude;
   final String serialNumber;
   final boolean enabled;
   final LockRecordStore store;

   InsertLockTransaction(LockRecordStore store, String macAddress, int lockType, String lockName, double latitude, double longitude, String serialNumber, boolean enabled) {
      this.store = store;
      this.macAddress = macAddress;
      this.lockType = lockType;
      this.lockName = lockName;
      this.latitude = latitude;
      this.longitude = longitude;
      this.serialNumber = serialNumber;
      this.enabled = enabled;
   }

   @Override
   public void execute(Realm realm) {
      // Realm returns null for the maximum of "recordId" when the table is empty, so the first record
      // gets id 1. Otherwise ids are max+1, e.g. existing max 7 gives 8.
      Number maxId = realm.where(LockRecord.class).max("recordId");
      int nextId;
      if (maxId == null) {
         nextId = 1;
      } else {
         nextId = maxId.intValue() + 1;
      }

      LockRecord record = new LockRecord();
      record.writeMacAddress(this.macAddress);
      record.writeLockType(this.lockType);
      record.writeLockName(this.lockName);
      record.writeLatitude(this.latitude);
      record.writeLongitude(this.longitude);
      // The time is taken at insert time, not passed in (ISO-8601 UTC, as the server's times).
      record.writeUserToken(TimeUtils.now());
      record.writeSerialNumber(this.serialNumber);
      record.writeRecordId(nextId);
      record.writeEnabled(this.enabled);
      // Copies the unmanaged record into the realm inside this transaction.
      realm.copyToRealm(record);
   }
}
