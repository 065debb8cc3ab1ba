// Stand-in for the Realm mobile database (io.realm.Realm): an in-memory store, one per process,
// with real saves and queries. Only the members the SDK calls exist. Nothing persists past the
// process.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {

    /** Stored objects per class, in insertion order. Reached from the io and main threads. */
    private static final Map<Class<?>, List<Object>> STORE = new HashMap<>();
    private static final ReentrantLock LOCK = new ReentrantLock();

    private boolean closed = false;

    private Realm() {
    }

    /** Each call returns a new handle on the one shared store. */
    public static Realm getDefaultInstance() {
        return new Realm();
    }

    /** For tests: empties the in-memory store. */
    public static void clearAll() {
        LOCK.lock();
        try {
            STORE.clear();
        } finally {
            LOCK.unlock();
        }
    }

    public <E extends RealmObject> RealmResults<E> allObjects(Class<E> c) {
        return new RealmResults<>(snapshot(c));
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> c) {
        checkOpen();
        return new RealmQuery<>(this, c);
    }

    public void beginTransaction() {
        checkOpen();
        LOCK.lock();
    }

    public void commitTransaction() {
        LOCK.unlock();
    }

    /**
     * Replaces the stored object whose field "id" equals the given object's, otherwise appends
     * it. The object itself is stored and returned.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E o) {
        checkOpen();
        LOCK.lock();
        try {
            List<Object> list = STORE.get(o.getClass());
            if (list == null) {
                list = new ArrayList<>();
                STORE.put(o.getClass(), list);
            }
            Object id = readField(o, "id");
            for (int i = 0; i < list.size(); i++) {
                Object stored = list.get(i);
                if (id != null && id.equals(readField(stored, "id"))) {
                    list.set(i, o);
                    return o;
                }
            }
            list.add(o);
            return o;
        } finally {
            LOCK.unlock();
        }
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    /** A copy of the list of stored objects of class c, taken now. */
    @SuppressWarnings("unchecked")
    <E extends RealmObject> List<E> snapshot(Class<E> c) {
        checkOpen();
        LOCK.lock();
        try {
            List<E> out = new ArrayList<>();
            List<Object> list = STORE.get(c);
            if (list != null) {
                for (Object o : list) {
                    out.add((E) o);
                }
            }
            return out;
        } finally {
            LOCK.unlock();
        }
    }

    /** Reads a declared field of o (or of a superclass) by reflection; null when absent. */
    static Object readField(Object o, String name) {
        Class<?> c = o.getClass();
        while (c != null) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }
}
