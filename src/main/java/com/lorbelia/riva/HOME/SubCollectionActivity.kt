/*
 * Hosts SubCollectionFragment in the fragment_home container and hands it every intent extra as
 * its arguments.
 */
package com.lorbelia.riva.HOME

import android.os.Bundle
import com.lorbelia.riva.Category.fragment.SubCollectionFragment
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.BaseActivity

/** A collection's own groups, out of the home tab (extras id, name, from_home). */
class SubCollectionActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_home2)
        title = intent.getStringExtra("name")
        // After a recreation the fragment manager restores the fragment itself; adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            val fragment = SubCollectionFragment()
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().add(R.id.fragment_home, fragment).commit()
        }
    }
}
