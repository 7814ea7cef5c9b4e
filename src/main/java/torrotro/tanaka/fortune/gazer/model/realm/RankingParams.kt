/*
 * Stores one ranking entry as a Realm object keyed by its id, with total and the dates held as
 * strings.
 */
package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Kept open so Realm can subclass it with a proxy.
 */
open class RankingParams(
  @PrimaryKey
  open var id: Int = 1,
  var appCode: String = "",
  var name: String = "",
  var simpleIntro: String = "",
  var system: String = "",
  var platformId: String = "",
  var total: String = "",
  var rDate: String = "",
  var createdAt: String = "",
  var updatedAt: String = ""
) : RealmObject()
