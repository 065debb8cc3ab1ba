// Stand-in for the Realm mobile database's base class of stored records (io.realm.RealmObject).
// Objects in the in-memory store are always fully loaded.
package io.realm;

public class RealmObject {

    public boolean load() {
        return true;
    }
}
