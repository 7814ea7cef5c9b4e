package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.Realm

internal class SaveSlideTransaction(private val id: Int, private val appCode: String) : Realm.Transaction {

    override fun execute(realmb: Realm) {

        // id is the primary key; reusing an existing id fails.
        val realmObj = realmb.createObject(SlideParams::class.java, id)
        realmObj.appCode = appCode
        realmb.copyToRealm(realmObj)

    }
}
