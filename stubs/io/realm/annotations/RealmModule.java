// Stands in for Realm's @RealmModule (in-memory, no native core): marks a class that names a schema.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RealmModule {

    /**
     * True puts every model class in the module. The in-memory store takes any model anyway.
     */
    boolean allClasses() default false;
}
