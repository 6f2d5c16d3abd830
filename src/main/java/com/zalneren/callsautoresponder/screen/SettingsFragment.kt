/*
 * Shows the preference screen from R.xml.preferences and keeps the dark-mode list entry's summary
 * in step with its stored value. onCreatePreferences loads the screen, takes the shared
 * preferences from the application, finds the dark_mode_key entry, sets its summary and registers
 * the fragment as a change listener. onDestroy unregisters it. When dark_mode_key changes, the
 * summary is rebuilt and the application applies the theme again.
 */
package com.zalneren.callsautoresponder.screen

import android.content.SharedPreferences
import android.os.Bundle

import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat

import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.keywordmarketingautoresponder.R

import logging.Logger

/**
 * Settings presentation fragment
 */
class SettingsFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {
    private var prefs: SharedPreferences? = null
    private var mDarkModePreference: ListPreference? = null

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        Logger.debug("SettingsFragment", "onSharedPreferenceChanged key=" + key)
        // Changes to any other key are only logged.
        if (key == "dark_mode_key") {
            if (null != mDarkModePreference) {
                val theme = mDarkModePreference!!.key
                Logger.debug("SettingsFragment", "Theme is " + theme + " - " + mDarkModePreference!!.value)
                updateThemeSummary()
                CallsAutoresponderApplication.applyTheme(requireContext())
            }
        }
    }

    /**
     * A stored "1" maps to the light summary and "2" to the dark summary. Any other value,
     * including null, keeps the system-default summary.
     */
    private fun updateThemeSummary() {
        if (null != mDarkModePreference) {
            val theme = mDarkModePreference!!.value
            var strTheme: String = resources.getString(R.string.display_theme_system_default_summary);
            if ("1" == theme) {
                strTheme = resources.getString(R.string.display_theme_light_summary)
            } else if ("2" == theme) {
                strTheme = resources.getString(R.string.display_theme_dark_summary)
            }
            mDarkModePreference!!.summary = strTheme
        }
    }

    override fun onDestroy() {
        // Depends on onCreatePreferences having set prefs. Unregistering stops callbacks into a
        // destroyed fragment, where requireContext would throw.
        prefs!!.unregisterOnSharedPreferenceChangeListener(this)
        super.onDestroy()
    }

    override fun onCreatePreferences(bundle: Bundle?, rootKey: String?) {
        Logger.debug("SettingsFragment", "onCreatePreferences rootKey=" + rootKey)
        // Keeps preferences in the default storage rather than device-protected storage.
        preferenceManager.setStorageDefault()
        setPreferencesFromResource(R.xml.preferences, rootKey)
        prefs = CallsAutoresponderApplication.getPreferences(requireContext())
        mDarkModePreference = findPreference("dark_mode_key")
        updateThemeSummary()
        prefs?.registerOnSharedPreferenceChangeListener(this)
    }
}
