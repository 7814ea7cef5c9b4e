/*
 * Transaction that builds one ContentsInfoParams row from a JSON object, with id and appCode from
 * the caller, a zero-padded Android price, and the recommends and flags arrays flattened into
 * underscore-joined strings.
 */
package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.Realm
import org.json.JSONObject

internal class SaveContentsInfoTransaction(
        private val index: Int,
        private val appCode: String,
        private val jsonData: JSONObject
) : Realm.Transaction {
    override fun execute(realm: Realm) {
        val contentsInfoParams = realm.createObject(ContentsInfoParams::class.java)
        contentsInfoParams.id = index
        contentsInfoParams.appCode = appCode
        contentsInfoParams.itemcd = jsonData.getString("itemcd")
        contentsInfoParams.name = jsonData.getString("name")
        contentsInfoParams.caption = jsonData.getString("caption")
        contentsInfoParams.category = jsonData.getString("category")
        contentsInfoParams.person = jsonData.getString("person")
        // Price is read as an int from the nested android object and padded to at least four
        // digits: 300 becomes "0300", while 12345 stays "12345".
        contentsInfoParams.price = String.format("%04d", jsonData.getJSONObject("android").getInt("price"))
        // old_price comes from the same android object but is kept as its raw string, unpadded.
        contentsInfoParams.oldPrice = jsonData.getJSONObject("android").getString("old_price")
        contentsInfoParams.orderNum = jsonData.getString("order_num")
        contentsInfoParams.openedAt = jsonData.getString("opened_at")
        contentsInfoParams.closedAt = jsonData.getString("closed_at")
        // Recommended item codes and flags are stored joined by "_"
        var recommendItemcds = ""
        for (i in 0 until jsonData.getJSONArray("recommends").length()) {
            // Adds "_" after every itemcd except the last: itemcds A1 and B2 give "A1_B2", and an
            // empty array leaves the string empty.
            recommendItemcds = recommendItemcds + jsonData.getJSONArray("recommends").getJSONObject(i).getString("itemcd") + if (i != jsonData.getJSONArray("recommends").length() - 1) "_" else ""
        }
        contentsInfoParams.recommends = recommendItemcds
        var flags = ""
        for (i in 0 until jsonData.getJSONArray("flags").length()) {
            // Flags are joined the same way, e.g. ["new","sale"] becomes "new_sale".
            flags = flags + jsonData.getJSONArray("flags").getString(i) + if (i != jsonData.getJSONArray("flags").length() - 1) "_" else ""
        }
        contentsInfoParams.flags = flags
        realm.copyToRealm(contentsInfoParams)
    }
}
