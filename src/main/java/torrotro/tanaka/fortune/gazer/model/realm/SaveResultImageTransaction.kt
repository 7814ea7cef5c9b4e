package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.Realm
import org.json.JSONObject

internal class SaveResultImageTransaction(
        private val id: Int, private val jsonObject: JSONObject) : Realm.Transaction {

    override fun execute(realma3: Realm) {
        val realmOb3 = realma3.createObject(ResultImageParams::class.java)


        // id is stored exactly as passed, with no offset.
        realmOb3.id = id


        // An absent or JSON null key is skipped, leaving that field at its initial value, which
        // ResultImageParams sets to empty.
        if (!jsonObject.isNull("width")) {
            realmOb3.width = jsonObject.getString("width")
        }
        if (!jsonObject.isNull("height")) {
            realmOb3.height = jsonObject.getString("height")
        }
        if (!jsonObject.isNull("mode")) {
            realmOb3.mode = jsonObject.getString("mode")
        }
        if (!jsonObject.isNull("margin_top")) {
            realmOb3.marginTop = jsonObject.getString("margin_top")
        }
        if (!jsonObject.isNull("margin_left")) {
            realmOb3.marginLeft = jsonObject.getString("margin_left")
        }
        if (!jsonObject.isNull("url")) {
            realmOb3.url = jsonObject.getString("url")
        }

        realma3.copyToRealm(realmOb3)

    }
}
