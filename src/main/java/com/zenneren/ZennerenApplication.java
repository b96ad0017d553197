package com.zenneren;

import android.app.Application;

import com.zenneren.realm.MyRealmMigration;
import com.zenneren.realm.MyRealmModules;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * The application: sets up the default Realm with the app's module and migration before any
 * screen opens it.
 */
public class ZennerenApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
        RealmConfiguration config = new RealmConfiguration.Builder()
                .schemaVersion(MyRealmMigration.REAM_SCHEMA_VERSION)
                .migration(new MyRealmMigration())
                .modules(new MyRealmModules())
                .build();
        Realm.setDefaultConfiguration(config);
    }
}
