// Stands in for Realm's RealmMigration (in-memory, no native core): upgrades an older schema.
package io.realm;

public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
