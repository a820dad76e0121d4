/*
 * Stand-in for Realm's RealmQuery: the stored objects of one class whose fields equal the values given.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Unlike Realm, unknown fields fail only once find reaches an object of the class; equals compares
 * values, so Integer 1 misses long 1.
 */
public class RealmQuery<E extends RealmObject> {
    final Realm realm;
    private final Class<E> type;
    private final List<String> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> type) {
        this.realm = realm;
        this.type = type;
    }

    public RealmQuery<E> equalTo(String field, Object value) {
        fields.add(field);
        values.add(value);
        return this;
    }

    public E findFirst() {
        List<E> found = find();
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    List<E> find() {
        List<E> found = new ArrayList<>();
        try {
            for (RealmObject object : realm.objects) {
                boolean matches = type.isInstance(object);
                for (int i = 0; matches && i < fields.size(); i++) {
                    Field field = type.getDeclaredField(fields.get(i));
                    field.setAccessible(true);
                    matches = Objects.equals(values.get(i), field.get(object));
                }
                if (matches) {
                    found.add(type.cast(object));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        return found;
    }
}
