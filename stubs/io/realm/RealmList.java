// Stand-in for Realm's io.realm.RealmList: a plain list held by a stored object.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    public boolean deleteAllFromRealm() {
        if (isEmpty()) return false;
        for (E element : new ArrayList<>(this)) ((RealmObject) element).deleteFromRealm();
        clear();
        return true;
    }
}
