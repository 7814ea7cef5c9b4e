// Stand-in for the Realm database library (io.realm): a query over one class's rows, with only the conditions this app uses.
package io.realm

class RealmQuery<E : RealmObject> internal constructor(
    private val store: RealmStore,
    private val clazz: Class<E>
) {
    private val conditions = mutableListOf<(RealmObject) -> Boolean>()

    fun equalTo(fieldName: String, value: String): RealmQuery<E> = where(fieldName) { it == value }

    fun equalTo(fieldName: String, value: Int): RealmQuery<E> = where(fieldName) { it == value }

    // Substring match.
    fun contains(fieldName: String, value: String): RealmQuery<E> =
        where(fieldName) { it is String && it.contains(value) }

    fun findAll(): RealmResults<E> = synchronized(store) {
        val rows = store.tables[clazz].orEmpty().filter { row -> conditions.all { it(row) } }
        RealmResults(store, clazz, rows.map { clazz.cast(it) }.toMutableList())
    }

    private fun where(fieldName: String, test: (Any?) -> Boolean): RealmQuery<E> {
        val field = fieldOf(clazz, fieldName)
        conditions.add { test(field.get(it)) }
        return this
    }
}
