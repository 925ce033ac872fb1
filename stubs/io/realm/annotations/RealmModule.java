// Stand-in for Realm's io.realm.annotations.RealmModule: marks a schema module; the in-process
// Realm stores any model class, so nothing reads it.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface RealmModule {
    boolean allClasses() default false;
}
