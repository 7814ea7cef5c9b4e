/*
 * Realm row of one content item. All fields but id are Strings defaulting to empty, so prices and
 * opening and closing times are stored as text.
 */
package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.RealmObject

open class ContentsInfoParams(
  var id: Int = 0,
  var appCode: String = "",
  var itemcd: String = "",
  var name: String = "",
  var caption: String = "",
  var category: String = "",
  var person: String = "",
  var price: String = "",
  var oldPrice: String = "",
  var orderNum: String = "",
  var openedAt: String = "",
  var closedAt: String = "",
  var recommends: String = "",
  var flags: String = ""
) : RealmObject()
