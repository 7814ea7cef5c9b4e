/*
 * Transaction removing every RankingParams object from the Realm in one call.
 */
package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.Realm

internal object DeleteRankingTransaction : Realm.Transaction {
    override fun execute(realm: Realm) {
        realm.delete(RankingParams::class.java)
    }
}
