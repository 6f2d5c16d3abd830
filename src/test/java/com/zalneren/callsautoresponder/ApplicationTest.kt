/*
 * Checks under Robolectric that the manifest's application class is the one started and that it
 * publishes itself as the shared instance.
 */
package com.zalneren.callsautoresponder

import org.robolectric.RuntimeEnvironment
import com.zalneren.keywordmarketingautoresponder.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApplicationTest {

    @Test
    fun manifestApplicationStartsWithLibraryIdsEqualToTheApps() {
        val app = RuntimeEnvironment.getApplication() as CallsAutoresponderApplication
        assertSame(app, CallsAutoresponderApplication.instance)
        assertEquals("Keyword Marketing Autoresponder", app.getString(R.string.app_name))
        // The app's R and the library R classes must give the same numbers for these merged
        // resources.
        assertEquals(R.id.action_bar, androidx.appcompat.R.id.action_bar)
        assertEquals(R.attr.colorPrimary, com.google.android.material.R.attr.colorPrimary)
    }
}
