package com.elvino.transfer.explorer

import android.Manifest
import android.content.Intent
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.apk.MediaStoreTestProvider
import com.elvino.share.transfer.R
import com.elvino.transfer.main.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** E3 browse by category: from the Files tab's category grid into a file manager page. */
@RunWith(RobolectricTestRunner::class)
class CategoryPagesTest {
    private val root: File get() = Environment.getExternalStorageDirectory()

    @Before
    fun setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        MediaStoreTestProvider.install()
    }

    private fun host(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.bottomContainerFcv) as NavHostFragment

    /** Starts the app on the Files tab and taps one tile of its category grid. */
    private fun openCategory(tile: Int): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        activity.findViewById<BottomNavigationView>(R.id.bottomTabBv).selectedItemId = R.id.recentFragment
        ShadowLooper.idleMainLooper()
        activity.findViewById<RecyclerView>(R.id.recyclerView).findViewById<View>(tile).performClick()
        ShadowLooper.idleMainLooper()
        return activity
    }

    private fun awaitRow(list: RecyclerView, text: String): View {
        repeat(200) {
            ShadowLooper.idleMainLooper()
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 4000)
            for (i in 0 until list.childCount) {
                val row = list.getChildAt(i)
                if (row.findViewById<TextView>(R.id.nameTv)?.text?.toString() == text) return row
            }
            Thread.sleep(20)
        }
        throw AssertionError("no row shows $text")
    }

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
        repeat(200) { if (!empty.isShown) { ShadowLooper.idleMainLooper(); Thread.sleep(20) } }

        assertFalse(pdf.exists())
        assertTrue(empty.isShown)
        assertEquals("No documents", empty.text.toString())
    }
}
