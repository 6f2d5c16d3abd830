/*
 * Base activity for a feedback form. onCreate inflates the binding, lets the subclass fill the
 * content and header, sets up the action bar, hides the name field and wires the send button.
 * Pressing send builds a message from the email and user text plus the subclass's extra info, and
 * hands it to a ServerRequestViewModel built from the application. It then shows a snackbar and
 * finishes. Coroutines launched in this scope run on the main dispatcher under a job created in
 * onCreate.
 */
package com.zalneren.callsautoresponder.screen

import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.binding.RequestBinding
import app.viewmodel.ServerRequestViewModel
import com.google.android.material.snackbar.Snackbar
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.keywordmarketingautoresponder.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

abstract class Request : AppCompatActivity(), CoroutineScope {

    /**
     * Assigned at the start of onCreate; reading coroutineContext before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var job: Job

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    /**
     * The value 1 sends the report as "feature"; any other value, including the default 0, sends
     * it as "bug".
     */
    protected var reportType: Int = 0

    /**
     * Runs after the email and message are appended, so subclass text always goes at the end.
     */
    protected open fun appendExtraInfo(builder: StringBuilder) {}
    protected abstract fun setupContent()
    /**
     * Not open, so it always returns GONE and onCreate hides the name field.
     */
    protected fun getInfoVisibility(): Int {
        return View.GONE
    }
    protected abstract fun setupHeader(title: TextView, icon: ImageView, titleRes: Int?)

    protected fun setupViews() {
        // Must run after setContentView, because the header views are looked up by id in the
        // inflated layout; titleRes is passed as -1.
        setupHeader(findViewById(R.id.text), findViewById(R.id.type_image), -1)
        setupActionBar()
    }

    protected fun sendReport() {
        if (binding.userMessageField.text != null) {
            if (TextUtils.isEmpty(binding.userMessageField.text.toString())) {
                finish()
            }
        } else {
            finish()
        }
        val requestType: String
        if (reportType == 1) {
            requestType = "feature"
        } else {
            requestType = "bug"
        }

        val message = binding.userMessageField.text.toString()
        var email: String? = null
        if( binding.emailField.text != null) {
            email = binding.emailField.text.toString()
        }

        val fullMessage = StringBuilder()
        if (!TextUtils.isEmpty(email)) {
            fullMessage.append(" email: ").append(email).append(" ")
        }
        fullMessage.append(message)
        appendExtraInfo(fullMessage)

        // An empty message sends nothing and shows no snackbar, even when an email was entered.
        if (!TextUtils.isEmpty(message)) {
            viewModel.sendMessageToServer(requestType, fullMessage.toString())
            Snackbar.make(findViewById<View>(android.R.id.content),
                R.string.toast_report_sent, Snackbar.LENGTH_LONG).show()
        }
    }

    private lateinit var binding: RequestBinding
    /**
     * Created lazily on first access. The factory casts application to
     * CallsAutoresponderApplication, and that cast throws ClassCastException for any other
     * application class.
     */
    private val viewModel by viewModels<ServerRequestViewModel>(
        factoryProducer = { createViewModelFactory() }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        // Created before super.onCreate so the coroutine scope is usable during the rest of setup.
        job = Job()
        super.onCreate(savedInstanceState)
        binding = RequestBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        setupContent()
        setupViews()
        binding.nameField.visibility = getInfoVisibility()
        setupSendButton()
    }

    private fun setupSendButton() {
        val send = findViewById<Button>(R.id.btn_send)
        send.setOnClickListener(::onSendClick)
    }

    private fun setupActionBar() {
        setSupportActionBar(binding.toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.title = resources.getString(R.string.app_label)
        }
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        val upArrow = binding.toolbar.navigationIcon
        upArrow?.setTint(resources.getColor(R.color.white))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The activity closes after the click whether or not sendReport actually sent anything.
     */
    private fun onSendClick(view: View) {
        sendReport()
        finish()
    }

    private fun createViewModelFactory(): ViewModelProvider.Factory {
        val callsAutoresponderApplication = application as CallsAutoresponderApplication
        return ServerRequestViewModel.create(callsAutoresponderApplication)
    }

    companion object
}
