// Stand-in for the Realm library (whose native library cannot load on a JVM): queries over in-memory objects.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmModel> {
    private final Class<E> clazz;
    private final List<E> matches;

    RealmQuery(Class<E> clazz, List<E> source) {
        this.clazz = clazz;
        this.matches = new ArrayList<>(source);
    }

    /** The Java field of that name; an unknown name throws IllegalArgumentException. */
    private Field field(String fieldName) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '" + clazz.getSimpleName() + "'.");
        }
    }

    private static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private RealmQuery<E> keep(String fieldName, Object value) {
        Field field = field(fieldName);
        matches.removeIf(object -> !Objects.equals(read(field, object), value));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return keep(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return keep(fieldName, value);
    }

    /** The largest value of a numeric field (Long for integer fields, Double otherwise), null when nothing matches. */
    public Number max(String fieldName) {
        Field field = field(fieldName);
        boolean integral = field.getType() == int.class || field.getType() == long.class;
        Double max = null;
        for (E object : matches) {
            double value = ((Number) read(field, object)).doubleValue();
            if (max == null || value > max) max = value;
        }
        return max == null || !integral ? max : (Number) max.longValue();
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(clazz, matches);
    }

    public E findFirst() {
        return matches.isEmpty() ? null : matches.get(0);
    }
}
