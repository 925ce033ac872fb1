// Stand-in for Realm's io.realm.RealmObject: the base of the models; a stored object keeps the
// Realm that holds it.
package io.realm;

public abstract class RealmObject implements RealmModel {

    // transient: neither written to the store's file nor read as a model field.
    transient Realm realm;

    public Realm getRealm() {
        return realm;
    }

    public void deleteFromRealm() {
        if (realm == null) throw new IllegalStateException("This object is not stored in a Realm");
        realm.delete(this);
    }
}
