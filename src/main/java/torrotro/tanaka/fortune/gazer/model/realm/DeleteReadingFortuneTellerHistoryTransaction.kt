/*
 * Transaction that deletes ReadingFortuneTellerHistoryParams rows for the given appCode only,
 * running the delete just when the query finds rows.
 */
package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.Realm

internal class DeleteReadingFortuneTellerHistoryTransaction(private val appCode: String) : Realm.Transaction {
    override fun execute(realm: Realm) {
        val datas = realm.where(ReadingFortuneTellerHistoryParams::class.java).equalTo("appCode", appCode).findAll()
        if (datas.size > 0) {
            datas.deleteAllFromRealm()
        }
    }
}
