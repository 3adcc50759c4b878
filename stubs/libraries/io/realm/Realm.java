// Stand-in for the Realm library (whose native library cannot load on a JVM): an in-memory Realm.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static final Map<String, Realm> open = new HashMap<>();
    static boolean initialized;
    private static RealmConfiguration defaultConfiguration;
    final Map<Class<?>, List<RealmModel>> tables = new HashMap<>();
    private boolean inTransaction;

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        // No default configuration is set here, so getDefaultInstance throws until
        // setDefaultConfiguration is called. Realm's own init installs a default configuration.
        initialized = true;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    /** One instance per realm name, shared by every caller. */
    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) throw new IllegalStateException("Call `Realm.init(Context)` and set a default configuration first.");
        return open.computeIfAbsent(defaultConfiguration.name, name -> new Realm());
    }

    /** Empties the realm of that name. */
    public static synchronized boolean deleteRealm(RealmConfiguration configuration) {
        // The realm is emptied even while it is open, and true is returned. Realm itself throws
        // IllegalStateException when asked to delete a realm that is still open.
        Realm realm = open.get(configuration.name);
        if (realm != null) {
            if (realm.inTransaction) throw new IllegalStateException("The Realm is in a transaction.");
            realm.tables.clear();
        }
        return true;
    }

    /** Runs the transaction; on any throwable the realm's contents are restored and it is rethrown. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        if (inTransaction) throw new IllegalStateException("The Realm is already in a write transaction.");
        Map<Class<?>, List<RealmModel>> before = new HashMap<>();
        for (Map.Entry<Class<?>, List<RealmModel>> table : tables.entrySet()) {
            before.put(table.getKey(), new ArrayList<>(table.getValue()));
        }
        inTransaction = true;
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            tables.clear();
            tables.putAll(before);
            throw e;
        } finally {
            inTransaction = false;
        }
    }

    void checkInTransaction() {
        if (!inTransaction) throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        checkInTransaction();
        // The caller's own object is stored and returned. Realm returns a separate managed copy of
        // the object.
        tables.computeIfAbsent(object.getClass(), c -> new ArrayList<>()).add(object);
        if (object instanceof RealmObject) ((RealmObject) object).realm = this;
        return object;
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz, (List<E>) tables.getOrDefault(clazz, new ArrayList<>()));
    }
}
