// Stand-in for the Realm database library (io.realm): an in-memory object store with only the members this app calls.
package io.realm

import android.content.Context

class Realm private constructor(private val store: RealmStore) {

    interface Transaction {
        fun execute(realm: Realm)
    }

    // Screens share one store per app, so closing a screen's handle leaves the rows open to the others.
    fun close() {
    }

    // Runs the transaction under the store lock; if it throws, the rows are put back as they were.
    fun executeTransaction(transaction: Transaction) {
        synchronized(store) {
            val saved = store.tables.mapValues { it.value.toMutableList() }
            try {
                transaction.execute(this)
            } catch (e: Throwable) {
                store.tables.clear()
                store.tables.putAll(saved)
                throw e
            }
        }
    }

    fun <E : RealmObject> where(clazz: Class<E>): RealmQuery<E> = RealmQuery(store, clazz)

    fun <E : RealmObject> createObject(clazz: Class<E>): E =
        store.insert(clazz.getDeclaredConstructor().newInstance())

    fun <E : RealmObject> createObject(clazz: Class<E>, primaryKeyValue: Any?): E {
        val obj = clazz.getDeclaredConstructor().newInstance()
        val keyField = primaryKeyField(clazz)
            ?: throw IllegalArgumentException("${clazz.simpleName} has no @PrimaryKey field")
        keyField.set(obj, primaryKeyValue)
        return store.insert(obj)
    }

    // Stores obj unless it is already stored.
    fun <E : RealmObject> copyToRealm(obj: E): E = store.insert(obj)

    fun delete(clazz: Class<out RealmObject>) {
        synchronized(store) {
            store.tables.remove(clazz)
        }
    }

    companion object {
        // One store per app data directory.
        private val stores = HashMap<String, RealmStore>()
        private var dataDir: String? = null

        @JvmStatic
        fun init(context: Context) {
            synchronized(stores) {
                dataDir = context.applicationContext.filesDir.absolutePath
            }
        }

        @JvmStatic
        fun getInstance(configuration: RealmConfiguration): Realm = synchronized(stores) {
            val dir = checkNotNull(dataDir) { "Call Realm.init(context) before Realm.getInstance" }
            Realm(stores.getOrPut(dir) { RealmStore() })
        }
    }
}
