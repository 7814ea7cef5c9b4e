/*
 * Transaction that deletes the ResultSubMenuParams rows whose itemcd equals the given value, keyed
 * by itemcd rather than appCode.
 */
package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.Realm

internal class DeleteResultSubMenuTransaction(private val itemcd: String) : Realm.Transaction {
    override fun execute(realm: Realm) {
        val datas = realm.where(ResultSubMenuParams::class.java).equalTo("itemcd", itemcd).findAll()
        if (datas.size > 0) {
            datas.deleteAllFromRealm()
        }
    }
}
