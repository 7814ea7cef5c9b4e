package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.Realm

internal object DeleteSearchIndexTransaction : Realm.Transaction {
    override fun execute(realm: Realm) {
        // Clears the index rows, the ContentsInfoParams stored under the app code "SEARCH".
        val datas = realm.where(ContentsInfoParams::class.java).equalTo("appCode", "SEARCH").findAll()
        if (datas.size > 0) {
            datas.deleteAllFromRealm()
        }
    }
}
