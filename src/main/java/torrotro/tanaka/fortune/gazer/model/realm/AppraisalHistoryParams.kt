/*
 * Realm row pairing an appCode and itemcd with a profileId, plus an id.
 */
package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.RealmObject

open class AppraisalHistoryParams(
  var id: Int = 0,
  var appCode: String = "",
  var itemcd: String = "",
  var profileId: Int = 0
) : RealmObject()
