// Stand-in for the Realm mobile database's query builder (io.realm.RealmQuery): string equality
// on declared fields, read by reflection; chained conditions AND together.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<String> fields = new ArrayList<>();
    private final List<String> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        fields.add(field);
        values.add(value);
        return this;
    }

    /** The first stored object matching every condition, or null. */
    public E findFirst() {
        for (E o : realm.snapshot(clazz)) {
            if (matches(o)) {
                return o;
            }
        }
        return null;
    }

    private boolean matches(E o) {
        for (int i = 0; i < fields.size(); i++) {
            Object v = Realm.readField(o, fields.get(i));
            String want = values.get(i);
            if (want == null ? v != null : !want.equals(v)) {
                return false;
            }
        }
        return true;
    }
}
