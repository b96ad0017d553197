// Stands in for Realm's RealmConfiguration (in-memory, no native core): the settings of the
// default Realm. Every configuration opens the same in-memory store, which starts empty in each
// process, so a migration never has an older schema to upgrade.
package io.realm;

public class RealmConfiguration {

    private RealmConfiguration() {
    }

    public static class Builder {

        public Builder() {
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public Builder modules(Object baseModule, Object... additionalModules) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
