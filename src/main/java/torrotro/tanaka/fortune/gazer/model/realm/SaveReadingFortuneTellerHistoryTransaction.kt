/*
 * Realm write transaction that appends one record of a read fortune-teller, identified by its app
 * code.
 */
package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.Realm

internal class SaveReadingFortuneTellerHistoryTransaction(
        private val historyLastId: Int, private val appCode: String)
    : Realm.Transaction {

    override fun execute(realm: Realm) {

        // The caller must pass the highest id already stored, for example 4 to store 5; nothing
        // here checks that the new id is unused.
        val readingHistory = realm.createObject(ReadingFortuneTellerHistoryParams::class.java)
        // The id is one past historyLastId.
        readingHistory.id = historyLastId + 1
        readingHistory.appCode = appCode
        realm.copyToRealm(readingHistory)

    }
}
