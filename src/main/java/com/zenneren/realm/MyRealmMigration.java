/*
 * Realm migration hook that logs the old and new schema versions. Its version steps only advance a
 * local counter and change no schema.
 */
package com.zenneren.realm;

import android.util.Log;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

public class MyRealmMigration implements RealmMigration {
    public static final int REAM_SCHEMA_VERSION = 1;

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        realm.getSchema();
        Log.e("log_tag", "MyRealmMigration: " + oldVersion + ":" + newVersion);
        // Each step bumps oldVersion so that the next step can match, so a start of 1 passes both
        // steps.
        if (oldVersion == 1) {
            oldVersion++;
        }

        if (oldVersion == 2) {
            oldVersion++;
        }
    }
}
