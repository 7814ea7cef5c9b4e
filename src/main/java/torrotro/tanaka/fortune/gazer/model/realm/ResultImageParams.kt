/*
 * Realm model that stores one result image's URL, size, margins and display mode, all as strings.
 */
package torrotro.tanaka.fortune.gazer.model.realm

import io.realm.RealmObject

open class ResultImageParams(var id: Int = 0, var url: String = "", var width: String = "", var height: String = "", var marginTop: String = "", var marginLeft: String = "", var mode: String = "") : RealmObject()
