/*
 * Persists the app's local state in a Realm database, covering the current selection, search
 * index, rankings, fortune-teller data, profiles, quick-reading contents, reading results and
 * history, and fetches it back. Each save runs a transaction object in a Realm write transaction
 * and is usually preceded by a delete, so a save replaces rather than adds; the delete and the
 * writes commit as separate transactions. Readers return live RealmResults bound to the shared
 * realm, or a single record, falling back to a new unmanaged object when nothing matches.
 * initRealm must run before any other method, and closeRealm ends use of every result handed out.
 */
package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmResults
import io.realm.Sort
import org.json.JSONArray
import org.json.JSONObject

class RealmManager {

    /**
     * Set only by initRealm; any call made before it throws UninitializedPropertyAccessException.
     */
    lateinit var realm: Realm

    // RealmDBの初期化
    fun initRealm() {
        // A schema change wipes the stored file instead of migrating it, so all cached data is
        // lost after such an update.
        val config = RealmConfiguration.Builder()
                .deleteRealmIfMigrationNeeded()
                .build()
        // A Realm instance is confined to the thread that opened it, so this manager must be used
        // on that thread.
        realm = Realm.getInstance(config)
    }

    fun closeRealm() {
        // Results returned earlier become unusable once this instance is closed.
        realm.close()
    }

    // 選択したアプリ情報をDBへ保存
    fun saveSelectedData(appCode: String, itemcd: String,
                         beforeViewName: String, selectedAppraisalHistoryIndexNumber: Int) {
        // Clearing first makes the following transaction the sole source of selection state.
        deleteSelectedData()
        realm.executeTransaction(
                SaveSelectedDataTransaction(appCode,
                        itemcd,
                        beforeViewName,
                        selectedAppraisalHistoryIndexNumber))
    }

    // 選択したアプリ情報を取得
    fun getSelectedData(): SelectedDataParams {
        val datas = realm.where(SelectedDataParams::class.java).findAll()
        // With no stored selection, a fresh unmanaged object is returned; it is not written to the
        // database.
        return if (datas.size > 0) {
            datas.last()!!
        } else {
            SelectedDataParams()
        }
    }

    // 選択したアプリ情報を削除
    fun deleteSelectedData() {
        realm.executeTransaction(DeleteSelectedDataTransaction)
    }

    // 占い師状態をDBへ保存
    fun saveSlide(id: Int, appCode: String) {
        // No delete call precedes this save, unlike most savers here.
        realm.executeTransaction(
                SaveSlideTransaction(id, appCode)
        )
    }

    // 占い師状態を取得
    fun getSlide(): RealmResults<SlideParams> {
        // The live result reflects later writes on the same realm without re-querying.
        return realm.where(SlideParams::class.java).findAll()
    }

    // 占い師状態を削除
    fun deleteSlide() {
        realm.executeTransaction(DeleteSlideTransaction)
    }

    // 目次情報をDBへ保存
    fun saveSearchIndex(json: JSONObject) {
        deleteSearchIndex()
        // Throws JSONException if "info" is missing, after the old index has already been deleted.
        val jsonArray = json.getJSONArray("info")
        // The whole array goes into one transaction, so either every entry commits or none does.
        realm.executeTransaction(SaveSearchIndexTransaction(jsonArray))
    }

    // 目次情報を取得
    fun getSearchIndex(): RealmResults<ContentsInfoParams> {
        // The search index shares the ContentsInfoParams table with quick-reading contents,
        // separated by the reserved appCode "SEARCH".
        return realm.where(ContentsInfoParams::class.java).equalTo("appCode", "SEARCH").findAll().sort("id")
    }

    // 目次情報を削除
    fun deleteSearchIndex() {
        realm.executeTransaction(DeleteSearchIndexTransaction)
    }

    // ランキング情報をDBへ保存
    fun saveRanking(json: JSONObject) {
        deleteRanking()
        val jsonArray = json.getJSONArray("Ranking")
        // One transaction per entry: if entry 3 fails to parse, entries 0 to 2 stay committed.
        for (i in 0 until jsonArray.length()) {
            val jsonObj = jsonArray.getJSONObject(i)
            // The loop index is passed along, giving each entry its array position, which
            // getRanking sorts by.
            realm.executeTransaction(SaveRankingTransaction(i, jsonObj))
        }
    }

    // 人気ランキング情報を取得
    fun getRanking(): RealmResults<RankingParams> {
        return realm.where(RankingParams::class.java).findAll().sort("id")
    }

    // 人気ランキング情報を削除
    fun deleteRanking() {
        realm.executeTransaction(DeleteRankingTransaction)
    }

    // appStatusInfoの最終更新日をDBへ保存
    fun saveLastUpdate(appCode: String, json: JSONObject) {
        // Deleting only this appCode's record keeps other apps' timestamps intact.
        deleteLastUpdate(appCode)
        realm.executeTransaction(SaveLastUpdateTransaction(appCode, json))
    }

    // appStatusInfoの最終更新日をDBへ保存
    fun saveLastUpdate(appCode: String, lastUpdate: String) {
        deleteLastUpdate(appCode)
        realm.executeTransaction(SaveLastUpdateTransactionString(appCode, lastUpdate))
    }

    // appStatusInfoの最終更新日を取得
    fun getLastUpdate(appCode: String): RealmResults<LastUpdateParams> {
        // Expected to hold at most one record per appCode, since both saveLastUpdate overloads
        // delete before writing.
        return realm.where(LastUpdateParams::class.java).equalTo("appCode", appCode).findAll()
    }

    // appStatusInfoの最終更新日を削除
    fun deleteLastUpdate(appCode: String) {
        realm.executeTransaction(DeleteLastUpdateTransaction(appCode))
    }

    // 占い名人情報をDBへ保存
    fun saveFortuneTellerInformation(appCode: String, json: JSONObject) {
        // Deletion is scoped to appCode, so other apps' teller data remains.
        deleteFortuneTellerInformation(appCode)
        realm.executeTransaction(
                SaveFortuneTellerInformationTransaction(appCode, json)
        )
    }

    // 占い名人情報を取得
    fun getFortuneTellerInformation(appCode: String): FortuneTellerInformationParams {
        // If several records share the appCode, the last in result order wins.
        val datas = realm.where(FortuneTellerInformationParams::class.java).equalTo("appCode", appCode).findAll()
        return if (datas.size > 0) {
            datas.last()!!
        } else {
            FortuneTellerInformationParams()
        }
    }

    // 占い名人情報を削除
    fun deleteFortuneTellerInformation(appCode: String) {
        realm.executeTransaction(
                DeleteFortuneTellerInformationTransaction(appCode)
        )
    }

    // カテゴリの占い名人情報をDBへ保存
    fun saveCategorySearchFortuneTellers(json: JSONObject) {
        deleteCategorySearchFortuneTellers()
        // The "search" array is looked up again on every pass; a missing key throws after the old
        // data is gone.
        for (i in 0 until json.getJSONArray("search").length()) {
            val jsonObject = json.getJSONArray("search").getJSONObject(i)
            realm.executeTransaction(
                    SaveCategorySearchFortuneTellersTransaction(jsonObject)
            )
        }
    }

    // カテゴリの占い名人情報を取得
    fun getCategorySearchFortuneTellers(categoryId: String): RealmResults<CategorySearchFortuneTellersParams> {
        // Exact match on categoryId; an unknown id yields an empty live result.
        return realm.where(CategorySearchFortuneTellersParams::class.java).equalTo("categoryId", categoryId).findAll()
    }

    // カテゴリの占い名人情報を削除
    fun deleteCategorySearchFortuneTellers() {
        realm.executeTransaction(DeleteCategorySearchFortuneTellersTransaction)
    }

    // プロフィール情報をDBへ保存
    fun saveProfile(profile: ProfileParams) {
        // No delete precedes this save, so profiles accumulate and getLastProfile picks among
        // them.
        realm.executeTransaction(SaveProfileTransaction(profile))
    }

    // プロフィール情報を取得
    fun getProfile(): RealmResults<ProfileParams> {
        return realm.where(ProfileParams::class.java).findAll()
    }

    // プロフィールidを元にプロフィール情報を取得
    fun getProfile(id: Int): ProfileParams {
        // An unknown id returns a new unmanaged ProfileParams rather than null.
        val datas = realm.where(ProfileParams::class.java).equalTo("id", id).findAll()
        return if (datas.size > 0) {
            datas.last()!!
        } else {
            ProfileParams()
        }
    }

    // 最新のプロフィール情報を取得
    fun getLastProfile(): ProfileParams {
        // Unsorted, so "last" follows the result order rather than any id.
        val datas = realm.where(ProfileParams::class.java).findAll()
        return if (datas.size > 0) {
            datas.last()!!
        } else {
            ProfileParams()
        }
    }

    // プロフィール情報を削除
    fun deleteProfile() {
        realm.executeTransaction(DeleteProfileTransaction)
    }

    // クイック鑑定の各種情報をDBへ保存
    fun saveContentsInfo(appCode: String, json: JSONObject) {
        // Only this appCode's rows are cleared; the "SEARCH" rows of the search index survive
        // unless that code is passed.
        deleteContentsInfo(appCode)
        for (i in 0 until json.getJSONArray("info").length()) {
            val jsonData = json.getJSONArray("info").getJSONObject(i)
            // The index i is passed on, matching the sort("id") used by the readers below.
            realm.executeTransaction(SaveContentsInfoTransaction(i, appCode, jsonData))
        }
    }

    // クイック鑑定の各種情報を取得(appCodeに紐づくすべて)
    fun getContentsInfo(appCode: String): RealmResults<ContentsInfoParams> {
        return realm.where(ContentsInfoParams::class.java).equalTo("appCode", appCode).findAll().sort("id")
    }

    // クイック鑑定の各種情報を取得(すべて) sortColumnNameは1つのカラムのみ
    fun getContentsInfo(appCode: String, sortColumName: String, sort: Sort): RealmResults<ContentsInfoParams> {
        // Sorting takes a single field name; an unknown name throws at this call.
        return realm.where(ContentsInfoParams::class.java).equalTo("appCode", appCode).findAll().sort(sortColumName, sort)
    }

    // クイック鑑定の各種情報を取得(単一)
    fun getContentsInfo(appCode: String, itemcd: String): ContentsInfoParams {
        // Sorted by id, so with duplicates the row with the highest id is returned.
        val contentsInfoDatas = realm.where(ContentsInfoParams::class.java).equalTo("appCode", appCode).equalTo("itemcd", itemcd).findAll().sort("id")
        return if (contentsInfoDatas.size > 0) {
            contentsInfoDatas.last()!!
        } else {
            ContentsInfoParams()
        }
    }

    // クイック鑑定の各種情報を取得(appCodeに紐づくすべて)をカテゴリーでマッチ
    fun getContentsInfoMatchCategory(appCode: String, category: String, sortColumName: String, sort: Sort): RealmResults<ContentsInfoParams> {
        // contains is a substring match: category "ab" also matches a stored "xaby".
        return realm.where(ContentsInfoParams::class.java).equalTo("appCode", appCode).contains("category",category).findAll().sort(sortColumName, sort)
    }

    // クイック鑑定の各種情報を取得(appCodeに紐づくもののうちflagsに"bri"を含むもの)
    fun getContentsInfoBri(appCode: String): RealmResults<ContentsInfoParams> {
        // Substring match too, so any flags value containing "bri" anywhere qualifies.
        return realm.where(ContentsInfoParams::class.java).equalTo("appCode", appCode).contains("flags","bri").findAll().sort("id")
    }

    // クイック鑑定の各種情報を削除
    fun deleteContentsInfo(appCode: String) {
        realm.executeTransaction(DeleteContentsInfoTransaction(appCode))
    }

    // プレ鑑定の質問をDBへ保存
    fun savePreResult(json: JSONObject) {
        // The items sit nested under "info"; if either key is missing, a JSONException follows the
        // delete.
        deletePreResult()
        val jsonData = json.getJSONObject("info").getJSONArray("items")
        for (i in 0 until jsonData.length()) {
            // The whole array plus index is passed; each iteration commits its own transaction.
            realm.executeTransaction(
                    SavePreResultTransaction(jsonData, i)
            )
        }
    }

    // プレ鑑定の質問を取得
    fun getPreResult(): RealmResults<PreResultParams> {
        return realm.where(PreResultParams::class.java).findAll()
    }

    // プレ鑑定の質問を削除
    fun deletePreResult() {
        realm.executeTransaction(DeletePreResultTransaction)
    }

    // 鑑定結果をDBへ保存
    fun saveResult(itemcd: String, json: JSONObject) {
        // Images are written before the sub-menu, and images are kept only when itemcd matches the
        // stored selection.
        deleteResult()
        saveResultImage(itemcd, json.getJSONObject("result").getJSONArray("images"))
        saveResultSubMenu(itemcd, json.getJSONObject("result").getJSONArray("items"))
    }

    // 鑑定結果メニュー情報をDBへ保存
    fun saveResultSubMenu(itemcd: String, json: JSONArray) {
        // Only the sub-menu rows for this itemcd are replaced; other itemcds remain.
        deleteResultSubMenu(itemcd)
        for (i in 0 until json.length()) {
            val jsonObject = json.getJSONObject(i)
            realm.executeTransaction(
                    SaveResultSubMenuTransaction(i, itemcd, jsonObject)
            )
        }
    }

    // 鑑定結果画像をDBへ保存
    fun saveResultImage(itemcd: String, json: JSONArray) {
        // 選択中のitemcdと一致する場合だけ保存する
        if (getSelectedData().itemcd == itemcd) {
            // When itemcd does not match, this is skipped and the existing image rows are left
            // untouched.
            deleteResultImage()
            for (i in 0 until json.length()) {
                val jsonObject = json.getJSONObject(i)
                realm.executeTransaction(
                        SaveResultImageTransaction(i, jsonObject)
                )
            }
        }
    }

    // 鑑定結果を取得
    fun getResult(): RealmResults<ResultParams> {
        // Returned unsorted, unlike the sub-menu and image lists.
        return realm.where(ResultParams::class.java).findAll()
    }

    // 鑑定結果メニューリストを取得
    fun getResultSubMenu(itemcd: String): RealmResults<ResultSubMenuParams> {
        return realm.where(ResultSubMenuParams::class.java).equalTo("itemcd", itemcd).findAll().sort("id")
    }

    // 鑑定結果画像リストを取得
    fun getResultImage(): RealmResults<ResultImageParams> {
        return realm.where(ResultImageParams::class.java).findAll().sort("id")
    }

    // 鑑定結果を削除
    fun deleteResult() {
        realm.executeTransaction(DeleteResultTransaction)
    }

    // 鑑定結果メニューリストを削除
    fun deleteResultSubMenu(itemcd: String) {
        realm.executeTransaction(DeleteResultSubMenuTransaction(itemcd))
    }

    // 鑑定結果画像リストを削除
    fun deleteResultImage() {
        realm.executeTransaction(DeleteResultImageTransaction)
    }

    // AppraisalHistoryを保存
    fun saveAppraisalHistory(appCode: String, itemcd: String, profileId: Int) {
        // The current count is passed as the first argument: with 3 stored entries, 3 is passed.
        val historyCount = getAppraisalHistory().size
        realm.executeTransaction(SaveAppraisalHistoryTransaction(historyCount, appCode, itemcd, profileId))
    }

    // AppraisalHistoryを取得
    fun getAppraisalHistory(): RealmResults<AppraisalHistoryParams> {
        // Descending, so the first element has the highest id.
        return realm.where(AppraisalHistoryParams::class.java).findAll().sort("id", Sort.DESCENDING)
    }

    // AppraisalHistoryをIDを元に取得
    fun getAppraisalHistory(id: Int): AppraisalHistoryParams {
        // A miss returns a new unmanaged record rather than null.
        val datas = realm.where(AppraisalHistoryParams::class.java).equalTo("id", id).findAll()
        return if (datas.size > 0) {
            datas.last()!!
        } else {
            AppraisalHistoryParams()
        }
    }

    // AppraisalHistoryを（appCode & itemcd & profileId）があるか？
    fun getAppraisalHistoryFound(appCode: String, itemcd: String, profileId: Int): Boolean {
        // All three fields must match; a differing profileId counts as not found.
        val datas = realm.where(AppraisalHistoryParams::class.java).equalTo("appCode", appCode).equalTo("itemcd", itemcd).equalTo("profileId", profileId).findAll()
        return datas.size > 0
    }

    // AppraisalHistoryを削除
    fun deleteAppraisalHistory() {
        realm.executeTransaction(DeleteAppraisalHistoryTransaction)
    }

    // 占い名人の履歴を保存
    fun saveReadingFortuneTellerHistory(appCode: String) {
        // Read before the delete below, so the max id still includes the entry being replaced.
        val historyDatas = getReadingFortuneTellerHistory()
        var historyId = 0
        if (historyDatas.size > 0) {
            // Descending order puts the largest id first: ids 4 and 2 give 5; an empty history
            // gives 0.
            historyId = historyDatas.first()!!.id + 1
        }
        // Removing this appCode's old entry means the new one, with the top id, moves it to the
        // front.
        deleteReadingFortuneTellerHistory(appCode)
        realm.executeTransaction(SaveReadingFortuneTellerHistoryTransaction(historyId, appCode))
    }

    // 占い名人の履歴を取得
    fun getReadingFortuneTellerHistory(): RealmResults<ReadingFortuneTellerHistoryParams> {
        // Newest entry first, matching the ids assigned in saveReadingFortuneTellerHistory.
        return realm.where(ReadingFortuneTellerHistoryParams::class.java).findAll().sort("id", Sort.DESCENDING)
    }

    // 占い名人の履歴を削除
    fun deleteReadingFortuneTellerHistory(appCode: String) {
        realm.executeTransaction(DeleteReadingFortuneTellerHistoryTransaction(appCode))
    }
}
