/*
 * Shows the settings screen: the activity hosts a preference fragment bound to the same
 * preferences file that PlayOptions reads, so a change made here is what the game sees. The
 * fragment keeps the noteMode summary in step with the chosen entry. It reacts to clicks on three
 * keys: a confirm dialog that clears stored data through the activity, an about dialog showing the
 * version, and a night-mode check. The fragment reaches its host through a cast of
 * requireActivity.
 */
package com.fendebex.sudoku

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

import com.fendebex.common.ApkVersionInfo

class SettingActivity : BaseActivity() {
    private val store by lazy { Store(this) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.setting, Settings())
            .commit()

        findViewById<View>(R.id.back).setOnClickListener { finish() }
    }

    private fun removeStoreData() {
        // Passes every StoreKey value, so all kinds of stored data go at once.
        store.removeStoreData(StoreKey.values())
    }

    // No constructor arguments, so the framework can recreate it; the activity is the one it is in.
    class Settings : PreferenceFragmentCompat() {
        /**
         * A getter, so the host is looked up on each use; the cast fails if the fragment sits in
         * any other activity.
         */
        private val activity get() = requireActivity() as SettingActivity

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            // Must be set before the XML is inflated, so the preferences bind to this file rather
            // than the default one.
            preferenceManager.sharedPreferencesName = PlayOptions.NAME
            setPreferencesFromResource(R.xml.setting, rootKey)

            val preference = findPreference<ListPreference>("noteMode")
            if (preference != null) {
                preference.onPreferenceChangeListener =
                    Preference.OnPreferenceChangeListener { p, newValue: Any? ->
                        if ("noteMode" == p.key) {
                            // The listener gets the stored value, not its label; its index in the
                            // values picks the matching label from entries.
                            val index = preference.findIndexOfValue(newValue as String)
                            preference.summary = preference.entries[index]
                        }
                        // Returning true lets the new value be saved.
                        true
                    }
                // The listener fires only on changes, so the summary is first filled from the
                // current entry.
                preference.summary = preference.entry
            }
        }

        override fun onPreferenceTreeClick(preference: Preference): Boolean {
            if ("stat_clear" == preference.key) {
                // Data is removed only on confirm; cancel just closes the dialog.
                AlertDialog.Builder(requireContext())
                    .setTitle(R.string.statClearConfirm)
                    .setPositiveButton(R.string.confirm) { _, _ -> activity.removeStoreData() }
                    .setNegativeButton(R.string.cancel) { _, _ -> }
                    .show()
            } else if ("about" == preference.key) {
                val text = "Email：dev@mail.example" + "\nVersion：" + ApkVersionInfo.versionName(
                    activity
                )
                AlertDialog.Builder(requireContext())
                    .setPositiveButton(R.string.confirm) { _, _ -> }
                    .setTitle(text)
                    .show()
            } else if ("nightMode" == preference.key) {
                activity.checkNightModeChange()
            }
            // The default handling still runs for every key, and its result is returned.
            return super.onPreferenceTreeClick(preference)
        }
    }
}
