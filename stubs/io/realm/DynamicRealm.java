// Stands in for Realm's DynamicRealm (in-memory, no native core): what a migration is handed.
package io.realm;

public class DynamicRealm {

    private final RealmSchema schema = new RealmSchema();

    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
