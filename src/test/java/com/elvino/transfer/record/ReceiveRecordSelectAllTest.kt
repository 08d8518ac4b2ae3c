package com.elvino.transfer.record

import android.Manifest
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.elvino.share.transfer.R
import com.elvino.transfer.main.MainActivity
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.protocol.TransferObject
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** E-received: the record page's select-all and clear-all pass ends by giving the button back; delete removes the selected files. */
@RunWith(RobolectricTestRunner::class)
class ReceiveRecordSelectAllTest {

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            if (done()) return
            Thread.sleep(20)
        }
    }

    private fun findText(root: View, text: String): View? {
        if (root is TextView && root.text.toString() == text) return root
        if (root is android.view.ViewGroup) for (i in 0 until root.childCount) findText(root.getChildAt(i), text)?.let { return it }
        return null
    }

    private val received get() = File(Environment.getExternalStorageDirectory(), "elviNo/report.pdf")

    /** Opens the history with one received file, report.pdf, and enters its edit mode. */
    private fun openHistoryInEditMode(): MainActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        received.apply { parentFile!!.mkdirs(); writeText("x") }
        val json = app.common.util.JsonUtils.toJson(app.transfer.file.LocalFile(null, received.absolutePath))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        app.data.dao.TransferRecordCleaner.transferObjectDao.insert(TransferObject(
            "peer", "d1", app.common.util.ApplicationUtils.getSid(), "d2", "/peer/report.pdf", received.absolutePath,
            "report.pdf", 4, 1, 1, 2, System.currentTimeMillis(), json, 0, null))
        (activity.supportFragmentManager.findFragmentById(R.id.bottomContainerFcv) as NavHostFragment)
            .navController.navigate(R.id.receiveRecordFragment)
        idleUntil { activity.findViewById<RecyclerView>(R.id.receiveRv)?.let { findText(it, "report.pdf") } != null }
        activity.findViewById<View>(R.id.barEditIv).performClick()
        // the select-all button takes no click in the app's first half second (of the host's clock)
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        return activity
    }

    @Test
    fun selectAllPicksTheReceivedFileAndClearAllDropsItEachTimeReenablingTheButton() {
        val activity = openHistoryInEditMode()
        val selection = ViewModelProvider(activity)[SenderFileSelectedViewModel::class.java]
        val selectAll = activity.findViewById<View>(R.id.barSelectIv)
        selectAll.performClick()
        idleUntil { selectAll.isEnabled }
        assertTrue(selectAll.isEnabled)
        assertEquals(listOf(received.absolutePath), selection.getSelectFileList().map { it.filePath })

        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        selectAll.performClick()
        idleUntil { selectAll.isEnabled }
        assertTrue(selectAll.isEnabled)
        assertEquals(0, selection.getFileCount())
    }

    @Test
    fun theSelectAllButtonShowsAgainWhenEditModeIsReopened() {
        val activity = openHistoryInEditMode()
        activity.findViewById<View>(R.id.barClearIv).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the edit button takes no second click within a second
        activity.findViewById<View>(R.id.barEditIv).performClick()

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.barSelectIv).visibility)
    }

    @Test
    fun deleteRemovesTheSelectedReceivedFileItsRowAndItsRecord() {
        val activity = openHistoryInEditMode()
        val selectAll = activity.findViewById<View>(R.id.barSelectIv)
        selectAll.performClick()
        idleUntil { selectAll.isEnabled }
        val page = (activity.supportFragmentManager.findFragmentById(R.id.bottomContainerFcv) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the delete button takes no click in the app's first second
        page.requireView().findViewById<View>(R.id.deleteCl).performClick()
        ShadowLooper.idleMainLooper()
        page.childFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
            .requireView().findViewById<View>(R.id.positiveTv).performClick()
        val records = { app.data.dao.TransferRecordCleaner.transferObjectDao.queryByToSidAndState(app.common.util.ApplicationUtils.getSid(), 2) }
        val row = { findText(activity.findViewById(R.id.receiveRv), "report.pdf") }
        idleUntil { !received.exists() && records().isEmpty() && row() == null }

        assertFalse(received.exists())
        assertEquals(emptyList<TransferObject>(), records())
        assertEquals(null, row())
    }
}
