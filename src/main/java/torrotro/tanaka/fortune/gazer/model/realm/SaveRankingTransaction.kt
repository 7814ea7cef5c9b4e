package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.Realm
import org.json.JSONObject

internal class SaveRankingTransaction(private val index: Int, private val jsonObj: JSONObject) : Realm.Transaction {

    override fun execute(realm: Realm) {
        // index + 1 is the primary key, so ranks are 1-based: index 0 is stored as 1. A repeated
        // index fails on the duplicate key.
        val realmO = realm.createObject(RankingParams::class.java, index + 1)
        realmO.system = jsonObj.getString("system")
        realmO.appCode = jsonObj.getString("content_key")
        realmO.name = jsonObj.getString("fortune_name")
        realmO.simpleIntro = jsonObj.getString("simple_intro")
        realmO.total = jsonObj.getString("total")
        realm.copyToRealm(realmO)
    }
}
