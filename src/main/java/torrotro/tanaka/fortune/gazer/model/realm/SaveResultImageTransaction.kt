/*
 * Realm write transaction that stores a result image's layout from a JSON object under an id
 * chosen by the caller. Only keys that are present get copied.
 */
package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.Realm
import org.json.JSONObject

internal class SaveResultImageTransaction(
        private val id: Int, private val jsonObject: JSONObject) : Realm.Transaction {

    override fun execute(realm: Realm) {
        val resultImageParams = realm.createObject(ResultImageParams::class.java)


        resultImageParams.id = id


        // isNull is true both for a missing key and for a JSON null. Such fields keep the
        // empty-string defaults from ResultImageParams, so absent values never throw. For example,
        // an object with only "url" stores that URL and leaves the five other fields as "".
        if (!jsonObject.isNull("width")) {
            resultImageParams.width = jsonObject.getString("width")
        }
        if (!jsonObject.isNull("height")) {
            resultImageParams.height = jsonObject.getString("height")
        }
        if (!jsonObject.isNull("mode")) {
            resultImageParams.mode = jsonObject.getString("mode")
        }
        if (!jsonObject.isNull("margin_top")) {
            resultImageParams.marginTop = jsonObject.getString("margin_top")
        }
        if (!jsonObject.isNull("margin_left")) {
            resultImageParams.marginLeft = jsonObject.getString("margin_left")
        }
        if (!jsonObject.isNull("url")) {
            resultImageParams.url = jsonObject.getString("url")
        }

        realm.copyToRealm(resultImageParams)

    }
}
