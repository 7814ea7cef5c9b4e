package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.Realm
import kotlin.jvm.internal.Ref

internal class SaveReadingFortuneTellerHistoryTransaction(
        private val historyLastId: Ref.IntRef, private val appCode: String)
    : Realm.Transaction {

    override fun execute(realm: Realm) {

        val readingHistory = realm.createObject(ReadingFortuneTellerHistoryParams::class.java)
        // The id is one past historyLastId; the ref is not advanced here, so repeated calls with
        // it reuse one id.
        readingHistory.id = historyLastId.element + 1
        readingHistory.appCode = appCode
        realm.copyToRealm(readingHistory)

    }
}
