// Stand-in for the Realm database library (io.realm): a snapshot list of query results, with only the members this app calls.
package io.realm

class RealmResults<E : RealmObject> internal constructor(
    private val store: RealmStore,
    private val clazz: Class<E>,
    private val rows: MutableList<E>
) : AbstractList<E>() {

    override val size: Int
        get() = rows.size

    override fun get(index: Int): E = rows[index]

    fun sort(fieldName: String): RealmResults<E> = sort(fieldName, Sort.ASCENDING)

    fun sort(fieldName: String, sortOrder: Sort): RealmResults<E> {
        val field = fieldOf(clazz, fieldName)
        val byField = compareBy<E> { field.get(it) as Comparable<*>? }
        val order = if (sortOrder == Sort.ASCENDING) byField else byField.reversed()
        return RealmResults(store, clazz, rows.sortedWith(order).toMutableList())
    }

    // Removes exactly these rows from the store.
    fun deleteAllFromRealm() {
        synchronized(store) {
            store.tables[clazz]?.removeAll { row -> rows.any { it === row } }
        }
        rows.clear()
    }
}
