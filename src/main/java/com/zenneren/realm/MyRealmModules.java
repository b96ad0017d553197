/*
 * Declares a Realm module that includes every Realm model class.
 */
package com.zenneren.realm;

import io.realm.annotations.RealmModule;

@RealmModule(allClasses = true)
public class MyRealmModules {
}
