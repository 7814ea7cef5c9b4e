/*
 * Transaction that adds one AppraisalHistoryParams row linking an appCode, an itemcd and a profile
 * id, numbered after the given history count.
 */
package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.Realm

internal class SaveAppraisalHistoryTransaction(
        private val historyCount: Int,
        private val appCode: String,
        private val itemcd: String,
        private val profileId: Int
) : Realm.Transaction {
    override fun execute(realm: Realm) {
        val appraisalHistoryParams = realm.createObject(AppraisalHistoryParams::class.java)
        // The id is one past the count passed in, so a count of 4 yields id 5.
        appraisalHistoryParams.id = historyCount + 1
        appraisalHistoryParams.appCode = appCode
        appraisalHistoryParams.itemcd = itemcd
        appraisalHistoryParams.profileId = profileId
        realm.copyToRealm(appraisalHistoryParams)
    }
}
