/*
 * Part of the stand-in for Firebase Realtime Database (see FirebaseDatabase): turns the values the
 * app writes into the database's tree and back. Integral numbers are kept as Long and the others
 * as Double; lists become maps keyed "0", "1", ...; other objects become maps of their
 * public fields and public getters (getX/isX), without those marked @Exclude and without nulls.
 * Reading back, each key goes to a setter of that name, else to a field of that name (private
 * ones too), converted to its type; keys the class does not have are skipped.
 */
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Values {

    /** Key order: keys that are integers first, by value, then the others as strings. */
    static final Comparator<String> KEYS = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            boolean ia = isIndex(a), ib = isIndex(b);
            if (ia && ib) return Long.compare(Long.parseLong(a), Long.parseLong(b));
            if (ia != ib) return ia ? -1 : 1;
            return a.compareTo(b);
        }
    };

    private Values() {
    }

    private static boolean isIndex(String key) {
        return key.matches("0|-?[1-9][0-9]{0,9}");
    }

    static Map<String, Object> newMap() {
        return new TreeMap<>(KEYS);
    }

    @SuppressWarnings("unchecked")
    static <T> T cast(Object o) {
        return (T) o;
    }

    static Object toTree(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Long || v instanceof Double) {
            return v;
        }
        if (v instanceof Float) return ((Float) v).doubleValue();
        if (v instanceof Number) return ((Number) v).longValue();
        Map<String, Object> out = newMap();
        if (v instanceof Map) {
            // Keys are turned into strings with String.valueOf here, whereas the real client
            // throws when a map it writes has keys that are not strings.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) put(out, String.valueOf(e.getKey()), e.getValue());
        } else if (v instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) v) put(out, String.valueOf(i++), item);
        } else {
            try {
                // An array has no public fields, and its only public methods come from Object, so
                // this stub turns it into null and leaves it out of the tree, whereas the real
                // client throws and asks for a List instead.
                for (Field f : v.getClass().getFields()) {
                    if (usable(f.getModifiers()) && !f.isAnnotationPresent(Exclude.class)) put(out, f.getName(), f.get(v));
                }
                for (Method m : v.getClass().getMethods()) {
                    String name = propertyOfGetter(m);
                    if (name != null) {
                        m.setAccessible(true);
                        put(out, name, m.invoke(v));
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException("Could not serialize " + v.getClass().getName(), e);
            }
        }
        return out.isEmpty() ? null : out;
    }

    private static void put(Map<String, Object> out, String key, Object value) {
        Object tree = toTree(value);
        if (tree != null) out.put(key, tree);
    }

    private static boolean usable(int modifiers) {
        return !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers);
    }

    private static String propertyOfGetter(Method m) {
        if (!usable(m.getModifiers()) || m.getParameterTypes().length != 0 || m.getReturnType() == void.class
                || m.getDeclaringClass() == Object.class || m.isAnnotationPresent(Exclude.class)) {
            return null;
        }
        String n = m.getName();
        String rest = null;
        if (n.startsWith("get") && n.length() > 3) rest = n.substring(3);
        if (n.startsWith("is") && n.length() > 2 && m.getReturnType() == boolean.class) rest = n.substring(2);
        return rest == null ? null : Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }

    /** A fresh plain copy: HashMaps, ArrayLists for maps keyed 0..n-1, and the leaves. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = cast(node);
        boolean list = true;
        int i = 0;
        for (String key : map.keySet()) list &= key.equals(String.valueOf(i++));
        if (list) {
            List<Object> out = new ArrayList<>();
            for (Object v : map.values()) out.add(toPlain(v));
            return out;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) out.put(e.getKey(), toPlain(e.getValue()));
        return out;
    }

    static Object convert(Object v, Type type) {
        if (v == null) return null;
        Class<?> c = raw(type);
        if (c == Object.class) return toPlain(v);
        if (c == String.class) return v.toString();
        if (c == Boolean.class || c == boolean.class) {
            return v instanceof Boolean ? v : Boolean.valueOf(v.toString());
        }
        if (c == Long.class || c == long.class) return number(v).longValue();
        if (c == Integer.class || c == int.class) return number(v).intValue();
        if (c == Double.class || c == double.class) return number(v).doubleValue();
        if (!(v instanceof Map)) {
            throw new RuntimeException("Can't convert " + v.getClass().getName() + " to " + c.getName());
        }
        Map<String, Object> map = cast(v);
        if (Map.class.isAssignableFrom(c)) {
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<String, Object> e : map.entrySet()) out.put(e.getKey(), convert(e.getValue(), argument(type, 1)));
            return out;
        }
        if (Collection.class.isAssignableFrom(c)) {
            List<Object> out = new ArrayList<>();
            for (Object item : map.values()) out.add(convert(item, argument(type, 0)));
            return out;
        }
        try {
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object out = constructor.newInstance();
            for (Map.Entry<String, Object> e : map.entrySet()) set(out, e.getKey(), e.getValue());
            return out;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize to " + c.getName(), e);
        }
    }

    private static void set(Object target, String name, Object value) throws ReflectiveOperationException {
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equalsIgnoreCase("set" + name) && m.getParameterTypes().length == 1
                    && !m.isAnnotationPresent(Exclude.class)) {
                m.setAccessible(true);
                m.invoke(target, convert(value, m.getGenericParameterTypes()[0]));
                return;
            }
        }
        for (Class<?> k = target.getClass(); k != null && k != Object.class; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                if (usable(f.getModifiers()) && !f.isAnnotationPresent(Exclude.class)) {
                    f.setAccessible(true);
                    f.set(target, convert(value, f.getGenericType()));
                }
                return;
            } catch (NoSuchFieldException e) {
                // try the superclass
            }
        }
    }

    private static Number number(Object v) {
        return v instanceof Number ? (Number) v : Double.valueOf(v.toString());
    }

    private static Class<?> raw(Type type) {
        if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
        return type instanceof Class ? (Class<?>) type : Object.class;
    }

    private static Type argument(Type type, int i) {
        if (type instanceof ParameterizedType) return ((ParameterizedType) type).getActualTypeArguments()[i];
        return Object.class;
    }
}
