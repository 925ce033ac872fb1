// Stand-in for Realm's io.realm.annotations.PrimaryKey: marks the field whose value must be unique
// among the stored objects of a class (checked by the in-process Realm at insert).
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
