/*
 * Two transactions that each add a LastUpdateParams row for an appCode: one reads now and
 * last_update from a JSON object, the other takes last_update as a plain string.
 */
package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.Realm
import org.json.JSONObject

internal class SaveLastUpdateTransaction(
        private val appCode: String,
        private val json: JSONObject
) : Realm.Transaction {
    override fun execute(realm: Realm) {
        val lastUpdateParams = realm.createObject(LastUpdateParams::class.java)
        lastUpdateParams.appCode = appCode
        // Both keys are required; getString throws JSONException when either is missing.
        lastUpdateParams.now = json.getString("now")
        lastUpdateParams.last_update = json.getString("last_update")
        realm.copyToRealm(lastUpdateParams)
    }
}

internal class SaveLastUpdateTransactionString(private val appCode: String, private val lastUpdate: String) : Realm.Transaction {

    override fun execute(realm: Realm) {
        val lastUpdateParams = realm.createObject(LastUpdateParams::class.java)
        lastUpdateParams.appCode = appCode
        // With no JSON to read, now is stored empty.
        lastUpdateParams.now = ""
        lastUpdateParams.last_update = lastUpdate
        realm.copyToRealm(lastUpdateParams)
    }
}
