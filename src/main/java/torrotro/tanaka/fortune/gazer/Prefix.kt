/*
 * Holds the app's fixed settings, message texts and URL builders in the companion of an abstract
 * class, so callers read them as Prefix.name without creating an instance. Most URL builders start
 * from fortuneApiUrl. It picks the development or production domain through the Boolean.then
 * extension and the elvis operator, then the builder appends "/gazer/", an app code and, for some
 * builders, an item code. Other builders write a fixed host straight into their string. Shared
 * mutable state also lives here: the displaySize point and the analogyCategories list.
 */
package torrotro.tanaka.fortune.gazer

import android.graphics.Point

/* **************************************************
 * フラグ管理
 * forDebugで本番モードか開発モードかを判定。
 * skipPurchaseでサーバーとの購入通信をスキップするか判定。
 */


abstract class Prefix{

    /**
     * Each value here is created once, when the companion is first initialized, and is shared by
     * every caller for the rest of the process, including the var and the mutable list.
     */
    companion object {
        const val forDebug = false
        /**
         * Because this is const, its value is inlined wherever it is used, so changing it takes
         * effect only after recompiling the code that reads it.
         */
        const val skipPurchase = false
        const val packageName = "torrotro.tanaka.fortune.gazer"
        const val appCode = ""
        const val developmentDomain = "api-test-new.contents.example"
        const val productionDomain = "app-api.contents.example"
        const val localPushDataUrl = "https://api-test-new.contents.example/gazer/show?content_key=GAA"
        const val fortuneApiAuthId = "YOUR_API_AUTH_ID"
        const val fortuneApiAuthPassword = "YOUR_API_AUTH_PASSWORD"
        const val gcmSenderId = "YOUR_GCM_SENDER_ID"
        const val gcmAddTermUrl = "https://app.contents.example/GCMServer/register"
        const val mailTitle = "問い合わせ：FortuneGazer"
        /**
         * The body is one compile-time string joined with +. Every line ends with \n, and the last
         * field is followed by blank lines where the user writes the inquiry.
         */
        const val mailBody = "平素はfortune gazerをご愛顧いただき誠にありがとうございます。\n" +
                             "以下お問い合わせ内容をご記述の上、送信ボタンを押していただけますようお願いいたします。\n\n" +
                             "◆端末情報：<description>\n" +
                             "◆お問い合わせコンテンツ名(監修者名)：\n" +
                             "◆メニュー名：\n" +
                             "◆お名前：\n" +
                             "◆お問い合わせ内容：\n\n\n"
        const val inquiryAddress = "support@mail.example"
        const val newMenusApiCode = "NEO"
        const val briMenusApiCode = "FAV"
        const val fortuneAppNaviUrl = "https://app.contents.example/osusume/osusumes"
        /**
         * This is a path fragment with no host, and it ends in "?". A caller must put a host in
         * front of it and append the query parameters after it.
         */
        const val purchaseDataTransUrl = "/gazer/purchase?"
        /**
         * The list is mutable and held in the companion, so a change made through it is seen by
         * every reader. Some entries are repeated, some are empty, and the underscore-joined ones
         * combine several labels in one string, so callers cannot treat entries as distinct single
         * labels.
         */
        val analogyCategories = mutableListOf("あの人の気持ち",
            "片想い_恋の行方_2人の宿縁",
            "片想い",
            "あの人の気持ち_恋の行方_2人の宿縁",
            "恋の行方",
            "あの人の気持ち_片想い_2人の宿縁",
            "官能",
            "あの人の気持ち_片想い_恋の行方_2人の宿縁",
            "結婚",
            "出会い_人生",
            "仕事",
            "人生",
            "人生",
            "仕事_結婚_出会い",
            "出会い",
            "結婚_人生",
            "特別パック",
            "",
            "復縁",
            "あの人の気持ち_恋の行方_2人の宿縁",
            "2人の宿縁",
            "あの人の気持ち_片想い_恋の行方",
            "不倫",
            "あの人の気持ち_恋の行方_2人の宿縁",
            "完全無料",
            ""
        )
        const val searchIndexAppCode = "SEARCH"
        const val recommendBodyIndexNumber = 2
        /**
         * This starts as a Point with x and y both 0. It is a var, so readers see zeros until some
         * code assigns it or fills it in.
         */
        var displaySize = Point()
        const val lineDefaultDisplayWidth = 568
        const val partlyMaxIndexNumber = 3

        //プロフィールメッセージ
        const val preResultProfileNothingMainMessage = "プロフィールが登録されていません。"
        const val preResultProfileNothingSubMessage = "OKを押すとプロフィール登録画面へ移動します。"
        const val preResultProfileShortageMainMessage = "プロフィール情報が不足しています。"
        const val preResultProfileShortageSubMessage = "このメニューは二人用メニューです。自分と相手のプロフィールを入力してください。「OK」を押すとプロフィール登録画面へ移動します。"

        //ネットワークエラーメッセージ
        const val connectionErrorMainMessage = "サーバーとの通信に失敗しました。"
        const val connectionErrorSubMessage = "通信環境をお確かめ下さい。"

        //trueのときはotherを、falseのときはnullを返す
        fun <T> Boolean.then(other: T): T? = if (this) other else null

        //鑑定内容情報URLの取得
        fun contentsInfoUrl(appCode: String) = fortuneApiUrl() +
                "/gazer/" +
                appCode +
                "/contents_info"

        /**
         * This is built like resultUrl and differs only in the last segment. For example,
         * preResultUrl("A", "B") gives fortuneApiUrl() + "/gazer/A/B/preresult". Both arguments
         * are inserted exactly as given, with no escaping.
         */
        fun preResultUrl(appCode: String, itemcd: String) = fortuneApiUrl() +
                "/gazer/" +
                appCode +
                "/" +
                itemcd +
                "/preresult"

        //開発用ドメインと本番用ドメインを切り替えたAPIのベースURL
        fun fortuneApiUrl() = "https://" + (forDebug.then(developmentDomain) ?:
                productionDomain)

        //鑑定ロジック更新情報URLの取得
        fun lastUpdateUrl(appCode: String) = fortuneApiUrl() +
                "/gazer/" +
                appCode +
                "/last_update"

        //鑑定結果URLの取得
        fun resultUrl(appCode: String, itemcd: String) = fortuneApiUrl() +
                "/gazer/" +
                appCode +
                "/" +
                itemcd +
                "/result"

        //広告表示用HTMLURL
        fun advertisingUrl(adNumber: Int) = "https://corporate.example/dev/ad_android/FortuneGazer/ad$adNumber.html"

        //占い師ランキングURL
        fun fortuneTellerRankingUrl() = "https://api-test-new.contents.example/gazer/ranking"

        //購入通信用
        fun sendPurchaseDataUrl() = "https://api-test-new.contents.example/gazer/purchase?"

        //占い師情報URL
        fun fortuneTellerInformationUrl(appCode: String) = fortuneApiUrl() +
                "/gazer/show?content_key=" +
                appCode

        //カテゴリ別メニューリストURL
        fun searchIndexUrl(category: String) = "https://api-test-new.contents.example/gazer/$category/menu_list_by_platform_category"

        //TOPスライドビューデータURL
        fun topSlideDatasUrl() = fortuneApiUrl() +
                "/gazer/slide"

        //検索画面データURL
        fun searchPageUrl() = fortuneApiUrl() +
                "/gazer/search"

        //スライドビューバナー画像URL
        fun slideBannerImageUrl(appCode: String) =  "https://img" +
                ".contents.example/gazer/banner/fortune_banner" +
                "_" +
                appCode +
                ".png"

        //トップ画像URL
        fun fortuneTellerTopUrl(appCode: String) = "https://img" +
                ".contents.example/gazer/top/fortune_top" +
                "_" +
                appCode +
                ".png"

        //アイコン画像URL
        fun fortuneTellerIconUrl(appCode: String) = "https://img" +
                ".contents.example/gazer/icon/fortune_icon" +
                "_" +
                appCode +
                ".png"


    }
}
