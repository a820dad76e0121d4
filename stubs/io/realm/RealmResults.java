/*
 * Stand-in for Realm's RealmResults: live, each read runs its query again on the store as it is now.
 */
package io.realm;

import java.util.AbstractList;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final RealmQuery<E> query;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    @Override
    public E get(int location) {
        return query.find().get(location);
    }

    @Override
    public int size() {
        return query.find().size();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        query.realm.listeners.add(() -> listener.onChange(this));
    }
}
