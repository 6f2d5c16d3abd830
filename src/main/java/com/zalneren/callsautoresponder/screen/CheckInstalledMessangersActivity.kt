package com.zalneren.callsautoresponder.screen

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.binding.CheckInstalledMessengersBinding
import app.ui.UiUtils
import com.zalneren.keywordmarketingautoresponder.R

/**
 * Tells the user that the default SMS app is not one the replies work with, and links the supported
 * messengers' market pages (MainActivity opens it at start when that check fails). Skip closes it.
 */
class CheckInstalledMessangersActivity : AppCompatActivity() {

    private lateinit var binding: CheckInstalledMessengersBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CheckInstalledMessengersBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbarBinding.toolbar)
        supportActionBar?.setTitle(R.string.app_label)
        binding.toolbarBinding.btnDelete.visibility = View.GONE
        binding.toolbarBinding.btnMarkAll.visibility = View.GONE
        UiUtils.setTextWithLink(this, binding.firstSupportedMessenger, R.string.first_supported_messenger,
            R.string.first_supported_messenger_market_link, false)
        UiUtils.setTextWithLink(this, binding.secondSupportedMessenger, R.string.second_supported_messenger,
            R.string.second_supported_messenger_market_link, false)
        UiUtils.setTextWithLink(this, binding.thirdSupportedMessenger, R.string.third_supported_messenger,
            R.string.third_supported_messenger_market_link, false)
        binding.skipButton.setOnClickListener { finish() }
    }
}
