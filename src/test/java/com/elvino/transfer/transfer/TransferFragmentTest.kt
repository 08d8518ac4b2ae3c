package com.elvino.transfer.transfer

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.data.dao.FileSocketManager
import app.data.dao.TransferStats
import app.transfer.TransferController
import app.transfer.user.UserProfile
import com.elvino.share.transfer.R
import com.elvino.transfer.main.MainActivity
import com.elvino.transfer.protocol.TransferFile
import java.io.File
import java.io.RandomAccessFile
import java.net.URL
import java.net.URLClassLoader
import java.util.function.Function
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import norrator.hello.filetransfer.protocol.UserProfileViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import android.widget.ProgressBar

/** The transfer page of a sender while a real receiver takes its files over loopback. */
@RunWith(RobolectricTestRunner::class)
class TransferFragmentTest {

    private var receiver: Function<String, Any?>? = null

    @After
    fun tearDown() {
        TransferController.cancelTask("test_end")
        receiver?.apply("stop")
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for $what " + TransferController.transferManager.sendProfileLiveData.value?.let { "${it.count}/${it.index}" })
            Thread.sleep(50)
            ShadowLooper.idleMainLooper()
        }
    }

    /** The receiving phone: the engine loaded once more, as TransferProtocolTest does. */
    private fun startReceiver(): Function<String, Any?> {
        fun root(resource: String) =
            URL(javaClass.classLoader!!.getResource(resource)!!.toString().removeSuffix(resource))
        val loader = object : URLClassLoader(
            arrayOf(root("app/transfer/TransferController.class"), root("app/transfer/ReceiverEndpoint.class")),
            javaClass.classLoader
        ) {
            override fun loadClass(name: String, resolve: Boolean): Class<*> =
                synchronized(getClassLoadingLock(name)) {
                    val own = listOf("app.", "com.elvino.", "norrator.", "transfer.").any { name.startsWith(it) }
                    if (own) findLoadedClass(name) ?: findClass(name) else super.loadClass(name, resolve)
                }
        }
        @Suppress("UNCHECKED_CAST")
        return (loader.loadClass("app.transfer.ReceiverEndpoint").getDeclaredConstructor().newInstance()
            as Function<String, Any?>).also { it.apply("start") }
    }

    /**
     * The engine's live data outlive a test: a value that an earlier test posted and whose looper
     * was reset before it ran stays pending, and LiveData then drops every later post.
     */
    private fun releaseStalePosts() {
        val pending = LiveData::class.java.getDeclaredField("mPendingData").apply { isAccessible = true }
        val notSet = LiveData::class.java.getDeclaredField("NOT_SET").apply { isAccessible = true }.get(null)
        val run = LiveData::class.java.getDeclaredField("mPostValueRunnable").apply { isAccessible = true }
        with(TransferController.transferManager) {
            listOf(sendProfileLiveData, transferTaskLiveData, isTimeoutLiveData)
                .filter { pending.get(it) !== notSet }.forEach { (run.get(it) as Runnable).run() }
        }
    }

    /** Connects to the receiver from the app's activity, opens the transfer page and sends one photo. */
    private fun sendPhoto(): Pair<MainActivity, TransferFragment> {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("spfile", Context.MODE_PRIVATE).edit()
            .putString("save_path", File(app.cacheDir, "received").absolutePath).commit()
        releaseStalePosts()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val me = ViewModelProvider(activity)[UserProfileViewModel::class.java].apply {
            fromSid = "sender-sid"; fromDid = "sender-did"; username = "Sender"; setSender(true)
        }
        receiver = startReceiver()
        assertEquals(0, runBlocking {
            TransferController.startProtocol(me, false) { TransferController.connectServer("127.0.0.1", true) }
        })
        val host = activity.supportFragmentManager.findFragmentById(R.id.bottomContainerFcv) as NavHostFragment
        host.navController.navigate(R.id.transferFragment)
        ShadowLooper.idleMainLooper()
        val photo = File(app.cacheDir, "photo.jpg").apply { writeBytes(Random(7).nextBytes(300_000)) }
        val peer: UserProfile = me.userProfiles.single()
        val task = TransferController.TaskManager.submitTransfer(
            peer, listOf(TransferFile(photo.absolutePath, "photo.jpg", photo.length(), 4, null))
        )!!
        waitFor("the photo sent") { task.itemList.flatten().single().state == 2 }
        val page = host.childFragmentManager.primaryNavigationFragment as TransferFragment
        val count = page.requireView().findViewById<TextView>(R.id.fileLeftText)
        waitFor("the page counts it") { count.text.toString() == "1" }
        return activity to page
    }

    @Test
    fun showsTheFilesAndProgressOfATransfer() {
        val (_, page) = sendPhoto()
        val view = page.requireView()
        assertEquals("Receiver", view.findViewById<TextView>(R.id.toolbarTitle).text.toString())
        assertEquals(page.getString(R.string.continue_sending), view.findViewById<TextView>(R.id.continueButton).text.toString())
        assertEquals(page.getString(R.string.text_total), view.findViewById<TextView>(R.id.sizeStateText).text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.total_progress_bar).visibility)
        val list = view.findViewById<RecyclerView>(R.id.recyclerview)
        val names = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.filename_test)?.text?.toString() }
        assertEquals(listOf("photo.jpg"), names)
    }

    @Test
    fun leavingAfterAFinishedTransferShowsTheSummary() {
        val (_, page) = sendPhoto()
        page.requireView().findViewById<View>(R.id.closeImage).performClick()
        ShadowLooper.idleMainLooper()
        val dialog = page.childFragmentManager.findFragmentByTag("SinglePositiveDialog")!!
        dialog.requireView().findViewById<View>(R.id.positiveTv).performClick()
        ShadowLooper.idleMainLooper()
        val finish = page.childFragmentManager.findFragmentByTag(TransferFragment.TAG) as TransferFinishFragment
        val summary = finish.requireView()
        assertEquals("1", summary.findViewById<TextView>(R.id.fileCountTv).text.toString())
        assertEquals(page.getString(R.string.text_file_single), summary.findViewById<TextView>(R.id.fileUnitTv).text.toString())
        assertEquals(View.VISIBLE, summary.findViewById<View>(R.id.cardView1).visibility)
        assertEquals(View.GONE, summary.findViewById<View>(R.id.cardView2).visibility)
        // Sent files only: nothing to view in the received list.
        assertEquals(View.GONE, summary.findViewById<View>(R.id.viewNowTv).visibility)
        assertNotNull(summary.findViewById<TextView>(R.id.sizeTv).text)
    }

    @Test
    fun aTransferThatTimesOutSaysSoOnThePageAndLeavesTheReceiver() {
        val (_, page) = sendPhoto()
        // The engine's idle clock ran out: three minutes without progress.
        TransferController.transferManager.isTimeoutLiveData.value = true
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        waitFor("the receiver drops the sender") { receiver!!.apply("peers") == emptyList<String>() }
        val list = page.requireView().findViewById<RecyclerView>(R.id.recyclerview)
        val notices = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.noticeTv)?.text?.toString() }
        assertEquals(listOf(page.getString(R.string.text_myself_disconnect)), notices)
    }

    @Test
    @Config(qualifiers = "h2000dp")
    fun cancellingARowWhileItStreamsShowsItCancelledAndTheOthersGoOn() {
        val (activity, page) = sendPhoto()
        val app = RuntimeEnvironment.getApplication()
        val big = File(app.cacheDir, "big.bin").apply { RandomAccessFile(this, "rw").use { it.setLength(64L shl 20) } }
        val small = (1..2).map { File(app.cacheDir, "small$it.txt").apply { writeText("small $it") } }
        // The big file's stream waits 4 MB in until the user has tapped its row's cancel.
        val streaming = CountDownLatch(1)
        val tapped = CountDownLatch(1)
        val engine = FileSocketManager.transferListener!!
        FileSocketManager.transferListener = { obj, timestamp, size, background ->
            engine(obj, timestamp, size, background)
            if (obj.displayName == "big.bin" && size >= 4 shl 20 && streaming.count > 0) {
                streaming.countDown()
                tapped.await(60, TimeUnit.SECONDS)
            }
        }
        TransferController.TaskManager.submitTransfer(
            ViewModelProvider(activity)[UserProfileViewModel::class.java].userProfiles.single(),
            (listOf(big) + small).map { TransferFile(it.absolutePath, it.name, it.length(), 4, null) })
        waitFor("4 MB of the big file sent") { streaming.count == 0L }
        val list = page.requireView().findViewById<RecyclerView>(R.id.recyclerview)
        fun row(name: String) = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.filename_test)?.text?.toString() == name }
        row("big.bin").findViewById<View>(R.id.cancelImage).performClick()
        tapped.countDown()
        // The photo and the two small files are counted; the big file stays cancelled.
        val count = page.requireView().findViewById<TextView>(R.id.fileLeftText)
        waitFor("the small files sent") { count.text.toString() == "3" }
        val size = row("big.bin").findViewById<TextView>(R.id.filesize_test).text.toString()
        assertTrue(size, size.endsWith(page.getString(R.string.text_transfer_cancel_suffix)))
    }

    /** The transfer page of a sender that has sent nothing yet. */
    private fun openEmptyPage(): Pair<NavHostFragment, TransferFragment> {
        releaseStalePosts()
        TransferController.reset()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        ViewModelProvider(activity)[UserProfileViewModel::class.java].setSender(true)
        val host = activity.supportFragmentManager.findFragmentById(R.id.bottomContainerFcv) as NavHostFragment
        host.navController.navigate(R.id.transferFragment)
        ShadowLooper.idleMainLooper()
        return host to host.childFragmentManager.primaryNavigationFragment as TransferFragment
    }

    @Test
    fun statsShowProgressWhileRunningAndMinutesOnlyAboveSixtySeconds() {
        val (_, page) = openEmptyPage()
        val view = page.requireView()
        fun show(stats: TransferStats) {
            TransferController.transferManager.sendProfileLiveData.value = stats
            ShadowLooper.idleMainLooper()
        }
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()
        show(TransferStats().apply { index = 2; count = 1; startTime = 10; endTime = 4096; errorCode = 40; totalBytes = 30 })
        assertEquals("1/2", text(R.id.fileLeftText))
        assertEquals(page.getString(R.string.text_sent), text(R.id.sizeStateText))
        assertEquals("30", text(R.id.timeLeftText))
        assertEquals(page.getString(R.string.text_second), text(R.id.timeUnitTv))
        val bar = view.findViewById<ProgressBar>(R.id.total_progress_bar)
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(40, bar.progress)
        show(TransferStats().apply { index = 2; count = 2; startTime = 10; elapsedTime = 60 })
        assertEquals("60", text(R.id.timeLeftText))
        assertEquals(page.getString(R.string.text_second), text(R.id.timeUnitTv))
        show(TransferStats().apply { index = 2; count = 2; startTime = 10; elapsedTime = 150 })
        assertEquals("2", text(R.id.timeLeftText))
        assertEquals(page.getString(R.string.text_minute), text(R.id.timeUnitTv))
        assertEquals(View.GONE, bar.visibility)
    }

    @Test
    fun leavingWithNothingFinishedGoesBackWithoutTheSummary() {
        val (host, page) = openEmptyPage()
        page.requireView().findViewById<View>(R.id.closeImage).performClick()
        ShadowLooper.idleMainLooper()
        page.childFragmentManager.findFragmentByTag("SinglePositiveDialog")!!
            .requireView().findViewById<View>(R.id.positiveTv).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(null, page.childFragmentManager.findFragmentByTag(TransferFragment.TAG))
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        // A sender goes back to the home page.
        assertEquals(R.id.homeFragment, host.navController.currentDestination!!.id)
    }
}
