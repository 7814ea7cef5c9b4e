/*
 * Transaction that deletes the FortuneTellerInformationParams rows matching the given appCode
 * exactly, skipping the delete call when no row matches.
 */
package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.Realm

internal class DeleteFortuneTellerInformationTransaction(private val appCode: String) : Realm.Transaction {
    override fun execute(realm: Realm) {
        val datas = realm.where(FortuneTellerInformationParams::class.java).equalTo("appCode", appCode).findAll()
        if (datas.size > 0) {
            datas.deleteAllFromRealm()
        }
    }
}
