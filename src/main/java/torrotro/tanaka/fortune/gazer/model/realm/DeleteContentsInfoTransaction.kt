/*
 * Transaction that deletes only the ContentsInfoParams rows whose appCode equals the given code;
 * rows under other codes remain.
 */
package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.Realm

internal class DeleteContentsInfoTransaction(private val appCode: String) : Realm.Transaction {
    override fun execute(realm: Realm) {
        val datas = realm.where(ContentsInfoParams::class.java).equalTo("appCode", appCode).findAll()
        if (datas.size > 0) {
            datas.deleteAllFromRealm()
        }
    }
}
