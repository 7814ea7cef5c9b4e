/*
 * Stateless transaction that deletes all ResultImageParams rows, skipping the delete when the
 * query is empty.
 */
package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.Realm

internal object DeleteResultImageTransaction : Realm.Transaction {
    override fun execute(realm: Realm) {
        val datas = realm.where(ResultImageParams::class.java).findAll()
        if (datas.size > 0) {
            datas.deleteAllFromRealm()
        }
    }
}
