/*
 * Checks that a ComeFrom tag written into an Intent by one ComeFromTracker is read back by another
 * through init. It also checks that the tag and the path id outlive a save into a Bundle and a
 * restore into a fresh tracker, and that the tracker falls back to UNKNOWN. Robolectric with a
 * plain Application makes Intent and Bundle real framework objects.
 */
package app.base.page

import android.content.Intent
import android.os.Bundle
import com.talriza.chat.base.app.ComeFrom
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Source tagging that every screen start goes through: the tag written into an intent is read back by the next page. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ComeFromTrackerTest {

    @Test
    fun comeFromTravelsInTheIntentAndSurvivesSavedState() {
        val intent = Intent()
        ComeFromTracker().addParam(intent, ComeFrom.DEEP_LINK)

        val next = ComeFromTracker()
        next.init(intent)
        assertEquals(ComeFrom.DEEP_LINK, next.logComeFrom())

        // hadPathId turns true only once getPathID has been called, and a second call returns the
        // same id, so the id saved below is the one the restored tracker must give back.
        assertFalse(next.hadPathId())
        val pathId = next.getPathID()
        assertTrue(next.hadPathId())
        assertEquals(pathId, next.getPathID())

        val state = Bundle()
        next.logSaveInstanceState(state)
        val restored = ComeFromTracker()
        restored.logRestoreInstanceState(state)
        assertEquals(ComeFrom.DEEP_LINK, restored.logComeFrom())
        assertEquals(pathId, restored.getPathID())
    }

    @Test
    fun unknownIdFallsBackToUnknown() {
        val tracker = ComeFromTracker()
        // A null state restores nothing, and the tag read afterwards is UNKNOWN; the test also
        // expects id 29 to map to UNKNOWN through fromId.
        tracker.logRestoreInstanceState(null)
        assertEquals(ComeFrom.UNKNOWN, tracker.logComeFrom())
        assertEquals(ComeFrom.UNKNOWN, ComeFrom.fromId(29))
    }
}
