/*
 * Sets up Realm once per process, making default.realm at schema version 0 the default
 * configuration for later Realm use.
 */
package solnora.apps.smartarmor_enterprise.application;

import android.app.Application;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.HashMap;
import java.util.Map;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Map<String, Object> defaultValues = new HashMap<String, Object>();
        defaultValues.put("VideoEnabled", false);
        Realm.init(this.getApplicationContext());

        RealmConfiguration.Builder configBuilder = new RealmConfiguration.Builder();
        configBuilder.name("default.realm");
        configBuilder.schemaVersion(0L);
        // If the stored schema no longer matches the models, the file is wiped instead of
        // migrated, and its local data is lost.
        configBuilder.deleteRealmIfMigrationNeeded();
        Realm.setDefaultConfiguration(configBuilder.build());
    }
}
