// Stand-in for the Realm database library (io.realm): the configuration the app builds; the in-memory store needs no settings.
package io.realm

class RealmConfiguration private constructor() {

    class Builder {
        // The in-memory store has no schema versions, so there is never a migration to skip.
        fun deleteRealmIfMigrationNeeded(): Builder = this

        fun build(): RealmConfiguration = RealmConfiguration()
    }
}
