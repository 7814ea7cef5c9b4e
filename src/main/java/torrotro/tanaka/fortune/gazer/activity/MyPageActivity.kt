/*
 * Builds a menu screen whose buttons open other screens, compose an inquiry mail, start a profile
 * change or reveal a category picker. Every navigation handler first checks the activity's
 * progress bar and ignores the tap while it is visible, so the bar acts as a busy flag shared by
 * all buttons. The category views only get click listeners once the search button is tapped, and
 * then the picker row slides and fades in. A category tap shows the bar and passes a success and a
 * failure callback to CommonMethods.saveCategorySearchFortuneTellers. Success stores the category
 * and opens the search screen; failure shows a connection error that hides the bar again.
 */
package torrotro.tanaka.fortune.gazer.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import torrotro.tanaka.fortune.gazer.R
import torrotro.tanaka.fortune.gazer.commons.CommonMethods
import torrotro.tanaka.fortune.gazer.commons.setAlphaAnimation
import torrotro.tanaka.fortune.gazer.commons.setTranslationXAnimation
import torrotro.tanaka.fortune.gazer.make.classes.convertDpToPixel

class MyPageActivity : CustomActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_page)
        // The same progressBar view is looked up again in every handler below, and its visibility
        // is what gates each tap.
        initialize(findViewById(R.id.progressBar))

        //TOP画面へ戻る
        findViewById<ImageButton>(R.id.appTopButton).setOnClickListener{ if(findViewById<ProgressBar>(R.id.progressBar).visibility != View.VISIBLE) presentNextActivity(this, Intent(this, TopActivity::class.java),false,"right")}
        //鑑定履歴へ遷移
        findViewById<TextView>(R.id.appraisalHistoryButton).setOnClickListener{ if(findViewById<ProgressBar>(R.id.progressBar).visibility != View.VISIBLE) presentNextActivity(this, Intent(this, AppraisalHistoryActivity::class.java),false,"right")}
        //閲覧履歴へ遷移
        findViewById<TextView>(R.id.browsingHistoryButton).setOnClickListener{ if(findViewById<ProgressBar>(R.id.progressBar).visibility != View.VISIBLE) presentNextActivity(this, Intent(this, ReadingFortuneTellerHistoryActivity::class.java),false,"right")}
        //リンクへ遷移
        findViewById<TextView>(R.id.linkButton).setOnClickListener{ if(findViewById<ProgressBar>(R.id.progressBar).visibility != View.VISIBLE) presentNextActivity(this, Intent(this, FortuneAppNaviActivity::class.java),false,"right")}
        //運営へのメールの送信
        findViewById<TextView>(R.id.mailButton).setOnClickListener{
            val intent = Intent()
            // The mailto URI set below is what limits the chooser to mail apps for ACTION_SENDTO.
            intent.action = Intent.ACTION_SENDTO
            intent.type = "text/plain"
            val address:String = "support@fortune-app.example"
            intent.data = Uri.parse("mailto:$address")
            val description = " 【${Build.DEVICE}】　Android ${Build.VERSION.RELEASE}"
            val subject = "問い合わせ：FortuneGazer"
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
            var text = "平素はfortune gazerをご愛顧いただき誠にありがとうございます。\n"
            text += "以下お問い合わせ内容をご記述の上、送信ボタンを押していただけますようお願いいたします。\n\n"
            text += "◆端末情報：<description>\n"
            text += "◆お問い合わせコンテンツ名(監修者名)：\n"
            text += "◆メニュー名：\n"
            text += "◆お名前：\n"
            text += "◆お問い合わせ内容：\n\n\n"
            // The template keeps a literal <description> marker while it is built, and the device
            // line is substituted into it only here.
            text = text.replace("<description>",description)
            intent.putExtra(Intent.EXTRA_TEXT, text)
            // Unlike the other buttons, this one is not gated by the progress bar. Without a mail
            // app the tap does nothing.
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
            }}
        //名前・生年月日の変更
        findViewById<TextView>(R.id.profileChangeButton).setOnClickListener {
            // While a search or other load is running, the profile change is ignored.
            if(findViewById<ProgressBar>(R.id.progressBar).visibility != View.VISIBLE) {
                //realmに記録
                realmManager.saveSelectedData("", "", "MyPage",0)
                // Unlike the other navigations here, this one passes true as the third argument.
                presentNextActivity(this, Intent(this, RegisterActivity::class.java),true,"right")
            }

        }

        //カテゴリー検索
        findViewById<TextView>(R.id.searchButton).setOnClickListener {

            // Tapping search again re-runs this block, and setOnClickListener replaces the earlier
            // listeners, so each category view still has only one listener.
            if (findViewById<ProgressBar>(R.id.progressBar).visibility != View.VISIBLE) {
                //カテゴリボタンのクリックイベント作成
                val searchCategories = arrayOf(findViewById<TextView>(R.id.category1),
                        findViewById<TextView>(R.id.category2), findViewById<TextView>(R.id.category3),
                        findViewById<TextView>(R.id.category4), findViewById<TextView>(R.id.category5),
                        findViewById<TextView>(R.id.category6), findViewById<TextView>(R.id.category7))
                // i is zero-based, so category1 ends up as searchCategoryId 1 and category7 as 7.
                for (i in searchCategories.indices) {
                    val view = searchCategories[i]
                    view.setOnClickListener {
                        // Checked again at tap time because a search started from another category
                        // may still be running.
                        if (findViewById<ProgressBar>(R.id.progressBar).visibility != View.VISIBLE) {

                            //ボタン連打防止
                            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

                            //カテゴリに合った占い師の情報を保存
                            CommonMethods.saveCategorySearchFortuneTellers(realmManager, {
                                //選択したカテゴリーを保管
                                spm.searchCategoryId = i + 1
                                //realmに記録
                                realmManager.saveSelectedData("","","MyPage",0)

                                //画面遷移
                                progressBarVariable!!.visibility = View.INVISIBLE
                                // The progress bar was hidden just before this, so the next tap is
                                // no longer blocked if the user comes back.
                                presentNextActivity(this, Intent(this, SearchActivity::class.java),false,"right")
                            }, {
                                // On failure the bar is hidden only through the connection error
                                // callback, which re-enables every button.
                                connectionError(this){findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE}
                            })
                        }
                    }
                }

                //カテゴリ選択欄の表示アニメーション
                setTranslationXAnimation(findViewById(R.id.searchCategoryLinearLayout), convertDpToPixel(this,10f).toFloat(), 0 ,1000)
                // Alpha goes from 0 to 1, so the row becomes visible together with the horizontal
                // shift started from 10 dp converted to pixels.
                setAlphaAnimation(findViewById(R.id.searchCategoryLinearLayout), 0f, 1f, 0, 1000)

            }
        }
    }
}
