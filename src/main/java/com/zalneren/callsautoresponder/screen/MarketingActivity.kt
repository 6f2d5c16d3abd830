/*
 * Shows a marketing information screen: onCreate inflates the binding, fills six text views with
 * linked and bolded text from their string resources, and makes the close button finish the
 * activity.
 */
package com.zalneren.callsautoresponder.screen

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.zalneren.keywordmarketingautoresponder.R
import app.binding.MarketingInfoBinding
import logging.Logger
import animation.UiUtils

class MarketingActivity : AppCompatActivity() {

    private lateinit var binding: MarketingInfoBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Logger.info("MarketingActivity", "onCreate")
        binding = MarketingInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        UiUtils.applyLinksAndBold(this, binding.linkInfo1, R.string.link_info_1)
        UiUtils.applyLinksAndBold(this, binding.linkInfo2, R.string.link_info_2)
        UiUtils.applyLinksAndBold(this, binding.linkInfo3, R.string.link_info_3)
        UiUtils.applyLinksAndBold(this, binding.linkInfo4, R.string.link_info_4)
        UiUtils.applyLinksAndBold(this, binding.linkInfo5, R.string.link_info_5)
        UiUtils.applyLinksAndBold(this, binding.linkInfo6, R.string.link_info_6)
        // Although the handler logs a start click, it only closes this screen.
        binding.btnClose.setOnClickListener(::onStartClicked)
    }

    private fun onStartClicked(view: View) {
        Logger.info("MarketingActivity", "Click on Start")
        finish()
    }
}
