/*
 * Builds a settings screen in code and keys each preference with the rootKey prefix, so the same
 * screen can serve separate key sets. onCreatePreferences builds the screen, caches some of its
 * preferences, makes them visible and then registers as a shared-preferences listener, which
 * onDestroy unregisters. When a text-to-speech switch is turned on, the listener starts a
 * voice-data check through one of three result launchers. A failed check turns that switch back
 * off and shows a warning dialog whose positive button opens the TTS data installer. The two
 * contact-filter switches ask for READ_CONTACTS, and a denial turns the matching switch off.
 */
package com.zalneren.callsautoresponder.screen

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.text.InputType
import android.view.View
import android.widget.EditText
import androidx.activity.result.ActivityResult
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import androidx.preference.SeekBarPreference
import androidx.preference.SwitchPreference
import androidx.activity.result.ActivityResultLauncher
import com.google.android.material.snackbar.Snackbar
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.screen.preference.NumberEditTextPreference
import com.zalneren.keywordmarketingautoresponder.R
import androidx.activity.result.contract.ActivityResultContracts
import app.dialogs.AlertDialogFragment
import app.listeners.DialogClickListener
import logging.Logger
import com.zalneren.callsautoresponder.data.SettingsHandler

class ProfileSettingsFragment : PreferenceFragmentCompat(), OnSharedPreferenceChangeListener, DialogClickListener {
    /**
     * Launchers are created as field initializers because registerForActivityResult must be called
     * before the fragment reaches CREATED. Each launcher's callback knows which switch to undo
     * when the check fails.
     */
    private val ttsReadLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult? ->
            onTtsReadActivityResult(
                result!!
            )
        }
    private val ttsOnlyLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult? ->
            onTtsOnlyActivityResult(
                result!!
            )
        }
    /**
     * Same pattern as the other two launchers, written inline: on a failed check it unchecks the
     * contacts-only read-out switch, then shows the shared warning.
     */
    private val ttsContactsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult? ->
            if (result!!.resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                readOutContactsPref?.isChecked = false
            }
            handleTtsCheckResult(result.resultCode)
        }
    /**
     * Put in front of every preference key. It stays empty unless onCreatePreferences gets a
     * rootKey, so with rootKey "p1" the read-out switch is stored as "p1read_out_key".
     */
    private var keyPrefix: String = ""
    /**
     * The store this fragment listens to for changes. It is registered in onCreatePreferences and
     * unregistered in onDestroy.
     */
    private var prefs: SharedPreferences? = null
    /**
     * Holds the "show_tts_lang_missing" flag that mutes the missing-language dialog after the user
     * picks don't show again.
     */
    private var appSettings: SettingsHandler? = null

    private var readOutPref: SwitchPreference? = null
    private var readOutContactsPref: SwitchPreference? = null
    private var ttsSpeedPref: Preference? = null
    private var answerOnceTimeText: String? = null
    private var respondDelayPref: Preference? = null

    private var ttsOnlyNoRespondPref: SwitchPreference? = null
    private var messengersCategory: PreferenceCategory? = null
    private var whatsappGroupPref: Preference? = null
    private var whatsappBusinessGroupPref: Preference? = null
    private var facebookGroupPref: Preference? = null
    private var viberGroupPref: Preference? = null
    private var signalGroupPref: Preference? = null
    private var telegramGroupPref: Preference? = null


    /**
     * The default value is a string, such as "0", so the stored value is text even though the
     * field only takes digits.
     */
    private fun addNumberEditPreference(
        category: PreferenceCategory,
        key: String,
        titleResId: Int,
        summaryResId: Int,
        dialogTitleResId: Int,
        defaultValue: String
    ) {
        val pref = NumberEditTextPreference(requireContext())
        pref.key = key
        pref.setTitle(titleResId)
        pref.setSummary(summaryResId)
        pref.setDialogTitle(dialogTitleResId)
        pref.isIconSpaceReserved = false
        pref.setDefaultValue(defaultValue)
        // Runs each time the dialog binds its EditText, so the numeric input type is applied on
        // every opening.
        pref.setOnBindEditTextListener { applyNumericInput(it) }
        category.addPreference(pref)
    }

    private fun applyNumericInput(it: EditText) {
        it.setInputType(InputType.TYPE_CLASS_NUMBER)
    }

    /**
     * The minimum, maximum and default come from integer resources, so the slider range is changed
     * there and not here.
     */
    private fun addSeekBarPreference(
        category: PreferenceCategory,
        key: String,
        titleResId: Int
    ) {
        val pref: SeekBarPreference = SeekBarPreference(requireContext())
        pref.key = key
        pref.setTitle(titleResId)
        pref.isIconSpaceReserved = false
        pref.min = resources.getInteger(R.integer.seek_bar_min)
        pref.max = resources.getInteger(R.integer.seek_bar_max)
        pref.setDefaultValue(resources.getInteger(R.integer.seek_bar_default))
        category.addPreference(pref)
    }

    private fun addSwitchPreference(
        category: PreferenceCategory,
        key: String,
        titleResId: Int,
        summaryResId: Int,
        defaultValue: Boolean
    ) {
        val pref: Preference = SwitchPreference(requireContext())
        pref.key = key
        pref.setTitle(titleResId)
        pref.setSummary(summaryResId)
        pref.isIconSpaceReserved = false
        pref.setDefaultValue(defaultValue)
        category.addPreference(pref)
    }

    /**
     * Returns true at once if READ_CONTACTS is already granted. Otherwise it starts the system
     * request tagged with requestCode and returns false. The codes 1113 and 1114 are the ones
     * onRequestPermissionsResult matches to pick a switch.
     */
    private fun requestContactsPermission(requestCode: Int): Boolean {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.READ_CONTACTS
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                requireActivity(),
                arrayOf(Manifest.permission.READ_CONTACTS),
                requestCode
            )
            return false
        }
        return true
    }

    /**
     * A failed voice-data check shows dialog 58. A passing check shows dialog 59 unless its
     * don't-show-again flag is set. Both ids are handled in doPositiveClick and doNeutraleClick.
     */
    private fun handleTtsCheckResult(resultCode: Int) {
        Logger.info(className, "checkTTSResult $resultCode")

        if (resultCode
            != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS
        ) {
            AlertDialogFragment.newInstanceWithResources(
                58,
                R.string.warning, R.string.missing_tts_text_dlg, R.string.btn_add
            )
                .setListener(this).show(childFragmentManager, "alertdialog")
        } else {
            // Comparing with false means a null appSettings gives null == false, which is false,
            // so no dialog is shown in that case.
            if (appSettings?.getBoolean("show_tts_lang_missing", false) == false) {
                AlertDialogFragment.newInstanceWithResources(
                    59,
                    R.string.warning, R.string.missing_tts_lang_text_dlg, R.string.btn_add,
                    R.string.btn_cancel, R.string.btn_dont_show_again
                )
                    .setListener(this).show(childFragmentManager, "alertdialog")
            }
        }
    }

    /**
     * Unchecking writes false. If that change reaches onSharedPreferenceChanged, the value read
     * there is false, so no second check starts.
     */
    private fun onTtsOnlyActivityResult(result: ActivityResult) {
        Logger.info(
            className,
            "checkTtsOnlyActivityResultLauncher resultCode=${result.resultCode}"
        )

        if (result.resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
            if (ttsOnlyNoRespondPref != null) {
                ttsOnlyNoRespondPref!!.isChecked = false
            }
        }

        handleTtsCheckResult(result.resultCode)
    }

    private fun onTtsReadActivityResult(result: ActivityResult) {
        Logger.info(className, "checkTtsReadActivityResultLauncher resultCode=${result.resultCode}")

        if (result.resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
            if (readOutPref != null) {
                readOutPref!!.isChecked = false
            }
        }

        handleTtsCheckResult(result.resultCode)
    }

    /**
     * Only the messengers category passes a key, because bindPreferences looks that one up by key.
     */
    private fun createCategory(
        context: Context,
        titleResId: Int,
        key: String? = null
    ): PreferenceCategory {
        val category = PreferenceCategory(context)
        category.setTitle(titleResId)
        category.isIconSpaceReserved = false
        key?.let { category.key = it }
        return category
    }

    private fun addGeneralCategory(screen: PreferenceScreen) {
        val context = screen.context
        val category = createCategory(context, R.string.settings_general)
        // The category is added to the screen before its children, so each child attaches to the
        // preference manager and gets its default value when added.
        screen.addPreference(category)
        addSwitchPreference(
            category, keyPrefix + "respond_once_key",
            R.string.settings_replay_once_to_number_title,
            R.string.settings_replay_once_to_number, false
        )
        addNumberEditPreference(
            category, keyPrefix + "respond_after_key",
            R.string.settings_answer_once_time_title,
            R.string.setting_summary_respond_after_in_min,
            R.string.settings_enter_number_dialog_title, "0"
        )
        addSwitchPreference(
            category, keyPrefix + "turn_off_ringer_key", R.string.settings_silent,
            R.string.settings_switch_summary, false
        )
        addSwitchPreference(
            category, keyPrefix + "read_out_key",
            R.string.settings_text_to_speech, R.string.settings_switch_summary, false
        )
        addSwitchPreference(
            category, keyPrefix + "read_out_contacts_message_key",
            R.string.settings_text_to_speech_contacts_only,
            R.string.settings_switch_summary, false
        )
        // The key spelling "tts_spead_key" must match bindPreferences exactly, or ttsSpeedPref
        // stays null.
        addSeekBarPreference(
            category, keyPrefix + "tts_spead_key",
            R.string.settings_tts_reading_spead
        )
        // The key "tts_only_no_reepond_key" is compared verbatim in bindPreferences and
        // onSharedPreferenceChanged, so any rename must touch all three places.
        addSwitchPreference(
            category, keyPrefix + "tts_only_no_reepond_key",
            R.string.settings_tts_only_no_read,
            R.string.settings_switch_summary, false
        )
    }

    private fun addMessengersCategory(screen: PreferenceScreen) {
        val context = screen.context
        val category = createCategory(
            context, R.string.settings_messengers,
            keyPrefix + "messengersGroupsCategory"
        )
        screen.addPreference(category)
        addSwitchPreference(
            category, keyPrefix + "respond_to_whatsapp_group_key",
            R.string.settings_whatsapp_replay_to_groups,
            R.string.settings_switch_summary, false
        )
        addSwitchPreference(
            category, keyPrefix + "respond_to_whatsappbusiness_group_key",
            R.string.settings_whatsapp_business_replay_to_groups,
            R.string.settings_switch_summary, false
        )
        addSwitchPreference(
            category, keyPrefix + "respond_to_facebook_group_key",
            R.string.settings_facebook_replay_to_groups,
            R.string.settings_switch_summary, false
        )
        addSwitchPreference(
            category, keyPrefix + "respond_to_viber_group_key",
            R.string.settings_viber_replay_to_groups,
            R.string.settings_switch_summary, false
        )
        addSwitchPreference(
            category, keyPrefix + "respond_to_signal_group_key",
            R.string.settings_signal_replay_to_groups,
            R.string.settings_switch_summary, false
        )
        addSwitchPreference(
            category, keyPrefix + "respond_to_telegram_group_key",
            R.string.settings_telegram_replay_to_groups,
            R.string.settings_switch_summary, false
        )
    }

    /**
     * The order of these calls sets the order of the categories on screen.
     */
    private fun buildScreen(): PreferenceScreen {
        val screen = preferenceManager.createPreferenceScreen(requireContext())
        addGeneralCategory(screen)
        addReplayRulesCategory(screen)
        addMessengersCategory(screen)
        return screen
    }

    private fun addReplayRulesCategory(screen: PreferenceScreen) {
        val context = screen.context
        val category = createCategory(context, R.string.settings_replay_rules)
        screen.addPreference(category)
        // Changing this switch or the next one triggers a contacts-permission request in
        // onSharedPreferenceChanged.
        addSwitchPreference(
            category,
            keyPrefix + "respond_to_contacts_only_key",
            R.string.settings_replay_contacts_only,
            R.string.settings_switch_summary, false
        )
        addSwitchPreference(
            category,
            keyPrefix + "respond_to_noncontacts_only_key",
            R.string.settings_replay_non_contacts_only,
            R.string.settings_switch_summary, false
        )
        addSwitchPreference(
            category,
            keyPrefix + "respond_to_personilized_list_key",
            R.string.settings_replay_only_personilized,
            R.string.settings_switch_summary, false
        )
        addSwitchPreference(
            category,
            keyPrefix + "respond_when_wifi_only_key",
            R.string.settings_replay_only_when_wifi,
            R.string.settings_switch_summary, false
        )
        // A second category, for number-length filters, is added to the screen within the same
        // method.
        val context1 = screen.context
        val category1 = createCategory(context1, R.string.settings_ignore_numbers)
        screen.addPreference(category1)
        addSwitchPreference(
            category1, keyPrefix + "ignore_short_numbers_key",
            R.string.settings_ignore_short_numbers,
            R.string.settings_switch_summary, true
        )
        // The default "7" is stored as a string. The ignore switches above and below default to
        // true.
        addNumberEditPreference(
            category1, keyPrefix + "short_number_length_key",
            R.string.settings_ignore_shorter,
            R.string.setting_summary_digit_count,
            R.string.settings_enter_number_dialog_title, "7"
        )
        addSwitchPreference(
            category1, keyPrefix + "ignore_long_numbers_key",
            R.string.settings_ignore_long_numbers,
            R.string.settings_switch_summary, true
        )
        addNumberEditPreference(
            category1, keyPrefix + "long_number_length_key",
            R.string.settings_ignore_longer,
            R.string.setting_summary_digit_count,
            R.string.settings_enter_number_dialog_title, "15"
        )
        addSwitchPreference(
            category1, keyPrefix + "not_respond_to_email_by_sms",
            R.string.settings_not_reply_to_emails_by_sms,
            R.string.settings_switch_summary, false
        )
    }

    /**
     * Must run after preferenceScreen is assigned, because findPreference searches that screen. A
     * key that was never added gives null, and the nullable casts keep that null instead of
     * throwing.
     */
    private fun bindPreferences() {
        this.messengersCategory =
            findPreference<Preference>(keyPrefix + "messengersGroupsCategory") as PreferenceCategory?
        this.readOutPref =
            findPreference<Preference>(keyPrefix + "read_out_key") as SwitchPreference?
        this.ttsOnlyNoRespondPref = findPreference<Preference>(
            keyPrefix + "tts_only_no_reepond_key"
        ) as SwitchPreference?
        this.readOutContactsPref = findPreference<Preference>(
            keyPrefix + "read_out_contacts_message_key"
        ) as SwitchPreference?
        this.ttsSpeedPref = findPreference<Preference>(keyPrefix + "tts_spead_key")
        this.whatsappGroupPref = findPreference<Preference>(keyPrefix + "respond_to_whatsapp_group_key")
        this.whatsappBusinessGroupPref =
            findPreference<Preference>(keyPrefix + "respond_to_whatsappbusiness_group_key")
        this.facebookGroupPref = findPreference<Preference>(keyPrefix + "respond_to_facebook_group_key")
        this.respondDelayPref = findPreference<Preference>(keyPrefix + "respond_delay_sec_key")
        this.viberGroupPref = findPreference<Preference>(keyPrefix + "respond_to_viber_group_key")
        this.signalGroupPref = findPreference<Preference>(keyPrefix + "respond_to_signal_group_key")
        this.telegramGroupPref = findPreference<Preference>(keyPrefix + "respond_to_telegram_group_key")
        this.answerOnceTimeText =
            requireContext().resources.getString(R.string.settings_answer_once_time)
    }

    /**
     * If no activity handles the install intent, the click does nothing.
     */
    private fun launchTtsDataInstall() {
        try {
            val installIntent = Intent()
            installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA)
            startActivity(installIntent)
        } catch (_: ActivityNotFoundException) {
        }
    }

    /**
     * Only the first entry is checked, because each request here asks for a single permission. A
     * null or empty array counts as denied.
     */
    private fun isPermissionGranted(grantResults: IntArray?): Boolean {
        return grantResults != null &&
                grantResults.size != 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED
    }

    private fun showAllPreferences() {
        setPreferenceVisible(this.readOutPref, true)
        setPreferenceVisible(this.readOutContactsPref, true)
        setPreferenceVisible(this.ttsOnlyNoRespondPref, true)
        setPreferenceVisible(this.ttsSpeedPref, true)
        setPreferenceVisible(this.whatsappGroupPref, true)
        setPreferenceVisible(this.whatsappBusinessGroupPref, true)
        setPreferenceVisible(this.facebookGroupPref, true)
        setPreferenceVisible(this.viberGroupPref, true)
        setPreferenceVisible(this.signalGroupPref, true)
        setPreferenceVisible(this.telegramGroupPref, true)
    }

    /**
     * A null preference is skipped, so keys missing from the screen cause no error.
     */
    private fun setPreferenceVisible(pref: Preference?, visible: Boolean) {
        if (pref != null) {
            Logger.info(className, "setVisibility for " + pref.key)
            pref.isVisible = visible
        }
    }

    /**
     * launch throws ActivityNotFoundException when no app answers the check intent. Then dialog 58
     * is shown and false is returned, and the switch that started it stays checked. Callers ignore
     * the return value.
     */
    private fun checkTtsData(resultLauncher: ActivityResultLauncher<Intent>): Boolean {
        val checkIntent = Intent()
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA)
        try {
            resultLauncher.launch(checkIntent)
            return true
        } catch (_: ActivityNotFoundException) {
            AlertDialogFragment.newInstanceWithResources(
                58,
                R.string.warning, R.string.missing_tts_text_dlg, R.string.btn_add
            )
                .setListener(this).show(childFragmentManager, "alertdialog")
        }
        return false
    }

    override fun doNegativeClick(dlgId: Int) {
    }

    /**
     * On dialog 59 the neutral button is the don't-show-again choice, and it sets the flag that
     * handleTtsCheckResult tests.
     */
    override fun doNeutraleClick(dlgId: Int, checked: Boolean) {
        if (dlgId == 59) {
            appSettings?.saveBoolean("show_tts_lang_missing", true, true)
        }
    }

    /**
     * Both warnings lead to the same TTS data installer.
     */
    override fun doPositiveClick(dlgId: Int, checked: Boolean) {
        Logger.debug(className, "doPositiveClick id=$dlgId")
        when (dlgId) {
            59 -> launchTtsDataInstall()
            58 -> launchTtsDataInstall()
        }
    }

    /**
     * Pairs with the registration at the end of onCreatePreferences, so the listener does not
     * outlive the fragment.
     */
    override fun onDestroy() {
        prefs?.unregisterOnSharedPreferenceChangeListener(this)
        super.onDestroy()
    }

    /**
     * Only a denial acts: code 1113 unchecks the contacts-only switch and 1114 unchecks the
     * non-contacts-only switch. The !! throws if that switch is missing from the screen.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        val perGranted = isPermissionGranted(grantResults)
        Logger.info(
            className,
            "onRequestPermissionsResult requestCode=" + requestCode + " isPermissionGranted=" + perGranted
        )

        if (!perGranted) {
            if (requestCode == 1113) {
                (preferenceScreen.findPreference<Preference>(keyPrefix + "respond_to_contacts_only_key") as SwitchPreference?)!!
                    .isChecked = false
            } else if (requestCode == 1114) {
                (preferenceScreen.findPreference<Preference>(
                    keyPrefix + "respond_to_noncontacts_only_key"
                ) as SwitchPreference?)!!.isChecked = false
            }
        }
    }

    /**
     * The prefs parameter shadows the field of the same name. Each key is compared with the prefix
     * added. The TTS switches start a check only when they are turned on, and turning them off
     * does nothing.
     */
    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        Logger.info(className, "onSharedPreferenceChanged key=$key")

        if ((keyPrefix + "read_out_key") == key) {
            val read = prefs!!.getBoolean(key, false)
            if (read) {
                checkTtsData(ttsReadLauncher)
            }
        } else if ((keyPrefix + "tts_only_no_reepond_key") == key) {
            val read = prefs!!.getBoolean(key, false)
            if (read) {
                checkTtsData(ttsOnlyLauncher)
            }
        } else if ((keyPrefix + "read_out_contacts_message_key") == key) {
            val read = prefs!!.getBoolean(key, false)
            if (read) {
                checkTtsData(ttsContactsLauncher)
            }
        } else if ((keyPrefix + "respond_to_contacts_only_key") == key) {
            // The value is not read, so turning the switch off also triggers the permission
            // request.
            requestContactsPermission(1113)
        } else if ((keyPrefix + "respond_to_noncontacts_only_key") == key) {
            requestContactsPermission(1114)
        } else if ((keyPrefix + "ignore_long_numbers_key") == key) {
            val read = prefs!!.getBoolean(key, false)
            if (read) {
                // The snackbar is anchored to the activity's content view, so the fragment must be
                // attached to an activity at that time.
                val view = requireActivity().findViewById<View>(android.R.id.content)
                Snackbar.make(view, R.string.ignore_numbers_warning, Snackbar.LENGTH_LONG)
                    .show()
            }
        } else if ((keyPrefix + "ignore_short_numbers_key") == key) {
            val read = prefs!!.getBoolean(key, false)
            if (read) {
                val view = requireActivity().findViewById<View>(android.R.id.content)
                Snackbar.make(view, R.string.ignore_numbers_warning, Snackbar.LENGTH_LONG)
                    .show()
            }
        }
    }

    /**
     * The order matters: keyPrefix is set before buildScreen so every key gets the prefix,
     * bindPreferences runs once the screen is assigned, and the listener is registered last, after
     * the screen is built, so it does not see changes made while the preferences attach.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        Logger.info(className, "onCreatePreferences rootKey=$rootKey")

        preferenceManager.setStorageDefault()
        prefs = CallsAutoresponderApplication.getPreferences(requireContext())
        appSettings = SettingsHandler.getInstance(requireContext())
        if (rootKey != null) {
            keyPrefix = rootKey
        }
        this.preferenceScreen = buildScreen()
        bindPreferences()
        showAllPreferences()

        prefs?.registerOnSharedPreferenceChangeListener(this)
    }

    companion object {
        private const val className = "ProfileSettingsFragment"
    }
}
