/*
 * Realm write transaction that records which content and item the user picked. It also stores the
 * view they came from and the index of the chosen appraisal history.
 */
package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.Realm

internal class SaveSelectedDataTransaction(private val appCode: String, private val itemcd: String, private val beforeViewName: String, private val selectedAppraisalHistoryIndexNumber: Int) : Realm.Transaction {

    override fun execute(realm: Realm) {
        // A new record is created on every call, and nothing here removes an earlier selection.
        val selectedDataParams = realm.createObject(SelectedDataParams::class.java)
        selectedDataParams.appCode = appCode
        selectedDataParams.itemcd = itemcd
        selectedDataParams.beforeViewName = beforeViewName
        selectedDataParams.selectedAppraisalHistoryIndexNumber = selectedAppraisalHistoryIndexNumber
        realm.copyToRealm(selectedDataParams)
    }
}
