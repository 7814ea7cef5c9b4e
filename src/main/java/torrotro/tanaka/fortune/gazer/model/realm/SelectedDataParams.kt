/*
 * Realm row of the current selection: appCode, itemcd, the previous screen's name and an index.
 */
package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.RealmObject

open class SelectedDataParams(
  var appCode: String = "",
  var itemcd: String = "",
  var beforeViewName: String = "",
  var selectedAppraisalHistoryIndexNumber: Int = 0
) : RealmObject()
