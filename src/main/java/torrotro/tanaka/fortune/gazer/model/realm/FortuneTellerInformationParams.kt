/*
 * Realm row describing one teller by appCode. The tests read simpleIntro of the ZZZ row as
 * '|'-separated entries, and the fifth '_'-separated field of each entry is a menu title.
 */
package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.RealmObject

open class FortuneTellerInformationParams(
  var appCode: String = "",
  var fortuneName: String = "",
  var categoryId: String = "",
  var simpleIntro: String = "",
  var intro: String = "",
  var tellingIntro: String = "",
  var companyId: String = "",
  var campaignId: String = "",
  var releaseIos: String = "",
  var releaseAndroid: String = "",
  var createdAt: String = "",
  var updateAt: String = ""
) : RealmObject()
