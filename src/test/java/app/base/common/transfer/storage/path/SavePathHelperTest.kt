package app.base.common.transfer.storage.path

import android.os.Environment
import app.common.AppContext
import app.common.util.getDisplayPath
import app.common.util.getSavePath
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Save location: received files go to elviNo on the phone until an SD card folder is chosen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SavePathHelperTest {

    @Before
    fun setUp() {
        AppContext.context = RuntimeEnvironment.getApplication()
    }

    @Test
    fun savePathFollowsTheChosenFolder() {
        assertEquals(Environment.getExternalStorageDirectory().absolutePath + "/elviNo", getSavePath())
        assertEquals("Internal storage/elviNo", getDisplayPath())
        assertEquals(0, SavePathHelper.saveOnSdcard)

        val sd = "/storage/1A2B-3C4D/Android/data/com.elvino.share.transfer/files/elviNo"
        SavePathHelper.currentSavePath = sd
        SavePathHelper.displaySavePath = SavePathHelper.toSdcardPath(sd)
        SavePathHelper.saveOnSdcard = 1

        assertEquals(sd, getSavePath())
        assertEquals("SD card/Android/data/com.elvino.share.transfer/files/elviNo", getDisplayPath())
        assertEquals(1, SavePathHelper.saveOnSdcard)
    }
}
