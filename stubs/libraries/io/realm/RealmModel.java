// Stand-in for the Realm library (whose native library cannot load on a JVM): marker of storable classes.
package io.realm;

public interface RealmModel {
}
