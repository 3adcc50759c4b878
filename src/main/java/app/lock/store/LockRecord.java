/*
 * Holds one saved lock as a Realm object. Callers use the read and write methods, and each of
 * those forwards to the realmGet$ or realmSet$ method of its field, as the proxy interface
 * requires. InsertLockTransaction fills a new unmanaged instance through the write methods and
 * copies it into the database. RemoveLockTransaction looks a record up by recordId and deletes it.
 */
package app.lock.store;

import io.realm.RealmObject;
import io.realm.app_lock_store_LockRecordRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm-backed model for one stored lock. The read/write pairs go through the realmGet$/realmSet$
 * accessors rather than the fields, so a Realm proxy subclass can override them.
 */
public class LockRecord extends RealmObject implements app_lock_store_LockRecordRealmProxyInterface {
   /**
    * The string "recordId" in the max and equalTo queries of both transactions must match this
    * field's name, so renaming the field breaks id assignment and deletion. InsertLockTransaction
    * sets it to the current maximum plus one, starting at 1.
    */
   private int recordId;
   private int lockType;
   private String lockName;
   private String macAddress;
   private String serialNumber;
   private double longitude;
   private double latitude;
   /**
    * InsertLockTransaction stores TimeUtils.now() here when the record is inserted, so it holds
    * the insert time rather than a value the caller passes.
    */
   private String userToken;
   private boolean enabled;

   /**
    * Each read method returns through realmGet$. On a managed object that reads the stored row,
    * and on an unmanaged one it reads the plain field.
    */
   public double readLatitude() {
      return this.realmGet$latitude();
   }

   public double readLongitude() {
      return this.realmGet$longitude();
   }

   public String readLockName() {
      return this.realmGet$lockName();
   }

   public String readUserToken() {
      return this.realmGet$userToken();
   }

   public int readLockType() {
      return this.realmGet$lockType();
   }

   public String readMacAddress() {
      return this.realmGet$macAddress();
   }

   public String readSerialNumber() {
      return this.realmGet$serialNumber();
   }

   public int readRecordId() {
      return this.realmGet$recordId();
   }

   /**
    * Write methods route through the realmSet$ methods for the same reason; a proxy can intercept
    * them.
    */
   public void writeEnabled(boolean enabled) {
      this.realmSet$enabled(enabled);
   }

   public void writeLatitude(double latitude) {
      this.realmSet$latitude(latitude);
   }

   public void writeLongitude(double longitude) {
      this.realmSet$longitude(longitude);
   }

   public void writeUserToken(String userToken) {
      this.realmSet$userToken(userToken);
   }

   public void writeLockName(String lockName) {
      this.realmSet$lockName(lockName);
   }

   public void writeMacAddress(String macAddress) {
      this.realmSet$macAddress(macAddress);
   }

   public void writeSerialNumber(String serialNumber) {
      this.realmSet$serialNumber(serialNumber);
   }

   public void writeLockType(int lockType) {
      this.realmSet$lockType(lockType);
   }

   /**
    * This is set before copyToRealm. Changing it later on a managed object needs an open write
    * transaction, as for any managed Realm field.
    */
   public void writeRecordId(int recordId) {
      this.realmSet$recordId(recordId);
   }

   /**
    * When this object is a Realm proxy (RealmObjectProxy), its setup hook runs first, before any field is
    * used.
    */
   public LockRecord() {
      // For a plain LockRecord the check fails and the constructor does nothing.
      if (this instanceof RealmObjectProxy) {
         ((RealmObjectProxy)this).realm$injectObjectContext();
      }

   }

   /**
    * These bodies only read and write the Java fields. On a managed object the proxy subclass's
    * overrides run instead, so direct field access would bypass the stored values.
    */
   @Override
   public int realmGet$recordId() {
      return this.recordId;
   }

   @Override
   public void realmSet$recordId(int recordId) {
      this.recordId = recordId;
   }

   @Override
   public int realmGet$lockType() {
      return this.lockType;
   }

   @Override
   public void realmSet$lockType(int lockType) {
      this.lockType = lockType;
   }

   @Override
   public String realmGet$lockName() {
      return this.lockName;
   }

   @Override
   public void realmSet$lockName(String lockName) {
      this.lockName = lockName;
   }

   @Override
   public String realmGet$macAddress() {
      return this.macAddress;
   }

   @Override
   public void realmSet$macAddress(String macAddress) {
      this.macAddress = macAddress;
   }

   @Override
   public double realmGet$longitude() {
      return this.longitude;
   }

   @Override
   public void realmSet$longitude(double longitude) {
      this.longitude = longitude;
   }

   @Override
   public double realmGet$latitude() {
      return this.latitude;
   }

   @Override
   public void realmSet$latitude(double latitude) {
      this.latitude = latitude;
   }

   @Override
   public String realmGet$userToken() {
      return this.userToken;
   }

   @Override
   public void realmSet$userToken(String userToken) {
      this.userToken = userToken;
   }

   @Override
   public boolean realmGet$enabled() {
      return this.enabled;
   }

   @Override
   public void realmSet$enabled(boolean enabled) {
      this.enabled = enabled;
   }

   @Override
   public String realmGet$serialNumber() {
      return this.serialNumber;
   }

   @Override
   public void realmSet$serialNumber(String serialNumber) {
      this.serialNumber = serialNumber;
   }
}
