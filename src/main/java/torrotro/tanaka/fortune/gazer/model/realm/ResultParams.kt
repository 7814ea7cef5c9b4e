/*
 * Realm model class with no fields of its own to store.
 */
package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.RealmObject

open class ResultParams : RealmObject()
