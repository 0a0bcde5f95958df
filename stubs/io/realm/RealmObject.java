// Stand-in for Realm's io.realm.RealmObject (see README: stubs/). The stored classes extend it.
package io.realm;

public abstract class RealmObject {
}
