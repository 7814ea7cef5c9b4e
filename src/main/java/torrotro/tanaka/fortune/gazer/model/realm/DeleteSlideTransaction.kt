/*
 * Transaction removing every stored SlideParams object from the Realm.
 */
package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.Realm

internal object DeleteSlideTransaction : Realm.Transaction {
    override fun execute(realm: Realm) {
        realm.delete(SlideParams::class.java)
    }
}
