// Stand-in for Realm's io.realm.RealmResults (see README: stubs/): the stored objects that a
// query matched.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    private final List<RealmObject> table;

    RealmResults(List<RealmObject> table, List<E> matches) {
        super(matches);
        this.table = table;
    }

    /**
     * Removes the matched objects from the store; the change lasts once the transaction commits.
     */
    public boolean deleteAllFromRealm() {
        boolean deleted = false;
        for (E object : this) {
            deleted |= table.removeIf(stored -> stored == object);
        }
        clear();
        return deleted;
    }
}
