/*
 * Wraps one private SharedPreferences file as typed properties. Each property maps to a key of the
 * same name and has a fixed default when that key is unset. init must run with a Context before
 * any property is used, because every accessor dereferences the preferences with !! and would
 * throw otherwise. Writes use apply, so the in-memory value changes at once while the disk write
 * is queued in the background.
 */
package torrotro.tanaka.fortune.gazer.model

import android.content.Context
import android.content.SharedPreferences

class SharedPreferencesManager {

    /**
     * Null until init runs; every getter and setter below depends on it having been set.
     */
    private var sharedPreferences: SharedPreferences? = null
    private val sharedPreferencesName: String = "fortune.gazer"

    fun init(context: Context) {
        sharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
    }


    /**
     * Reads false until something explicitly stores true.
     */
    var isEndedFirstOpenFortune: Boolean
        get() {
            return sharedPreferences!!.getBoolean("isEndedFirstOpenFortune", false)
        }
        set(value) {
            sharedPreferences!!.edit().putBoolean("isEndedFirstOpenFortune", value).apply()
        }

    /**
     * Reads 0 when never saved, so a stored 0 cannot be told apart from an absent key.
     */
    var activationCount: Int
        get() {
            return sharedPreferences!!.getInt("activationCount", 0)
        }
        set(value) {
            sharedPreferences!!.edit().putInt("activationCount", value).apply()
        }

    /**
     * An unset key reads as the literal "none", which callers can check for.
     */
    var pushDescription: String
        get() {
            return sharedPreferences!!.getString("pushDescription", "none")
        }
        set(value) {
            sharedPreferences!!.edit().putString("pushDescription", value).apply()
        }

    var pushUrl: String
        get() {
            return sharedPreferences!!.getString("pushUrl", "none")
        }
        set(value) {
            sharedPreferences!!.edit().putString("pushUrl", value).apply()
        }

    var showAdFlag: Boolean
        get() {
            return sharedPreferences!!.getBoolean("showAdFlag", false)
        }
        set(value) {
            sharedPreferences!!.edit().putBoolean("showAdFlag", value).apply()
        }

    /**
     * Despite its Boolean-style name, this is stored as a string and defaults to "none".
     */
    var isSameStoreVersion: String
        get() {
            return sharedPreferences!!.getString("isSameStoreVersion", "none")
        }
        set(value) {
            sharedPreferences!!.edit().putString("isSameStoreVersion", value).apply()
        }

    var resultRecommendMenus: String
        get() {
            return sharedPreferences!!.getString("resultRecommendMenus", "")
        }
        set(value) {
            sharedPreferences!!.edit().putString("resultRecommendMenus", value).apply()
        }

    /**
     * 0 doubles as the value when nothing has been saved.
     */
    var searchCategoryId: Int
        get() {
            return sharedPreferences!!.getInt("searchCategoryId", 0)
        }
        set(value) {
            sharedPreferences!!.edit().putInt("searchCategoryId", value).apply()
        }

    var searchWord: String
        get() {
            return sharedPreferences!!.getString("searchWord", "")
        }
        set(value) {
            sharedPreferences!!.edit().putString("searchWord", value).apply()
        }

    /**
     * Defaults to false, so a fresh install counts as not reviewed.
     */
    var isUserReviewd: Boolean
        get() {
            return sharedPreferences!!.getBoolean("isUserReviewd", false)
        }
        set(value) {
            sharedPreferences!!.edit().putBoolean("isUserReviewd", value).apply()
        }

    /**
     * Counter with default 0; a caller increments it by reading and then writing, in two separate
     * steps.
     */
    var billingExecutedCount: Int
        get() {
            return sharedPreferences!!.getInt("billingExecutedCount", 0)
        }
        set(value) {
            sharedPreferences!!.edit().putInt("billingExecutedCount", value).apply()
        }

    /**
     * Each write is saved with apply, so a read right after the write sees the new value.
     */
    var billingSuccess: Boolean
        get() {
            return sharedPreferences!!.getBoolean("billingSuccess", false)
        }
        set(value) {
            sharedPreferences!!.edit().putBoolean("billingSuccess", value).apply()
        }

}
