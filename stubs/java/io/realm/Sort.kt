// Stand-in for the Realm database library (io.realm): sort order for RealmResults.sort.
package io.realm

enum class Sort {
    ASCENDING,
    DESCENDING
}
