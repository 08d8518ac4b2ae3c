package norrator.hello.filetransfer.protocol

import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.AppContext
import app.transfer.item.ImageLayoutItem
import app.transfer.TransferController
import app.transfer.user.UserProfile
import com.elvino.share.transfer.R
import com.elvino.transfer.protocol.TransferFile
import com.elvino.transfer.protocol.TransferObject
import com.elvino.transfer.protocol.TransferTaskItem
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The transfer page's list: the live task list rendered row by row, and what its rows do. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TransferAdapterTest {

    @After
    fun tearDown() {
        TransferController.cancelTask("test_end")
    }

    @Test
    fun showsEachFileOfATaskWithItsState() {
        val app = RuntimeEnvironment.getApplication()
        AppContext.context = app
        val me = UserProfileViewModel().apply { fromSid = "me"; fromDid = "me-did"; username = "Me" }
        TransferController.initProtocol(me)
        // A receiver that this phone has never said hello to refuses the task.
        val stranger = UserProfile().apply { sid = "stranger"; address = byteArrayOf(127, 0, 0, 1) }
        val doc = File(app.cacheDir, "notes.txt").apply { writeText("notes") }
        val task = TransferController.TaskManager.submitTransfer(
            stranger, listOf(TransferFile(doc.absolutePath, "notes.txt", doc.length(), 4, null))
        )!!
        val sent = task.itemList[4].single()
        val deadline = System.currentTimeMillis() + 60000
        while (sent.state != 4 && System.currentTimeMillis() < deadline) Thread.sleep(50)

        val list = render()

        // title, "Files (1)", the file, the closing row, and the spacer
        assertEquals(5, list.adapter!!.itemCount)
        val row = rowOf(list, "notes.txt")
        assertTrue(row.findViewById<TextView>(R.id.filesize_test).text.contains(app.getString(R.string.text_send_failed)))
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.warringImage).visibility)
        val title = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.itemCountTv) }.single()
        assertEquals(app.getString(R.string.text_holder_other_title, "1"), title.text.toString())
    }

    @Test
    fun anEmptyFileWaitingToBeSentShowsAsQueuedAndStaysQueued() {
        val app = RuntimeEnvironment.getApplication()
        AppContext.context = app
        val obj = TransferObject(
            "me", "me-did", "peer", "peer-did", "/sdcard/empty.txt", null, "empty.txt", 4, 0, 0, 0, 43L, null, 0, null
        )
        val task = TransferTaskItem().apply {
            isSender = true; timestamp = 43L; fromSid = "me"; fromDid = "me-did"; toSid = "peer"; toDid = "peer-did"
            itemList[4].add(obj)
            genViewItems()
        }
        TransferController.transferManager.clearData()
        TransferController.transferManager.addTransferTaskItem(task)

        val row = rowOf(render(), "empty.txt")
        assertTrue(row.findViewById<TextView>(R.id.filesize_test).text.endsWith(app.getString(R.string.text_transfer_suffix_queue)))
        assertEquals(0, obj.state)
    }

    @Test
    fun imagesOfATaskAreLaidOutInRowsOfFourWithEachImageInOneRow() {
        val task = TransferTaskItem().apply {
            isSender = true; timestamp = 44L; fromSid = "me"; fromDid = "me-did"; toSid = "peer"; toDid = "peer-did"
            repeat(9) {
                itemList[0].add(TransferObject("me", "me-did", "peer", "peer-did", "/sdcard/p$it.jpg", null, "p$it.jpg", 0, 1, 0, 0, 44L, null, 0, null))
            }
        }
        val rows = task.genViewItems().filterIsInstance<ImageLayoutItem>()
        assertEquals(listOf(0..3, 4..7, 8..8), rows.map { it.startIndex..it.endIndex })
    }

    /** The transfer page's list as it lays out the live task list. */
    private fun render(): RecyclerView {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = TransferAdapter(Fragment(), TransferController.transferManager.transferTaskLiveData.value!!)
        activity.setContentView(list)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list
    }

    private fun rowOf(list: RecyclerView, name: String): View = (0 until list.childCount).map { list.getChildAt(it) }
        .first { it.findViewById<TextView>(R.id.filename_test)?.text == name }

    @Test
    fun opensAReceivedFileFromItsRow() {
        val app = RuntimeEnvironment.getApplication()
        AppContext.context = app
        val received = File(app.cacheDir, "report.txt").apply { writeText("hello") }
        val obj = TransferObject(
            "peer", "peer-did", "me", "me-did", "/peer/report.txt", received.absolutePath,
            "report.txt", 4, 5, 5, 2, 42L, null, 0, null
        )
        val task = TransferTaskItem().apply {
            isSender = false; timestamp = 42L; fromSid = "peer"; fromDid = "peer-did"; toSid = "me"; toDid = "me-did"
            itemList[4].add(obj); totalSize = 5
            genViewItems()
        }
        TransferController.transferManager.clearData()
        TransferController.transferManager.addTransferTaskItem(task)

        val list = render()
        val open = rowOf(list, "report.txt").findViewById<TextView>(R.id.operationButton)
        assertEquals(View.VISIBLE, open.visibility)
        assertEquals(app.getString(R.string.text_open), open.text.toString())
        open.performClick()

        val intent = shadowOf(list.context as FragmentActivity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("com.elvino.share.transfer.fileProvider", intent.data!!.authority)
        assertEquals("text/plain", intent.type)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }
}
