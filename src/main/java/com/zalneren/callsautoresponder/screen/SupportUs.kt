/*
 * Offers three buttons, each of which closes the screen after its action. Rate calls
 * ExportStatus.open, share sends a text holding the app's share URL through a chooser, and later
 * just closes.
 */
package com.zalneren.callsautoresponder.screen

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import animation.ExportStatus
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.keywordmarketingautoresponder.R
import logging.Logger

/**
 * Asks the user to rate the app in the market or share it (ProfileFragment opens it after the 15th, 30th and
 * 45th activation).
 */
class SupportUs : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.support_us)
        findViewById<Button>(R.id.btn_rate).setOnClickListener {
            try {
                // Any exception is logged and the screen still closes.
                ExportStatus(this).open()
            } catch (e: Exception) {
                Logger.error(TAG, "open market error " + e.message, e)
            }
            finish()
        }
        findViewById<Button>(R.id.btn_share).setOnClickListener {
            // A plain replace, not String.format: every "%s" becomes the share URL and other
            // format specifiers stay as written.
            val text = getString(R.string.share_string2).replace("%s", CallsAutoresponderApplication.getShareUrl(this))
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, text)
            // The chooser runs as its own activity, so finishing right after starting it does not
            // cancel the share.
            startActivity(Intent.createChooser(intent, getString(R.string.support_us_share)))
            finish()
        }
        findViewById<Button>(R.id.btn_later).setOnClickListener { finish() }
    }

    companion object {
        private const val TAG = "SupportUs"
    }
}
