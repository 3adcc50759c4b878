// Stand-in for the Realm library (whose native library cannot load on a JVM): base class of stored objects.
package io.realm;

public abstract class RealmObject implements RealmModel {
    Realm realm;

    /** Removes this object from its realm; only inside a transaction. */
    public void deleteFromRealm() {
        if (realm == null) throw new IllegalStateException("Object malformed: missing object in Realm.");
        realm.checkInTransaction();
        realm.tables.get(getClass()).remove(this);
    }
}
