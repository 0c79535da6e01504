/*
 * Checks that the FAQ list is filled from the fake backend, with its row count and first question
 * taken from what the backend holds.
 */
package com.lorbelia.riva.FAQ

import android.widget.TextView
import com.lorbelia.riva.AppRun
import com.lorbelia.riva.R
import com.lorbelia.riva.returning
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FAQActivityTest {
    @Test
    fun questionsComeFromTheBackend() {
        AppRun.returning()
        val screen = AppRun.start(FAQActivity::class.java)
        val rows = AppRun.waitForList(screen, R.id.rcyFaq)
        // The backend holds exactly two questions, so a count of 2 means nothing was added or
        // dropped.
        assertEquals(2, rows.adapter!!.itemCount)
        assertEquals("How long does delivery take?",
            rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.txtQuestion).text.toString())
    }
}
