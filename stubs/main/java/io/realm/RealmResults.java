// Stand-in for the Realm mobile database's query results (io.realm.RealmResults): a snapshot of
// the stored objects, taken at query time.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final List<E> items;

    RealmResults(List<E> items) {
        this.items = items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    public boolean load() {
        return true;
    }
}
