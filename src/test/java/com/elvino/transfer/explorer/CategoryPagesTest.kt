package com.elvino.transfer.explorer

import android.content.Intent
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.apk.MediaStoreTestProvider
import com.elvino.share.transfer.R
import com.elvino.transfer.main.MainActivity
import com.elvino.transfer.main.awaitInList
import com.elvino.transfer.main.awaitRow
import com.elvino.transfer.main.host
import com.elvino.transfer.main.startOnTab
import java.io.File
import org.junit.Assert.assertArrayEquals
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

/** Browse by category: from the Files tab's category grid into a file manager page. */
@RunWith(RobolectricTestRunner::class)
class CategoryPagesTest {
    private val root: File get() = Environment.getExternalStorageDirectory()

    @Before
    fun setUp() {
        MediaStoreTestProvider.install()
    }

    /** Starts the app on the Files tab and taps one tile of its category grid. */
    private fun openCategory(tile: Int): MainActivity {
        val activity = startOnTab(R.id.recentFragment)
        activity.findViewById<RecyclerView>(R.id.recyclerView).findViewById<View>(tile).performClick()
        ShadowLooper.idleMainLooper()
        return activity
    }

    private fun awaitRow(list: RecyclerView, text: String) = awaitRow(list, text, R.id.nameTv)

    @Test
    fun documentsPageListsDocumentsOpensOneAndDeletesThePickedOne() {
        val pdf = File(root, "Documents/plan.pdf")
        MediaStoreTestProvider.add(MediaStore.Files.getContentUri("external"), pdf, "application/pdf",
            System.currentTimeMillis() / 1000 - 60)
        MediaStoreTestProvider.add(MediaStore.Files.getContentUri("external"), File(root, "Music/a.mp3"), "audio/mpeg",
            System.currentTimeMillis() / 1000 - 60)
        val activity = openCategory(R.id.docsCl)
        assertEquals(R.id.categoryDocumentFragment, host(activity).navController.currentDestination?.id)
        val page = host(activity).childFragmentManager.primaryNavigationFragment!!.requireView()
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)

        awaitRow(list, "plan.pdf").performClick()
        val open = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("application/pdf", open.type)
        assertEquals("com.elvino.share.transfer.fileProvider", open.data!!.authority)
        assertEquals("only documents are listed", 1, list.adapter!!.itemCount - 1)

        awaitRow(list, "plan.pdf").performLongClick()
        ShadowLooper.idleMainLooper()
        assertEquals("1 selected", page.findViewById<TextView>(R.id.titleTv).text.toString())
        page.findViewById<View>(R.id.deleteCl).performClick()
        ShadowLooper.idleMainLooper()
        val dialog = host(activity).childFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments
            .filterIsInstance<DialogFragment>().single()
        dialog.requireView().findViewById<View>(R.id.positiveTv).performClick()
        val empty = page.findViewById<TextView>(R.id.emptyContentTv)
        val waitEnd = System.currentTimeMillis() + 30_000
        while (!empty.isShown && System.currentTimeMillis() < waitEnd) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }

        assertFalse(pdf.exists())
        assertTrue(empty.isShown)
        assertEquals("No documents", empty.text.toString())
    }

    private fun findView(root: View, id: Int): View? {
        if (root.id == id && root.isShown) return root
        if (root is android.view.ViewGroup) for (i in 0 until root.childCount) findView(root.getChildAt(i), id)?.let { return it }
        return null
    }

    private fun awaitView(list: RecyclerView, id: Int) =
        awaitInList(list, "the list shows no view ${list.resources.getResourceEntryName(id)}") { findView(list, id) }

    @Test
    fun imagesPagePicksAPhotoByLongPressAndSharesIt() {
        val photo = File(root, "DCIM/Camera/sea.jpg")
        MediaStoreTestProvider.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo, "image/jpeg",
            System.currentTimeMillis() / 1000 - 60) { put("width", 4); put("height", 3) }
        val activity = openCategory(R.id.imageCl)
        assertEquals(R.id.fileManImageFragment, host(activity).navController.currentDestination?.id)
        val page = host(activity).childFragmentManager.primaryNavigationFragment!!.requireView()
        val list = page.findViewById<RecyclerView>(R.id.imagesRv)
        awaitView(list, R.id.mediaHeadLl)
        if (findView(list, R.id.imageIv) == null) awaitView(list, R.id.mediaHeadLl).performClick()

        awaitView(list, R.id.imageIv).performLongClick()
        ShadowLooper.idleMainLooper()
        assertEquals("1 selected", page.findViewById<TextView>(R.id.titleTv).text.toString())
        assertTrue(page.findViewById<View>(R.id.editBottomCl).isShown)
        page.findViewById<View>(R.id.shareCl).performClick()
        ShadowLooper.idleMainLooper()

        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        val shared = share.getParcelableArrayListExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(listOf("com.elvino.share.transfer.fileProvider"), shared.map { it.authority })
        assertArrayEquals(photo.readBytes(), activity.contentResolver.openInputStream(shared.single())!!.readBytes())
        assertFalse(page.findViewById<View>(R.id.editBottomCl).isShown)
    }

    @Test
    fun videosPageShowsItsTitleAgainOnceThePickedVideoIsLetGo() {
        MediaStoreTestProvider.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, File(root, "Movies/trip.mp4"), "video/mp4",
            System.currentTimeMillis() / 1000 - 60) { put("duration", 5000); put("width", 4); put("height", 3) }
        val activity = openCategory(R.id.videoCl)
        assertEquals(R.id.fileManVideoFragment, host(activity).navController.currentDestination?.id)
        val page = host(activity).childFragmentManager.primaryNavigationFragment!!.requireView()
        val list = page.findViewById<RecyclerView>(R.id.videoRv)
        val title = page.findViewById<TextView>(R.id.titleTv)
        awaitView(list, R.id.mediaHeadLl)
        if (findView(list, R.id.nameTv) == null) awaitView(list, R.id.mediaHeadLl).performClick()

        awaitView(list, R.id.nameTv).performLongClick()
        ShadowLooper.idleMainLooper()
        assertEquals("1 selected", title.text.toString())
        page.findViewById<View>(R.id.backIv).performClick()
        ShadowLooper.idleMainLooper()

        assertFalse(page.findViewById<View>(R.id.editBottomCl).isShown)
        assertEquals("Videos", title.text.toString())
    }

    @Test
    fun musicPageShowsItsTitleAgainOnceThePickedSongIsLetGo() {
        MediaStoreTestProvider.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, File(root, "Music/song.mp3"), "audio/mpeg",
            System.currentTimeMillis() / 1000 - 60) { put("duration", 5000) }
        val activity = openCategory(R.id.musicCl)
        assertEquals(R.id.fileManMusicFragment, host(activity).navController.currentDestination?.id)
        val page = host(activity).childFragmentManager.primaryNavigationFragment!!.requireView()
        val list = page.findViewById<RecyclerView>(R.id.musicRv)
        val title = page.findViewById<TextView>(R.id.titleTv)

        awaitView(list, R.id.nameTv).performLongClick()
        ShadowLooper.idleMainLooper()
        assertEquals("1 selected", title.text.toString())
        page.findViewById<View>(R.id.backIv).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals("Musics", title.text.toString())
    }
}
