/*
 * Runs four CommonMethods save steps strictly one after another, each starting only from the
 * previous step's success callback. The first failure calls errorAction and stops the chain, and
 * successAction runs only after the ranking save succeeds.
 */
package torrotro.tanaka.fortune.gazer.processAsembly

import torrotro.tanaka.fortune.gazer.commons.CommonMethods
import torrotro.tanaka.fortune.gazer.model.SharedPreferencesManager
import torrotro.tanaka.fortune.gazer.model.realm.RealmManager

class VariousUpdateProcessing {

    fun main(realmManager: RealmManager
           , spm: SharedPreferencesManager
           , successAction: () -> Unit
           , errorAction: () -> Unit){
        CommonMethods.saveContentsInfo(realmManager, "NEO", {
            // 最新入荷
            CommonMethods.saveContentsInfo(realmManager, "FAV", {
                // おすすめ
                CommonMethods.saveSlideDatas(realmManager, {
                    // スライダー
                    CommonMethods.saveRanking(realmManager, {
                        // ランキング
                        successAction()
                    }, {
                        // Each error lambda only forwards to errorAction, so the caller cannot
                        // tell which step failed.
                        errorAction()
                    })
                }, {
                    errorAction()
                })
            }, {
                errorAction()
            })
        }, {
            errorAction()
        })
    }

}
