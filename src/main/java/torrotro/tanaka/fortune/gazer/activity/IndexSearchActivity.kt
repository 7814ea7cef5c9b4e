/*
 * Lists the stored search-index records as tappable menu rows, keeping only those whose name
 * matches the saved search word. Each row is stacked under the previous one by view id. Tapping a
 * row first saves contents info, then the pre-result, then records the selection and opens the
 * next screen. That screen depends on whether any profile exists. The progress bar doubles as a
 * busy flag, so only one tap is handled at a time.
 */
package torrotro.tanaka.fortune.gazer.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import torrotro.tanaka.fortune.gazer.Prefix
import torrotro.tanaka.fortune.gazer.R
import torrotro.tanaka.fortune.gazer.commons.CommonMethods
import torrotro.tanaka.fortune.gazer.make.classes.makeMenuTitle
import torrotro.tanaka.fortune.gazer.model.realm.ContentsInfoParams

class IndexSearchActivity : CustomActivity() {
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_index_search)
        
        // ProgressBar
        val bar = findViewById<ProgressBar>(R.id.progressBar)
        initialize(bar)
        
        // profiles
        val profileDatas = realmManager.getProfile()
        
        // RealmResults
        val searchIndexDatas = realmManager.getSearchIndex()
        
        // Set MenuTitle
        val size = searchIndexDatas.size
        // Each record that passes the search filter yields exactly one row; records filtered out
        // add nothing.
        for (i in 0 until size) {
            val searchIndexParams = searchIndexDatas[i]!!
            
            // search: skip entries whose name lacks any of the space-separated words
            if (spm.searchWord != "") {
                // Set when any search word is missing from the name, so the record is skipped.
                var isNothingSearchWord = false
                // With spaces the match is all-words: "love luck" keeps a name only if it contains
                // both "love" and "luck". Word order and position do not matter.
                if (spm.searchWord.contains(" ")) {
                    val searchWords = spm.searchWord.split(" ")
                    
                    loop@ for (word in searchWords) {
                        if (!searchIndexParams.name.contains(word)) {
                            isNothingSearchWord = true
                            break@loop
                        }
                    }
                } else {
                    // A single word only needs to appear somewhere in the name.
                    if (!searchIndexParams.name.contains(spm.searchWord)) {
                        isNothingSearchWord = true
                    }
                }
                if (isNothingSearchWord) {
                    continue
                }
            }
            
            // make param
            val params = ContentsInfoParams()
            // The stored code packs app code and item code around an underscore: "abc_123" gives
            // appCode "abc" and itemcd "123".
            params.appCode = searchIndexParams.itemcd.split("_")[0]
            params.itemcd = searchIndexParams.itemcd.split("_")[1]
            params.name = searchIndexParams.name
            params.category = searchIndexParams.category
            params.person = searchIndexParams.person
            params.price = searchIndexParams.price
            params.oldPrice = searchIndexParams.oldPrice
            params.openedAt = searchIndexParams.openedAt
            params.closedAt = searchIndexParams.closedAt
            
            // make MenuTitle
            val menuTitle =
                    makeMenuTitle(this,
                            spm,
                            idManager,
                            params,
                            Prefix.displaySize.x,
                            true,
                            false,
                            false,
                            false,
                            idManager.getBeforeId(),
                            RelativeLayout.BELOW) {
                        // The bar is looked up again here because this runs later, on tap.
                        val bar = findViewById<ProgressBar>(R.id.progressBar)
                        // A visible bar means a request from an earlier tap is still running, so
                        // this tap is ignored.
                        if (bar.visibility == View.VISIBLE) {
                            return@makeMenuTitle
                        }
                        bar.visibility = View.VISIBLE
                        
                        // The two saves are chained: pre-result is saved only after contents info
                        // succeeds. The selection is saved and the next screen opened only after
                        // both succeed.
                        CommonMethods.saveContentsInfo(realmManager, params.appCode, {
                            CommonMethods.savePreResult(realmManager, params.appCode, params.itemcd, {
                                // save
                                realmManager.saveSelectedData(params.appCode, params.itemcd, localClassName, -1)
                                
                                // progressBar
                                bar.visibility = View.INVISIBLE
                                
                                // present
                                presentNextActivity(this,
                                        Intent(this,
                                                (profileDatas.size <= 0) then RegisterActivity::class.java ?: PreResultActivity::class.java),
                                        false,
                                        "right")
                            }, {
                                // On failure the bar is hidden inside the error callback, which
                                // clears the busy flag so the row can be tapped again.
                                connectionError(this) { bar.visibility = View.INVISIBLE }
                            })
                        }, {
                            connectionError(this) { bar.visibility = View.INVISIBLE }
                        })}
            
            // A fresh id is given after creation so the next row can be placed below this one.
            menuTitle.id = idManager.getNewId()
            
            // add
            findViewById<RelativeLayout>(R.id.menusRelativeLayout).addView(menuTitle)
        }
        
        val backButton = findViewById<ImageButton>(R.id.backButton)
        // Back simply closes this screen.
        backButton.setOnClickListener { finish() }
    }
}
