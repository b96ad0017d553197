// Stands in for Realm's RealmSchema (in-memory, no native core): the in-memory store has no
// schema of its own (a model class is its schema), so there is nothing in it to change.
package io.realm;

public class RealmSchema {

    RealmSchema() {
    }
}
