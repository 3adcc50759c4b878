package app.lock.store;

import io.realm.RealmObject;
import io.realm.app_lock_store_LockRecordRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm-backed model for one stored lock. The read/write pairs go through the single-letter
 * accessor and setter methods rather than the fields, so a Realm proxy subclass can override them.
 */
public class LockRecord extends RealmObject implements app_lock_store_LockRecordRealmProxyInterface {
   private int recordId;
   private int lockType;
   private String lockName;
   private String macAddress;
   private String serialNumber;
   private double longitude;
   private double latitude;
   private String userToken;
   private boolean enabled;

   /**
    * Each read method delegates to the matching overridden accessor. Reading the field directly
    * would bypass a managed proxy's values.
    */
   public double readLatitude() {
      return this.h();
   }

   public double readLongitude() {
      return this.k();
   }

   public String readLockName() {
      return this.f();
   }

   public String readUserToken() {
      return this.j();
   }

   public int readLockType() {
      return this.i();
   }

   public String readMacAddress() {
      return this.g();
   }

   public String readSerialNumber() {
      return this.e();
   }

   public int readRecordId() {
      return this.l();
   }

   /**
    * Write methods route through the setX2 methods for the same reason; a proxy can intercept
    * them.
    */
   public void writeEnabled(boolean enabled) {
      this.setEnabled2(enabled);
   }

   public void writeLatitude(double latitude) {
      this.setLatitude2(latitude);
   }

   public void writeLongitude(double longitude) {
      this.setLongitude2(longitude);
   }

   public void writeUserToken(String userToken) {
      this.setUserToken2(userToken);
   }

   public void writeLockName(String lockName) {
      this.setLockName2(lockName);
   }

   public void writeMacAddress(String macAddress) {
      this.setMacAddress2(macAddress);
   }

   public void writeSerialNumber(String serialNumber) {
      this.setSerialNumber2(serialNumber);
   }

   public void writeLockType(int lockType) {
      this.setLockType2(lockType);
   }

   public void writeRecordId(int recordId) {
      this.setRecordId2(recordId);
   }

   /**
    * When this object is a Realm proxy (RealmObjectProxy), its setup hook runs first, before any field is
    * used.
    */
   public LockRecord() {
      if (this instanceof RealmObjectProxy) {
         ((RealmObjectProxy)this).realm$injectObjectContext();
      }

   }

   @Override
   public int l() {
      return this.recordId;
   }

   public void setRecordId2(int recordId) {
      this.recordId = recordId;
   }

   @Override
   public int i() {
      return this.lockType;
   }

   public void setLockType2(int lockType) {
      this.lockType = lockType;
   }

   @Override
   public String f() {
      return this.lockName;
   }

   public void setLockName2(String lockName) {
      this.lockName = lockName;
   }

   @Override
   public String g() {
      return this.macAddress;
   }

   public void setMacAddress2(String macAddress) {
      this.macAddress = macAddress;
   }

   @Override
   public double k() {
      return this.longitude;
   }

   public void setLongitude2(double longitude) {
      this.longitude = longitude;
   }

   @Override
   public double h() {
      return this.latitude;
   }

   public void setLatitude2(double latitude) {
      this.latitude = latitude;
   }

   @Override
   public String j() {
      return this.userToken;
   }

   public void setUserToken2(String userToken) {
      this.userToken = userToken;
   }

   @Override
   public boolean d() {
      return this.enabled;
   }

   public void setEnabled2(boolean enabled) {
      this.enabled = enabled;
   }

   @Override
   public String e() {
      return this.serialNumber;
   }

   public void setSerialNumber2(String serialNumber) {
      this.serialNumber = serialNumber;
   }
}
