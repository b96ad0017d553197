// Stands in for Realm's Sort (in-memory, no native core): the order of a sorted query.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
