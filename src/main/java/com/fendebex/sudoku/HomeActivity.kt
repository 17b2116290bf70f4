/*
 * Hosts four tabs and swaps the matching fragment into R.id.container when a tab is selected.
 * mTabRes and fragment are parallel arrays indexed by tab position, and each fragment instance is
 * created once and reused on every switch.
 */
package com.fendebex.sudoku

import android.graphics.Color
import android.os.Bundle
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.fendebex.common.setScreen

class HomeActivity : BaseActivity() {
    private val mTabRes = arrayOf(R.string.classic, R.string.variants, R.string.tech, R.string.tool)
    private val fragment = arrayOf<Fragment>(FragmentClassic(0), FragmentVariant2(), FragmentTech(), FragmentTool())
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        val selectedFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.BLUE, BlendModeCompat.SRC_IN)
        val unselectedFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.RED, BlendModeCompat.SRC_IN)
        val tabs = findViewById<TabLayout>(R.id.tab_layout)
        // The listener is registered before the tabs are added because TabLayout selects the first
        // tab added, which fires onTabSelected(0) and shows the first fragment at start-up.
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                onTabItemSelected(tab.position)
                // Icons, where a tab has one, are tinted with SRC_IN: blue when selected, red when
                // not.
                tab.icon?.colorFilter = selectedFilter
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.icon?.colorFilter = unselectedFilter
            }
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
        mTabRes.forEach { tabs.addTab(tabs.newTab().setText(it)) }
        Ad(this).apply {
            loadBannerAd()
            initTrack()
        }
    }
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // setScreen runs again each time the window regains focus.
        if (hasFocus) setScreen()
    }
    private fun onTabItemSelected(pos: Int) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment[pos])
            .commit()
    }
}
