package com.zalneren.callsautoresponder.screen.preference

import android.content.Context
import androidx.preference.EditTextPreference

/** An edit-text preference for a count or length; the number is stored as its text (e.g. "7"). */
class NumberEditTextPreference(context: Context) : EditTextPreference(context)
