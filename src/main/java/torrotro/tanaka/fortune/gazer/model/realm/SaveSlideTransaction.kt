/*
 * Realm write transaction that stores one slide's app code under a caller-given id.
 */
package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.Realm

internal class SaveSlideTransaction(private val id: Int, private val appCode: String) : Realm.Transaction {

    override fun execute(realm: Realm) {

        // The id is passed as the primary key, so creating an id that already exists throws.
        val slideParams = realm.createObject(SlideParams::class.java, id)
        slideParams.appCode = appCode
        realm.copyToRealm(slideParams)

    }
}
