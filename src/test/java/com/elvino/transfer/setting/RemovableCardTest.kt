package com.elvino.transfer.setting

import android.app.Activity
import android.content.Context
import android.preference.PreferenceManager
import android.provider.DocumentsContract
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.elvino.transfer.explorer.ExplorerFragment
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import app.storage.saf.ExternalStorageHelper
import com.elvino.share.transfer.R
import com.elvino.transfer.dialog.SdcardDialog
import com.elvino.transfer.main.awaitRow
import com.elvino.transfer.main.dropHotspotHelper
import com.elvino.transfer.main.nav
import com.elvino.transfer.main.openSettings
import com.elvino.transfer.main.page
import com.elvino.transfer.main.startApp
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowLooper

/** A phone with a removable card: the app's folders on it come second, null while it is ejected, as Android gives them. */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
class RemovableCardContext : ShadowContextImpl() {
    @Implementation
    override fun getExternalFilesDirs(type: String?): Array<File?> =
        arrayOf(getExternalFilesDir(type), card?.let { File(it, "Android/data/${RuntimeEnvironment.getApplication().packageName}/files") })

    @Implementation
    fun getExternalMediaDirs(): Array<File?> =
        arrayOf(card?.let { File(it, "Android/media/${RuntimeEnvironment.getApplication().packageName}") })

    companion object {
        var card: File? = null
    }
}

/** The system's documents provider for the card's tree: its root is a folder where files can be made. */
class CardDocumentsProvider : android.content.ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
        android.database.MatrixCursor(projection).apply {
            addRow(projection!!.map {
                when (it) {
                    DocumentsContract.Document.COLUMN_MIME_TYPE -> DocumentsContract.Document.MIME_TYPE_DIR
                    DocumentsContract.Document.COLUMN_FLAGS -> DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE
                    else -> null
                }
            })
        }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: android.content.ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: android.content.ContentValues?, selection: String?, args: Array<out String>?) = 0
}

/** Storage location (the card chosen, then ejected) and the explorer's card root behind its access grant. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RemovableCardContext::class])
class RemovableCardTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var card: File

    @Before
    fun insertCard() {
        card = File(RuntimeEnvironment.getTempDirectory().create("storage").toFile(), "CARD-1").apply { mkdirs() }
        RemovableCardContext.card = card
        ExternalStorageHelper.cachedExtDirs = null
    }

    @After
    fun tearDown() {
        RemovableCardContext.card = null
        dropHotspotHelper()
    }

    @Test
    fun choosingTheCardKeepsItAndAnEjectDropsTheCardFromTheChoices() {
        val activity = openSettings()
        assertEquals(R.id.settingFragment, nav(activity).currentDestination?.id)

        activity.findViewById<View>(R.id.sdcardRl).performClick()
        ShadowLooper.idleMainLooper()
        var dialog = page(activity).childFragmentManager.fragments.filterIsInstance<SdcardDialog>().single()
        assertEquals(View.VISIBLE, dialog.requireView().findViewById<View>(R.id.sdcardLl).visibility)
        dialog.requireView().findViewById<View>(R.id.sdcardLl).performClick()
        dialog.requireView().findViewById<View>(R.id.button_positive).performClick()
        ShadowLooper.idleMainLooper()

        val folder = File(card, "Android/data/${app.packageName}/files/elviNo")
        val prefs = app.getSharedPreferences("spfile", Context.MODE_PRIVATE)
        assertEquals(folder.absolutePath, prefs.getString("save_path", null))
        assertEquals(1, prefs.getInt("save_on_sdcard", -1))
        assertTrue(folder.isDirectory)
        assertEquals("SD card/Android/data/${app.packageName}/files/elviNo",
            activity.findViewById<TextView>(R.id.locationPathTv).text.toString())
        assertTrue(ExternalStorageHelper.isExternalFile(folder, app))

        RemovableCardContext.card = null
        // The system tells the app's manifest receivers that the card went away.
        val eject = Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(card))
        shadowOf(app).getReceiversForIntent(eject).forEach { it.onReceive(app, eject) }
        assertFalse("the card's folders are looked up again", ExternalStorageHelper.isExternalFile(folder, app))
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        activity.findViewById<View>(R.id.sdcardRl).performClick()
        ShadowLooper.idleMainLooper()
        dialog = page(activity).childFragmentManager.fragments.filterIsInstance<SdcardDialog>().last()
        assertEquals(View.GONE, dialog.requireView().findViewById<View>(R.id.sdcardLl).visibility)
    }

    private fun row(list: RecyclerView, text: String) = awaitRow(list, text, R.id.text_title, idleMs = 50)

    @Test
    fun theFilesPageOpensTheCardOnceTheUserGrantsAccessToIt() {
        File(card, "Movies").mkdirs()
        File(card, ".thumbs").mkdirs()
        File(card, ".dump").mkdirs() // the card's root takes no direct writes, as for apps since Android 4.4
        Robolectric.setupContentProvider(CardDocumentsProvider::class.java, "com.android.externalstorage.documents")
        val activity = startApp()
        activity.findViewById<View>(R.id.sendLl).performClick()
        ShadowLooper.idleMainLooper()
        activity.findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(4, false)
        ShadowLooper.idleMainLooper()
        val explorer = page(activity).childFragmentManager.fragments.filterIsInstance<ExplorerFragment>().single()
        val list = explorer.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        row(list, "Internal storage")

        row(list, "SD card").performClick()
        // The card's access is checked on a background thread before the system's folder picker is asked for.
        ShadowLooper.idleMainLooper()
        var ask = shadowOf(activity).nextStartedActivityForResult
        val end = System.currentTimeMillis() + 30_000
        while (ask == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
            ask = shadowOf(activity).nextStartedActivityForResult
        }
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, ask!!.intent.action)
        val tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "CARD-1:")
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, Intent().setData(tree))
        ShadowLooper.idleMainLooper()
        while (ShadowToast.getTextOfLatestToast() != "SD card access granted" && System.currentTimeMillis() < end) { Thread.sleep(20); ShadowLooper.idleMainLooper() }
        assertEquals("SD card access granted", ShadowToast.getTextOfLatestToast())
        assertEquals(tree.toString(), PreferenceManager.getDefaultSharedPreferences(app).getString(card.path, null))
        assertEquals(listOf(tree), app.contentResolver.persistedUriPermissions.map { it.uri })

        row(list, "SD card").performClick()
        row(list, "Movies")
        assertEquals("no second request", null, shadowOf(activity).nextStartedActivityForResult)
        assertEquals(null, (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.text_title)?.text?.toString() == ".thumbs" })
    }
}
