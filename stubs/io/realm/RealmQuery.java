// Stand-in for Realm's io.realm.RealmQuery (see README: stubs/): filters the stored objects of
// one class by the values of their fields.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final List<RealmObject> table;
    private final List<E> matches = new ArrayList<>();

    @SuppressWarnings("unchecked")
    RealmQuery(List<RealmObject> table) {
        this.table = table;
        for (RealmObject object : table) {
            matches.add((E) object);
        }
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return filter(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return filter(fieldName, value);
    }

    private RealmQuery<E> filter(String fieldName, Object value) {
        matches.removeIf(object -> value == null ? get(object, fieldName) != null : !value.equals(get(object, fieldName)));
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(table, matches);
    }

    /**
     * The highest value of a numeric field among the matches, or null when there are none.
     */
    public Number max(String fieldName) {
        Number max = null;
        for (E object : matches) {
            Number value = (Number) get(object, fieldName);
            if (max == null || value.doubleValue() > max.doubleValue()) {
                max = value;
            }
        }
        return max;
    }

    static Object get(Object object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + fieldName + " in " + object.getClass().getName(), e);
        }
    }
}
