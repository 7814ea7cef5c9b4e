// Stand-in for the view accessors that the Kotlin Android Extensions compiler plugin generates
// (the plugin can't run here): only those that the app's screens use, looked up by id.
package kotlinx.android.synthetic.main.activity_first_open_selection

import android.app.Activity
import android.widget.RelativeLayout
import torrotro.tanaka.fortune.gazer.R

val Activity.menusRelativeLayout: RelativeLayout get() = findViewById(R.id.menusRelativeLayout)
