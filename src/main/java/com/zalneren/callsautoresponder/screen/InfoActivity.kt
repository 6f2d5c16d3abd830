/*
 * Shows a static information screen: onCreate inflates the view binding, installs the toolbar as
 * the action bar with an up arrow, then fills text views with formatted text that carries links
 * and bold parts. The up arrow closes the screen through onOptionsItemSelected.
 */
package com.zalneren.callsautoresponder.screen

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.zalneren.keywordmarketingautoresponder.R
import app.binding.InfoScreenBinding
import animation.UiUtils
import app.ui.UiUtils as LinkUtils

class InfoActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before setupToolbar and setupDescriptions run, because both read it.
     */
    private lateinit var binding: InfoScreenBinding

    private fun setupDescriptions() {
        UiUtils.applyLinksAndBold(this, binding.infoData.drivingDesc, R.string.activate_description2)
        LinkUtils.setTextWithLink(
            this,
            binding.infoData.supportedMessengers,
            R.string.first_supported_messenger,
            R.string.first_supported_messenger_market_link,
            false
        )
        LinkUtils.setTextWithLink(
            this,
            binding.infoData.supportedMessengersDesc,
            R.string.supported_messengers_description_with_link,
            R.string.supported_messenger_link,
            false
        )
        LinkUtils.setTextWithLink(
            this,
            binding.infoData.supportedMessengers,
            R.string.first_supported_messenger,
            R.string.first_supported_messenger_market_link,
            false
        )
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.title=(resources.getString(R.string.show_info))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // The safe call skips the tint when the toolbar has no navigation icon.
        binding.toolbar.navigationIcon?.setTint(resources.getColor(R.color.white))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = InfoScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        setupDescriptions()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the up arrow enabled in setupToolbar. The event still goes to
        // super, so the return value comes from the default handling.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
