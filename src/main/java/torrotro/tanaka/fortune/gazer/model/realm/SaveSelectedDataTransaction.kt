package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.Realm

/**
 * Records one selection row with its screen of origin and the chosen appraisal history index.
 */
internal class SaveSelectedDataTransaction(private val appCode: String, private val itemcd: String, private val beforeViewName: String, private val selectedAppraisalHistoryIndexNumber: Int) : Realm.Transaction {

    override fun execute(realm: Realm) {
        val realmOb = realm.createObject(SelectedDataParams::class.java)
        realmOb.appCode = appCode
        realmOb.itemcd = itemcd
        realmOb.beforeViewName = beforeViewName
        realmOb.selectedAppraisalHistoryIndexNumber = selectedAppraisalHistoryIndexNumber
        realm.copyToRealm(realmOb)
    }
}
