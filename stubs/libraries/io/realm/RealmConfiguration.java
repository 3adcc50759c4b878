// Stand-in for the Realm library (whose native library cannot load on a JVM): the settings of one realm.
package io.realm;

public class RealmConfiguration {
    final String name;

    RealmConfiguration(String name) {
        this.name = name;
    }

    /** Only the name matters in memory: schema version and migration have nothing to act on. */
    public static class Builder {
        private String name = "default.realm";

        public Builder() {
            if (!Realm.initialized) throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name);
        }
    }
}
