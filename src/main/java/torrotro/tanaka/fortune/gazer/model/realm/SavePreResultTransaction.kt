/*
 * Realm write transaction that stores the title of one entry from a JSON array as a new
 * PreResultParams record.
 */
package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.Realm
import org.json.JSONArray

internal class SavePreResultTransaction(private val jsonData: JSONArray, private val index: Int) : Realm.Transaction {

    override fun execute(realm: Realm) {

        val preResultParams = realm.createObject(PreResultParams::class.java)
        // getJSONObject throws if index is out of range or the entry is not an object, and
        // getString throws if "title" is missing, so the write fails.
        preResultParams.subMenuTitle = jsonData.getJSONObject(index).getString("title")
        realm.copyToRealm(preResultParams)

    }
}
