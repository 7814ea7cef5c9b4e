/*
 * Realm row holding a single subMenuTitle string, empty by default.
 */
package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.RealmObject

open class PreResultParams(var subMenuTitle: String = "") : RealmObject()
