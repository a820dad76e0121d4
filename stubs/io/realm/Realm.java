/*
 * Stand-in for Realm, the object store on the phone: one store per configuration, kept in memory
 * while the process lives and shared by every Realm opened on it. Queries give back the stored
 * objects themselves, so a field set inside a transaction changes the stored object.
 */
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static final Map<String, List<RealmObject>> stores = new HashMap<>();

    final List<RealmObject> objects;
    final List<Runnable> listeners = new ArrayList<>();

    private Realm(List<RealmObject> objects) {
        this.objects = objects;
    }

    public static synchronized Realm getInstance(RealmConfiguration config) {
        return new Realm(stores.computeIfAbsent(config.path, path -> new ArrayList<>()));
    }

    // Writes go straight to the stored objects; the commit tells the listeners.
    public void beginTransaction() {
    }

    public void commitTransaction() {
        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        return new RealmQuery<>(this, type);
    }

    // Copies the fields into the stored object with the same primary key, or into a new one
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        Class<E> type = (Class<E>) object.getClass();
        try {
            E stored = null;
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    field.setAccessible(true);
                    stored = where(type).equalTo(field.getName(), field.get(object)).findFirst();
                }
            }
            if (stored == null) {
                stored = type.getDeclaredConstructor().newInstance();
                stored.store = objects;
                objects.add(stored);
            }
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(stored, field.get(object));
                }
            }
            return stored;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void close() {
        listeners.clear();
    }
}
