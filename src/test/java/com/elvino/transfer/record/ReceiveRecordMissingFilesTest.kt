package com.elvino.transfer.record

import android.view.View
import androidx.navigation.fragment.NavHostFragment
import app.common.util.ApplicationUtils
import app.data.dao.TransferRecordCleaner
import com.elvino.share.transfer.R
import com.elvino.transfer.main.startApp
import com.elvino.transfer.protocol.TransferObject
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** A history whose received files are all gone shows its empty state and no edit button. */
@RunWith(RobolectricTestRunner::class)
class ReceiveRecordMissingFilesTest {

    @Test
    fun whenEveryReceivedFileIsGoneThePageIsEmptyWithoutTheEditButton() {
        val activity = startApp()
        TransferRecordCleaner.transferObjectDao.insert(TransferObject(
            "peer", "d1", ApplicationUtils.getSid(), "d2", "/peer/gone.pdf", "/sdcard/elviNo/file/gone.pdf",
            "gone.pdf", 4, 1, 1, 2, System.currentTimeMillis(), null, 0, null))
        (activity.supportFragmentManager.findFragmentById(R.id.bottomContainerFcv) as NavHostFragment)
            .navController.navigate(R.id.receiveRecordFragment)
        val empty = { activity.findViewById<View>(R.id.emptyView) }
        val end = System.currentTimeMillis() + 60_000
        while (empty()?.visibility != View.VISIBLE && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }

        assertEquals(View.VISIBLE, empty()!!.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.barEditIv).visibility)
    }
}
