// Stand-in for the Realm database library (io.realm): the in-memory rows behind Realm, and field lookup by name.
package io.realm

import io.realm.annotations.PrimaryKey
import java.lang.reflect.Field

// Rows by class. Callers lock on the store itself.
internal class RealmStore {
    val tables = HashMap<Class<*>, MutableList<RealmObject>>()

    fun <E : RealmObject> insert(obj: E): E = synchronized(this) {
        val rows = tables.getOrPut(obj.javaClass) { mutableListOf() }
        if (rows.none { it === obj }) {
            val keyField = primaryKeyField(obj.javaClass)
            if (keyField != null) {
                val key = keyField.get(obj)
                require(rows.none { keyField.get(it) == key }) {
                    "${obj.javaClass.simpleName} already has a row with primary key $key"
                }
            }
            rows.add(obj)
        }
        obj
    }
}

internal fun fieldOf(clazz: Class<*>, name: String): Field =
    fieldsOf(clazz).firstOrNull { it.name == name }
        ?: throw IllegalArgumentException("${clazz.simpleName} has no field '$name'")

internal fun primaryKeyField(clazz: Class<*>): Field? =
    fieldsOf(clazz).firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }

private fun fieldsOf(clazz: Class<*>): Sequence<Field> =
    generateSequence(clazz) { it.superclass }
        .flatMap { it.declaredFields.asSequence() }
        .onEach { it.isAccessible = true }
