/*
 * Realm write transaction that stores one sub-menu section of a result, with its title, body and
 * optional image layout. The fields come from one JSON object, and the caller supplies the item
 * code and position.
 */
package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.Realm
import org.json.JSONObject

internal class SaveResultSubMenuTransaction(
        private val index: Int,
        private val itemcd: String,
        private val jsonObject: JSONObject)
    : Realm.Transaction {

    override fun execute(realm: Realm) {
        val resultSubMenuParams = realm.createObject(ResultSubMenuParams::class.java)


        // The id is the position plus one, so the third section (index 2) is stored with id 3.
        resultSubMenuParams.id = index + 1
        resultSubMenuParams.itemcd = itemcd

        // Each optional key is copied only when it is present and not null; otherwise the field
        // keeps its model default.
        if (!jsonObject.isNull("title")) {
            resultSubMenuParams.title = jsonObject.getString("title")
        }
        if (!jsonObject.isNull("body")) {
            resultSubMenuParams.body = jsonObject.getString("body")
        }
        // The image layout sits in a nested "image" object. If that key holds something other than
        // an object, getJSONObject throws and the whole write is cancelled.
        if (!jsonObject.isNull("image")) {

            // "image" is looked up again for each field. Each of its keys has the same
            // present-and-not-null rule as the top-level keys, so an image with only "url" fills
            // just imageUrl.
            if (!jsonObject.getJSONObject("image").isNull("width")) {
                resultSubMenuParams.imageWidth = jsonObject.getJSONObject("image").getString("width")
            }
            if (!jsonObject.getJSONObject("image").isNull("height")) {
                resultSubMenuParams.imageHeight = jsonObject.getJSONObject("image").getString("height")
            }
            if (!jsonObject.getJSONObject("image").isNull("mode")) {
                resultSubMenuParams.imageMode = jsonObject.getJSONObject("image").getString("mode")
            }
            if (!jsonObject.getJSONObject("image").isNull("margin_top")) {
                resultSubMenuParams.imageMarginTop = jsonObject.getJSONObject("image").getString("margin_top")
            }
            if (!jsonObject.getJSONObject("image").isNull("margin_left")) {
                resultSubMenuParams.imageMarginLeft = jsonObject.getJSONObject("image").getString("margin_left")
            }
            if (!jsonObject.getJSONObject("image").isNull("url")) {
                resultSubMenuParams.imageUrl = jsonObject.getJSONObject("image").getString("url")
            }
        }


        realm.copyToRealm(resultSubMenuParams)

    }
}
