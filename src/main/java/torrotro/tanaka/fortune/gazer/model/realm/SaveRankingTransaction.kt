/*
 * Realm write transaction that stores one ranking entry parsed from a JSON object, keyed by its
 * position in the list.
 */
package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.Realm
import org.json.JSONObject

internal class SaveRankingTransaction(private val index: Int, private val jsonObj: JSONObject) : Realm.Transaction {

    override fun execute(realm: Realm) {
        // The primary key is the list position plus one, so index 0 becomes rank 1. Creating a key
        // that already exists throws, so old rankings must be cleared before rewriting.
        val rankingParams = realm.createObject(RankingParams::class.java, index + 1)
        rankingParams.system = jsonObj.getString("system")
        rankingParams.appCode = jsonObj.getString("content_key")
        rankingParams.name = jsonObj.getString("fortune_name")
        rankingParams.simpleIntro = jsonObj.getString("simple_intro")
        rankingParams.total = jsonObj.getString("total")
        realm.copyToRealm(rankingParams)
    }
}
