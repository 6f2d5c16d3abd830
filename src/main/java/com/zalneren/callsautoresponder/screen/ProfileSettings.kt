/*
 * Hosts a preference screen inside an activity. onCreate reads the preference root key and two
 * toolbar strings from the launching intent, sets the layout and configures the toolbar. On first
 * creation only, it places a ProfileSettingsFragment into the settings container, passing the root
 * key as the fragment's argument. Pressing the up arrow closes the activity.
 */
package com.zalneren.callsautoresponder.screen

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceFragmentCompat
import com.zalneren.keywordmarketingautoresponder.R
import logging.Logger

class ProfileSettings : AppCompatActivity() {

    /**
     * The title is the localized profile settings prefix, a space, then title; a null title is
     * appended as the text "null" by Kotlin string concatenation. Nothing is configured if the
     * layout has no toolbar view.
     */
    private fun setupToolbar(title: String?, secondTitle: String?) {
        val toolbar: Toolbar? = findViewById(R.id.toolbar)
        if (toolbar != null) {
            setSupportActionBar(toolbar)
            supportActionBar?.let {
                it.title = resources.getString(R.string.profile_settings_title) + " " + title
            }
            supportActionBar?.let {
                it.subtitle = secondTitle
            }
            if (supportActionBar != null) {
                supportActionBar!!.setDisplayHomeAsUpEnabled(true)
                supportActionBar!!.setDisplayShowHomeEnabled(true)
                val upArrow = toolbar.navigationIcon
                upArrow?.setTint(resources.getColor(R.color.white))
            }
        }
    }

    /**
     * The home item is the toolbar up arrow: it finishes the activity and reports the click as
     * handled, while other items go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        val prefKey = intent.getStringExtra(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT)

        val title = intent.getStringExtra("toolbar_title")
        val title2 = intent.getStringExtra("toolbar_title2")

        Logger.log("ProfileSettings", "onCreate prefKey=$prefKey")

        setContentView(R.layout.profile_settings_container)

        setupToolbar(title, title2)

        // After a recreation the fragment manager restores the existing fragment, so adding
        // another one here would stack a duplicate.
        if (savedInstanceState == null) {
            val fragment = ProfileSettingsFragment()
            val arguments = Bundle()
            arguments.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, prefKey)
            fragment.setArguments(arguments)
            supportFragmentManager.beginTransaction()
                .replace(R.id.settings_container, fragment)
                .commit()
        }
    }

    companion object
}
