/*
 * Opens a URL in a system view activity when the span's text is tapped, logging the click and
 * starting the activity from the given reports screen.
 */
package com.zalneren.callsautoresponder.screen

import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.view.View

import logging.Logger

internal class LinkSpan(private val url: String, private val list: ReportsList) : ClickableSpan() {
    override fun onClick(widget: View) {
        Logger.d("ReportsList", "Click on link=$url")
        list.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
