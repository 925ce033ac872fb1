// Stand-in for Realm's io.realm.RealmResults: a live list that runs its query (and sort) again on
// every read, so an adapter holding it sees later inserts and deletes.
package io.realm;

import java.util.AbstractList;

public class RealmResults<E> extends AbstractList<E> {

    private final RealmQuery<E> query;
    private final String sortField;
    private final Sort sortOrder;

    RealmResults(RealmQuery<E> query, String sortField, Sort sortOrder) {
        this.query = query;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return new RealmResults<>(query, fieldName, sortOrder);
    }

    @Override
    public E get(int location) {
        return query.find(sortField, sortOrder).get(location);
    }

    @Override
    public int size() {
        return query.find(sortField, sortOrder).size();
    }
}
