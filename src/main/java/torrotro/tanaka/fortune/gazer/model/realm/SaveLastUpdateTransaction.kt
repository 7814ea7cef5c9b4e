package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.Realm
import org.json.JSONObject

internal class SaveLastUpdateTransaction(
        private val appCode: String,
        private val json: JSONObject
) : Realm.Transaction {
    override fun execute(realm: Realm) {
        val lastUpdateParams = realm.createObject(LastUpdateParams::class.java)
        // The now and last_update strings are stored unparsed under the caller's appCode, which is
        // the key DeleteLastUpdateTransaction removes by.
        lastUpdateParams.appCode = appCode
        lastUpdateParams.now = json.getString("now")
        lastUpdateParams.last_update = json.getString("last_update")
        realm.copyToRealm(lastUpdateParams)
    }
}
