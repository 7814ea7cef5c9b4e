/*
 * Transaction that turns one JSON object into a new CategorySearchFortuneTellersParams row,
 * copying each field as a string. Every key is read with getString, which throws JSONException
 * when a key is absent, so one missing field throws out of execute partway through filling the
 * row.
 */
package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.Realm
import org.json.JSONObject

internal class SaveCategorySearchFortuneTellersTransaction(private val jsonObject: JSONObject) : Realm.Transaction {
    override fun execute(realm: Realm) {
        val categorySearchFortuneTellersParams = realm.createObject(CategorySearchFortuneTellersParams::class.java)
        // appCode comes from the content_key key, not from a constructor argument as in
        // SaveFortuneTellerInformationTransaction.
        categorySearchFortuneTellersParams.appCode = jsonObject.getString("content_key")
        categorySearchFortuneTellersParams.fortuneName = jsonObject.getString("fortune_name")
        categorySearchFortuneTellersParams.categoryId = jsonObject.getString("category_id")
        categorySearchFortuneTellersParams.simpleIntro = jsonObject.getString("simple_intro")
        categorySearchFortuneTellersParams.intro = jsonObject.getString("intro")
        categorySearchFortuneTellersParams.tellingIntro = jsonObject.getString("telling_intro")
        categorySearchFortuneTellersParams.companyId = jsonObject.getString("company_id")
        categorySearchFortuneTellersParams.campaignId = jsonObject.getString("campaign_id")
        // getString coerces non-string JSON values, so a boolean or numeric release value is
        // stored as its text, e.g. true becomes "true".
        categorySearchFortuneTellersParams.releaseIos = jsonObject.getString("release_ios")
        categorySearchFortuneTellersParams.releaseAndroid = jsonObject.getString("release_android")
        categorySearchFortuneTellersParams.createdAt = jsonObject.getString("created_at")
        categorySearchFortuneTellersParams.updateAt = jsonObject.getString("updated_at")
        // Runs only after every field has been read without an exception.
        realm.copyToRealm(categorySearchFortuneTellersParams)
    }
}
