// Stand-in for the support library's AppCompatActivity (served only as an AAR that Maven can't
// put on a class path): a platform Activity whose supportFragmentManager is the platform one.
package android.support.v7.app

import android.app.Activity
import android.app.FragmentManager

open class AppCompatActivity : Activity() {

    val supportFragmentManager: FragmentManager
        get() = fragmentManager
}
