package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.Realm
import org.json.JSONArray

internal class SavePreResultTransaction(private val jsonData: JSONArray, private val index: Int) : Realm.Transaction {

    override fun execute(realmb3: Realm) {

        val realmObj3 = realmb3.createObject(PreResultParams::class.java)
        // Stores only the title at index; a missing entry or key throws JSONException.
        realmObj3.subMenuTitle = jsonData.getJSONObject(index).getString("title")
        realmb3.copyToRealm(realmObj3)

    }
}
