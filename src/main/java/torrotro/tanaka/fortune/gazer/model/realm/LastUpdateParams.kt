/*
 * Realm row holding an appCode with now and last_update strings.
 */
package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.RealmObject

open class LastUpdateParams(
  var appCode: String = "",
  var now: String = "",
  var last_update: String = ""
) : RealmObject()
