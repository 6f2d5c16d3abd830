/*
 * Opens the link it was built with in an app that can view it, by starting an ACTION_VIEW intent
 * through the given ReportsDetailList activity.
 */
package com.zalneren.callsautoresponder.screen

import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.view.View
import logging.Logger

class ExportLinkSpan(
    private val href: String,
    private val list: ReportsDetailList
) : ClickableSpan() {

    override fun onClick(widget: View) {
        Logger.debug("ReportsDetailList", "Click on link=$href")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(href))
        list.startActivity(intent)
    }
}
