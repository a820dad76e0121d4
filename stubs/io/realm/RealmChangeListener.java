/*
 * Stand-in for Realm's RealmChangeListener: told after each committed transaction.
 */
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T element);
}
