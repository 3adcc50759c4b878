// Stand-in for the Realm library (whose native library cannot load on a JVM): LockRecord's generated proxy interface, its getters.
package io.realm;

public interface app_lock_store_LockRecordRealmProxyInterface {
    boolean d();
    String e();
    String f();
    String g();
    double h();
    int i();
    String j();
    double k();
    int l();
}
