// Stands in for Realm's Case (in-memory, no native core): whether a string condition minds case.
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
