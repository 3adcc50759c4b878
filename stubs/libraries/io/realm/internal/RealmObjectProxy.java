// Stand-in for the Realm library (whose native library cannot load on a JVM): interface of generated proxies (none exist here).
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
