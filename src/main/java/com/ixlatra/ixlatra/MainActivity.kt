/*
 * Hosts a bottom navigation bar that swaps one fragment in the container: the manual item shows a
 * new ManualBT, and any other item shows a new Links. Links appears on first creation only, since
 * after recreation the fragment manager restores the previous fragment.
 */
package com.ixlatra.ixlatra

import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import com.ixlatra.ixlatra.ui.main.Links
import com.ixlatra.ixlatra.ui.manual_bottomtab.ManualBT

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<BottomNavigationView>(R.id.navigation).setOnNavigationItemSelectedListener {
            show(if (it.itemId == R.id.navigation_manual) ManualBT() else Links.newInstance())
            // Returning true marks the tapped item as selected.
            true
        }
        if (savedInstanceState == null) show(Links.newInstance())
    }

    private fun show(fragment: Fragment) {
        // Replace removes whichever fragment is in the container, so only one is ever attached.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }
}
