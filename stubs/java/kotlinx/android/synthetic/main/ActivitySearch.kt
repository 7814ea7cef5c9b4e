// Stand-in for the view accessors that the Kotlin Android Extensions compiler plugin generates
// for activity_search (the plugin can't run here): only those that its screen uses, looked up by id.
package kotlinx.android.synthetic.main.activity_search

import android.app.Activity
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import torrotro.tanaka.fortune.gazer.R

val Activity.progressBar: ProgressBar get() = findViewById(R.id.progressBar)
val Activity.tellerTitleLinearLayout: LinearLayout get() = findViewById(R.id.tellerTitleLinearLayout)
val Activity.backButton: ImageButton get() = findViewById(R.id.backButton)
