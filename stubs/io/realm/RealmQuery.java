// Stand-in for Realm's io.realm.RealmQuery: conditions on the stored objects of one class.
package io.realm;

import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private Predicate<Object> condition = object -> true;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /**
     * An unknown field fails only when objects are tested, not here as in Realm.
     */
    public RealmQuery<E> equalTo(String fieldName, Long value) {
        condition = condition.and(object -> Objects.equals(Realm.read(object, fieldName), value));
        return this;
    }

    public E findFirst() {
        List<E> found = find(null, null);
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, null, null);
    }

    List<E> find(String sortField, Sort sortOrder) {
        return realm.find(clazz, condition, sortField, sortOrder);
    }
}
