// Stands in for Realm's RealmResults (in-memory, no native core): the stored objects a query
// matched when it ran, in query order. It is a snapshot, not a live view.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    RealmResults(Collection<E> matches) {
        super(matches);
    }
}
