/*
 * Realm row of one result section for an itemcd: title, body and image settings, with image sizes
 * and margins stored as Strings.
 */
package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.RealmObject

open class ResultSubMenuParams(
  var id: Int = 0,
  var itemcd: String = "",
  var title: String = "",
  var body: String = "",
  var imageWidth: String = "",
  var imageHeight: String = "",
  var imageMode: String = "",
  var imageMarginTop: String = "",
  var imageMarginLeft: String = "",
  var imageUrl: String = ""
) : RealmObject()
