package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.Realm

/**
 * Stores one last-update row for appCode with now always left empty.
 */
internal class SaveLastUpdateTransaction(private val appCode: String, private val lastUpdate: String) : Realm.Transaction {

    override fun execute(realmLong: Realm) {
        val realmObj = realmLong.createObject(LastUpdateParams::class.java)
        realmObj.appCode = appCode
        // now is always stored empty; only appCode and last_update come from the caller.
        realmObj.now = ""
        realmObj.last_update = lastUpdate
        realmLong.copyToRealm(realmObj)
    }
}
