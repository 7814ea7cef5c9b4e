package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.Realm
import org.json.JSONArray

internal class SaveSearchIndexTransaction(private val jsonArray: JSONArray) : Realm.Transaction {

    override fun execute(realmc: Realm) {
        for (i in 0 until jsonArray.length()) {

            val jsonObj = jsonArray.getJSONObject(i)
            // Entries whose itemcd already contains an underscore are skipped; only these itemcds
            // are joined with content_key.
            if (!jsonObj.getString("itemcd").contains("_")) {
                val realmObj2 = realmc.createObject(ContentsInfoParams::class.java)
                // id is the array position, so skipped entries leave gaps: ids 0 and 2 if entry 1
                // is skipped.
                realmObj2.id = i
                realmObj2.appCode = "SEARCH"
                // For example, content_key A and itemcd 01 give A_01.
                realmObj2.itemcd = jsonObj.getString("content_key") + "_" + jsonObj.getString("itemcd")
                realmObj2.name = jsonObj.getString("name")
                realmObj2.category = jsonObj.getString("category")
                // Prices come from the android sub-object; any missing key throws and aborts the
                // whole transaction.
                realmObj2.price = jsonObj.getJSONObject("android").getString("price")
                realmObj2.oldPrice = jsonObj.getJSONObject("android").getString("old_price")
                realmObj2.person = jsonObj.getString("person")
                realmObj2.openedAt = jsonObj.getString("opened_at")
                realmObj2.closedAt = jsonObj.getString("closed_at")
                realmc.copyToRealm(realmObj2)
            }
        }
    }
}
