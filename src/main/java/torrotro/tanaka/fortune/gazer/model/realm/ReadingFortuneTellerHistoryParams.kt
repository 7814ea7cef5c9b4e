/*
 * Realm row of one history entry: an id and an appCode.
 */
package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.RealmObject

open class ReadingFortuneTellerHistoryParams(
  var id: Int = 0,
  var appCode: String = ""
) : RealmObject()
