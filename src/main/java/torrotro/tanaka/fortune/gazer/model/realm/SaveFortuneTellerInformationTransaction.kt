/*
 * Transaction that stores one FortuneTellerInformationParams row for the given appCode, filling
 * every other field from the object under the "Fortune" key of the JSON. The field set mirrors
 * SaveCategorySearchFortuneTellersTransaction, but the data is nested one level deeper and appCode
 * comes from the caller.
 */
package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.Realm
import org.json.JSONObject

internal class SaveFortuneTellerInformationTransaction(
        private val appCode: String,
        private val json: JSONObject
) : Realm.Transaction {
    override fun execute(realm: Realm) {
        val fortuneTellerInformationParams = realm.createObject(FortuneTellerInformationParams::class.java)
        fortuneTellerInformationParams.appCode = appCode
        // Each field re-reads json.getJSONObject("Fortune"); if that key is missing or not an
        // object, the first lookup throws JSONException and no later field is set.
        fortuneTellerInformationParams.fortuneName = json.getJSONObject("Fortune").getString("fortune_name")
        fortuneTellerInformationParams.categoryId = json.getJSONObject("Fortune").getString("category_id")
        fortuneTellerInformationParams.simpleIntro = json.getJSONObject("Fortune").getString("simple_intro")
        fortuneTellerInformationParams.intro = json.getJSONObject("Fortune").getString("intro")
        fortuneTellerInformationParams.tellingIntro = json.getJSONObject("Fortune").getString("telling_intro")
        fortuneTellerInformationParams.companyId = json.getJSONObject("Fortune").getString("company_id")
        fortuneTellerInformationParams.campaignId = json.getJSONObject("Fortune").getString("campaign_id")
        fortuneTellerInformationParams.releaseIos = json.getJSONObject("Fortune").getString("release_ios")
        fortuneTellerInformationParams.releaseAndroid = json.getJSONObject("Fortune").getString("release_android")
        fortuneTellerInformationParams.createdAt = json.getJSONObject("Fortune").getString("created_at")
        // updated_at is stored in the property named updateAt.
        fortuneTellerInformationParams.updateAt = json.getJSONObject("Fortune").getString("updated_at")
        realm.copyToRealm(fortuneTellerInformationParams)
    }
}
