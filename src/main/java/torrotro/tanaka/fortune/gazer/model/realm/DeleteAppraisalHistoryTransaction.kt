/*
 * Transaction that removes every stored AppraisalHistoryParams object from the Realm.
 */
package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.Realm

internal object DeleteAppraisalHistoryTransaction : Realm.Transaction {
    override fun execute(realm: Realm) {
        realm.delete(AppraisalHistoryParams::class.java)
    }
}
