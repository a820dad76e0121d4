/*
 * Stand-in for Realm's RealmObject: the base of stored classes; a stored object knows its store.
 */
package io.realm;

import java.util.List;

public abstract class RealmObject {
    List<RealmObject> store;

    public void deleteFromRealm() {
        store.remove(this);
    }
}
