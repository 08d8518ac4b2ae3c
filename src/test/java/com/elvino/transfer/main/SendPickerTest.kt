package com.elvino.transfer.main

import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.apk.MediaStoreTestProvider
import app.transfer.file.LocalFile
import androidx.viewpager2.widget.ViewPager2
import com.elvino.transfer.explorer.ExplorerFragment
import com.elvino.transfer.image.ImageFragment
import com.elvino.transfer.image.viewmodel.ImageViewModel
import com.elvino.share.transfer.R
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SendPickerTest {

    private val photo get() = File(Environment.getExternalStorageDirectory(), "DCIM/Camera/beach.jpg")

    @Before
    fun setUp() {
        MediaStoreTestProvider.install()
        MediaStoreTestProvider.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo, "image/jpeg",
            1_700_000_000L) { put("width", 40); put("height", 30) }
    }

    /** Runs the main thread, with time, until [done] holds (the pages load on background threads). */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        }
    }

    private fun findView(root: View, match: (View) -> Boolean): View? {
        if (match(root)) return root
        if (root is android.view.ViewGroup) for (i in 0 until root.childCount) {
            findView(root.getChildAt(i), match)?.let { return it }
        }
        return null
    }

    /** Starts the app, presses Home's Send and waits for the picker's Images page to list the photo. */
    private fun openPicker(): MainActivity {
        val activity = startApp()
        activity.findViewById<View>(R.id.sendLl).performClick()
        idleUntil { activity.findViewById<View>(R.id.imagesRv) != null }
        val host = activity.supportFragmentManager.findFragmentById(R.id.bottomContainerFcv) as NavHostFragment
        assertEquals(R.id.mainFragment, host.navController.currentDestination?.id)
        val images = { activity.findViewById<RecyclerView>(R.id.imagesRv) }
        idleUntil { findView(images()) { it.id == R.id.mediaHeadLl } != null }
        // The page reloads once more after it resumes; a reload lists the day groups folded.
        repeat(4) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); Thread.sleep(50) }
        idleUntil { !imagesLoading(activity) }
        idleUntil { findView(images()) { it.id == R.id.mediaHeadLl } != null }
        if (findView(images()) { it.id == R.id.selectAreaTv } == null) {
            findView(images()) { it.id == R.id.mediaHeadLl }!!.performClick()
        }
        idleUntil { findView(images()) { it.id == R.id.selectAreaTv } != null }
        return activity
    }

    /** The photo page loads on a background thread (and drops a reload asked for meanwhile). */
    private fun imagesLoading(activity: MainActivity): Boolean {
        fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        return all(activity.supportFragmentManager).filterIsInstance<ImageFragment>()
            .any { ViewModelProvider(it)[ImageViewModel::class.java].isLoading.value == true }
    }

    private fun selection(activity: MainActivity) =
        ViewModelProvider(activity)[SenderFileSelectedViewModel::class.java]

    @Test
    fun sendOpensThePickerWhereAPickedPhotoCountsInTheBottomBar() {
        val activity = openPicker()
        val images = activity.findViewById<RecyclerView>(R.id.imagesRv)

        findView(images) { it.id == R.id.selectAreaTv }!!.performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(listOf(photo.absolutePath), selection(activity).getSelectFileList().map { it.filePath })
        val count = activity.findViewById<TextView>(R.id.selectFileCountTv)
        assertEquals(View.VISIBLE, count.visibility)
        assertEquals("1", count.text.toString())
    }

    @Test
    fun sendWithNothingPickedStaysOnThePickerAndAsksForAFile() {
        val activity = openPicker()

        activity.findViewById<View>(R.id.sendCl).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals("Please select files first", ShadowToast.getTextOfLatestToast())
        val host = activity.supportFragmentManager.findFragmentById(R.id.bottomContainerFcv) as NavHostFragment
        assertEquals(R.id.mainFragment, host.navController.currentDestination?.id)
    }

    @Test
    fun theSelectedFilesDrawerRemovesAFileAndClosesWhenTheLastOneGoes() {
        val activity = openPicker()
        findView(activity.findViewById(R.id.imagesRv)) { it.id == R.id.selectAreaTv }!!.performClick()
        ShadowLooper.idleMainLooper()

        activity.findViewById<View>(R.id.boxClickAreaView).performClick()
        idleUntil { activity.findViewById<View>(R.id.selectedTitleTv) != null }
        val main = (activity.supportFragmentManager.findFragmentById(R.id.bottomContainerFcv) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!
        val drawer = main.childFragmentManager.findFragmentByTag("SelectFileFragment")!!.requireView()
        val title = drawer.findViewById<TextView>(R.id.selectedTitleTv)
        assertTrue(title.text.toString(), title.text.startsWith("1 files selected"))

        idleUntil { findView(drawer) { it.id == R.id.deleteCl } != null }
        findView(drawer) { it.id == R.id.deleteCl }!!.performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(0, selection(activity).getFileCount())
        assertEquals(null, main.childFragmentManager.findFragmentByTag("SelectFileFragment"))
    }
    @Test
    fun theFilesPagePicksAFolderWithItsFilesButRefusesOneOverTheLimit() {
        val activity = openPicker()
        activity.findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(4, false)
        ShadowLooper.idleMainLooper()
        val main = (activity.supportFragmentManager.findFragmentById(R.id.bottomContainerFcv) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!
        val explorer = main.childFragmentManager.fragments.filterIsInstance<ExplorerFragment>().single()
        val root = Environment.getExternalStorageDirectory()
        val small = File(root, "Docs").apply { mkdirs() }
        listOf("a.txt", "b.txt").forEach { File(small, it).writeText(it) }
        val big = File(root, "Big").apply { mkdirs() }
        repeat(101) { File(big, "f$it.txt").writeText("$it") }

        explorer.handleCheck(LocalFile(null, big.absolutePath))
        ShadowLooper.idleMainLooper()
        assertEquals("Too many files in this folder to select at once", ShadowToast.getTextOfLatestToast())
        assertEquals(0, selection(activity).getFileCount())

        explorer.handleCheck(LocalFile(null, small.absolutePath))
        ShadowLooper.idleMainLooper()
        assertEquals(
            setOf(small.absolutePath, File(small, "a.txt").absolutePath, File(small, "b.txt").absolutePath),
            selection(activity).getSelectFileList().map { it.filePath }.toSet()
        )
        assertEquals("3", activity.findViewById<TextView>(R.id.selectFileCountTv).text.toString())
    }
}
