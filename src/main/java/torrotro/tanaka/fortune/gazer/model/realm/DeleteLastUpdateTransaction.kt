/*
 * Transaction that removes the LastUpdateParams rows stored under one appCode, leaving the rows
 * for every other code untouched.
 */
package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.Realm

internal class DeleteLastUpdateTransaction(private val appCode: String) : Realm.Transaction {
    override fun execute(realm: Realm) {
        val datas = realm.where(LastUpdateParams::class.java).equalTo("appCode", appCode).findAll()
        if (datas.size > 0) {
            datas.deleteAllFromRealm()
        }
    }
}
