/*
 * Transaction that removes every SelectedDataParams object from the Realm at once.
 */
package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.Realm

internal object DeleteSelectedDataTransaction : Realm.Transaction {
    override fun execute(realm: Realm) {
        realm.delete(SelectedDataParams::class.java)
    }
}
