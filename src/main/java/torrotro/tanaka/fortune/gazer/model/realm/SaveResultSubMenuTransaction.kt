package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.Realm
import org.json.JSONObject

internal class SaveResultSubMenuTransaction(
        private val index: Int,
        private val itemcd: String,
        private val jsonObject: JSONObject)
    : Realm.Transaction {

    override fun execute(realma2: Realm) {
        val realmOb2 = realma2.createObject(ResultSubMenuParams::class.java)


        // Stored id is 1-based: index 0 becomes id 1.
        realmOb2.id = index + 1
        realmOb2.itemcd = itemcd

        // title and body are optional; an absent or JSON null key is skipped.
        if (!jsonObject.isNull("title")) {
            realmOb2.title = jsonObject.getString("title")
        }
        if (!jsonObject.isNull("body")) {
            realmOb2.body = jsonObject.getString("body")
        }
        // Image fields come from the nested image object; an absent or null image, or inner key,
        // leaves those fields unset. A non-object image throws.
        if (!jsonObject.isNull("image")) {

            if (!jsonObject.getJSONObject("image").isNull("width")) {
                realmOb2.imageWidth = jsonObject.getJSONObject("image").getString("width")
            }
            if (!jsonObject.getJSONObject("image").isNull("height")) {
                realmOb2.imageHeight = jsonObject.getJSONObject("image").getString("height")
            }
            if (!jsonObject.getJSONObject("image").isNull("mode")) {
                realmOb2.imageMode = jsonObject.getJSONObject("image").getString("mode")
            }
            if (!jsonObject.getJSONObject("image").isNull("margin_top")) {
                realmOb2.imageMarginTop = jsonObject.getJSONObject("image").getString("margin_top")
            }
            if (!jsonObject.getJSONObject("image").isNull("margin_left")) {
                realmOb2.imageMarginLeft = jsonObject.getJSONObject("image").getString("margin_left")
            }
            if (!jsonObject.getJSONObject("image").isNull("url")) {
                realmOb2.imageUrl = jsonObject.getJSONObject("image").getString("url")
            }
        }


        realma2.copyToRealm(realmOb2)

    }
}
