// Stand-in for the Realm library (whose native library cannot load on a JVM): LockRecord's generated proxy interface, its getters and setters.
package io.realm;

public interface app_lock_store_LockRecordRealmProxyInterface {
    boolean realmGet$enabled();
    void realmSet$enabled(boolean value);
    String realmGet$serialNumber();
    void realmSet$serialNumber(String value);
    String realmGet$lockName();
    void realmSet$lockName(String value);
    String realmGet$macAddress();
    void realmSet$macAddress(String value);
    double realmGet$latitude();
    void realmSet$latitude(double value);
    int realmGet$lockType();
    void realmSet$lockType(int value);
    String realmGet$userToken();
    void realmSet$userToken(String value);
    double realmGet$longitude();
    void realmSet$longitude(double value);
    int realmGet$recordId();
    void realmSet$recordId(int value);
}
