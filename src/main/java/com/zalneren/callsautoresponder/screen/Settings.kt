/*
 * Hosts the settings screen. The activity inflates a container layout and installs the toolbar as
 * its action bar, with a title and an up arrow. It then places a SettingsFragment into the
 * container, and pressing the up arrow simply closes the activity.
 */
package com.zalneren.callsautoresponder.screen

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.zalneren.keywordmarketingautoresponder.R

class Settings : AppCompatActivity() {

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar?>(R.id.toolbar)
        // When the layout has no toolbar, no support action bar is set here.
        if (toolbar != null) {
            setSupportActionBar(toolbar)
            if (supportActionBar != null) supportActionBar!!.setTitle(R.string.settings_title)
            if (supportActionBar != null) {
                supportActionBar!!.setDisplayHomeAsUpEnabled(true)
                supportActionBar!!.setDisplayShowHomeEnabled(true)
                // The navigation icon is read only after the up arrow is enabled, so the tint
                // applies to that arrow.
                val navIcon = toolbar.getNavigationIcon()
                if (navIcon != null) {
                    navIcon.setTint(getResources().getColor(R.color.white))
                }
            }
        }
    }

    protected fun getLayoutId(): Int {
        return R.layout.settings_container
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.setContentView(getLayoutId())

        setupToolbar()

        // Runs only on first creation. After recreation the fragment manager restores the existing
        // fragment, and replacing it again would create a second instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings_container, SettingsFragment())
                .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == android.R.id.home) {
            this.finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    companion object {
    }
}
