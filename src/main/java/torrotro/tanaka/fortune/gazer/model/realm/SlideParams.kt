/*
 * Realm row per slide, and id is the @PrimaryKey, so ids are unique.
 */
package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class SlideParams(
  @PrimaryKey
  var id: Int = 0,
  var appCode: String = ""
) : RealmObject()
