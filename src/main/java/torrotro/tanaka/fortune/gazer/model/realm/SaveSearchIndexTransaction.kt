/*
 * Realm write transaction that turns a JSON array of content entries into searchable
 * ContentsInfoParams rows, all tagged with the app code "SEARCH". Entries whose item code already
 * contains an underscore are skipped. Any missing required key makes the whole write fail.
 */
package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.Realm
import org.json.JSONArray

internal class SaveSearchIndexTransaction(private val jsonArray: JSONArray) : Realm.Transaction {

    override fun execute(realm: Realm) {
        for (i in 0 until jsonArray.length()) {

            val jsonObj = jsonArray.getJSONObject(i)
            // Only entries whose itemcd has no underscore are stored; the others are skipped
            // entirely.
            if (!jsonObj.getString("itemcd").contains("_")) {
                val contentsInfoParams = realm.createObject(ContentsInfoParams::class.java)
                // The id is the array position, not a running count. If entries 0 and 2 are kept
                // and entry 1 is skipped, the ids are 0 and 2.
                contentsInfoParams.id = i
                contentsInfoParams.appCode = "SEARCH"
                // The stored item code joins the two values with an underscore, so content key
                // "abc" with itemcd "01" becomes "abc_01".
                contentsInfoParams.itemcd = jsonObj.getString("content_key") + "_" + jsonObj.getString("itemcd")
                contentsInfoParams.name = jsonObj.getString("name")
                contentsInfoParams.category = jsonObj.getString("category")
                // Prices come from the nested "android" object. getString throws on any missing
                // key, which cancels the transaction, so no entry from the array is written.
                contentsInfoParams.price = jsonObj.getJSONObject("android").getString("price")
                contentsInfoParams.oldPrice = jsonObj.getJSONObject("android").getString("old_price")
                contentsInfoParams.person = jsonObj.getString("person")
                contentsInfoParams.openedAt = jsonObj.getString("opened_at")
                contentsInfoParams.closedAt = jsonObj.getString("closed_at")
                realm.copyToRealm(contentsInfoParams)
            }
        }
    }
}
