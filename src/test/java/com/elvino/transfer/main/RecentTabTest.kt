package com.elvino.transfer.main

import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.apk.MediaStoreTestProvider
import app.vdm.cache.PartnerFiles
import com.elvino.share.transfer.R
import com.elvino.transfer.media.MediaDetailFragment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Files tab, folder detail, partner downloads, media detail: from the app's start through the Files tab. */
@RunWith(RobolectricTestRunner::class)
class RecentTabTest {
    private val root: File get() = Environment.getExternalStorageDirectory()
    private val files = MediaStore.Files.getContentUri("external")

    @Before
    fun setUp() {
        MediaStoreTestProvider.install()
    }

    private fun startOnFilesTab() = startOnTab(R.id.recentFragment)

    /** As [startOnFilesTab], keeping the activity's controller so that the user can leave the app and come back. */
    private fun startOnFilesTabToLeave(): org.robolectric.android.controller.ActivityController<MainActivity> {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_FINE_LOCATION)
        val app = org.robolectric.Robolectric.buildActivity(MainActivity::class.java).setup()
        app.get().findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottomTabBv).selectedItemId = R.id.recentFragment
        ShadowLooper.idleMainLooper()
        return app
    }

    /** The row of the list that shows this text anywhere in it. */
    private fun awaitRow(list: RecyclerView, text: String) = awaitInList(list, "no row shows $text") {
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findTextView(text) != null }
    }

    private fun View.findTextView(text: String): TextView? {
        if (this is TextView && this.text.toString() == text && isShown) return this
        if (this is android.view.ViewGroup) for (i in 0 until childCount) getChildAt(i).findTextView(text)?.let { return it }
        return null
    }

    private fun pdf(path: String): File {
        val file = File(root, path)
        MediaStoreTestProvider.add(files, file, "application/pdf", System.currentTimeMillis() / 1000 - 60)
        return file
    }

    @Test
    fun filesTabListsRecentFilesByFolderAndOpensTheFolder() {
        pdf("Work/report.pdf")
        MediaStoreTestProvider.add(files, File(root, "Work/gone.pdf"), "application/pdf",
            System.currentTimeMillis() / 1000 - 30, onDisk = false)
        val activity = startOnFilesTab()
        assertEquals(R.id.recentFragment, nav(activity).currentDestination?.id)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(list.findTextView("Images") != null)

        awaitRow(list, "report.pdf")
        assertEquals("a file no longer on disk is not listed", null, list.findTextView("gone.pdf"))
        awaitRow(list, "Work").performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(R.id.groupRecentFragment, nav(activity).currentDestination?.id)
        assertEquals(File(root, "Work").absolutePath,
            nav(activity).currentBackStackEntry!!.arguments!!.getString("groupPath"))
        val groupList = page(activity).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        awaitRow(groupList, "report.pdf")
        assertEquals("Work", page(activity).requireView().findViewById<TextView>(R.id.titleTv).text.toString())
    }

    @Test
    fun closingTheAppLetsGoOfTheFilesTabsViewAndList() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_FINE_LOCATION)
        val app = org.robolectric.Robolectric.buildActivity(MainActivity::class.java).setup()
        app.get().findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottomTabBv).selectedItemId = R.id.recentFragment
        ShadowLooper.idleMainLooper()
        assertTrue(RecentFragment.mAdapter != null)
        app.pause().stop().destroy()

        assertEquals(null, RecentFragment.mAdapter)
        assertEquals(null, RecentFragment::class.java.getDeclaredField("rootView").apply { isAccessible = true }.get(null))
    }

    @Test
    fun longPressSelectsAFileAndDeleteRemovesItAfterTheDialog() {
        val file = pdf("Download/old.pdf")
        val activity = startOnFilesTab()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        awaitRow(list, "old.pdf").performLongClick()
        ShadowLooper.idleMainLooper()

        assertEquals("1 selected", activity.findViewById<TextView>(R.id.titleTv).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.barClearIv).visibility)
        activity.findViewById<View>(R.id.deleteCl).performClick()
        ShadowLooper.idleMainLooper()
        val dialog = page(activity).childFragmentManager.fragments
            .filterIsInstance<androidx.fragment.app.DialogFragment>().single()
        dialog.requireView().findViewById<View>(R.id.positiveTv).performClick()
        val waitEnd = System.currentTimeMillis() + 30_000
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < waitEnd) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }

        assertFalse(file.exists())
        assertEquals("1 file deleted", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareAndDeleteWithNothingSelectedOnlyAskForAFile() {
        pdf("Download/kept.pdf")
        val activity = startOnFilesTab()
        awaitRow(activity.findViewById(R.id.recyclerView), "kept.pdf")
        activity.findViewById<View>(R.id.shareCl).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("Please select files first", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun anImageOpensTheDetailViewerWhereItIsSelectedAndItsInfoShown() {
        val image = File(root, "DCIM/Camera/cat.jpg")
        MediaStoreTestProvider.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image, "image/jpeg",
            System.currentTimeMillis() / 1000 - 60) { put("width", 4); put("height", 3) }
        val activity = startOnFilesTab()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        awaitRow(list, "DCIM")
        val imageRow = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<View>(R.id.imageIv) != null }
        imageRow.findViewById<View>(R.id.imageIv).let { (it.parent as View).performClick() }
        ShadowLooper.idleMainLooper()

        assertEquals(R.id.mediaDetailFragment, nav(activity).currentDestination?.id)
        val detail = page(activity) as MediaDetailFragment
        assertEquals(image.absolutePath, detail.currentFile().path)
        detail.requireView().findViewById<View>(R.id.select_img).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("1 selected", detail.requireView().findViewById<TextView>(R.id.selectAreaTv).text.toString())
        detail.requireView().findViewById<View>(R.id.info).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("cat.jpg", detail.requireView().findViewById<TextView>(R.id.info_name_value).text.toString())
    }

    private fun installWhatsAppWithOneImage() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(
            android.content.pm.PackageInfo().apply { packageName = "com.whatsapp" })
        MediaStoreTestProvider.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            File(root, "WhatsApp/Media/WhatsApp Images/IMG-1.jpg"), "image/jpeg", 1_700_000_000) {
            put("width", 4); put("height", 3) }
    }

    @Test
    fun withWhatsAppInstalledItsCategoryListsItsMedia() {
        installWhatsAppWithOneImage()
        val activity = startOnFilesTab()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        awaitRow(list, "WhatsApp").findViewById<View>(R.id.other02Cl).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(R.id.categoryWhatsAppFragment, nav(activity).currentDestination?.id)
        val page = page(activity).requireView()
        val groups = page.findViewById<RecyclerView>(R.id.recyclerView)
        awaitRow(groups, java.text.SimpleDateFormat("yyyy.MM.dd", java.util.Locale.ENGLISH).format(java.util.Date(1_700_000_000_000)))
        assertEquals(View.GONE, page.findViewById<View>(R.id.emptyView).visibility)
    }

    @Test
    fun leavingTheWhatsAppPageWithinASecondOfItsResumeStopsItsDelayedReload() {
        installWhatsAppWithOneImage()
        val app = startOnFilesTabToLeave()
        val activity = app.get()
        awaitRow(activity.findViewById(R.id.recyclerView), "WhatsApp").findViewById<View>(R.id.other02Cl).performClick()
        ShadowLooper.idleMainLooper()
        awaitRow(page(activity).requireView().findViewById(R.id.recyclerView),
            java.text.SimpleDateFormat("yyyy.MM.dd", java.util.Locale.ENGLISH).format(java.util.Date(1_700_000_000_000)))
        // The user comes back from another app: the page reloads a second after it resumes.
        app.pause().resume()

        assertEquals(emptyList<Throwable>(), uncaughtWhile { nav(activity).popBackStack() })
    }

    @Test
    fun leavingTheWhatsAppAndPartnerPagesBeforeTheirListsHaveLoaded() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(
            android.content.pm.PackageInfo().apply { packageName = "com.whatsapp" })
        val activity = startOnFilesTab()
        awaitRow(activity.findViewById(R.id.recyclerView), "WhatsApp")
        val pages = host(activity).childFragmentManager
        val errors = uncaughtWhile {
            // The WhatsApp page loads on its first entry after it was last closed: it is opened twice.
            for (action in listOf(R.id.action_vdm_to_vdm, R.id.action_files_to_file_man_whatsapp, R.id.action_files_to_file_man_whatsapp)) {
                nav(activity).navigate(action, android.os.Bundle().apply { putString("page_from", "filemanager") })
                pages.executePendingTransactions()
                nav(activity).popBackStack()
                pages.executePendingTransactions()
            }
        }
        assertEquals(emptyList<Throwable>(), errors)
    }

    @Test
    fun receivedCategoryListsWhatThisDeviceReceivedByDay() {
        val received = File(root, "elviNo/report.pdf").apply { parentFile!!.mkdirs(); writeText("x") }
        val json = app.common.util.JsonUtils.toJson(app.transfer.file.LocalFile(null, received.absolutePath))
        val activity = startOnFilesTab()
        app.data.dao.TransferRecordCleaner.transferObjectDao.insert(com.elvino.transfer.protocol.TransferObject(
            "peer", "d1", app.common.util.ApplicationUtils.getSid(), "d2", "/peer/report.pdf", received.absolutePath,
            "report.pdf", 4, 1, 1, 2, System.currentTimeMillis(), json, 0, null))
        awaitRow(activity.findViewById(R.id.recyclerView), "Received").findViewById<View>(R.id.receivedCl).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(R.id.receiveRecordFragment, nav(activity).currentDestination?.id)
        val records = activity.findViewById<RecyclerView>(R.id.receiveRv)
        awaitRow(records, java.text.SimpleDateFormat("yyyy.MM.dd", java.util.Locale.ENGLISH).format(java.util.Date()))
        awaitRow(records, "report.pdf")
    }

    @Test
    fun partnerDownloadsPageWithoutThePartnerAppShowsItsEmptyView() {
        val activity = startOnFilesTab()
        nav(activity).navigate(R.id.action_vdm_to_vdm, android.os.Bundle().apply { putString("page_from", "filemanager") })
        ShadowLooper.idleMainLooper()

        assertEquals(R.id.categoryOther01Fragment, nav(activity).currentDestination?.id)
        val empty = page(activity).requireView().findViewById<TextView>(R.id.emptyContentTv)
        val waitEnd = System.currentTimeMillis() + 30_000
        while (!empty.isShown && System.currentTimeMillis() < waitEnd) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        assertTrue(empty.isShown)
        assertEquals("No files here", empty.text.toString())
    }

    /** What the main thread throws, uncaught, while [block] runs and two seconds of the clock go by after it. */
    private fun uncaughtWhile(block: () -> Unit): List<Throwable> {
        val errors = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        thread.setUncaughtExceptionHandler { _, e -> errors += e }
        try {
            block()
            repeat(20) { ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); Thread.sleep(100) }
        } finally {
            thread.uncaughtExceptionHandler = handler
        }
        return errors
    }

    @Test
    fun leavingThePartnerDownloadsPageWithinASecondOfItsResumeStopsItsDelayedReload() {
        val activity = startOnFilesTab()
        nav(activity).navigate(R.id.action_vdm_to_vdm, android.os.Bundle().apply { putString("page_from", "filemanager") })
        ShadowLooper.idleMainLooper()
        val empty = page(activity).requireView().findViewById<TextView>(R.id.emptyContentTv)
        val waitEnd = System.currentTimeMillis() + 30_000
        while (!empty.isShown && System.currentTimeMillis() < waitEnd) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }

        assertEquals(emptyList<Throwable>(), uncaughtWhile { nav(activity).popBackStack() })
    }

    @Test
    fun partnerDownloadsPageListsThePartnersFilesByDayUnderTheirPlayableNames() {
        val clip = File(root, "vidmate/download/clip.ysp").apply { parentFile!!.mkdirs(); writeText("x") }
        PartnerFiles.rows = listOf(arrayOf("clip.ysp", 1L, "/download/clip.ysp", "ysp", "video/mp4", 1_700_000_000_000L, 0,
            clip.absolutePath, "", "", "", "", "", ""))
        PartnerFiles.install()
        val activity = startOnFilesTab()
        nav(activity).navigate(R.id.action_vdm_to_vdm, android.os.Bundle().apply { putString("page_from", "filemanager") })
        ShadowLooper.idleMainLooper()

        val list = page(activity).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        awaitRow(list, java.text.SimpleDateFormat("yyyy.MM.dd", java.util.Locale.ENGLISH).format(java.util.Date(1_700_000_000_000)))
        awaitRow(list, "clip.mp4")
    }

    @Test
    fun partnerDownloadsVideoTabStaysOnVideosWithTheNewOnesWhenTheUserComesBack() {
        val day = 1_700_000_000_000L
        fun partnerFile(name: String, mime: String, time: Long): Array<Any?> {
            val file = File(root, "vidmate/download/$name").apply { parentFile!!.mkdirs(); writeText("x") }
            return arrayOf(name, 1L, "/download/$name", name.substringAfter('.'), mime, time, 0, file.absolutePath, "", "", "", "", "", "")
        }
        PartnerFiles.rows = listOf(partnerFile("clip.ysp", "video/mp4", day), partnerFile("song.jyp", "audio/mpeg", day))
        PartnerFiles.install()
        val app = startOnFilesTabToLeave()
        val activity = app.get()
        nav(activity).navigate(R.id.action_vdm_to_vdm, android.os.Bundle().apply { putString("page_from", "filemanager") })
        ShadowLooper.idleMainLooper()
        val page = page(activity).requireView()
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        awaitRow(list, "song.mp3")
        page.findViewById<View>(R.id.videoTv).performClick()
        awaitInList(list, "the Video tab still lists music") { list.takeIf { it.findTextView("song.mp3") == null } }

        // A new video is downloaded while the user is in another app.
        PartnerFiles.rows = PartnerFiles.rows + listOf(partnerFile("next.ysp", "video/mp4", day + 1000))
        app.pause().resume()
        awaitInList(list, "no row shows next.mp4", idleMs = 100) { list.findTextView("next.mp4") }

        // The user opens a video and comes back from its detail page.
        awaitRow(list, "clip.mp4").performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.mediaDetailFragment, nav(activity).currentDestination?.id)
        nav(activity).popBackStack()
        repeat(15) { ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); Thread.sleep(20) }
        awaitRow(list, "next.mp4")

        assertEquals(null, list.findTextView("song.mp3"))
        val white = activity.getColor(R.color.color_white)
        assertEquals(white, page.findViewById<TextView>(R.id.videoTv).currentTextColor)
        assertTrue(page.findViewById<TextView>(R.id.allTv).currentTextColor != white)
    }
}
