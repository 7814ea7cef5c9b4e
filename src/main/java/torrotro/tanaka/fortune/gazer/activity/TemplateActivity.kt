/*
 * Shows the menu-list layout and hands its progress bar to the shared initialize step, adding no
 * other behavior.
 */
package torrotro.tanaka.fortune.gazer.activity

import android.os.Bundle

import torrotro.tanaka.fortune.gazer.R

class TemplateActivity : CustomActivity() {

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu_list)

        initialize(findViewById(R.id.progressBar))
    }

}
